package app.ui.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the rating form views, a message input and a rating bar, under a LinearLayout root. Fields
 * are final and set once here.
 */
public final class RatingFormBinding {
    public final LinearLayout rootView;

    public final TextInputEditText editTextMessage;

    public final AppCompatRatingBar ratingBar;

    public RatingFormBinding(@NonNull final LinearLayout rootView,
            @NonNull final TextInputEditText editTextMessage,
            @NonNull final AppCompatRatingBar ratingBar,
            @NonNull final TextInputLayout inputEventMessage) {
        this.rootView = rootView;
        this.editTextMessage = editTextMessage;
        this.ratingBar = ratingBar;
    }
}
