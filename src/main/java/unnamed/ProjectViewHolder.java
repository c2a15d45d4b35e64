/*
 * Holds the views of one project-list row and fills them. showItem hides the placeholder and shows
 * the title, the icon and a date-and-time subtitle, or the no-date text when the date is null.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colordesign.R;

import java.util.Date;

/**
 * Row of the project list: icon, title and subtitle, or a placeholder when there is no project.
 */
public class ProjectViewHolder extends RecyclerView.ViewHolder {

    public View itemLayout;
    /**
     * Shown in place of the item views; showItem hides it.
     */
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

    /** Shows the item views with the title and the date and time (or "no date") as subtitle. */
    public void showItem(String title, Date date) {
        Context context = itemView.getContext();
        // All four visibilities are set because a recycled holder may last have shown the
        // placeholder.
        placeholderView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);

        titleText.setText(title);
        if (date != null) {
            // The formatted date and the formatted time are joined through the two-string
            // dash-separated resource, date first.
            subtitleText.setText(context.getString(R.string.default_2_strings_dash_separated,
                    StringUtils.formatDate(date), StringUtils.formatTime(date)));
        } else {
            subtitleText.setText(R.string.no_project_date);
        }
    }
}
