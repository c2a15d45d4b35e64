/*
 * Keeps the palette colour list and draws each entry as a plain coloured cell. The constructor
 * puts a DropTargetListener on every slot and on the painting view. A long-pressed cell starts a
 * drag whose local state is its Integer position. Each DropTargetListener passes drops on with its
 * fixed target number, and only the painting's listener reports a drag that no target accepted.
 * The updating flag stops setColors from redrawing until endUpdate notifies once.
 */
package com.renrito.colorcatch.gui.painting;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorMath;

/**
 * The palette of the painting screen: one cell per palette colour in a GridView. A tap on a cell
 * selects that colour. A long press starts dragging it; it can be dropped on one of the mask colour
 * slots (targets 10, 11, ... in slot order) or on the painting (target 100), and the listener gets
 * the palette position (0-based), the target and the drop point in the target view's coordinates.
 * Between beginUpdate and endUpdate the grid is not redrawn; endUpdate redraws it once.
 */
public class ColorSampleAdapter extends BaseAdapter {

    public interface OnColorSampleListener {
        void onColorSelected(int position);

        /**
         * sourcePosition indexes colors, and targetPosition is TARGET_PAINTING or
         * TARGET_FIRST_SLOT plus the slot's index in the constructor's list.
         */
        void onColorDropped(int sourcePosition, int targetPosition, float x, float y);

        void onColorsChanged();
    }

    /**
     * Slot i gets target 10 + i, so the third slot is 12. The numbers stay below TARGET_PAINTING
     * only while there are fewer than 90 slots.
     */
    public static final int TARGET_FIRST_SLOT = 10;
    public static final int TARGET_PAINTING = 100;

    public Context context;
    public List<Color> colors;
    public OnColorSampleListener listener;
    public boolean updating;

    public ColorSampleAdapter(Context context, List<Color> colors, List<ViewGroup> slots, PaintingView paintingView) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        this.colors = colors != null ? colors : new ArrayList<Color>();
        if (slots != null) {
            for (int i = 0; i < slots.size(); i++) {
                // A null slot is skipped but still uses up its number, so every later slot keeps
                // its index-based target.
                if (slots.get(i) != null) {
                    slots.get(i).setOnDragListener(new DropTargetListener(TARGET_FIRST_SLOT + i));
                }
            }
        }
        if (paintingView != null) {
            paintingView.setOnDragListener(new DropTargetListener(TARGET_PAINTING));
        }
    }

    public void setListener(OnColorSampleListener listener) {
        this.listener = listener;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors != null ? colors : new ArrayList<Color>();
        // While updating is set, the new list is stored without telling the grid; endUpdate sends
        // the single notification later.
        if (!updating) {
            notifyDataSetChanged();
        }
    }

    public void beginUpdate() {
        updating = true;
    }

    /**
     * updating is cleared at once on the calling thread. The notification is posted to the
     * activity's UI thread, where adapter changes must be reported, so this may be called from
     * another thread.
     */
    public void endUpdate(Activity activity) {
        updating = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Color getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and change when setColors
        // reorders the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        // Only new cells get layout parameters, 48 dp tall and the column's full width; recycled
        // cells keep theirs.
        if (cell == null) {
            cell = new View(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ColorMath.dpToPx(48)));
        }
        Color color = colors.get(position);
        SwatchColor swatchColor = color != null ? color.resolveSwatchColor() : null;
        // A missing colour, swatch or any one of the three channels makes the cell light gray.
        if (swatchColor != null && swatchColor.getRgbRed() != null && swatchColor.getRgbGreen() != null
                && swatchColor.getRgbBlue() != null) {
            cell.setBackgroundColor(android.graphics.Color.rgb(swatchColor.getRgbRed(),
                    swatchColor.getRgbGreen(), swatchColor.getRgbBlue()));
        } else {
            cell.setBackgroundColor(android.graphics.Color.LTGRAY);
        }
        // Both listeners are replaced on every bind, since a recycled cell may have been showing
        // another position before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorSelected(position);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData data = ClipData.newPlainText("colorPosition", String.valueOf(position));
                // The Integer local state is what targets check on DRAG_STARTED and cast on DROP;
                // this adapter never reads the ClipData text. The long click counts as handled
                // only if the drag actually started.
                return v.startDrag(data, new View.DragShadowBuilder(v), Integer.valueOf(position), 0);
            }
        });
        return cell;
    }

    /** Accepts palette colours dragged onto a slot or the painting. */
    public class DropTargetListener implements View.OnDragListener {
        public final int target;

        public DropTargetListener(int target) {
            this.target = target;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only drags carrying an Integer, as this adapter's cells do, are accepted.
                    // Returning false means the view gets no more events from that drag, including
                    // its end.
                    return event.getLocalState() instanceof Integer;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Half alpha marks the view under the drag; every later case sets it back to
                    // 1.
                    v.setAlpha(0.5f);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setAlpha(1f);
                    return true;
                case DragEvent.ACTION_DROP:
                    v.setAlpha(1f);
                    if (listener != null) {
                        // getX and getY are relative to the target view, so a painting drop point
                        // is in the painting view's coordinates.
                        listener.onColorDropped((Integer) event.getLocalState(), target, event.getX(), event.getY());
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setAlpha(1f);
                    // Reported once per drag, by the painting's listener: a drag that ended
                    // outside every target leaves the palette as it was, to be redrawn.
                    if (target == TARGET_PAINTING && !event.getResult() && listener != null) {
                        listener.onColorsChanged();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
