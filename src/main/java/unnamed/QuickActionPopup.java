/*
 * The views are rebuilt on every show from the items and colour set so far, so items added later
 * appear the next time the popup is shown. Clicking an enabled item reports its position and
 * actionId to the item listener and then dismisses the popup; the base class's dismissal hook
 * passes the container to the dismiss listener. The mode is fixed at construction and chooses the
 * orientation and whether titles and the header appear.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.ArrayList;
import java.util.List;

/**
 * The painting toolbox: a popup with one button per ToolboxItem, shown beside the colour slot it
 * belongs to. Built with QuickActionPopup(context) the tools are listed one under another with
 * their titles, below a header with the slot's colour; with QuickActionPopup(context, 0) they
 * form one row of icons without titles.
 */
public class QuickActionPopup extends QuickActionBase {

    /**
     * position is the item's index in items; actionId comes from that ToolboxItem.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickActionPopup source, int position, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss(View toolbox);
    }

    public static final int ICONS_ONLY = 0;
    public static final int WITH_TITLES = 1;

    /**
     * Any value other than ICONS_ONLY behaves as WITH_TITLES.
     */
    public final int mode;
    /**
     * Items are only ever added, and every show lists all of them.
     */
    public final List<ToolboxItem> items = new ArrayList<>();
    public final LinearLayout container;
    public Color color;

    public OnActionItemClickListener itemClickListener;
    public OnDismissListener dismissListener;

    public QuickActionPopup(Context context) {
        this(context, WITH_TITLES);
    }

    public QuickActionPopup(Context context, int mode) {
        super(context);
        this.mode = mode;
        container = new LinearLayout(context);
        // Icons sit side by side in a row, while titled items stack vertically.
        container.setOrientation(mode == ICONS_ONLY ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int padding = ColorMath.dpToPx(6);
        container.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(android.graphics.Color.WHITE);
        // Values are given in dp and converted to pixels: a 1 dp dark grey border and 6 dp corners
        // on a white fill.
        background.setStroke(ColorMath.dpToPx(1), android.graphics.Color.DKGRAY);
        background.setCornerRadius(ColorMath.dpToPx(6));
        container.setBackground(background);
        setContentView(container);
    }

    /** Shows the colour (and its name) at the top of the toolbox. */
    public void setColor(Color color) {
        // Only stored here; the header is built in show, and never in icons-only mode.
        this.color = color;
    }

    public void addActionItem(ToolboxItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        // Cleared first, so repeated shows don't stack duplicate views.
        container.removeAllViews();
        if (color != null && mode != ICONS_ONLY) {
            container.addView(createHeader(color));
        }
        for (int i = 0; i < items.size(); i++) {
            container.addView(createItemView(items.get(i), i));
        }
        // Measured without constraints so that its height is known before it is placed.
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The root view's height stands for the screen height; a height of 0 skips the flip check
        // below.
        int screenHeight = anchor.getRootView().getHeight();
        int x = location[0];
        // By default the popup's left edge is aligned with the anchor and its top sits just below
        // it.
        int y = location[1] + anchor.getHeight();
        // Above the slot when the toolbox would not fit below it.
        if (screenHeight > 0 && y + container.getMeasuredHeight() > screenHeight) {
            // Example: anchor top 1500, anchor height 100, toolbox 400, root height 1800 gives y
            // 1600. Since 1600 + 400 > 1800, y becomes 1500 - 400 = 1100, and it is clamped to 0
            // when the toolbox is taller than the space above.
            y = Math.max(0, location[1] - container.getMeasuredHeight());
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            // rootView is the container that the constructor installed.
            dismissListener.onDismiss(rootView);
        }
    }

    public final View createHeader(Color color) {
        TextView header = new TextView(context);
        // Without a swatch colour the header stays as a padded view with no text and no
        // background.
        SwatchColor swatchColor = color.resolveSwatchColor();
        int padding = ColorMath.dpToPx(6);
        header.setPadding(padding, padding, padding, padding);
        if (swatchColor != null) {
            header.setText(swatchColor.getName());
            if (swatchColor.getRgbRed() != null && swatchColor.getRgbGreen() != null && swatchColor.getRgbBlue() != null) {
                // A background is set only when all three RGB parts are present; the text colour
                // is still set from the contrast calculation.
                header.setBackgroundColor(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()));
            }
            header.setTextColor(ColorSampleRenderer.getContrastColor(swatchColor));
        }
        return header;
    }

    public final View createItemView(final ToolboxItem item, final int position) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = ColorMath.dpToPx(6);
        itemView.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getIcon());
        int size = ColorMath.dpToPx(36);
        itemView.addView(icon, new LinearLayout.LayoutParams(size, size));

        if (mode != ICONS_ONLY) {
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(android.graphics.Color.BLACK);
            title.setPadding(padding, 0, padding, 0);
            itemView.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Selected and enabled states are set on both the row and the icon, so state-based
        // drawables on either one can react.
        itemView.setSelected(item.isSelected());
        icon.setSelected(item.isSelected());
        itemView.setEnabled(item.isEnabled());
        icon.setEnabled(item.isEnabled());
        // Disabled items get no click listener and are dimmed to 40% opacity.
        if (item.isEnabled()) {
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // position was captured when the view was built and matches the item's
                        // index in items.
                        itemClickListener.onItemClick(QuickActionPopup.this, position, item.getActionId());
                    }
                    // The popup closes after every click on an enabled item, once the listener has
                    // run.
                    dismiss();
                }
            });
        } else {
            itemView.setAlpha(0.4f);
        }
        return itemView;
    }
}
