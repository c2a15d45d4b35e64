package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colordesign.R;

/**
 * Row of the project list: icon, title and subtitle, or a placeholder when there is no project.
 */
public class ProjectViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    public View placeholderView;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconImage;

    public ProjectViewHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.itemLayout);
        placeholderView = view.findViewById(R.id.placeholderTextView);
        titleText = (TextView) view.findViewById(R.id.titleTextView);
        subtitleText = (TextView) view.findViewById(R.id.subtitleTextView);
        iconImage = (ImageView) view.findViewById(R.id.iconImageView);
    }
}
