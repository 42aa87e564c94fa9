/*
 * Inflates a LinearLayout-rooted rating layout, finds a comment input, its TextInputLayout and a
 * rating bar by ID, and keeps the input and the rating bar as public final fields. inflate is the
 * entry point: it inflates, attaches when asked, checks the three views in order and only then
 * calls the constructor. getRoot returns the inflated root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.mkonferencja.mowievents.R;

public final class RatingFormBinding {
    public final LinearLayout rootView;

    /**
     * Receives the argument passed as editTextMessage; inflate supplies the view whose ID is
     * editTextRateComment.
     */
    public final TextInputEditText editTextRateComment;

    /**
     * Receives the argument passed as ratingBar; inflate supplies the view with ID ratingBarRate.
     */
    public final AppCompatRatingBar ratingBarRate;

    public RatingFormBinding(@NonNull final LinearLayout rootView,
            @NonNull final TextInputEditText editTextMessage,
            @NonNull final AppCompatRatingBar ratingBar,
            @NonNull final TextInputLayout inputEventMessage) {
        this.rootView = rootView;
        this.editTextRateComment = editTextMessage;
        this.ratingBarRate = ratingBar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates dialog_rating and looks up its three views. The first missing one throws
     * NullPointerException naming its resource ID. If attachToParent is true, parent must not be
     * null.
     */
    @NonNull
    public static RatingFormBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned view is the inflated root rather than parent; the
        // optional addView attaches it.
        View root = inflater.inflate(R.layout.dialog_rating, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Set before each lookup, so a break leaves it on the absent ID. If the rating bar is
        // missing, the message names ratingBarRate and the layout lookup never runs.
        int id;
        missingId: {
            id = R.id.editTextRateComment;
            TextInputEditText editTextRateComment = root.findViewById(id);
            if (editTextRateComment == null) {
                break missingId;
            }

            id = R.id.ratingBarRate;
            AppCompatRatingBar ratingBarRate = root.findViewById(id);
            if (ratingBarRate == null) {
                break missingId;
            }

            // All three IDs must be present for inflate to return, including this TextInputLayout.
            id = R.id.textInputLayoutRateComment;
            TextInputLayout textInputLayoutRateComment = root.findViewById(id);
            if (textInputLayoutRateComment == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a LinearLayout, or it throws
            // ClassCastException.
            return new RatingFormBinding((LinearLayout) root, editTextRateComment, ratingBarRate,
                    textInputLayoutRateComment);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
