/*
 * Callback that SingleChoiceDialog and StringChoiceDialog hand to SelectableListAdapter.
 */
package app.dialogs;

public interface SelectionCallback {
  void onSelected();
}
