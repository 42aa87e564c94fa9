/*
 * Bottom sheet that lets the user pick an event sort order and whether to hide past events, both
 * kept in the "publicConfig" EncryptedPrefs. onCreateView restores the saved choices into the
 * radio group and checkbox. It then attaches SortOrderChangeListener and ShowOldEventsListener,
 * which write each change back and call the SortListener.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.conference.EncryptedPrefs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import pl.mkonferencja.mowievents.R;

public class EventsSortDialog extends BottomSheetDialogFragment {

  public SortListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_events_sort, container,
        false);
    RadioGroup radioGroup = view.findViewById(R.id.radioGroupSort);
    EncryptedPrefs prefs = new EncryptedPrefs("publicConfig", false);
    // The saved order is a child position in the radio group, so it must be below the group's
    // child count; otherwise getChildAt yields null.
    View radioButton = radioGroup.getChildAt(prefs.getInt("events_order", 0));
    ((RadioButton) radioButton).setChecked(true);
    // Listeners are attached after the initial checks, so restoring the state neither rewrites
    // prefs nor fires onSortChanged.
    radioGroup.setOnCheckedChangeListener(new SortOrderChangeListener(this, prefs));
    AppCompatCheckBox hideOldEventsCb = view.findViewById(R.id.checkBoxHideOldEvents);
    hideOldEventsCb.setChecked(!prefs.getBoolean("events_show_old", true));
    hideOldEventsCb.setOnCheckedChangeListener(new ShowOldEventsListener(this, prefs));
    return view;
  }

  public interface SortListener {
    void onSortChanged();
  }
}
