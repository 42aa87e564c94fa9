/*
 * Inflates a ConstraintLayout-rooted layout with a MaterialToolbar, a MaterialCardView, an
 * ImageView and a TextView, finds each by ID and keeps them in public final fields. inflate is the
 * entry point: it inflates with no parent, checks the four IDs in order and only then calls the
 * constructor. getRoot returns the inflated root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import pl.mkonferencja.mowievents.R;

public final class ToolbarCardBinding {
    public final ConstraintLayout rootView;

    /**
     * Receives the argument named detailsLogo; inflate supplies the view with ID imageViewMapIcon.
     */
    public final ImageView imageViewMapIcon;

    /**
     * Receives materialCardView3; inflate supplies the view with ID mapCardView.
     */
    public final MaterialCardView mapCardView;

    /**
     * Receives materialToolbar4; inflate supplies the view with ID materialToolbar.
     */
    public final MaterialToolbar materialToolbar;

    /**
     * Receives textViewNameEventToolbar; inflate supplies the view with ID textViewAddress.
     */
    public final TextView textViewAddress;

    public ToolbarCardBinding(@NonNull final ConstraintLayout rootView,
            @NonNull final ImageView detailsLogo,
            @NonNull final MaterialCardView materialCardView3,
            @NonNull final MaterialToolbar materialToolbar4,
            @NonNull final TextView textViewNameEventToolbar) {
        this.rootView = rootView;
        this.imageViewMapIcon = detailsLogo;
        this.mapCardView = materialCardView3;
        this.materialToolbar = materialToolbar4;
        this.textViewAddress = textViewNameEventToolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_maps with no parent and looks up its views. The first missing one throws
     * NullPointerException naming its resource ID.
     */
    @NonNull
    public static ToolbarCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no LayoutParams are generated for the root, so its layout_width and
        // layout_height attributes apply only after it is added to a parent with params of its
        // own.
        View root = inflater.inflate(R.layout.activity_maps, null, false);
        // Set before each lookup, so a break leaves it on the absent ID. If mapCardView is
        // missing, the message names it and the toolbar and text lookups never run.
        int id;
        missingId: {
            id = R.id.imageViewMapIcon;
            ImageView imageViewMapIcon = root.findViewById(id);
            if (imageViewMapIcon == null) {
                break missingId;
            }

            id = R.id.mapCardView;
            MaterialCardView mapCardView = root.findViewById(id);
            if (mapCardView == null) {
                break missingId;
            }

            id = R.id.materialToolbar;
            MaterialToolbar materialToolbar = root.findViewById(id);
            if (materialToolbar == null) {
                break missingId;
            }

            id = R.id.textViewAddress;
            TextView textViewAddress = root.findViewById(id);
            if (textViewAddress == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout at the top of the layout. Each type appears
            // once in the call, so a reordered argument fails to compile.
            return new ToolbarCardBinding((ConstraintLayout) root, imageViewMapIcon, mapCardView,
                    materialToolbar, textViewAddress);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
