/*
 * Shows items in a ListView with Cancel and OK buttons, driven by public fields the caller fills
 * before showing: items, title, positiveListener and selectionCallback. onCreateDialog reads all
 * four once, so reassigning them later does not affect a dialog already built.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.adapters.SelectableListAdapter;
import app.model.SelectableItem;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import pl.mkonferencja.mowievents.R;

/**
 * The list uses CHOICE_MODE_MULTIPLE. items and selectionCallback go to SelectableListAdapter, and OK
 * only runs positiveListener.
 */
public class SingleChoiceDialog extends DialogFragment {

  public ArrayList<SelectableItem> items;
  public DialogInterface.OnClickListener positiveListener;
  public String title;
  public SelectionCallback selectionCallback;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
    ListView list = new ListView(getContext());
    builder.setView(list);
    if (title != null)
      builder.setTitle(title);
    builder.setNegativeButton(R.string.cancel, null);
    // A null positiveListener still shows OK, which then only closes the dialog.
    builder.setPositiveButton(R.string.ok, positiveListener);
    AlertDialog dialog = builder.create();
    list.setAdapter(new SelectableListAdapter(getContext(), items, selectionCallback));
    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    return dialog;
  }

}
