package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the details header: a logo ImageView, a card, a MaterialToolbar and the event name
 * TextView.
 */
public final class ToolbarCardBinding {
    public final ConstraintLayout rootView;

    public final ImageView detailsLogo;

    public final MaterialCardView materialCardView3;

    public final MaterialToolbar materialToolbar4;

    public final TextView textViewNameEventToolbar;

    public ToolbarCardBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ImageView detailsLogo,
            @NonNull final MaterialCardView materialCardView3,
            @NonNull final MaterialToolbar materialToolbar4,
            @NonNull final TextView textViewNameEventToolbar) {
        this.rootView = rootView;
        this.detailsLogo = detailsLogo;
        this.materialCardView3 = materialCardView3;
        this.materialToolbar4 = materialToolbar4;
        this.textViewNameEventToolbar = textViewNameEventToolbar;
    }
}
