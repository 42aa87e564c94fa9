package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of one list item: title, description and date/time texts, two ImageViews and an
 * add button.
 */
public final class ItemSummaryBinding {
    public final LinearLayout rootView;

    public final MaterialButton buttonAdd;

    public final ImageView imageViewActivityIcon;

    public final ImageView imageViewActivityType;

    public final TextView textViewDateTime;

    public final TextView textViewDescription;

    public final TextView textViewTitle;

    /**
     * The two ImageViews and the three TextViews share types, so only their position tells them
     * apart. Keep the order matching the layout IDs.
     */
    public ItemSummaryBinding(@NonNull final LinearLayout rootView,
            @NonNull final MaterialButton buttonAdd,
            @NonNull final ImageView imageViewActivityIcon,
            @NonNull final ImageView imageViewActivityType,
            @NonNull final TextView textViewDateTime,
            @NonNull final TextView textViewDescription,
            @NonNull final TextView textViewTitle) {
        this.rootView = rootView;
        this.buttonAdd = buttonAdd;
        this.imageViewActivityIcon = imageViewActivityIcon;
        this.imageViewActivityType = imageViewActivityType;
        this.textViewDateTime = textViewDateTime;
        this.textViewDescription = textViewDescription;
        this.textViewTitle = textViewTitle;
    }
}
