/*
 * Persists the radio button chosen in EventsSortDialog as "events_order" and then calls the
 * dialog's SortListener.
 */
package app.dialogs;

import android.widget.RadioGroup;

import app.conference.EncryptedPrefs;

public final class SortOrderChangeListener implements RadioGroup.OnCheckedChangeListener {
  public final EventsSortDialog sortDialog;
  public final EncryptedPrefs prefs;

  public SortOrderChangeListener(EventsSortDialog sortDialog, EncryptedPrefs prefs) {
    this.sortDialog = sortDialog;
    this.prefs = prefs;
  }

  @Override
  public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    EventsSortDialog outer = sortDialog;
    EncryptedPrefs prefStore = prefs;
    EventsSortDialog.SortListener listener;
    // The saved value is the button's position among the group's children, not its view id. For
    // example, the third button stores 2, which matches how EventsSortDialog restores it with
    // getChildAt.
    prefStore.putInt("events_order",
        radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
    listener = outer.listener;
    if (listener != null) {
      listener.onSortChanged();
    }
  }
}
