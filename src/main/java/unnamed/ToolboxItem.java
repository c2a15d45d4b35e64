/*
 * Holds one toolbox entry as plain mutable state. The action id, title and icon are set at
 * creation, and the owner sets the enabled and selected flags before the item is shown.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One tool of the painting toolbox popup: an id reported back on click, a title and an icon.
 * A disabled item is shown dimmed and can't be clicked; a selected item shows its icon's
 * selected state.
 */
public class ToolboxItem {
    /**
     * The fields are public, so callers can change them directly as well as through the setters.
     */
    public int actionId;
    public String title;
    public Drawable icon;
    /**
     * A new item starts enabled and unselected.
     */
    public boolean enabled = true;
    public boolean selected;

    public ToolboxItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }
}
