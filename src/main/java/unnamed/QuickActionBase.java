/*
 * Wraps a PopupWindow that sizes itself to its content and closes on an outside touch, on the back
 * key or on dismiss(). The constructor routes the window's dismissal to the overridable onDismiss,
 * so subclasses react to every way of closing through one method.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window shown next to an anchor view. It is closed by a touch outside it, by the back
 * key or by dismiss().
 */
public class QuickActionBase {
    public Context context;
    public PopupWindow window;
    public View rootView;

    public QuickActionBase(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        // A background drawable is set so that outside touches close the window; being
        // transparent, it leaves the content's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focusable, so the window receives the back key.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                QuickActionBase.this.onDismiss();
            }
        });
    }

    public void setContentView(View root) {
        rootView = root;
        window.setContentView(root);
    }

    /** Called once the window has closed. */
    public void onDismiss() {
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        // The guard makes repeated calls harmless; an actual dismissal reaches onDismiss through
        // the listener set in the constructor.
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
