/*
 * Runs a single voice-note row through idle, recording and playing states. The recorder and player
 * fields are the shared state: onBindViewHolder and the record/stop button both read them to
 * decide what to show and what to do. startRecording writes the file name into the project, but
 * the project is saved only when stopRecording runs. Delete removes the file, clears the name and
 * saves at once. Playback stops itself on completion and returns the row to its playback state.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colordesign.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import rebus.permissionutils.PermissionEnum;

/**
 * The voice note of a project: record, stop, play and delete. The note is an AAC file in an MPEG-4
 * container stored in the files directory as "<projectId>.m4a", the name the exchange import
 * uses. Without the microphone permission the listener is asked for it.
 */
public class ProjectNoteAdapter extends RecyclerView.Adapter<ControlViewHolder> {

    /**
     * Called when recording is refused for lack of the microphone permission, so the host can ask
     * for it.
     */
    public interface NoteListener {
        void onVoiceNoteRequested();
    }

    public Project project;
    public NoteListener listener;
    /**
     * Non-null only between a successful startRecording and the matching stopRecording.
     */
    public MediaRecorder recorder;
    /**
     * Non-null only between a successful startPlaying and stopPlaying, which completion also
     * calls.
     */
    public MediaPlayer player;

    public ProjectNoteAdapter(Project project, NoteListener listener) {
        this.project = project;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public ControlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_voice_note, parent, false);
        return new ControlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ControlViewHolder holder, int position) {
        // The state is restored from the fields on every bind, so a recycled or rebound row still
        // shows an ongoing recording or playback.
        if (recorder != null) {
            holder.showRecordingState();
        } else if (player != null) {
            holder.showPlayingState();
        } else {
            holder.setPlaybackState(hasRecord());
        }

        // One button toggles: it stops recording, or else stops playback, or else starts
        // recording. A refused or failed start leaves the view unchanged.
        holder.recordStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    stopRecording();
                    holder.setPlaybackState(hasRecord());
                } else if (player != null) {
                    stopPlaying();
                    holder.setPlaybackState(hasRecord());
                } else if (startRecording()) {
                    holder.showRecordingState();
                }
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPlaying returns false when there is no file or the player could not be
                // prepared, and then the view stays as it was.
                if (startPlaying(holder)) {
                    holder.showPlayingState();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = getVoiceNoteFile();
                if (file != null && file.exists()) {
                    file.delete();
                }
                // The stored name is cleared even when no file existed, and the project is saved
                // with a new modification date.
                project.setVoiceNoteURL(null);
                project.setModificationDate(new Date());
                project.update();
                holder.showIdleState();
            }
        });
    }

    public File getVoiceNoteFile() {
        // A null or empty name means there is no note. Otherwise the name is resolved against the
        // app's files directory, so "42.m4a" becomes <filesDir>/42.m4a.
        if (!StringUtils.isNotEmpty(project.getVoiceNoteURL())) {
            return null;
        }
        return new File(ColorcatchApplication.getAppContext().getFilesDir(), project.getVoiceNoteURL());
    }

    public boolean hasRecord() {
        File file = getVoiceNoteFile();
        return file != null && file.exists();
    }

    public boolean startRecording() {
        Context context = ColorcatchApplication.getAppContext();
        if (!PermissionChecker.isGranted(context, PermissionEnum.RECORD_AUDIO)) {
            if (listener != null) {
                listener.onVoiceNoteRequested();
            }
            return false;
        }

        // The name is fixed per project, so a new recording reuses the previous note's file name.
        String fileName = project.getProjectId() + ".m4a";
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare and start, or it throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(new File(context.getFilesDir(), fileName).getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // Any failure releases the native recorder and leaves both the recorder field and the
            // project untouched.
            mediaRecorder.release();
            return false;
        }
        // The field and the name are set only after start has succeeded, so the state never claims
        // a recording that did not begin.
        recorder = mediaRecorder;
        project.setVoiceNoteURL(fileName);
        return true;
    }

    public void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // nothing was recorded
        }
        // The recorder is released and cleared whether or not stop threw.
        recorder.release();
        recorder = null;
        // Saving here also persists the file name that startRecording set.
        project.setModificationDate(new Date());
        project.update();
    }

    public boolean startPlaying(final ControlViewHolder holder) {
        File file = getVoiceNoteFile();
        if (file == null || !file.exists()) {
            return false;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            return false;
        }
        // At the natural end of playback the player is released and the row goes back to its
        // record/play state.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                holder.setPlaybackState(hasRecord());
            }
        });
        // The field is set before start, so the completion callback's stopPlaying can find and
        // release this player.
        player = mediaPlayer;
        mediaPlayer.start();
        return true;
    }

    public void stopPlaying() {
        if (player != null) {
            // stop is called only while playing. Release always follows, and nulling the field
            // lets the next tap see the idle state.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
