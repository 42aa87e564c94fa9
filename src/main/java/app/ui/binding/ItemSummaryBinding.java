/*
 * Inflates a LinearLayout-rooted layout with a MaterialButton, two ImageViews and three TextViews
 * and keeps each in a public final field. inflate is the entry point: it inflates, attaches to
 * parent when asked, looks up the six views in a fixed order and calls the constructor only when
 * all are present. getRoot returns the inflated root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import pl.mkonferencja.mowievents.R;

public final class ItemSummaryBinding {
    public final LinearLayout rootView;

    /**
     * Receives the argument passed as buttonAdd; inflate supplies the view whose ID is button.
     */
    public final MaterialButton button;

    /**
     * image1 takes imageViewActivityIcon and image2 takes imageViewActivityType; inflate fills
     * them from the IDs image1 and image2.
     */
    public final ImageView image1;

    public final ImageView image2;

    /**
     * text1, text2 and text3 receive textViewDateTime, textViewDescription and textViewTitle in
     * that order.
     */
    public final TextView text1;

    public final TextView text2;

    public final TextView text3;

    /**
     * Assigns by position, so inflate must pass button, image1, image2, text1, text2, text3 in
     * this order. The image pair and the text triple share types, so a swap compiles.
     */
    public ItemSummaryBinding(@NonNull final LinearLayout rootView,
            @NonNull final MaterialButton buttonAdd,
            @NonNull final ImageView imageViewActivityIcon,
            @NonNull final ImageView imageViewActivityType,
            @NonNull final TextView textViewDateTime,
            @NonNull final TextView textViewDescription,
            @NonNull final TextView textViewTitle) {
        this.rootView = rootView;
        this.button = buttonAdd;
        this.image1 = imageViewActivityIcon;
        this.image2 = imageViewActivityType;
        this.text1 = textViewDateTime;
        this.text2 = textViewDescription;
        this.text3 = textViewTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates fragment_about and looks up its six views. The first missing one throws
     * NullPointerException naming its resource ID. If attachToParent is true, parent must not be
     * null.
     */
    @NonNull
    public static ItemSummaryBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned view is the inflated root, not parent; attaching
        // is done by the optional addView.
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Set before each lookup, so a break leaves it on the first absent ID. If text2 is
        // missing, for instance, the message names text2 and text3 is never searched.
        int id;
        missingId: {
            id = R.id.button;
            // The generic findViewById casts on assignment, so a view of another type under this
            // ID throws ClassCastException instead of reaching the missing-view message.
            MaterialButton button = root.findViewById(id);
            if (button == null) {
                break missingId;
            }

            id = R.id.image1;
            ImageView image1 = root.findViewById(id);
            if (image1 == null) {
                break missingId;
            }

            id = R.id.image2;
            ImageView image2 = root.findViewById(id);
            if (image2 == null) {
                break missingId;
            }

            id = R.id.text1;
            TextView text1 = root.findViewById(id);
            if (text1 == null) {
                break missingId;
            }

            id = R.id.text2;
            TextView text2 = root.findViewById(id);
            if (text2 == null) {
                break missingId;
            }

            id = R.id.text3;
            TextView text3 = root.findViewById(id);
            if (text3 == null) {
                break missingId;
            }

            // Requires the layout's top element to be a LinearLayout, or the cast throws
            // ClassCastException.
            return new ItemSummaryBinding((LinearLayout) root, button, image1, image2, text1, text2,
                    text3);
        }
        // Only a break reaches here; the resource name identifies the absent view far better than
        // its int value.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
