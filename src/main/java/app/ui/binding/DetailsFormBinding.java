/*
 * Collects the views of an edit form under a RelativeLayout root. These are four Material buttons,
 * a confirm button, seven image buttons, sixteen text inputs, an avatar image, three section
 * layouts and three text views. The constructor receives a long list of views in a fixed order and
 * copies views into public final fields. Callers must match that order exactly, because many
 * parameters share a type and a misordered call still compiles. Once built, the binding exposes
 * the same view objects for its lifetime and performs no lookups of its own.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DetailsFormBinding{
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final MaterialButton buttonPrimary;
    @NonNull
    public final MaterialButton buttonSecondary;
    @NonNull
    public final MaterialButton buttonTertiary;
    @NonNull
    public final MaterialButton buttonQuaternary;
    /**
     * buttonConfirm is a plain Button, unlike the four MaterialButton fields above it.
     */
    @NonNull
    public final Button buttonConfirm;
    @NonNull
    public final ImageButton iconButton1;
    @NonNull
    public final ImageButton iconButton2;
    @NonNull
    public final ImageButton iconButton3;
    @NonNull
    public final ImageButton iconButton4;
    @NonNull
    public final ImageButton iconButton5;
    @NonNull
    public final ImageButton iconButton6;
    @NonNull
    public final ImageButton iconButton7;
    /**
     * The input fields are numbered from 1 to 16, and each inputFieldN field takes the constructor
     * argument that has the same name.
     */
    @NonNull
    public final TextInputEditText inputField1;
    @NonNull
    public final TextInputEditText inputField2;
    @NonNull
    public final TextInputEditText inputField3;
    @NonNull
    public final TextInputEditText inputField4;
    @NonNull
    public final TextInputEditText inputField5;
    @NonNull
    public final TextInputEditText inputField6;
    @NonNull
    public final TextInputEditText inputField7;
    @NonNull
    public final TextInputEditText inputField8;
    @NonNull
    public final TextInputEditText inputField9;
    @NonNull
    public final TextInputEditText inputField10;
    @NonNull
    public final TextInputEditText inputField11;
    @NonNull
    public final TextInputEditText inputField12;
    @NonNull
    public final TextInputEditText inputField13;
    @NonNull
    public final TextInputEditText inputField14;
    @NonNull
    public final TextInputEditText inputField15;
    @NonNull
    public final TextInputEditText inputField16;
    @NonNull
    public final ShapeableImageView avatarImage;
    /**
     * sectionLayout1 to sectionLayout3 take the arguments named layout2, layout3 and layout4, so
     * each field's number is one lower than its argument's.
     */
    @NonNull
    public final LinearLayout sectionLayout1;
    @NonNull
    public final LinearLayout sectionLayout2;
    @NonNull
    public final LinearLayout sectionLayout3;
    @NonNull
    public final TextView titleText;
    /**
     * subtitleText takes the argument named subtitleView.
     */
    @NonNull
    public final TextView subtitleText;
    /**
     * footerText takes the argument named btnCancel.
     */
    @NonNull
    public final TextView footerText;
    /**
     * Parameters are positional. Passing two same-typed views in swapped order, such as two
     * TextInputEditText or two LinearLayout arguments, still compiles but binds each field to the
     * other widget, so callers should follow the declared order.
     */
    public DetailsFormBinding(@NonNull RelativeLayout rowRootLayout,
                               @NonNull MaterialButton buttonPrimary, @NonNull MaterialButton buttonSecondary,
                               @NonNull MaterialButton buttonTertiary, @NonNull MaterialButton buttonQuaternary,
                               @NonNull Button buttonConfirm,
                               @NonNull ImageButton iconButton1, @NonNull ImageButton iconButton2, @NonNull ImageButton iconButton3,
                               @NonNull ImageButton iconButton4, @NonNull ImageButton iconButton5, @NonNull ImageButton iconButton6,
                               @NonNull ImageButton iconButton7, @NonNull TextInputEditText inputField0, @NonNull TextInputEditText inputField1, @NonNull TextInputEditText inputField2,
                               @NonNull TextInputEditText inputField3, @NonNull TextInputEditText inputField4, @NonNull TextInputEditText inputField5,
                               @NonNull TextInputEditText inputField6, @NonNull TextInputEditText inputField7, @NonNull TextInputEditText inputField8,
                               @NonNull TextInputEditText inputField9, @NonNull TextInputEditText inputField10, @NonNull TextInputEditText inputField11,
                               @NonNull TextInputEditText inputField12, @NonNull TextInputEditText inputField13, @NonNull TextInputEditText inputField14,
                               @NonNull TextInputEditText inputField15, @NonNull TextInputEditText inputField16, @NonNull ShapeableImageView avatarImage,
                               @NonNull android.widget.LinearLayout layout, @NonNull LinearLayout layout2, @NonNull LinearLayout layout3,
                               @NonNull LinearLayout layout4, @NonNull LinearLayout layout5, @NonNull LinearLayout layoutUpdateCard,
                               @NonNull ScrollView rootScroll, @NonNull TextInputLayout layoutInputField16, @NonNull TextInputLayout layoutInputField14,
                               @NonNull TextView titleText, @NonNull TextView footerText, @NonNull TextView saveButton, @NonNull TextView subtitleView, @NonNull TextView btnCancel,
                               @NonNull RelativeLayout NoteRowLayout) {
        // rootLayout takes the first argument, rowRootLayout.
        this.rootLayout = rowRootLayout;
        // The MaterialButton fields, buttonConfirm and iconButton1 to iconButton7 take the
        // arguments of identical names in the same order.
        this.buttonPrimary = buttonPrimary;
        this.buttonSecondary = buttonSecondary;
        this.buttonTertiary = buttonTertiary;
        this.buttonQuaternary = buttonQuaternary;
        this.buttonConfirm = buttonConfirm;
        this.iconButton1 = iconButton1;
        this.iconButton2 = iconButton2;
        this.iconButton3 = iconButton3;
        this.iconButton4 = iconButton4;
        this.iconButton5 = iconButton5;
        this.iconButton6 = iconButton6;
        this.iconButton7 = iconButton7;
        this.inputField1 = inputField1;
        this.inputField2 = inputField2;
        this.inputField3 = inputField3;
        this.inputField4 = inputField4;
        this.inputField5 = inputField5;
        this.inputField6 = inputField6;
        this.inputField7 = inputField7;
        this.inputField8 = inputField8;
        this.inputField9 = inputField9;
        this.inputField10 = inputField10;
        this.inputField11 = inputField11;
        this.inputField12 = inputField12;
        this.inputField13 = inputField13;
        this.inputField14 = inputField14;
        this.inputField15 = inputField15;
        this.inputField16 = inputField16;
        // avatarImage is a ShapeableImageView, the Material image view whose outline shape is set
        // through its shape appearance.
        this.avatarImage = avatarImage;
        this.sectionLayout1 = layout2;
        this.sectionLayout2 = layout3;
        this.sectionLayout3 = layout4;
        this.titleText = titleText;
        this.subtitleText = subtitleView;
        this.footerText = btnCancel;
    }
}
