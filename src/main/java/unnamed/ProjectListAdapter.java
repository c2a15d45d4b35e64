/*
 * Feeds a RecyclerView with project rows and shows a single placeholder row when the list is null
 * or empty. Each bound row shows the project name, its creation date and time, and a round
 * thumbnail of the first photo loaded from app storage. Taps and long presses on a row are passed
 * to the listener. setProjects swaps in a new list and refreshes only when it differs by equals.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colordesign.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

public class ProjectListAdapter extends RecyclerView.Adapter<ProjectViewHolder> {

	/**
	 * May be null; getItemCount and onBindViewHolder both treat null like an empty list.
	 */
	public List<Project> projects;

	public ProjectClickListener listener;

	public ProjectListAdapter(final List<Project> projects, final ProjectClickListener listener) {
		this.projects = projects;
		this.listener = listener;
	}

	public void setProjects(final List<Project> projects) {
		// List equals compares elements, so a new list with the same contents skips the refresh.
		// Passing null while a list is held calls equals(null), which is false, so the adapter
		// refreshes.
		if(this.projects == null || !this.projects.equals(projects)) {
			//the list has changed, notify update
			this.projects = projects;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		// Example: null or empty gives 1 row for the placeholder, and a list of 4 gives 4.
		return (projects == null || projects.isEmpty()) ? 1 :  projects.size();
	}

	@Override
	public ProjectViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		final String message = "ViewType onCreateViewHolder is : " + viewType;

			//inflate a layout from the xml
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_2_lines_with_icon, parent, false);

		// Every view type uses this one layout; the placeholder is a view inside it that
		// onBindViewHolder shows or hides.
		return new ProjectViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ProjectViewHolder holder, int position) {
		// Placeholder mode hides the content views and clears the click handlers, because a
		// recycled holder may still carry a project's listeners.
		if(projects == null || projects.isEmpty()) {
			//display only the placeholder
			holder.placeholderView.setVisibility(View.VISIBLE);
			holder.subtitleText.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.GONE);
			holder.iconImage.setVisibility(View.GONE);
			holder.itemLayout.setOnClickListener(null);
			holder.itemLayout.setOnLongClickListener(null);
		}
		else {
			//display project content
			final Context context = holder.itemView.getContext();

			final Project project = projects.get(position); //position coming from android is 0 based.

			// A null element leaves the holder untouched, so the row keeps whatever a recycled
			// view last showed.
			if(project != null) {
				//we have a list with at least one element and so we fill it up
				holder.placeholderView.setVisibility(View.GONE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(project.getName());

				if(project.getCreationDate() != null) {
					holder.subtitleText.setText(context.getString(R.string.default_2_strings_dash_separated, StringUtils.formatDate(project.getCreationDate()), StringUtils.formatTime(project.getCreationDate())));
				}
				else {
					holder.subtitleText.setText(R.string.no_project_date);
				}

				if(project.getPhotos() != null && project.getPhotos().size() > 0) {
					//the first photo of the project will be set for the avatar of the project
					final String firstImageName = ((Photo) project.getPhotos().get(0)).getImageURL();

					holder.iconImage.setVisibility(View.VISIBLE);
					// The thumbnail path is the first photo's image URL with _thumb.png appended,
					// under the app's files directory. For example, img1 maps to img1_thumb.png
					// there.
					final File storageDir = new File(context.getFilesDir(), firstImageName + "_thumb.png");
						//load the thumb of the photo
					final RequestCreator thumb = Picasso.get().load(storageDir);
					// fit sizes the image to the target view and centerCrop fills it, before the
					// CircleTransform is applied.
					thumb.fit();
					thumb.centerCrop();
					thumb.transform(new CircleTransform());
					thumb.into(holder.iconImage);
				}
				else {
					// INVISIBLE rather than GONE keeps the icon's space, so rows without photos
					// keep the same layout.
					holder.iconImage.setVisibility(View.INVISIBLE);
				}

				// The listener field is read at click time, so a later change to it takes effect
				// without rebinding, while the project is fixed at bind time.
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if(listener != null) {
							listener.onProjectClicked(project);
						}
					}
				});

				holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final android.view.View view) {
						if(listener != null) {
							listener.onProjectLongClicked(project);
						}
						// Returning true consumes the long press, so it is not also handled as a
						// plain click.
						return true;
					}
				});
			}
		}
	}

	public interface ProjectClickListener {
		void onProjectLongClicked(Project project);

		void onProjectClicked(Project project);
	}
}
