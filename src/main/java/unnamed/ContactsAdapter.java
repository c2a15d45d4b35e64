package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.util.Date;

import rebus.permissionutils.PermissionEnum;

/**
 * Adapter showing the single contact linked to a project.
 * A long press offers to remove the contact from the project.
 */
public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ConfirmDialog.ConfirmDialogListener {

    public interface ContactSelectListener{
        void onContactSelected(long contactId);
    }

    /**
     * Activity hosting the list
     */
    public BaseActivity activity;
    /**
     * The project's contact id is the single item shown, and onPositiveClick clears it.
     */
    public Project project;

    /**
     * Creates the adapter for the contact of the given project
     * @param baseActivity the hosting activity
     */
    public ContactsAdapter(BaseActivity baseActivity, Project project, ContactSelectListener listener){
        activity = baseActivity;
        this.project = project;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        String log = "InfosRecyclerAdapter - ViewType onCreateViewHolder is : " + viewType ;
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_1_line_with_icon, parent, false);
        ContactViewHolder newHolder = new ContactViewHolder(v);

        newHolder.iconView.setColorFilter(ColorMath.getColor(R.color.icons_tint_color));
        ((TextView)newHolder.emptyView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        return newHolder;
    }


    /**
     * Bind view holder will update the view with the contact of the project
     * @param rvholder view holder reusing an old view
     * @param position position of the item in the list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvholder, final int position) {
        String log = "On bind view holder at pos "+position+" view type is : "+rvholder.getItemViewType();
        ContactViewHolder holder = (ContactViewHolder)rvholder;

        holder.iconView.setImageResource(R.drawable.ic_contact_phone_black_48dp);

        // A null id shows the empty view instead of the name.
        final Long idContact =  project.getContactId();

        if(idContact == null) {
            holder.nameView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            final String name;

            holder.nameView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);

            // Without READ_CONTACTS the name stays null, so the item shows the "not valid" text
            // rather than a lookup result.
            if(PermissionChecker.isGranted(ColorcatchApplication.getAppContext(), PermissionEnum.READ_CONTACTS))
                name = ContactLookup2.getDisplayName(idContact);
            else
                name = null;

            if (StringUtils.isNotEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText(R.string.project_contact_not_valid);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read again at click time because onPositiveClick may have cleared it
                    // since binding. The null check also guards the unboxing to long.
                    if(listener != null && StringUtils.allNotNull(project.getContactId()))
                        listener.onContactSelected(project.getContactId());
                }
            });

            //on long press shows a dialog to remove the contact from the project
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ConfirmDialog diag =
                            ConfirmDialog.newInstance(ContactsAdapter.this,
                                    activity.getString(R.string.project_remove_contact),
                                    activity.getString(R.string.project_remove_contact_from_the_project),
                                    R.drawable.ic_action_warning, -1, true);
                    // The adapter itself is the dialog's listener, so confirming the dialog runs
                    // onPositiveClick below.
                    diag.show(activity.getFragmentManager(), "delete_contact_diag");
                    return true;
                }
            });
        }
    }

    /**
     * Always shows a single item
     * @return the number of items
     */
    @Override
    public int getItemCount() {
        // The count is always 1, even without a contact, so the empty view still shows.
        return 1;
    }

    @Override
    public void onPositiveClick(int id) {
        project.setContactId(null);
        project.setModificationDate(new Date());
        project.update();
        notifyDataSetChanged();
    }

    @Override
    public void onNegativeClick(int id) {
        //nothing to do
    }

    public ContactSelectListener listener;
}
