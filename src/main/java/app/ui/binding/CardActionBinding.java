/*
 * Inflates a ConstraintLayout-rooted layout containing two MaterialButtons, a MaterialCardView, a
 * FloatingActionButton and an ImageView, and keeps each one in a public final field. inflate is
 * the entry point: it inflates, attaches to parent when asked, looks up the five views in a fixed
 * order and builds the binding only when all are present. getRoot then returns the inflated root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.mkonferencja.mowievents.R;

public final class CardActionBinding {
    public final ConstraintLayout rootView;

    /**
     * Receives the argument passed as buttonCheck; inflate supplies the view whose ID is
     * firstButton.
     */
    public final MaterialButton firstButton;

    /**
     * Receives the argument passed as buttonFavorite; inflate supplies the view whose ID is
     * secondButton.
     */
    public final MaterialButton secondButton;

    public final MaterialCardView card;

    public final FloatingActionButton actionButton;

    public final ImageView image;

    /**
     * Assigns by position, so the argument order in inflate's final call must match this list:
     * firstButton, secondButton, card, actionButton, image.
     */
    public CardActionBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final MaterialButton buttonCheck,
            @NonNull final MaterialButton buttonFavorite,
            @NonNull final MaterialCardView materialCardView,
            @NonNull final FloatingActionButton myBtnSquareAddFab,
            @NonNull final ImageView photoActivity) {
        this.rootView = rootView;
        this.firstButton = buttonCheck;
        this.secondButton = buttonFavorite;
        this.card = materialCardView;
        this.actionButton = myBtnSquareAddFab;
        this.image = photoActivity;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates fragment_photo_booth and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID. If attachToParent is true, parent must not be
     * null.
     */
    @NonNull
    public static CardActionBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the call returns the inflated root rather than parent; the
        // optional addView then does the attaching.
        View root = inflater.inflate(R.layout.fragment_photo_booth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Each lookup first stores its ID here, so a break leaves id on the first absent view. For
        // example, if card is missing, the exception names the card ID and actionButton and image
        // are never searched.
        int id;
        missingId: {
            id = R.id.firstButton;
            // findViewById is generic here, so a view of another type under this ID fails at
            // assignment with ClassCastException rather than the missing-view message.
            MaterialButton firstButton = root.findViewById(id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.secondButton;
            MaterialButton secondButton = root.findViewById(id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.card;
            MaterialCardView card = root.findViewById(id);
            if (card == null) {
                break missingId;
            }

            id = R.id.actionButton;
            FloatingActionButton actionButton = root.findViewById(id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = root.findViewById(id);
            if (image == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a ConstraintLayout; any other type
            // throws ClassCastException.
            return new CardActionBinding((ConstraintLayout) root, firstButton, secondButton, card,
                    actionButton, image);
        }
        // Only a break reaches this point. The resource name makes the message readable where the
        // raw int ID would not be.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
