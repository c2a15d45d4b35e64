package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Dialog fragment to wrap another dialog. When there is no dialog to wrap, the fragment does not show itself as a
 * dialog.
 */
public class DialogWrapperFragment extends DialogFragment {

    public Dialog dialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;

    /**
     * Create a new <code>DialogWrapperFragment</code>
     *
     * @param dialog dialog to wrap
     * @param cancelListener cancel listener to call when the dialog is canceled by the user
     * @return the wrapper dialog
     */
    public static DialogWrapperFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener)
    {
        DialogWrapperFragment fragment = new DialogWrapperFragment();
        fragment.dialog = Checks.checkNotNull(dialog, "Cannot display null dialog");
        // The wrapped dialog's own cancel and dismiss listeners are cleared, because
        // DialogFragment installs itself as those listeners and forwards cancellation to onCancel.
        fragment.dialog.setOnCancelListener(null);
        fragment.dialog.setOnDismissListener(null);
        // With no listener, cancelListener stays null and onCancel does nothing.
        if(cancelListener != null)
        {
            fragment.cancelListener = cancelListener;
        }
        return fragment;
    }

    /**
     * This method will be invoked when the dialog is canceled.
     *
     * @param dialog The dialog that was canceled will be passed into the
     *               method.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if(cancelListener != null)
        {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment re-created by the system has no dialog, so it stops showing as a dialog
        // instead of returning one.
        if(dialog == null)
        {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
