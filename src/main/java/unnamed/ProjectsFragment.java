/*
 * Lists the projects from the application singleton and routes taps on them. openProject stores
 * the project in ColorcatchApplication.currentProject before starting ProjectActivity, so the
 * project is handed over through that field and not through the intent. Deleting and creating both
 * reload app.projects through loadProjects, and onResume reloads again and refreshes the adapter
 * when the user comes back from the project screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

import java.util.Date;

/**
 * Projects tab: the projects (ColorcatchApplication.projects) in a ProjectListAdapter. A tap opens
 * the project, a long press offers to delete it; the new project button saves an empty project
 * and opens it.
 */
public class ProjectsFragment extends Fragment {
    public RecyclerView listView;
    public ProjectListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projects, container, false);
        listView = (RecyclerView) view.findViewById(R.id.projects_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no projects; onResume supplies them.
        adapter = new ProjectListAdapter(null, new ProjectListAdapter.ProjectClickListener() {
            @Override
            public void onProjectLongClicked(final Project project) {
                // A one-entry menu whose only entry deletes, so the which index is never checked.
                CharSequence[] items = {getString(R.string.global_delete)};
                AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light_Dialog))
                        .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The project goes with its photos, their files and its samples.
                        for (Photo photo : project.getPhotos()) {
                            // Each photo receives the files directory path with a trailing slash
                            // added.
                            photo.deleteWithFiles(getActivity().getFilesDir().getAbsolutePath() + "/");
                        }
                        for (ColorSample colorSample : project.getColorSamples()) {
                            colorSample.deleteWithColors();
                        }
                        project.delete();
                        // The projects are reloaded from the database and the fresh list is handed
                        // to the adapter, so the deleted row disappears.
                        ColorcatchApplication.getInstance().loadProjects();
                        adapter.setProjects(ColorcatchApplication.getInstance().projects);
                    }
                }).create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }

            @Override
            public void onProjectClicked(Project project) {
                openProject(project);
            }
        });
        listView.setAdapter(adapter);
        view.findViewById(R.id.projects_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                Project project = new Project();
                // The number counts the loaded projects: with 3 loaded the new one is named
                // "<project_project> 4", and a null list counts as 0. After a delete the count
                // drops, so a name can repeat.
                project.setName(getString(R.string.project_project) + " " + ((app.projects != null ? app.projects.size() : 0) + 1));
                project.setCreationDate(new Date());
                project.setModificationDate(new Date());
                // Inserted through the DAO with both dates set. The reload that follows puts it
                // into app.projects before it opens.
                app.daoSession.getProjectDao().insert(project);
                app.loadProjects();
                openProject(project);
            }
        });
        return view;
    }

    public void openProject(Project project) {
        ColorcatchApplication.getInstance().currentProject = project;
        startActivity(new Intent(getActivity(), ProjectActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Without a daoSession the reload is skipped and the adapter gets whatever app.projects
        // already holds, possibly null.
        if (app.daoSession != null) {
            app.loadProjects();
        }
        adapter.setProjects(app.projects);
        // the same projects may come back changed in place (renamed in the project screen)
        adapter.notifyDataSetChanged();
    }
}
