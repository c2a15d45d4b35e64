/*
 * Shows two fixed rows for a project's location. Row 0 is the address and row 1 the locate action.
 * Both rows share one layout and ContactViewHolder, and onBindViewHolder picks the icon, text and
 * click target by position. Taps hand the work to the ProjectActivity passed in: editing starts
 * LocationEditActivity with request code 1342, and locating calls activity.requestLocation().
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.projects.LocationEditActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

/**
 * Location of a project: the address (tap to edit it, request 1342) and a row that locates the
 * project from the device position (the result comes back through onLocationReceived).
 */
public class ProjectInfoAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    public Project project;
    public ProjectActivity activity;

    public ProjectInfoAdapter(Project project, ProjectActivity activity) {
        this.project = project;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Always two rows; any position other than 0 is bound as the locate row.
        return 2;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_1_line_with_icon, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        // The tint is applied once at creation because both rows use the same tint and holders are
        // reused.
        holder.iconView.setColorFilter(ColorMath.getColor(R.color.icons_tint_color));
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        if (position == 0) {
            holder.iconView.setImageResource(R.drawable.ic_place_black_48dp);
            String address = project.getFullAddress();
            // A null or empty address puts the no-address text in emptyView and hides nameView;
            // otherwise the trimmed address is shown. Both visibilities are set in each branch
            // because a recycled holder may still carry the other row's state.
            if (StringUtils.isNotEmpty(address)) {
                holder.nameView.setText(address.trim());
                holder.nameView.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
            } else {
                ((TextView) holder.emptyView).setText(R.string.project_no_address);
                holder.nameView.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started on the activity, so the result with request code 1342 arrives in
                    // that activity's onActivityResult.
                    activity.startActivityForResult(new Intent(activity, LocationEditActivity.class), 1342);
                }
            });
        } else {
            holder.iconView.setImageResource(R.drawable.ic_my_location_black_48dp);
            holder.nameView.setText(R.string.project_locate_project);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.requestLocation();
                }
            });
        }
    }
}
