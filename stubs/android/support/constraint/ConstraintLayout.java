/*
 * Children overlap at the padding corner, unlike the library, which places each child by its
 * constraints.
 */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ConstraintLayout (constraint-layout 1.1.x is kept off the class path: the app's
 * copies call it under shrunk member names that no served version has). A plain layout: children
 * are measured and placed at the top left, inside the padding; it carries the layout params type
 * under its shrunk name a, with the guideline fields a_3 (begin), b (end) and c (percent), -1
 * when unset.
 */
public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Own size comes from the parent spec, so wrap_content fills the space offered instead of
        // wrapping the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof a;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new a(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new a(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new a(p);
    }

    /** The layout params (ConstraintLayout.LayoutParams). */
    public static class a extends ViewGroup.MarginLayoutParams {
        public int a_3 = -1;
        public int b = -1;
        public float c = -1;

        public a(int width, int height) {
            super(width, height);
        }

        public a(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public a(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
