package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Projects tab: the projects (ColorcatchApplication.projects). A tap opens the project; the new
 * project button saves an empty project and opens it.
 */
public class ProjectsFragment extends Fragment {
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projects, container, false);
        listView = (ListView) view.findViewById(R.id.projects_list);
        listView.setEmptyView(view.findViewById(R.id.projects_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                openProject((Project) parent.getItemAtPosition(position));
            }
        });
        view.findViewById(R.id.projects_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                Project project = new Project();
                project.setName(getString(R.string.project_project) + " " + ((app.projects != null ? app.projects.size() : 0) + 1));
                project.setCreationDate(new Date());
                project.setModificationDate(new Date());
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
        if (app.daoSession != null) {
            app.loadProjects();
        }
        List<Project> projects = app.projects != null ? app.projects : new ArrayList<Project>();
        listView.setAdapter(new ArrayAdapter<Project>(getActivity(), android.R.layout.simple_list_item_1, projects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row).setText(getItem(position).getName());
                return row;
            }
        });
    }
}
