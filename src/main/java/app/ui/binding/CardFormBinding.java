/*
 * Holds final references to the views of a ConstraintLayout-rooted card form: two material
 * buttons, a close button, a text field, a card, three images and a progress bar. There is no
 * inflate or bind method here, so the caller must find every view and pass it to the constructor.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class CardFormBinding {
    public final ConstraintLayout rootView;
    public final ConstraintLayout contentLayout;
    public final MaterialButton button;
    public final MaterialButton secondaryButton;
    public final AppCompatImageButton closeButton;
    public final AppCompatEditText editText;
    public final MaterialCardView cardView;
    public final ImageView imageView;
    public final ImageView iconView;
    public final ImageView badgeIconView;
    public final ProgressBar progressBar;

    /**
     * Arguments fill the fields by position, not by name: zipButton becomes secondaryButton,
     * streetEditText becomes editText, and check, cloud and zipImage become imageView, iconView
     * and badgeIconView.
     */
    public CardFormBinding(ConstraintLayout rootView, ConstraintLayout contentLayout, MaterialButton button, MaterialButton zipButton, AppCompatImageButton closeButton, AppCompatEditText streetEditText, MaterialCardView card, ImageView check, ImageView cloud, ImageView zipImage, ProgressBar progress, TextView zipMessage) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.button = button;
        this.secondaryButton = zipButton;
        this.closeButton = closeButton;
        this.editText = streetEditText;
        this.cardView = card;
        this.imageView = check;
        this.iconView = cloud;
        this.badgeIconView = zipImage;
        this.progressBar = progress;
    }
}
