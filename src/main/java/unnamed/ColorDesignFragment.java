/*
 * Shows a layout with two buttons and forwards each tap to the hosting activity, which runs the
 * camera or gallery flow. The fragment keeps no state of its own.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

/**
 * Color design tab: a photo from the camera or the gallery. The activity's results 1337 and 1338
 * open the photo in the colour design screen.
 */
public class ColorDesignFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_color_design, container, false);
        // The host must be a BaseActivity; otherwise the cast in either listener throws
        // ClassCastException on the first tap.
        view.findViewById(R.id.color_design_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).takePicture();
            }
        });
        view.findViewById(R.id.color_design_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).pickFromGallery();
            }
        });
        return view;
    }
}
