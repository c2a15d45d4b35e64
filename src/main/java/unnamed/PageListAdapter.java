/*
 * Each RecyclerView row is built in code as a vertical LinearLayout holding a fixed-height
 * PageStripView above a name view, and onBindViewHolder points both at the row's page. The strip
 * draws and hit-tests colours by their position field rather than their list order, so gaps and
 * unordered lists still land in the right columns. Colours are compared by id through sameColor,
 * so the selection and getPositionOf work even when given a different object for the same colour.
 * Both setters redraw every row with notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colorcatch.gui.colors.SwatchColorsNameView;
import com.renrito.colordesign.R;

import java.util.List;

/**
 * The pages of a swatch, one row each: the page's colours side by side (each in its column,
 * SwatchColor.getPosition()) with their names below (SwatchColorsNameView). A tap on a colour
 * hands it to the listener, when there is one; the selected colour is outlined.
 */
public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageViewHolder> {

    public interface OnSwatchColorClickListener {
        void onSwatchColorClick(SwatchColor swatchColor);
    }

    /**
     * May be null, in which case the adapter reports no rows.
     */
    public List<SwatchPage> pages;
    public OnSwatchColorClickListener listener;
    /**
     * Compared by id while drawing; null outlines nothing.
     */
    public SwatchColor selectedColor;

    public PageListAdapter(List<SwatchPage> pages, OnSwatchColorClickListener listener) {
        this.pages = pages;
        this.listener = listener;
    }

    public void setSwatchColors(List<SwatchPage> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    public void setSelectedColor(SwatchColor swatchColor) {
        this.selectedColor = swatchColor;
        notifyDataSetChanged();
    }

    /**
     * @return the row of the page that holds the colour, or -1
     */
    public int getPositionOf(SwatchColor swatchColor) {
        // Linear scan over every colour of every page. The first page holding a matching id wins,
        // so a colour found on two pages reports the lower row.
        if (pages == null || swatchColor == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            for (SwatchColor color : pages.get(i).getSwatchColors()) {
                if (sameColor(color, swatchColor)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The same reference counts as equal, two nulls included. Otherwise both need equal, non-null
     * ids, so two distinct colours without ids never match.
     */
    public static boolean sameColor(SwatchColor a, SwatchColor b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.getId() != null && a.getId().equals(b.getId());
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // The row is the item view itself, so it takes RecyclerView layout params, full width and
        // as tall as its content.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        PageStripView strip = new PageStripView(context);
        // getDimension returns pixels as a float, and the cast truncates them to whole pixels.
        strip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.swatch_color_in_swatch_page_height)));
        SwatchColorsNameView names = new SwatchColorsNameView(context);
        names.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(strip);
        row.addView(names);
        return new PageViewHolder(row, strip, names);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        // pages is non-null here, because getItemCount reports 0 rows when it is null.
        SwatchPage page = pages.get(position);
        holder.strip.page = page;
        holder.strip.invalidate();
        holder.names.setSwatchPage(page);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        public PageStripView strip;
        public SwatchColorsNameView names;

        public PageViewHolder(View itemView, PageStripView strip, SwatchColorsNameView names) {
            super(itemView);
            this.strip = strip;
            this.names = names;
        }
    }

    /**
     * The colours of one page in equal columns.
     */
    public class PageStripView extends View {
        public SwatchPage page;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public RectF rect = new RectF();

        public PageStripView(Context context) {
            super(context);
        }

        /**
         * Column count is the larger of the page's declared number of colours and its actual
         * count, and at least 1 so the column width never divides by zero. Declared 5 with 3
         * colours gives 5 columns; declared null with 0 colours gives 1. The caller must have a
         * non-null page.
         */
        public int columns() {
            Integer number = page.getNumberOfColors();
            int count = page.getSwatchColors().size();
            return Math.max(1, number == null ? count : Math.max(number, count));
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (page == null) {
                return;
            }
            float colWidth = (float) getWidth() / columns();
            for (SwatchColor color : page.getSwatchColors()) {
                // A colour without a position is drawn in column 0.
                int pos = color.getPosition() == null ? 0 : color.getPosition();
                rect.set(pos * colWidth, 0, (pos + 1) * colWidth, getHeight());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(android.graphics.Color.rgb(SwatchColorGridAdapter.SwatchColorCell.value(color.getRgbRed()),
                        SwatchColorGridAdapter.SwatchColorCell.value(color.getRgbGreen()),
                        SwatchColorGridAdapter.SwatchColorCell.value(color.getRgbBlue())));
                canvas.drawRect(rect, paint);
                if (sameColor(color, selectedColor)) {
                    // The outline is 3 dp wide, and the rect is inset by half of it because the
                    // stroke is centred on the path, so the whole outline stays inside the cell.
                    // The shared rect is set afresh at the start of the next iteration.
                    float stroke = ColorMath.dpToPx(3.0F);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(stroke);
                    paint.setColor(ColorSampleRenderer.getContrastColor(color));
                    rect.inset(stroke / 2, stroke / 2);
                    canvas.drawRect(rect, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a page or a listener the touch is not consumed, so taps on the strip do
            // nothing.
            if (page == null || listener == null) {
                return false;
            }
            // Only ACTION_UP picks a colour; DOWN and MOVE still return true so that this view
            // keeps receiving the gesture until its UP.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Column from x: a width of 300 with 5 columns gives 60 px columns, so x = 130
                // selects column 2. Colours drawn in column 0 for lack of a position are never
                // matched here.
                int pos = (int) (event.getX() / ((float) getWidth() / columns()));
                for (SwatchColor color : page.getSwatchColors()) {
                    if (color.getPosition() != null && color.getPosition() == pos) {
                        // performClick runs the view's own click handling and accessibility event
                        // before the listener gets the colour, and the break reports only the
                        // first colour at that position.
                        performClick();
                        listener.onSwatchColorClick(color);
                        break;
                    }
                }
            }
            return true;
        }
    }
}
