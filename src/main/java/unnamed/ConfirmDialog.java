/*
 * Asks a yes/no question and reports the answer together with the caller's tag. newInstance puts
 * the title, message, icon, tag and cancel-button switch in the fragment arguments and keeps the
 * listener in a field. onCreateDialog then builds the AlertDialog from those values and the label
 * fields. The answered flag lets at most one answer per instance reach the listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * OK/Cancel dialog that hands its tag back to one listener: the positive button calls
 * onPositiveClick, the negative button and a cancel (back key, outside touch) call onNegativeClick.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Both calls receive the tag passed to newInstance, so one listener can tell several dialogs
     * apart.
     */
    public interface ConfirmDialogListener {
        void onPositiveClick(int tag);

        void onNegativeClick(int tag);
    }

    /**
     * Kept only in this field and not in the arguments, so a fragment the framework recreates has
     * it null and both callbacks are skipped.
     */
    public ConfirmDialogListener listener;
    /**
     * Never reset, so once an answer has been given, onCancel reports nothing more.
     */
    public boolean answered;
    public int positiveLabel = android.R.string.ok;
    public int negativeLabel = android.R.string.cancel;

    /** Labels of the positive and negative buttons (string resources), before or after show. */
    public void setButtonLabels(int positive, int negative) {
        positiveLabel = positive;
        negativeLabel = negative;
        // Before show there is no dialog yet, so only the fields change and onCreateDialog picks
        // them up. Afterwards the built buttons are relabelled directly, and a missing button (the
        // negative one when showCancel was false) comes back null and is left alone.
        if (getDialog() instanceof AlertDialog) {
            android.widget.Button yes = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            android.widget.Button no = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            if (yes != null) {
                yes.setText(positive);
            }
            if (no != null) {
                no.setText(negative);
            }
        }
    }

    /**
     * @param title   null for no title
     * @param iconRes -1 for no icon
     */
    public static ConfirmDialog newInstance(ConfirmDialogListener listener, String title, String message,
                                            int iconRes, int tag, boolean showCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("icon", iconRes);
        args.putInt("tag", tag);
        args.putBoolean("showCancel", showCancel);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int tag = args.getInt("tag");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getString("title") != null) {
            builder.setTitle(args.getString("title"));
        }
        builder.setMessage(args.getString("message"));
        // -1 is the no-icon marker from newInstance; any other value, including 0, is passed to
        // setIcon.
        if (args.getInt("icon") != -1) {
            builder.setIcon(args.getInt("icon"));
        }
        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                answered = true;
                if (listener != null) {
                    listener.onPositiveClick(tag);
                }
            }
        });
        // Without this button the user can still back out, and that answer reaches onNegativeClick
        // through onCancel.
        if (args.getBoolean("showCancel")) {
            builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    answered = true;
                    if (listener != null) {
                        listener.onNegativeClick(tag);
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Button clicks dismiss the dialog rather than cancel it, so this runs for the back key or
        // an outside touch; the flag still stops a negative callback from following an earlier
        // answer.
        if (!answered && listener != null) {
            answered = true;
            listener.onNegativeClick(getArguments().getInt("tag"));
        }
    }
}
