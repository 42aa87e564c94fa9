/*
 * Saves the hide-old-events checkbox of EventsSortDialog and notifies its SortListener on each
 * change. The preference is written before onSortChanged runs, so a listener that reads it sees
 * the new value.
 */
package app.dialogs;

import android.widget.CompoundButton;

import app.conference.EncryptedPrefs;

public final class ShowOldEventsListener implements CompoundButton.OnCheckedChangeListener {
  public final EventsSortDialog dialog;
  public final EncryptedPrefs prefs;

  public ShowOldEventsListener(EventsSortDialog dialog, EncryptedPrefs prefs) {
    this.dialog = dialog;
    this.prefs = prefs;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    EventsSortDialog outer = dialog;
    EncryptedPrefs prefs = this.prefs;
    // Stored inverted: checking the box to hide past events writes false.
    prefs.putBoolean("events_show_old", !isChecked);
    EventsSortDialog.SortListener listener = outer.listener;
    if (listener != null) {
      listener.onSortChanged();
    }
  }
}
