/*
 * Drives the colour grid of the sample being edited and its drag and drop. Each cell and the
 * flipper route drag events to handleDrag, which relies on two fields: dragSource, set on a long
 * press and cleared at the drop or the end, and dropped, which tells a finished drop from a
 * cancelled drag. The outcome goes to the DragListener as a swap, a removal or a plain refresh.
 * release must be called when the grid goes away so that no view keeps a listener pointing into
 * this adapter.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;

import java.util.List;

/**
 * The colours of the sample being edited, one cell each. A tap selects a colour; a long press
 * drags it: dropped on another cell the two are swapped, dropped on the flipper (which shows its
 * second child, the remove target, while a drag runs) the colour is removed. The working colour
 * (ColorcatchApplication.lastSwatchCount, 1-based) is outlined.
 */
public class ColorSampleGridAdapter extends BaseAdapter {

    /**
     * Callbacks of the owning screen. The adapter never changes the list itself; it only reports
     * what the user did.
     */
    public interface DragListener {
        void onDragFinished(int source, int target, float eventDownX, float eventDownY);

        void onDragStarted();

        void onColorClicked(int pos);

        void onColorRemoved(int pos);

        void onColorsChanged();
    }

    public Context context;
    public List<Color> colors;
    public ViewFlipper flipper;
    public DragListener dragListener;
    /**
     * -1 means no drag from this adapter is running; any other value is the position of the
     * dragged cell.
     */
    public int dragSource = -1;
    /**
     * Set by any drop, so that the later ACTION_DRAG_ENDED does not report a cancelled drag.
     */
    public boolean dropped;

    public ColorSampleGridAdapter(Context context, List<Color> colors, ViewFlipper flipper) {
        this.context = context;
        this.colors = colors;
        this.flipper = flipper;
        if (flipper != null) {
            // The flipper passes -1 as the target, which handleDrag reads as the remove target.
            flipper.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return handleDrag(-1, event);
                }
            });
        }
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    /**
     * Unhooks the flipper and the grid's current child views, then drops the references.
     * Afterwards getCount is 0, and a late drag event finds no listener to call.
     */
    public void release(GridView grid) {
        if (flipper != null) {
            flipper.setOnDragListener(null);
        }
        if (grid != null) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                grid.getChildAt(i).setOnDragListener(null);
                grid.getChildAt(i).setOnClickListener(null);
                grid.getChildAt(i).setOnLongClickListener(null);
            }
        }
        dragListener = null;
        flipper = null;
        colors = null;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        CellView cell = convertView instanceof CellView ? (CellView) convertView : new CellView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMath.dpToPx(56.0F)));
        cell.color = colors.get(position);
        cell.count = colors.size();
        cell.selected = position + 1 == ColorcatchApplication.getInstance().lastSwatchCount;
        // Listeners are set anew on every getView, so a recycled cell captures its current
        // position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragListener != null) {
                    dragListener.onColorClicked(position);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the placeholder of an empty sample cannot be moved
                if (colors == null || colors.get(position).isNullSwatchColor()) {
                    return false;
                }
                dragSource = position;
                dropped = false;
                // The flipper switches only when it has a second child; a flipper with one child
                // stays as it is.
                if (flipper != null && flipper.getChildCount() > 1) {
                    flipper.setDisplayedChild(1);
                }
                if (dragListener != null) {
                    dragListener.onDragStarted();
                }
                // The clip text carries the position, but handleDrag reads the source from
                // dragSource instead. Returning startDrag's result leaves the long press
                // unconsumed when no drag could start.
                return v.startDrag(ClipData.newPlainText("color", String.valueOf(position)),
                        new View.DragShadowBuilder(v), null, 0);
            }
        });
        cell.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return handleDrag(position, event);
            }
        });
        cell.invalidate();
        return cell;
    }

    /**
     * @param target the cell position, or -1 for the remove target
     */
    public boolean handleDrag(int target, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Every view with a drag listener receives ACTION_DRAG_STARTED. Answering true
                // only while dragSource is set registers the cells and the flipper for this
                // adapter's own drags, and makes them ignore any other drag.
                return dragSource != -1;
            case DragEvent.ACTION_DROP:
                // The source is read and cleared first, and dropped is set, so the
                // ACTION_DRAG_ENDED that follows skips the cancelled-drag branch.
                int source = dragSource;
                dragSource = -1;
                dropped = true;
                if (source == -1 || dragListener == null) {
                    // Returning false reports the drop to the system as not handled.
                    return false;
                }
                if (target == -1) {
                    dragListener.onColorRemoved(source);
                } else if (target != source) {
                    dragListener.onDragFinished(source, target, event.getX(), event.getY());
                } else {
                    dragListener.onColorsChanged();
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // ACTION_DRAG_ENDED reaches every registered view, so this block runs several
                // times. The flipper returns to its first child on the first of those calls.
                if (flipper != null && flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                // A drag released outside any target leaves dragSource set and dropped false. The
                // first ENDED clears dragSource and reports onColorsChanged once, and later ENDED
                // calls see -1 and do nothing.
                if (dragSource != -1 && !dropped) {
                    dragSource = -1;
                    if (dragListener != null) {
                        dragListener.onColorsChanged();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * One colour of the sample: drawn by ColorSampleRenderer, a grey cell for a placeholder, with
     * a frame around the working colour.
     */
    public static class CellView extends View {
        public Color color;
        public int count;
        public boolean selected;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public RectF rect = new RectF();

        public CellView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The rect is reset on each draw because the selection frame insets it.
            rect.set(0, 0, getWidth(), getHeight());
            // A missing colour, a placeholder, or a colour whose swatch colour cannot be resolved
            // is drawn as a plain light grey cell.
            if (color != null && !color.isNullSwatchColor() && color.resolveSwatchColor() != null) {
                ColorSampleRenderer.drawColorCell(canvas, rect, color, paint, count, false);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(android.graphics.Color.LTGRAY);
                canvas.drawRect(rect, paint);
            }
            if (selected) {
                float stroke = ColorMath.dpToPx(3.0F);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(android.graphics.Color.RED);
                // A stroke is centred on the rectangle's edge, so insetting by half its width
                // keeps the whole frame inside the view. At density 2.0, the 3 dp stroke is 6 px
                // and the inset is 3 px.
                rect.inset(stroke / 2, stroke / 2);
                canvas.drawRect(rect, paint);
                // Resetting the style leaves the shared paint in fill mode for the renderer on the
                // next draw.
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }
}
