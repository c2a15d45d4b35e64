/*
 * Builds a share intent for a project and opens the system chooser with it. doInBackground
 * assembles the message text and collects the photo files as content URIs, and onPostExecute
 * starts the chooser. The activity is used both as the Context for files and strings and, weakly,
 * as the screen to start from. If it is gone, or there is no project, nothing is sent.
 */
package com.renrito.colorcatch.gui.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.StringUtils;

/**
 * Sends a project by e-mail: its name, address, notes and the paints of its colour samples as the
 * text, and its photos as attachments.
 */
public class ProjectEmailTask extends AsyncTask<Void, Void, Intent> {

    public WeakReference<BaseActivity> activityRef;
    public Project project;

    public ProjectEmailTask(BaseActivity activity, Project project) {
        this.activityRef = new WeakReference<>(activity);
        this.project = project;
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();
        }
    }

    @Override
    public Intent doInBackground(Void... params) {
        // The activity doubles as the Context for getFilesDir and getString; reading it here means
        // a closed screen ends the task with a null intent.
        Context context = activityRef.get();
        if (context == null || project == null) {
            return null;
        }

        StringBuilder text = new StringBuilder();
        text.append(project.getName()).append("\n\n");
        String address = project.getFullAddress();
        if (StringUtils.isNotEmpty(address)) {
            // The address is trimmed before it is appended, and each section ends with a blank
            // line.
            text.append(address.trim()).append("\n\n");
        }
        if (StringUtils.isNotEmpty(project.getNotes())) {
            text.append(project.getNotes()).append("\n\n");
        }
        List<ColorSample> colorSamples = project.getColorSamples();
        if (colorSamples != null) {
            // Each sample adds one "- name" line per swatch and then a blank line. A sample with
            // swatches "A" and "B" adds "- A\n- B\n\n". A sample with a null swatch list adds
            // nothing, not even the blank line.
            for (ColorSample colorSample : colorSamples) {
                List<SwatchColor> swatchColors = colorSample.getSwatchColors();
                if (swatchColors == null) {
                    continue;
                }
                for (SwatchColor swatchColor : swatchColors) {
                    text.append("- ").append(swatchColor.getDisplayName()).append("\n");
                }
                text.append("\n");
            }
        }

        // Photos are stored in the files directory as "<imageURL>.png" (or ".jpg")
        ArrayList<Uri> attachments = new ArrayList<>();
        List<Photo> photos = project.getPhotos();
        if (photos != null) {
            for (Photo photo : photos) {
                // ".png" is tried first and ".jpg" only when no png exists. A photo with neither
                // file is left out without any notice.
                File image = new File(context.getFilesDir(), photo.getImageURL() + ".png");
                if (!image.exists()) {
                    image = new File(context.getFilesDir(), photo.getImageURL() + ".jpg");
                }
                if (image.exists()) {
                    // Files are shared through the FileProvider authority from FileUtils, because
                    // the receiving app cannot read the files directory directly.
                    attachments.add(FileProvider.getUriForFile(context, FileUtils.getFileProviderAuthority(), image));
                }
            }
        }

        // Any attachment, even a single one, selects ACTION_SEND_MULTIPLE, since the streams are
        // always put as an array list. Without attachments a plain text send is made.
        Intent intent = new Intent(attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(attachments.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, project.getName());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            // The read grant is needed so the chosen app can open the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return Intent.createChooser(intent, context.getString(R.string.global_send_by_email));
    }

    @Override
    public void onPostExecute(Intent intent) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.dismissProgressHud();
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
