/*
 * Edits a project's written notes in one EditText row. The text is written back only when the
 * field loses focus, and the done action clears focus so it takes the same path. The project is
 * saved only when the text differs from the stored notes, with null notes treated as empty. The
 * listener hears about every loss of focus, whether or not anything was saved.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colordesign.R;

import java.util.Date;

/**
 * The written notes of a project in one editable field. The text is saved when the field loses
 * focus, then the listener is told that editing is over.
 */
public class ProjectTagAdapter extends RecyclerView.Adapter<ProjectTagAdapter.TagViewHolder> {

    public interface TagEditListener {
        void onEditingFinished(EditText editText);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public EditText editText;

        public TagViewHolder(View view) {
            super(view);
            editText = (EditText) view.findViewById(R.id.noteEditText);
        }
    }

    public Project project;
    public TagEditListener listener;

    public ProjectTagAdapter(Project project, TagEditListener listener) {
        this.project = project;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_edit_text, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TagViewHolder holder, int position) {
        final EditText editText = holder.editText;
        // Binding resets the field from the project, so unsaved text left in a recycled holder is
        // replaced.
        editText.setText(project.getNotes());

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String notes = editText.getText().toString();
                    // Null notes compare as "", so leaving the field empty on a project without
                    // notes saves nothing; typing "a" and erasing it also saves nothing.
                    if (!notes.equals(StringUtils.nullToEmpty(project.getNotes()))) {
                        project.setNotes(notes);
                        project.setModificationDate(new Date());
                        project.update();
                    }
                    if (listener != null) {
                        listener.onEditingFinished(editText);
                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Clearing focus fires the focus listener above with hasFocus false, and that
                    // listener does the save.
                    editText.clearFocus();
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling still runs.
                return false;
            }
        });
    }
}
