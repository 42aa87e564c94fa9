/*
 * Shows a registration form, binds its views by hand, and sends the entered account data to the
 * server as a multipart form. Settings the host writes before the view exists (initialEmail,
 * initialPassword, buttonColor, accountMode, privacyText) decide how onViewCreated fills and shows
 * the form. photoPath links the two flows: the image picker callbacks set or clear it, and the
 * submit action reads it to attach an avatar. Each click is handled by one listener class that
 * picks its behaviour from an integer code, and it reaches the fragment's binding and fields
 * through a stored reference. Call order matters: onAttach requires the host to implement
 * ValueSelectListener, and onCreateView must set binding before onViewCreated uses it.
 */
package app.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.base.BaseFragment
import app.conference.ConferenceRepository
import app.media.picker.ImagePicker
import app.network.auth.EmptyCallback
import app.network.auth.UserApi
import app.ui.binding.ProfileFormBinding
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import pl.mkonferencja.mowievents.R
import pl.elnobex.mkonferencja.MKApp
import pl.elnobex.mkonferencja.activities.PrivacyPolicyActivity
import java.io.File
import java.util.UUID

class RegisterFragment : BaseFragment<ProfileFormBinding>() {

    /**
     * onAttach casts the host context to this interface, so any activity that hosts this fragment
     * has to implement it.
     */
    interface ValueSelectListener {
        fun onValueSelected(content: String?)
    }

    var listener: ValueSelectListener? = null
    var photoPicker: ImagePicker? = null
    var initialEmail: String? = null
    var initialPassword: String? = null
    var buttonColor: Int? = null
    var privacyText: String? = null
    /**
     * Mode 0 shows the nick field and requires a nick. Any other value shows the first and last
     * name fields, and mode 1 requires both of them.
     */
    var accountMode = 0
    /**
     * Absolute path of the picked and cropped avatar file. onReset sets it back to null, and then
     * no photo part is sent.
     */
    var photoPath: String? = null

    companion object {}

    /**
     * A host without the interface makes the cast fail, and the fragment rethrows a
     * ClassCastException with its own message, so attaching fails at once.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as ValueSelectListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener")
        }
    }

    /**
     * Inflates the layout and looks up every required view. Each lookup first stores its id in
     * missingId, so when any lookup is null, break@missing leaves the do-while(false) block and
     * the exception names exactly that view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_register, container, false)
        // Bind the views, remembering the id of the first one that is missing
        var missingId = R.id.buttonAcceptPrivacy
        missing@ do {
            val buttonAcceptPrivacy = root.findViewById<MaterialButton>(R.id.buttonAcceptPrivacy) ?: break@missing
            missingId = R.id.checkBoxPP
            val checkBoxPP = root.findViewById<CheckBox>(R.id.checkBoxPP) ?: break@missing
            missingId = R.id.editTextUserName
            val editTextUserName = root.findViewById<TextInputEditText>(R.id.editTextUserName) ?: break@missing
            missingId = R.id.editTextUserSurname
            val editTextUserSurname = root.findViewById<TextInputEditText>(R.id.editTextUserSurname) ?: break@missing
            missingId = R.id.emailEditText
            val emailEditText = root.findViewById<TextInputEditText>(R.id.emailEditText) ?: break@missing
            missingId = R.id.frameAvatar
            val frameAvatar = root.findViewById<FrameLayout>(R.id.frameAvatar) ?: break@missing
            missingId = R.id.imageViewAvatar
            val imageViewAvatar = root.findViewById<ShapeableImageView>(R.id.imageViewAvatar) ?: break@missing
            missingId = R.id.linearType
            val linearType = root.findViewById<LinearLayout>(R.id.linearType) ?: break@missing
            missingId = R.id.nickEditText
            val nickEditText = root.findViewById<TextInputEditText>(R.id.nickEditText) ?: break@missing
            missingId = R.id.passwordEditText
            val passwordEditText = root.findViewById<TextInputEditText>(R.id.passwordEditText) ?: break@missing
            missingId = R.id.registerButton
            val registerButton = root.findViewById<MaterialButton>(R.id.registerButton) ?: break@missing
            missingId = R.id.textInputLayoutEmail
            val textInputLayoutEmail = root.findViewById<TextInputLayout>(R.id.textInputLayoutEmail) ?: break@missing
            missingId = R.id.textInputLayoutFirstName
            val textInputLayoutFirstName = root.findViewById<TextInputLayout>(R.id.textInputLayoutFirstName) ?: break@missing
            missingId = R.id.textInputLayoutLastName
            val textInputLayoutLastName = root.findViewById<TextInputLayout>(R.id.textInputLayoutLastName) ?: break@missing
            missingId = R.id.textInputLayoutNick
            val textInputLayoutNick = root.findViewById<TextInputLayout>(R.id.textInputLayoutNick) ?: break@missing
            missingId = R.id.textInputLayoutPassword
            val textInputLayoutPassword = root.findViewById<TextInputLayout>(R.id.textInputLayoutPassword) ?: break@missing
            missingId = R.id.textView
            val textView = root.findViewById<TextView>(R.id.textView) ?: break@missing
            missingId = R.id.textViewRegisterInfo
            val textViewRegisterInfo = root.findViewById<TextView>(R.id.textViewRegisterInfo) ?: break@missing
            // The views are passed by position, so this order has to match the parameter order of
            // the ProfileFormBinding constructor. The root is cast to ScrollView, so the layout
            // root must be a ScrollView.
            binding = ProfileFormBinding(
                root as ScrollView,
                buttonAcceptPrivacy, checkBoxPP, editTextUserName, editTextUserSurname, emailEditText, frameAvatar,
                imageViewAvatar, linearType, nickEditText, passwordEditText, registerButton,
                textInputLayoutEmail, textInputLayoutFirstName, textInputLayoutLastName, textInputLayoutNick,
                textInputLayoutPassword, textView, textViewRegisterInfo
            )
            return binding?.scroll
        } while (false)
        // This line runs only after a break, and getResourceName turns the remembered id into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Photo picker for the avatar
        photoPicker = ImagePicker.ofFragment(
            this, "avatar_temp.jpeg", null, 1, 1,
            object : ImagePicker.Callback {
                // Scales the picked file down through the helper with limit 600, then crops a
                // centered square. For 600x400 the crop starts at x = 300 - 200 = 100 and is
                // 400x400. For 400x600 it starts at y = 100. The square is written back over
                // filePath, so the later upload sends the cropped file. If decoding returns null,
                // photoPath is still set and the avatar is given a null bitmap.
                override fun onImageReady(bitmap: Bitmap?, filePath: String) {
                    photoPath = filePath
                    var small = app.utils.AppUtils.decodeScaledBitmap(filePath, 600)
                    if (small != null) {
                        val width = small.width
                        val height = small.height
                        if (width >= height) {
                            small = Bitmap.createBitmap(small, width / 2 - height / 2, 0, height, height)
                        } else {
                            small = Bitmap.createBitmap(small, 0, height / 2 - width / 2, width, width)
                        }
                        app.utils.AppUtils.saveBitmap(small, filePath)
                    }
                    binding?.avatar?.setImageBitmap(small)
                }

                override fun onVideoReady(thumbnail: Bitmap?, filePathImage: String, filePathVideo: String) {
                    app.utils.AppUtils.processVideo(filePathImage, filePathVideo)
                }

                // Clearing the path here keeps the submit action from attaching a photo the user
                // removed.
                override fun onReset() {
                    photoPath = null
                    binding?.avatar?.setImageResource(R.drawable.ic_no_avatar)
                }

                override fun onStart() {}
                override fun onProgress(progress: Double) {}
                override fun onComplete() {}
                override fun onDismiss() {}
            }
        )

        // Strip whitespace from the nick
        binding?.input4?.setFilters(arrayOf<InputFilter>(spaceFilter))
        // Prefills come from fields the host must set before the view is created. A null value
        // leaves the field empty.
        binding?.input3?.setText(initialEmail)
        binding?.input5?.setText(initialPassword)

        // Button color
        if (binding?.button2 != null) {
            val color = buttonColor
            if (color != null) {
                app.utils.AppUtils.tintButton(binding?.button2, color)
            } else {
                app.utils.AppUtils.tintButton(binding?.button2, ContextCompat.getColor(requireContext(), R.color.accent2))
            }
        }

        // The submit button starts disabled, and the checkbox listener below enables it only while
        // the box is checked. So registration cannot be sent until the checkbox is ticked.
        binding?.button2?.setOnClickListener(RegisterClickListener(0, this))
        binding?.button2?.setEnabled(false)
        binding?.checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: CompoundButton, checked: Boolean) {
                binding?.button2?.setEnabled(checked)
            }
        })
        binding?.avatar?.setImageResource(R.drawable.ic_no_avatar)
        // Codes passed to RegisterClickListener: 0 submits, 1 opens the image picker, 2 opens the
        // privacy policy screen.
        binding?.avatar?.setOnClickListener(RegisterClickListener(1, this))
        binding?.button?.setOnClickListener(RegisterClickListener(2, this))
        // LinkMovementMethod lets links inside this text receive taps instead of being shown as
        // plain text.
        binding?.text?.setMovementMethod(LinkMovementMethod.getInstance())
        binding?.text?.setClickable(true)

        // Only the fields shown here are checked as required in the submit action, and that check
        // also depends on accountMode.
        if (accountMode == 0) {
            binding?.layout4?.setVisibility(View.VISIBLE)
            binding?.layout2?.setVisibility(View.GONE)
            binding?.layout3?.setVisibility(View.GONE)
        } else {
            binding?.layout4?.setVisibility(View.GONE)
            binding?.layout2?.setVisibility(View.VISIBLE)
            binding?.layout3?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Holds a reference to the fragment and reads its binding at click time, so the views used are
     * the current ones when the click happens.
     */
    class RegisterClickListener(private val action: Int, private val fragment: RegisterFragment?) : View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                0 -> {
                    // Errors from an earlier attempt are cleared first, so only the failures of
                    // this attempt stay visible.
                    fragment?.binding?.layout1?.setError(null)
                    fragment?.binding?.layout2?.setError(null)
                    fragment?.binding?.layout3?.setError(null)
                    fragment?.binding?.layout4?.setError(null)
                    fragment?.binding?.layout5?.setError(null)

                    val email = app.utils.AppUtils.getText(fragment?.binding?.input3).trim { it <= ' ' }
                    val nick = app.utils.AppUtils.getText(fragment?.binding?.input4).trim { it <= ' ' }
                    val password = app.utils.AppUtils.getText(fragment?.binding?.input5).trim { it <= ' ' }
                    val nameFirst = app.utils.AppUtils.getText(fragment?.binding?.input1).trim { it <= ' ' }
                    val nameLast = app.utils.AppUtils.getText(fragment?.binding?.input2).trim { it <= ' ' }

                    var cancel = false
                    var focusView: View? = null

                    // Sets the message on the layout and returns the field, so each caller can
                    // record where focus should go.
                    fun setFieldError(layout: TextInputLayout?, messageRes: Int, field: View?): View? {
                        layout?.setError(fragment?.getString(messageRes))
                        return field
                    }

                    // The checks run in a fixed order, and each failure overwrites focusView, so
                    // focus lands on the last failing field. With an empty nick and a bad email,
                    // both errors show but the email field gets focus.
                    if (TextUtils.isEmpty(nick) && fragment!!.accountMode == 0) {
                        focusView = setFieldError(fragment.binding?.layout4, R.string.error_field_required, fragment.binding?.input4)
                        cancel = true
                    }
                    if (TextUtils.isEmpty(nameFirst) && fragment!!.accountMode == 1) { focusView = setFieldError(fragment.binding?.layout2, R.string.error_field_required, fragment.binding?.input1); cancel = true }
                    if (TextUtils.isEmpty(nameLast) && fragment!!.accountMode == 1) { focusView = setFieldError(fragment.binding?.layout3, R.string.error_field_required, fragment.binding?.input2); cancel = true }
                    if (TextUtils.isEmpty(password)) { focusView = setFieldError(fragment?.binding?.layout5, R.string.error_field_required, fragment?.binding?.input5); cancel = true }
                    // This check and the empty check before it both write to layout5. When both
                    // fail, this message replaces the required-field message.
                    if (!app.utils.AppUtils.isValidPassword(password)) { focusView = setFieldError(fragment?.binding?.layout5, R.string.error_invalid_password, fragment?.binding?.input5); cancel = true }
                    // The else-if gives the email field at most one message: empty input never
                    // reaches the format check.
                    if (TextUtils.isEmpty(email)) { focusView = setFieldError(fragment?.binding?.layout1, R.string.error_field_required, fragment?.binding?.input3); cancel = true }
                    else if (!app.utils.AppUtils.isValidEmail(email)) { focusView = setFieldError(fragment?.binding?.layout1, R.string.error_invalid_email, fragment?.binding?.input3); cancel = true }

                    if (cancel) {
                        focusView?.requestFocus()
                    } else {
                        val photo = fragment?.photoPath?.let { File(it) }
                        app.utils.AppUtils.hideKeyboard(fragment)
                        // The progress view is shown before the request is queued.
                        fragment?.showProgress(fragment.getString(R.string.register_loader))

                        val api = UserApi(fragment!!.activity)
                        val conferenceId = MKApp.instance!!.config.conferenceId
                        val callback = RegisterCallback(fragment, email)

                        val builder = MultipartBody.Builder()
                        builder.setType(MultipartBody.FORM)
                        builder.addFormDataPart("email", email)
                        builder.addFormDataPart("plainPassword", password)
                        // Which parts are sent depends on whether the nick is empty, not on
                        // accountMode.
                        if (!TextUtils.isEmpty(nick)) {
                            builder.addFormDataPart("nick", nick)
                        } else {
                            builder.addFormDataPart("firstName", nameFirst)
                            builder.addFormDataPart("lastName", nameLast)
                        }
                        builder.addFormDataPart("isPublic", true.toString())
                        builder.addFormDataPart("guid", ConferenceRepository.getCurrentGuid())
                        if (photo != null) {
                            // A random UUID file name is generated for each upload. The content
                            // always comes from the file at photoPath.
                            val avatarKey = UUID.randomUUID().toString() + ".jpeg"
                            val media = "image/jpeg".toMediaType()
                            builder.addFormDataPart("photo", avatarKey, photo.asRequestBody(media))
                        }

                        val config = MKApp.instance!!.config
                        // ensureConfigured is called before baseUrl is read, so the URL is built
                        // from a configured value.
                        config.ensureConfigured()
                        val url = StringBuilder().append(config.baseUrl)
                        // With conferenceId "42" this gives baseUrl + "/api/1/42/register.json". With an
                        // empty conferenceId it gives baseUrl + "/api/1/register.json". The session
                        // suffix is appended after either form.
                        url.append("/api/1").append(if (!TextUtils.isEmpty(conferenceId)) "/$conferenceId" else "").append("/register.json")
                        // Whatever buildQueryParams returns is appended exactly as it is, after
                        // the register.json path.
                        val interceptPair = api.buildQueryParams()
                        url.append(interceptPair)
                        val call = api.postMultipart(url.toString(), builder)
                        // The request runs asynchronously. Its result goes to RegisterCallback
                        // through the EmptyCallback wrapper, not back to this listener.
                        call.enqueue(EmptyCallback(api, callback))
                    }
                }
                1 -> fragment?.photoPicker?.showPickerDialog()
                2 -> {
                    val intent = Intent(fragment?.activity, PrivacyPolicyActivity::class.java)

                    // The current group's privacy policy wins. privacyText is used only when the
                    // group or its policy is null, and if both are null the "text" extra is null.
                    val group = MKApp.instance!!.conferenceRepository.getCurrentGroup()
                    val pp = group?.privacyPolicy ?: fragment?.privacyText
                    intent.putExtra("text", pp)

                    fragment?.startActivity(intent, null)
                    // The transition is overridden right after startActivity, so the new screen
                    // slides in from the right.
                    fragment?.getActivity()?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_from_center_to_left)
                }
            }
        }
    }

    // Removes all whitespace characters from the typed text
    val spaceFilter = InputFilter { source, start, end, _, _, _ ->
        for (i in start..<end) {
            // Every whitespace character in the edit is removed. Pasting "a b c" yields "abc".
            if (Character.isWhitespace(source[i])) {
                // Only on the first whitespace character does it return a filtered copy of the
                // inserted range. That copy replaces the inserted text.
                return@InputFilter source.subSequence(start, end).filterNot { Character.isWhitespace(it) }
            }
        }
        // Returning null tells the framework to accept the inserted text unchanged, so input
        // without whitespace is not copied.
        null
    }
}
