/*
 * Holds a MaterialToolbar and a MaterialTextView under a ConstraintLayout root, each stored by the
 * constructor in a public final field.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

public final class ToolbarBinding {
	@NonNull
	public final ConstraintLayout rootLayout_;

	@NonNull
	public final MaterialToolbar toolbar;

	@NonNull
	public final MaterialTextView titleText;

	public ToolbarBinding(@NonNull ConstraintLayout rootLayout,
		@NonNull MaterialToolbar toolbar,
		@NonNull MaterialTextView titleText)
	{
		// The root field is named rootLayout_ with a trailing underscore, while the constructor
		// argument is rootLayout.
		this.rootLayout_ = rootLayout;
		this.toolbar = toolbar;
		this.titleText = titleText;
	}
}
