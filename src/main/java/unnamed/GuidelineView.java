/*
 * Invisible, zero-size View for a ConstraintLayout guideline: it is set GONE at construction,
 * measures to 0x0, draws nothing and ignores setVisibility. Its setters write a begin margin, an
 * end margin or a percent into the parent's ConstraintLayout.a params and reapply them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.view.View;

public class GuidelineView extends View {
    public GuidelineView(Context context) {
        super(context);
        // 8 is View.GONE; calling super is the only way to set it, since this class's
        // setVisibility does nothing.
        super.setVisibility(8);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(0, 0);
    }

    public void setGuidelineBegin(int margin) {
        // The cast needs the parent to be a ConstraintLayout, or it throws ClassCastException.
        ConstraintLayout.a layoutParams = (ConstraintLayout.a)this.getLayoutParams();
        layoutParams.a_3 = margin;
        this.setLayoutParams(layoutParams);
    }

    public void setGuidelineEnd(int margin) {
        ConstraintLayout.a layoutParams = (ConstraintLayout.a)this.getLayoutParams();
        layoutParams.b = margin;
        this.setLayoutParams(layoutParams);
    }

    public void setGuidelinePercent(float ratio) {
        ConstraintLayout.a layoutParams = (ConstraintLayout.a)this.getLayoutParams();
        layoutParams.c = ratio;
        this.setLayoutParams(layoutParams);
    }

    public void draw(Canvas canvas) {
    }

    public void setVisibility(int visibility) {
    }
}
