/*
 * Draws a simple nails preview from shapes, with no images involved. The setters clamp their
 * values and call invalidate, and onDraw repaints everything from the fields. The view's width is
 * split into four equal slots, one finger per slot.
 */
package com.renrito.colorcatch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The nails preview: four fingers in one of five skin tones, each with a nail in the nails colour
 * and one of five lengths.
 */
public class NailsImageView extends View {

    /**
     * Skin tones are ordered from lightest to darkest, which is the index setSkinTone takes.
     */
    public static final int[] SKIN_TONES = {0xFFF6D7C3, 0xFFE8B896, 0xFFC68863, 0xFF8D5524, 0xFF5A3414};
    public static final int FINGERS = 4;

    public int nailsSize;
    public int skinTone;
    public int nailsColor = 0xFFC0C0C0;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();

    public NailsImageView(Context context) {
        super(context);
    }

    public NailsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NailsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** @param size 0 (shortest) to 4 (longest) */
    public void setNailsSize(int size) {
        nailsSize = Math.max(0, Math.min(4, size));
        invalidate();
    }

    /** @param tone 0 (lightest) to 4 (darkest) */
    public void setSkinTone(int tone) {
        // An out-of-range tone snaps to the nearest end. For example, 7 gives 4 and -1 gives 0.
        skinTone = Math.max(0, Math.min(SKIN_TONES.length - 1, tone));
        invalidate();
    }

    public void setNailsColor(int argb) {
        nailsColor = argb;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) FINGERS;
        // A finger takes 60% of its slot and is centred in it. On a view 400 wide each slot is
        // 100, each finger 60, and the first finger's left edge is at 20.
        float fingerWidth = slot * 0.6F;
        float height = getHeight();
        float fingerTop = height * 0.4F;
        // the nail grows upwards from the finger tip: 0 ends on the tip, 4 reaches near the top
        float nailLength = fingerWidth * (0.9F + nailsSize * 0.35F);
        for (int i = 0; i < FINGERS; i++) {
            float left = i * slot + (slot - fingerWidth) / 2.0F;
            // The fill style is set again for each finger because the outline pass at the end of
            // the loop leaves the paint in stroke style.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(SKIN_TONES[skinTone]);
            rect.set(left, fingerTop, left + fingerWidth, height);
            // A corner radius of half the width gives the finger a rounded tip.
            canvas.drawRoundRect(rect, fingerWidth / 2.0F, fingerWidth / 2.0F, paint);
            float nailInset = fingerWidth * 0.12F;
            float nailBottom = fingerTop + fingerWidth * 0.9F;
            // On a view 300 high, fingerTop is 120 and nailBottom is 174. Size 0 puts the nail's
            // top at 120, and size 4 puts it at 36. The top is clamped at 0 so a long nail never
            // starts above the view.
            rect.set(left + nailInset, Math.max(0, nailBottom - nailLength), left + fingerWidth - nailInset, nailBottom);
            paint.setColor(nailsColor);
            canvas.drawRoundRect(rect, fingerWidth / 2.5F, fingerWidth / 2.5F, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5F);
            // A 1.5px translucent black outline is drawn over the same nail rect so light nail
            // colours stay visible against the skin.
            paint.setColor(0x66000000);
            canvas.drawRoundRect(rect, fingerWidth / 2.5F, fingerWidth / 2.5F, paint);
        }
    }
}
