/*
 * Holds the views of a scrollable form as public final fields: four TextInputEditText inputs, a
 * Spinner, a MaterialButton, a MaterialCardView, a ShapeableImageView, an ImageButton, an
 * ImageView, a TextInputLayout and two TextViews. Instances come only from the constructor, which
 * receives views the caller has already found. Callers reach the ScrollView root through the
 * rootView field.
 */
package app.ui.binding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DetailsFormBinding2 {
    public final ScrollView rootView;

    public final MaterialButton buttonRecover;

    public final MaterialCardView eventDetailsCardView;

    public final TextInputEditText inputDesc;

    public final TextInputEditText inputEvent;

    public final TextInputEditText inputSpeaker;

    public final TextInputEditText inputTitle;

    /**
     * Typed as ImageButton, while loginGoogle is a plain ImageView, so the two need type-specific
     * handling when set up.
     */
    public final ImageButton loginFacebook;

    public final ImageView loginGoogle;

    /**
     * A ShapeableImageView, so shape and corner styling from the Material library applies to it.
     */
    public final ShapeableImageView profileImage;

    public final Spinner spinnerAllEvents;

    /**
     * A TextInputLayout wrapper rather than an editable field; Material hints and error text are
     * set on this kind of view, not on the TextInputEditText inside it.
     */
    public final TextInputLayout textInputLayoutEmailLog;

    public final TextView textViewDetailsEvent;

    public final TextView textViewDetailsTitle;

    /**
     * Each stored argument goes to the field of the same name. Several share a type, such as the
     * four TextInputEditText inputs and the two TextViews, so a swapped argument compiles and
     * silently lands in the wrong field.
     */
    public DetailsFormBinding2(@NonNull final ScrollView rootView,
            @NonNull final ScrollView detailsScrollView,
            @NonNull final MaterialButton buttonRecover,
            @NonNull final MaterialCardView eventDetailsCardView,
            @NonNull final TextInputEditText inputDesc,
            @NonNull final TextInputEditText inputEvent,
            @NonNull final TextInputEditText inputSpeaker,
            @NonNull final TextInputEditText inputTitle,
            @NonNull final ImageButton loginFacebook,
            @NonNull final ImageView loginGoogle,
            @NonNull final ShapeableImageView profileImage,
            @NonNull final LinearLayout layoutButtons,
            @NonNull final Spinner spinnerAllEvents,
            @NonNull final TextInputLayout textInputLayoutEmailLog,
            @NonNull final TextView textViewDetailsEvent,
            @NonNull final TextView textViewDetailsTitle) {
        this.rootView = rootView;
        this.buttonRecover = buttonRecover;
        this.eventDetailsCardView = eventDetailsCardView;
        this.inputDesc = inputDesc;
        this.inputEvent = inputEvent;
        this.inputSpeaker = inputSpeaker;
        this.inputTitle = inputTitle;
        this.loginFacebook = loginFacebook;
        this.loginGoogle = loginGoogle;
        this.profileImage = profileImage;
        this.spinnerAllEvents = spinnerAllEvents;
        this.textInputLayoutEmailLog = textInputLayoutEmailLog;
        this.textViewDetailsEvent = textViewDetailsEvent;
        this.textViewDetailsTitle = textViewDetailsTitle;
    }
}
