/*
 * Shows the swatch colours of one NailColorList as tiles, reusing the cell view of
 * SwatchColorGridAdapter. setColorList swaps the list and redraws, and every tile reports the
 * whole list rather than its own colour.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;

/**
 * Grid of the nail colour list that belongs to the working colour: one tile per colour of the
 * list; a tap hands the list to the listener, which shows it in the swatch colour grid.
 */
public class ColorSelectionAdapter extends BaseAdapter {

    public interface ColorSelectionListener {
        void onColorListSelected(NailColorList item);
    }

    public Context context;
    public ColorSelectionListener listener;
    public NailColorList colorList;

    public ColorSelectionAdapter(Context context, ColorSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setColorList(NailColorList colorList) {
        this.colorList = colorList;
        notifyDataSetChanged();
    }

    /**
     * Asks the list for its colours on each call rather than caching them. With no list set the
     * result is null, which getCount turns into 0.
     */
    public List<SwatchColor> colors() {
        return colorList == null ? null : colorList.getSwatchColors();
    }

    @Override
    public int getCount() {
        return colors() == null ? 0 : colors().size();
    }

    @Override
    public Object getItem(int position) {
        return colors().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwatchColorGridAdapter.SwatchColorCell cell = convertView instanceof SwatchColorGridAdapter.SwatchColorCell
                ? (SwatchColorGridAdapter.SwatchColorCell) convertView
                : new SwatchColorGridAdapter.SwatchColorCell(context);
        // Tiles are 48 dp high, the same as the cells of ColorGridAdapter.
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMath.dpToPx(48.0F)));
        cell.swatchColor = colors().get(position);
        // The list is captured when the tile is bound, so a tap hands over the list that the tile
        // shows even if setColorList runs before the grid redraws.
        final NailColorList list = colorList;
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (listener != null) {
                    listener.onColorListSelected(list);
                }
            }
        });
        cell.invalidate();
        return cell;
    }
}
