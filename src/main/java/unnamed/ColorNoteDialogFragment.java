/*
 * Builds an AlertDialog around a single EditText prefilled with the note of the colour picked in
 * the application state. The colour is resolved once, when the dialog is created, and the OK
 * listener writes back to that same object even if the selection changes meanwhile.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;

/**
 * Edits the note of the painting's selected mask colour (position ColorcatchApplication.selectedCount
 * of the current photo's mask sample); OK stores it, on the colour and, when the colour is
 * saved, in the database.
 */
public class ColorNoteDialogFragment extends DialogFragment {

    public EditText noteEditText;

    /**
     * Returns null when there is no current photo or the photo has no mask sample. Otherwise it
     * returns the lookup for selectedCount, and the dialog treats a null result as nothing to
     * edit.
     */
    public static Color selectedColor() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (app.currentPhoto == null) {
            return null;
        }
        ColorSample maskSample = app.currentPhoto.getMaskColorSample();
        return maskSample == null ? null : maskSample.getColorByPosition(app.selectedCount);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Color color = selectedColor();
        noteEditText = new EditText(getActivity());
        // A missing colour or a missing note leaves the field empty.
        if (color != null && color.getNote() != null) {
            noteEditText.setText(color.getNote());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(noteEditText);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (color != null) {
                    color.setNote(noteEditText.getText().toString());
                    // A colour without an id has not been stored yet, so only the object keeps the
                    // note. A stored colour is written back with update.
                    if (!color.isIdNull()) {
                        color.update();
                    }
                }
            }
        });
        // Cancel has no listener, so the dialog just closes and the note stays unchanged.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
