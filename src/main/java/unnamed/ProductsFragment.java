/*
 * Lists the names of the swatches held by the application singleton and opens the swatch selection
 * screen for a result. onCreateView keeps the ListView, and both onResume and any outside call to
 * setupViews rebuild the adapter from app.swatches, so the list shows the collection as it is at
 * that moment.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.colors.SwatchSelectionActivity;
import com.renrito.colordesign.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Products tab: the swatches (product ranges) installed, and a button to the swatch selection
 * (request 6355; on its result the activity calls setupViews to refresh the list).
 */
public class ProductsFragment extends BaseFragment {
    /**
     * Null until onCreateView runs; setupViews returns early while it is null.
     */
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        listView = (ListView) view.findViewById(R.id.products_list);
        view.findViewById(R.id.products_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes to the hosting activity rather than this fragment, because
                // startActivityForResult is called on getActivity(); 6355 is the request code it
                // has to match.
                getActivity().startActivityForResult(new Intent(getActivity(), SwatchSelectionActivity.class), 6355);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    @Override
    public void setupViews() {
        // Guards calls that arrive before the view exists, for example a result delivered before
        // onCreateView.
        if (listView == null) {
            return;
        }
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        List<String> names = new ArrayList<>();
        // A null swatch collection gives an empty list instead of an exception.
        if (app.swatches != null) {
            for (Swatch swatch : app.swatches) {
                names.add(swatch.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }
}
