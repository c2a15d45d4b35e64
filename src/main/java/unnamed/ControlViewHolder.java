/*
 * RecyclerView row holder for play, record/stop and delete image buttons, looked up by id in the
 * row view at construction. Each show*State method sets all three buttons' enabled flags and the
 * record/stop button's selected flag for one state. setPlaybackState picks the stopped state when
 * a record exists, else idle.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.renrito.colordesign.R;

public class ControlViewHolder extends RecyclerView.ViewHolder {

    public ImageButton playButton;
    public ImageButton recordStopButton;
    public ImageButton deleteButton;

    public ControlViewHolder(View view) {
        super(view);
        playButton = view.findViewById(R.id.playBtn);
        recordStopButton = view.findViewById(R.id.recStopBtn);
        deleteButton = view.findViewById(R.id.deleteBtn);
    }

    /**
     * The playing and recording states set identical flags; only the method name tells them apart.
     */
    public void showPlayingState() {
        playButton.setEnabled(false);
        recordStopButton.setEnabled(true);
        recordStopButton.setSelected(true);
        deleteButton.setEnabled(false);
    }

    public void showStoppedState() {
        playButton.setEnabled(true);
        recordStopButton.setEnabled(false);
        // Record/stop stays selected but disabled here, so it keeps the selected look without
        // responding to taps.
        recordStopButton.setSelected(true);
        deleteButton.setEnabled(true);
    }

    public void showIdleState() {
        playButton.setEnabled(false);
        recordStopButton.setEnabled(true);
        recordStopButton.setSelected(false);
        deleteButton.setEnabled(false);
    }

    public void showRecordingState() {
        playButton.setEnabled(false);
        recordStopButton.setEnabled(true);
        recordStopButton.setSelected(true);
        deleteButton.setEnabled(false);
    }

    public void setPlaybackState(boolean hasRecord) {
        if (hasRecord) {
            showStoppedState();
        } else {
            showIdleState();
        }
    }
}
