/*
 * Holds the controls of a scrollable filter form as public final fields: three check boxes, a
 * RadioGroup with three radio buttons, a SeekBar with a TextView for its value, a Spinner and two
 * LinearLayouts. The constructor sets each field once from views the caller has already found.
 * Nothing here wires the controls to each other or reads their state.
 */
package app.ui.binding;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class FilterFormBinding {
    public final ScrollView rootView;

    public final CheckBox checkBox;

    public final CheckBox checkBox2;

    public final CheckBox checkBox3;

    public final LinearLayout layoutMain;

    public final LinearLayout linearLayoutFilter;

    public final RadioButton radioButton;

    public final RadioButton radioButton2;

    public final RadioButton radioButton3;

    /**
     * The RadioGroup container, kept alongside the three radio buttons, so a caller can read the
     * checked choice from the group or test each button.
     */
    public final RadioGroup radioGroup;

    public final SeekBar seekBar;

    /**
     * Nothing here links it to seekBar, so whoever handles seek bar changes must write the value
     * into it.
     */
    public final TextView textViewSeekBarValue;

    public final Spinner spinnerAchievements;

    /**
     * Arguments go to same-named fields. The numbered check boxes and radio buttons share types,
     * so their order in the call alone decides which field gets which view.
     */
    public FilterFormBinding(@NonNull final ScrollView rootView,
            @NonNull final CheckBox checkBox, @NonNull final CheckBox checkBox2,
            @NonNull final CheckBox checkBox3, @NonNull final LinearLayout layoutMain,
            @NonNull final LinearLayout linearLayoutFilter,
            @NonNull final RadioButton radioButton,
            @NonNull final RadioButton radioButton2,
            @NonNull final RadioButton radioButton3,
            @NonNull final RadioGroup radioGroup, @NonNull final SeekBar seekBar,
            @NonNull final TextView textViewSeekBarValue,
            @NonNull final Spinner spinnerAchievements,
            @NonNull final TextView textViewFilterTitle) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.layoutMain = layoutMain;
        this.linearLayoutFilter = linearLayoutFilter;
        this.radioButton = radioButton;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
        this.radioGroup = radioGroup;
        this.seekBar = seekBar;
        this.textViewSeekBarValue = textViewSeekBarValue;
        this.spinnerAchievements = spinnerAchievements;
    }
}
