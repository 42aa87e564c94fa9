package app.ui.binding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds four text inputs under a ScrollView root. Fields are final and are set only by the
 * constructor.
 */
public final class ScrollFormBinding {
    public final ScrollView rootView;

    public final TextInputEditText editTextPrograme;

    public final TextInputEditText editTextRoleEvent;

    public final TextInputEditText editTextSpeakers;

    public final TextInputEditText editTextWorkEventId;

    /**
     * All four inputs share a type, so a swapped argument still compiles. Keep the order matching
     * the layout IDs.
     */
    public ScrollFormBinding(@NonNull final ScrollView rootView,
            @NonNull final TextInputEditText editTextPrograme,
            @NonNull final TextInputEditText editTextRoleEvent,
            @NonNull final TextInputEditText editTextSpeakers,
            @NonNull final TextInputEditText editTextWorkEventId) {
        this.rootView = rootView;
        this.editTextPrograme = editTextPrograme;
        this.editTextRoleEvent = editTextRoleEvent;
        this.editTextSpeakers = editTextSpeakers;
        this.editTextWorkEventId = editTextWorkEventId;
    }
}
