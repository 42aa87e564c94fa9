/*
 * Non-cancelable dialog that asks for a whole number between 1 and maxValue and reports it through
 * IntValueListener. maxValue must be set before the dialog is created, because onCreateDialog
 * builds the filter and hint from it. IntRangeFilter rejects any keystroke that would leave the
 * field outside the range, and IntInputConfirmListener parses the result on the positive tap.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import pl.mkonferencja.mowievents.R;

public class IntInputDialog extends DialogFragment {

  public IntValueListener listener;
  public int maxValue;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    builder.setCancelable(false);
    View view = View.inflate(getContext(), R.layout.input_view3, null);
    AppCompatEditText inputCode = view.findViewById(R.id.editTextInput);
    // With maxValue left at 0, the bounds arrive swapped and the filter accepts 0 and 1.
    InputFilter filter = new IntRangeFilter("1", "" + maxValue);
    inputCode.setFilters(new InputFilter[]{filter});
    inputCode.setHint("min. 1, max: " + maxValue);
    builder.setView(view);
    String cancelText = getString(R.string.cancel);
    builder.setNegativeButton(cancelText, null);
    String signInText = getString(R.string.sign_in);
    builder.setPositiveButton(signInText, new IntInputConfirmListener(this, inputCode));
    return builder.create();
  }

  public interface IntValueListener {
    void onValueSelected(int value);
  }

  public static class IntRangeFilter implements InputFilter {
    public final int min;
    public final int max;

    public IntRangeFilter(String min, String max) {
      this.min = Integer.parseInt(min);
      this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
      try {
        // The candidate is the existing text with the typed characters put in place of the
        // replaced range at the cursor position. "1" then "5" checks 15.
        String newVal = dest.subSequence(0, dstart).toString()
            + source.subSequence(start, end).toString()
            + dest.subSequence(dend, dest.length()).toString();
        int input = Integer.parseInt(newVal);
        // Bounds given in either order work, since the larger one serves as the upper limit. With
        // 1..30, typing "4" gives 4 and is kept; typing "5" next gives 45 and is dropped.
        if (max > min ? (input >= min) && (input <= max)
            : (input >= max) && (input <= min)) {
          return null;
        }
      } catch (NumberFormatException nfe) { }
      // Returning null keeps the typed characters; an empty string discards them. A pure deletion
      // still goes through, because its replacement was empty anyway.
      return "";
    }
  }
}
