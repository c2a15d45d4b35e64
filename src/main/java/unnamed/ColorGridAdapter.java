/*
 * Feeds a GridView with one CellView per colour. It reuses the drawing cell of
 * ColorSampleGridAdapter without that adapter's drag handling, and getView only refreshes the
 * cell's fields and asks it to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;

import java.util.List;

/**
 * The sample's colours in a one-row grid (taps are handled by the grid's item listener); with
 * showSelection the working colour (ColorcatchApplication.lastSwatchCount, 1-based) is outlined.
 */
public class ColorGridAdapter extends BaseAdapter {

    public Context context;
    public List<Color> colors;
    public boolean showSelection;

    public ColorGridAdapter(Context context, List<Color> colors, boolean showSelection) {
        this.context = context;
        this.colors = colors;
        this.showSelection = showSelection;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid, so getItem and getView are never reached with it.
        return colors == null ? 0 : colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell of the same class is reused; any other view is replaced by a new cell.
        ColorSampleGridAdapter.CellView cell = convertView instanceof ColorSampleGridAdapter.CellView
                ? (ColorSampleGridAdapter.CellView) convertView
                : new ColorSampleGridAdapter.CellView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMath.dpToPx(48.0F)));
        cell.color = colors.get(position);
        cell.count = colors.size();
        // Positions are 0-based while lastSwatchCount is 1-based, so position 0 is outlined when
        // lastSwatchCount is 1. Without showSelection no cell is outlined.
        cell.selected = showSelection && position + 1 == ColorcatchApplication.getInstance().lastSwatchCount;
        cell.invalidate();
        return cell;
    }
}
