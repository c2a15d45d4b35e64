package unnamed;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * Stand-in for Picasso's RequestCreator as the app's copy names it: wraps a served
 * RequestCreator (made by Picasso.load, which this wrapper can't extend). Fitting to the view is
 * never handed on to the creator, so clearFit has nothing to clear; a cancelled request loads
 * nothing more.
 */
public class ImageRequest {
    public final RequestCreator creator;
    public boolean cancelled;

    public ImageRequest(RequestCreator creator) {
        this.creator = creator;
    }

    public ImageRequest cancelRequest() {
        // A load already handed to Picasso keeps going, while Picasso.cancelRequest(view) would
        // stop it.
        cancelled = true;
        return this;
    }

    public ImageRequest clearFit() {
        return this;
    }

    public ImageRequest resize(int width, int height) {
        creator.resize(width, height);
        return this;
    }

    public void into(ImageView target, ImageCallback callback) {
        if (!cancelled) {
            creator.into(target, callback);
        }
    }
}
