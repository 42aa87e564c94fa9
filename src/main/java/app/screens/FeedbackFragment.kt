/*
 * Builds the feedback form from the shared edit layout and wires up its buttons and first field.
 * The send button starts disabled and tinted with the user's accent colour, or black when none is
 * set, and is enabled only while the first field holds text. Clicks on both buttons go to a
 * FeedbackClickListener, which reads this fragment's content back.
 */
package app.screens

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import app.ui.binding.EditSearchBinding
import app.utils.AppUtils
import pl.mkonferencja.mowievents.R

class FeedbackFragment : BaseFragment<EditSearchBinding>() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_feedback, container, false)
        val binding = EditSearchBinding.bind(view)
        // Kept on the fragment so that onViewCreated and FeedbackClickListener can reach the
        // fields through null-safe calls.
        content = binding
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val button = content?.searchButton
        button?.isEnabled = false
        button?.let {
            AppUtils.tintButton(it, userSettings?.accentColor ?: Color.BLACK)
        }

        // Index 0 selects the send path and index 1 the clearing of the second field.
        content?.searchButton?.setOnClickListener(FeedbackClickListener(0, this))
        content?.clearButton?.setOnClickListener(FeedbackClickListener(1, this))
        content?.firstEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Recomputed after every edit, so deleting the last character disables sending
                // again.
                content?.searchButton?.isEnabled = (s?.length ?: 0) > 0
            }
        })
    }

    companion object
}
