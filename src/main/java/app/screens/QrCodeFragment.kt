/*
 * Shows the signed-in user's registration code as a barcode image. The view is inflated first,
 * then login is checked, and a logged-out user gets a message with no image. Otherwise
 * registrationId is read from the stored user config JSON and encoded by CommentsListener. The
 * resulting bitmap is set on the image view.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.base.BaseFragment
import app.base.barcode.CommentsListener
import app.network.auth.UserApi
import app.utils.AppUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import org.json.JSONException
import org.json.JSONObject
import pl.mkonferencja.mowievents.R
import java.util.Hashtable

class QrCodeFragment : BaseFragment<String?>() {
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.fragment_qr_code, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (!(UserApi(this.activity).isLoggedIn)) {
      val string = this.getString(R.string.alert_chat_must_be_login)
      AppUtils.showMessage(this, string)
      return
    }
    try {
      val params = Hashtable<EncodeHintType, Any>()
      // The hint table tells the encoder to treat the text as UTF-8.
      params[EncodeHintType.CHARACTER_SET] = "UTF-8"
      val userSettings = userSettings
      // Only qrCodeType 1 selects CODE_128; any other value, or missing settings, gives a QR code.
      val format = if (userSettings != null && userSettings.qrCodeType == 1) BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE
      val encoder = CommentsListener()
      // The value stays "empty" when the config is not valid JSON, has no "user" object or lacks
      // registrationId, so a code is still drawn in those cases.
      var registrationId = "empty"
      var userDataString = UserApi.getUserConfigData()
      try {
        val userJson = JSONObject(userDataString)
          .optJSONObject("user")
        if (userJson != null) {
          registrationId = userJson.optString("registrationId", "empty")
        }
      } catch (ex: JSONException) {
        ex.printStackTrace()
      }
      // Renders a 640 by 640 pixel bitmap.
      val bitmap = encoder.encode(registrationId, format, 640, 640, params)
      val imageView = view.findViewById<ImageView>(R.id.imageViewQRCode)
      imageView.setImageBitmap(bitmap)
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  companion object {
  }
}
