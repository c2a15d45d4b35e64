/*
 * Supplies the directories tab's view by inflating its layout. It adds no behaviour of its own
 * beyond that.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.colordesign.R;

/**
 * Directories tab: one button per kind of company (1 retail stores, 2 painting companies,
 * 3 architects, 4 distributors). Each button's tag "companyType-viewType" goes to the activity's
 * onViewClick, which finds the user's location and then the companies around it.
 */
public class DirectoriesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the inflater from attaching the view, because the fragment manager
        // adds it to the container itself.
        return inflater.inflate(R.layout.fragment_directories, container, false);
    }
}
