/*
 * Binds an already inflated view tree rather than inflating one. bind searches the given root for
 * a MaterialButton and a FrameLayout by ID, throws if either is absent, and otherwise wraps the
 * root, which getRoot and rootView expose.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import pl.mkonferencja.mowievents.R;

public final class ChangeConfBinding {
    @NonNull
    public final ConstraintLayout rootView;

    public ChangeConfBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton buttonChangeConf,
            @NonNull final FrameLayout frameBottomLine) {
        this.rootView = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must already contain both views and must be a ConstraintLayout. The lookups run
     * buttonChangeConf, then frameBottomLine, and the first absent one ends the search.
     */
    @NonNull
    public static ChangeConfBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so after a break it names the missing view.
        int id;
        missingId: {
            id = R.id.buttonChangeConf;
            MaterialButton buttonChangeConf = (MaterialButton) rootView.findViewById(id);
            if (buttonChangeConf == null) {
                break missingId;
            }

            id = R.id.frameBottomLine;
            FrameLayout frameBottomLine = (FrameLayout) rootView.findViewById(id);
            if (frameBottomLine == null) {
                break missingId;
            }

            // The root cast happens only after both lookups succeed, so a root of another type
            // gets ClassCastException, not the missing-view error.
            return new ChangeConfBinding((ConstraintLayout) rootView, buttonChangeConf, frameBottomLine);
        }
        // getResourceName gives the full name of the absent ID, for example one ending in
        // id/frameBottomLine when only that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
