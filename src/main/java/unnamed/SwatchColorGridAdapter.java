/*
 * Feeds a grid with one drawn tile per swatch colour and keeps a single selected position. getView
 * reuses or creates a SwatchColorCell, sets its colour and selection flag, and wires a click that
 * first moves the selection and then tells the listener. Moving the selection redraws the whole
 * grid through notifyDataSetChanged. The cell paints itself from its fields in onDraw and has no
 * child views.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;

/**
 * Grid of swatch colours (the nail app's colour list): a tile per colour with its name; a tap
 * selects the tile and hands its colour to the listener.
 */
public class SwatchColorGridAdapter extends BaseAdapter {

    public interface SwatchColorGridListener {
        void onSwatchColorSelected(SwatchColor colorSwatch);
    }

    public Context context;
    public SwatchColorGridListener listener;
    public List<SwatchColor> swatchColors;
    /**
     * -1 means no tile is selected; replacing the list does not reset it.
     */
    public int selectedPosition = -1;

    public SwatchColorGridAdapter(Context context, SwatchColorGridListener listener, List<SwatchColor> swatchColors) {
        this.context = context;
        this.listener = listener;
        this.swatchColors = swatchColors;
    }

    public void setSwatchColors(List<SwatchColor> swatchColors) {
        this.swatchColors = swatchColors;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid; getItem and getView need the list to be set.
        return swatchColors == null ? 0 : swatchColors.size();
    }

    @Override
    public Object getItem(int position) {
        return swatchColors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a recycled SwatchColorCell is reused; any other view is replaced by a new cell.
        SwatchColorCell cell = convertView instanceof SwatchColorCell ? (SwatchColorCell) convertView : new SwatchColorCell(context);
        // Every tile is 64 dp high and as wide as its column.
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMath.dpToPx(64.0F)));
        final SwatchColor swatchColor = swatchColors.get(position);
        cell.swatchColor = swatchColor;
        cell.selected = position == selectedPosition;
        // The click listener is replaced on each bind and captures this position and colour, so a
        // recycled cell never reports its previous item.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onSwatchColorSelected(swatchColor);
                }
            }
        });
        // Forces a redraw, because setting the fields directly doesn't trigger one.
        cell.invalidate();
        return cell;
    }

    /**
     * A swatch colour tile: its RGB fill, its name below in a contrasting colour, a frame when
     * selected.
     */
    public static class SwatchColorCell extends View {
        public SwatchColor swatchColor;
        public boolean selected;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public RectF rect = new RectF();

        public SwatchColorCell(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            rect.set(0, 0, getWidth(), getHeight());
            paint.setStyle(Paint.Style.FILL);
            if (swatchColor == null) {
                paint.setColor(android.graphics.Color.LTGRAY);
                canvas.drawRect(rect, paint);
                return;
            }
            // Missing channels count as 0 through value, so a colour with no RGB values paints
            // black.
            paint.setColor(android.graphics.Color.rgb(value(swatchColor.getRgbRed()), value(swatchColor.getRgbGreen()),
                    value(swatchColor.getRgbBlue())));
            canvas.drawRect(rect, paint);
            String name = swatchColor.getName();
            if (name != null) {
                paint.setColor(ColorSampleRenderer.getContrastColor(swatchColor));
                paint.setTextSize(ColorMath.dpToPx(10.0F));
                // The name's baseline sits 4 dp above the bottom edge and starts 3 dp from the
                // left, in a 10 dp text size.
                canvas.drawText(name, ColorMath.dpToPx(3.0F), getHeight() - ColorMath.dpToPx(4.0F), paint);
            }
            if (selected) {
                float stroke = ColorMath.dpToPx(3.0F);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(android.graphics.Color.RED);
                // A stroke is centred on the rectangle's edge, so insetting by half its width
                // keeps the whole 3 dp frame inside the tile.
                rect.inset(stroke / 2, stroke / 2);
                canvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        public static int value(Integer component) {
            return component == null ? 0 : component;
        }
    }
}
