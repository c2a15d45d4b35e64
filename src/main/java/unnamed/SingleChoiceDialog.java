/*
 * Shows an AlertDialog of single-choice items. newInstance stores the title, items, initially
 * checked index and id in the fragment's arguments, and the dialog is rebuilt from them whenever
 * it is created. Tapping an item dismisses the dialog first and then reports the tapped index with
 * the dialog id, so one listener can tell several dialogs apart.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A list of options, one to pick: a tap hands the option's index and the dialog id to the
 * listener and closes the dialog; cancel closes it without a call.
 */
public class SingleChoiceDialog extends DialogFragment {

    public interface SingleChoiceListener {
        void onItemSelected(int which, int dialogId);
    }

    /**
     * Kept only in this field, not in the arguments, so a fragment recreated by the system through
     * its empty constructor has a null listener, and taps are then not reported.
     */
    public SingleChoiceListener listener;

    /**
     * @param title   null for no title
     * @param checked index of the option marked at first, -1 for none
     */
    public static SingleChoiceDialog newInstance(SingleChoiceListener listener, String title, CharSequence[] items,
                                                 int checked, int dialogId) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequenceArray("items", items);
        args.putInt("checked", checked);
        args.putInt("dialogId", dialogId);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int dialogId = args.getInt("dialogId");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getString("title") != null) {
            builder.setTitle(args.getString("title"));
        }
        builder.setSingleChoiceItems(args.getCharSequenceArray("items"), args.getInt("checked"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (listener != null) {
                            listener.onItemSelected(which, dialogId);
                        }
                    }
                });
        // Passing no listener to the cancel button makes it just dismiss the dialog, without a
        // call.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
