package app.ui.binding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the views of one action card under a ConstraintLayout root. Fields are final, so a
 * re-inflated card needs a new binding.
 */
public final class CardActionBinding {
    public final ConstraintLayout rootView;

    public final MaterialButton buttonCheck;

    public final MaterialButton buttonFavorite;

    public final MaterialCardView materialCardView;

    public final FloatingActionButton myBtnSquareAddFab;

    public final ImageView photoActivity;

    public CardActionBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton buttonCheck,
            @NonNull final MaterialButton buttonFavorite,
            @NonNull final MaterialCardView materialCardView,
            @NonNull final FloatingActionButton myBtnSquareAddFab,
            @NonNull final ImageView photoActivity) {
        this.rootView = rootView;
        this.buttonCheck = buttonCheck;
        this.buttonFavorite = buttonFavorite;
        this.materialCardView = materialCardView;
        this.myBtnSquareAddFab = myBtnSquareAddFab;
        this.photoActivity = photoActivity;
    }
}
