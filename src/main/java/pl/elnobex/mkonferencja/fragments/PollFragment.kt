/*
 * Drives a multi-step registration form from one JSON object loaded by RegistrationClient. That
 * object holds whether registration is open, the number of steps, the current step, the fields
 * with their step, the saved values, a token and an optional ticket. load fetches it and calls
 * showStep, which builds inputs for the step's fields into textInputs and photoPaths; sendStep
 * reads them back, checks required fields and posts them, then shows the next step or the done
 * state. A step without fields is skipped by asking the server to raise the step and loading
 * again. The shared ImagePicker writes each photo into the field that last opened it.
 */
package pl.elnobex.mkonferencja.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseFragment
import app.conference.ApiClient
import app.conference.RegistrationClient
import app.media.picker.ImagePicker
import app.network.auth.ResultCallback
import app.network.auth.UserApi
import app.utils.AppUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject
import pl.elnobex.mkonferencja.activities.PaymentActivity
import pl.mkonferencja.mowievents.R
import java.io.File

/**
 * The event registration form (module 24), filled in steps: the server gives the fields of each
 * step and the step the user is on. A step that fails stays on screen with the entered values.
 * After the last step the ticket can be paid in PaymentActivity.
 */
class PollFragment : BaseFragment<View>() {

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val client by lazy { RegistrationClient(requireContext()) }
    private var data: JSONObject? = null
    /**
     * The step on screen, counted from 1; sendStep posts the fields of this step.
     */
    private var step = 1

    /** The inputs of the shown step by field id: text fields, and chosen photo files. */
    private val textInputs = LinkedHashMap<String, TextInputEditText>()
    /**
     * A photo field maps to null until a photo is chosen, so a required photo fails the check in
     * sendStep.
     */
    private val photoPaths = LinkedHashMap<String, String?>()
    /**
     * The field whose button opened the picker last; the callback stores the photo under it.
     */
    private var photoFieldId: String? = null

    private val picker by lazy {
        ImagePicker.ofFragment(this, "registration_photo.jpeg", callback = object : ImagePicker.Callback {
            override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                // A photo that arrives with no field set is ignored.
                val fieldId = photoFieldId ?: return
                // Each photo field keeps its own copy, as the picker reuses one file.
                val target = AppUtils.getTempFile(context, "registration_$fieldId.jpeg")
                AppUtils.copyFile(File(filePath), target)
                photoPaths[fieldId] = target.path
                // The image view is found by the tag showStep gave it, which is the field id.
                content?.findViewWithTag<ImageView>(fieldId)?.setImageBitmap(bitmap)
            }

            override fun onVideoReady(previewBitmap: Bitmap?, sourceFilePath: String, destFilePath: String) {}
            override fun onDismiss() {}
            override fun onStart() {}
            override fun onComplete() {}
            override fun onProgress(ratio: Double) {}
            override fun onReset() {}
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        content = inflater.inflate(R.layout.fragment_poll, container, false)
        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading picker creates it here, before any tap, instead of on first use.
        picker
        view.findViewById<MaterialButton>(R.id.buttonPollNext).setOnClickListener { sendStep() }
        view.findViewById<MaterialButton>(R.id.buttonPollPay).setOnClickListener { openPayment() }
        load()
    }

    private fun load() {
        showProgress(R.string.loading)
        // pendingRequest holds the call while it runs and is cleared in both callbacks.
        pendingRequest = client.loadRegistrationData(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                pendingRequest = null
                dismissProgress()
                data = result
                // A missing step starts at 1; with a null result data is null too, and showStep
                // returns without drawing.
                showStep(result?.optInt("step", 1) ?: 1)
            }

            override fun onError(error: ApiClient.ApiResponse) {
                pendingRequest = null
                dismissProgress()
                showError(error)
                // On error the step text tells the user that registration is not allowed.
                content?.findViewById<TextView>(R.id.textViewPollStep)?.setText(R.string.error_register_not_allowed)
            }
        })
    }

    private fun fieldsOf(step: Int): List<JSONObject> {
        val fields = data?.optJSONArray("fields") ?: JSONArray()
        // Fields with no step belong to step 1; for fields with steps 1, 2 and 2, step 2 gives the
        // last two, in array order. Missing data or fields give an empty list.
        return (0 until fields.length()).mapNotNull { fields.optJSONObject(it) }.filter { it.optInt("step", 1) == step }
    }

    private fun showStep(step: Int) {
        val root = content ?: return
        val json = data ?: return
        // A closed registration shows only the message and builds no fields.
        if (!json.optBoolean("open")) {
            root.findViewById<TextView>(R.id.textViewPollStep).setText(R.string.error_register_not_allowed)
            return
        }
        this.step = step
        val steps = json.optInt("steps", 1)
        val fields = fieldsOf(step)
        // A step with nothing to fill in here is passed on to the next one.
        if (fields.isEmpty() && step < steps) {
            showProgress(R.string.loading)
            client.increaseStep(json.optString("token"), object : ResultCallback<JSONObject> {
                // On success load runs again and fetches the raised step.
                override fun onSuccess(result: JSONObject?) = load()

                override fun onError(error: ApiClient.ApiResponse) {
                    dismissProgress()
                    showError(error)
                }
            })
            return
        }
        root.findViewById<TextView>(R.id.textViewPollStep).text = getString(R.string.registration_step, step, steps)
        val values = json.optJSONObject("values")
        val container = root.findViewById<LinearLayout>(R.id.linearPollFields)
        // The previous step's views and entries are removed, so sendStep only sees this step's
        // inputs.
        container.removeAllViews()
        textInputs.clear()
        photoPaths.clear()
        for (field in fields) {
            val id = field.optString("id")
            // Required fields get " *" after the name.
            val label = field.optString("name") + if (field.optBoolean("required")) " *" else ""
            if (field.optString("type") == "photo") {
                photoPaths[id] = null
                container.addView(TextView(context).apply { text = label })
                container.addView(ImageView(context).apply {
                    tag = id
                    // -1 is MATCH_PARENT, so the preview fills the width at 160 dp high.
                    layoutParams = LinearLayout.LayoutParams(-1, AppUtils.dpToPx(160))
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(R.drawable.ic_camera_alt_black_24dp)
                })
                container.addView(MaterialButton(requireContext()).apply {
                    setText(R.string.registration_photo)
                    setOnClickListener {
                        photoFieldId = id
                        picker.showPickerDialog()
                    }
                })
            } else {
                val input = TextInputEditText(requireContext())
                // Saved values prefill the text fields; with no values object the field stays
                // empty.
                input.setText(values?.optString(id))
                textInputs[id] = input
                container.addView(TextInputLayout(requireContext()).apply {
                    hint = label
                    addView(input)
                })
            }
        }
        val next = root.findViewById<MaterialButton>(R.id.buttonPollNext)
        next.visibility = View.VISIBLE
        // On the last step the button registers instead of moving on.
        next.text = getString(if (step < steps) R.string.registration_next else R.string.register_user)
        root.findViewById<View>(R.id.buttonPollPay).visibility = View.GONE
    }

    private fun sendStep() {
        val fields = fieldsOf(step)
        val users = JSONArray()
        val photos = JSONArray()
        for (field in fields) {
            val id = field.optString("id")
            // A text field gives its trimmed text; otherwise the photo path for that id is used,
            // or null if no photo was chosen.
            val value = textInputs[id]?.let { AppUtils.trimmed(it) } ?: photoPaths[id]
            // A required field that AppUtils.isEmpty finds empty stops the send with an error,
            // before anything is posted.
            if (field.optBoolean("required") && AppUtils.isEmpty(value)) {
                AppUtils.showError(this, getString(R.string.fill_all_data))
                return
            }
            // A null value is left out; text goes into users and photo paths into photos, each as
            // an object with id and a.
            if (value != null) {
                (if (textInputs.containsKey(id)) users else photos).put(JSONObject().put("id", id).put("a", value))
            }
        }
        showProgress(R.string.sending)
        client.registerUser(step, users, photos, null, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                dismissProgress()
                val json = data ?: return
                // Values returned by the server replace the stored ones, so later steps prefill
                // from them.
                result?.optJSONObject("values")?.let { json.put("values", it) }
                // Not the last step yet: show the step the server returns, or the next one; step 1
                // of 3 with no step in the result goes to 2.
                if (step < json.optInt("steps", 1)) {
                    showStep(result?.optInt("step", step + 1) ?: step + 1)
                } else {
                    showDone()
                }
            }

            override fun onError(error: ApiClient.ApiResponse) {
                dismissProgress()
                showError(error)
            }
        })
    }

    /** The form is sent; the ticket, if the event sells one, can be paid now. */
    private fun showDone() {
        val root = content ?: return
        root.findViewById<LinearLayout>(R.id.linearPollFields).removeAllViews()
        root.findViewById<View>(R.id.buttonPollNext).visibility = View.GONE
        // With no stored user the message gets an empty email.
        val email = UserApi(context).loadCurrentUser()?.contactEmail ?: ""
        root.findViewById<TextView>(R.id.textViewPollStep).text = getString(R.string.message_registration_succeced, email)
        // The pay button appears only when data has a ticket object.
        root.findViewById<View>(R.id.buttonPollPay).visibility = if (data?.optJSONObject("ticket") != null) View.VISIBLE else View.GONE
    }

    private fun openPayment() {
        val json = data ?: return
        val intent = Intent(requireContext(), PaymentActivity::class.java)
        // The ticket goes as its JSON text, or as null when there is no ticket.
        intent.putExtra("ticket", json.optJSONObject("ticket")?.toString())
        intent.putExtra("canBuyWorkshops", json.optBoolean("canBuyWorkshops"))
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
    }

    private fun showError(error: ApiClient.ApiResponse) {
        // A missing response body is treated as a connection error, and any other failure as a
        // general error.
        AppUtils.showError(this, getString(if (error.body == null) R.string.error_connection else R.string.error))
    }
}
