/*
 * Binds each Photo to a ProjectViewHolder inflated from a two-line list item with an icon.
 * showItem fills in the name and creation date, Picasso loads the thumbnail file, and click and
 * long click go to the optional listener. setPhotos only swaps the list and does not notify, so
 * the caller must call a notify method before the rows change.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colordesign.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Photos of a project: one row per photo with its thumbnail, name and date.
 */
public class PhotoAdapter extends RecyclerView.Adapter<ProjectViewHolder> {

    public interface PhotoSelectListener {
        void onPhotoSelected(Photo photo);

        void onPhotoLongPressed(Photo photo);
    }

    public List<Photo> photos;
    public PhotoSelectListener listener;

    public PhotoAdapter(List<Photo> photos, PhotoSelectListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_2_lines_with_icon, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        // The final photo lets the listeners created below capture this row's photo. They are
        // replaced on every bind, so a recycled row never reports an earlier photo.
        final Photo photo = photos.get(position);
        Context context = holder.itemView.getContext();

        holder.showItem(photo.getName(), photo.getCreationDate());

        // The thumbnail is stored beside the photo as "<imageURL>_thumb.png" in the files directory
        File thumb = new File(context.getFilesDir(), photo.getImageURL() + "_thumb.png");
        // fit() scales the image to the icon view's measured size, and centerCrop fills that size
        // without distortion.
        Picasso.get().load(thumb).fit().centerCrop().into(holder.iconImage);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoSelected(photo);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongPressed(photo);
                }
                // Returning true consumes the long press, so no click follows it, even when there
                // is no listener.
                return true;
            }
        });
    }
}
