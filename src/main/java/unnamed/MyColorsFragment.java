/*
 * Lists the saved colour samples held by the application object, reloading them from the database
 * each time the fragment resumes. A tap stores the chosen sample and the default swatch in shared
 * application fields, and the host activity then starts ColorSelectActivity. The result goes to
 * the activity, not to this fragment.
 */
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

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.List;

/**
 * My colors tab: the saved colour samples (ColorcatchApplication.myColors). A tap opens the sample
 * in the colour screen (request 380, whose result brings the activity back to this tab).
 */
public class MyColorsFragment extends Fragment {
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_colors, container, false);
        listView = (ListView) view.findViewById(R.id.my_colors_list);
        // The empty view shows whenever the adapter has no rows, including when no samples could
        // be loaded.
        listView.setEmptyView(view.findViewById(R.id.my_colors_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                app.currentSample = (ColorSample) parent.getItemAtPosition(position);
                app.selectedSwatch = app.defaultSwatch;
                // Started through the activity, so the result for request 380 arrives there rather
                // than at this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), ColorSelectActivity.class), 380);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Loading is skipped when no database session exists yet; the list then shows whatever
        // myColors already holds, or nothing.
        if (app.daoSession != null) {
            app.loadMyColors(getActivity());
        }
        List<ColorSample> samples = app.myColors != null ? app.myColors : new ArrayList<ColorSample>();
        // A new adapter is set on every resume, so the list shows samples added or changed in the
        // colour screen.
        listView.setAdapter(new ArrayAdapter<ColorSample>(getActivity(), android.R.layout.simple_list_item_1, samples) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ColorSample sample = getItem(position);
                ((android.widget.TextView) row).setText(sample.getName() != null ? sample.getName() : "-");
                return row;
            }
        });
    }
}
