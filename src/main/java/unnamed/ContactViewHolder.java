/*
 * Keeps the four child views of one recycled row. They are looked up once, when the holder is
 * built, so the adapter can bind data without calling findViewById again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colordesign.R;

/**
 * Row of the project contact: icon and contact name, or the empty text when there is no contact.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public ImageView iconView;
    public TextView nameView;
    public View emptyView;

    /**
     * All four ids must exist in the inflated row layout; an id that isn't found leaves its field
     * null.
     */
    public ContactViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.itemLayout);
        iconView = (ImageView) view.findViewById(R.id.iconImageView);
        nameView = (TextView) view.findViewById(R.id.titleTextView);
        emptyView = view.findViewById(R.id.placeholderTextView);
    }
}
