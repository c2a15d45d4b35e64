/*
 * Draws a header strip for one swatch page: the page name in bold at the top left, then each
 * color's name in a row of equal-width columns, one per page color. setSwatchPage stores the
 * colors, finds the longest name and measures it. onDraw compares that width with the column width
 * and, when names would not fit, moves odd positions onto an upper line. initPaints, run from
 * every constructor, sets the paints and the line spacing that onDraw and onMeasure both use.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.List;

import unnamed.ColorMath;

public class SwatchColorsNameView extends View {

    public float paddingLeft;
    public float columnPadding;
    public float lineHeight;
    public float boldTextTop;
    public float regularTextTop;
    public Paint regularPaint;
    public Paint boldPaint;
    public List<SwatchColor> colors;
    public String longestName;
    public float longestNameWidth;

    public SwatchColorsNameView(Context context) {
        super(context);
        initPaints();
    }

    public SwatchColorsNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SwatchColorsNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public final void initPaints() {
        paddingLeft = ColorMath.dpToPx(8);
        columnPadding = ColorMath.dpToPx(3);
        regularPaint = new Paint();
        regularPaint.setColor(Color.BLACK);
        regularPaint.setAntiAlias(true);
        regularPaint.setTextSize(ColorMath.dpToPx(10));
        regularPaint.setTypeface(Typeface.DEFAULT);
        // getFontMetrics returns the font's recommended line spacing, used as the baseline of the
        // upper text line; lineHeight, twice that, is the baseline of the lower line.
        regularTextTop = regularPaint.getFontMetrics(null);
        lineHeight = regularTextTop * 2;

        boldPaint = new Paint();
        boldPaint.setColor(Color.BLACK);
        boldPaint.setAntiAlias(true);
        boldPaint.setTextSize(ColorMath.dpToPx(9));
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldTextTop = boldPaint.getFontMetrics(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (colors != null && !colors.isEmpty() && regularPaint != null) {
            SwatchPage page = colors.get(0).getPage();
            // The page name is used when set, the page title otherwise.
            if (page.getPageName() == null)
                canvas.drawText(page.getTitle(), paddingLeft, boldTextTop, boldPaint);
            else
                canvas.drawText(page.getPageName(), paddingLeft, boldTextTop, boldPaint);
            // Integer division gives each color an equal slice of the width; a name's x is its
            // position times that slice plus paddingLeft for position 0 and columnPadding for the
            // rest.
            int colWidth = getWidth() / page.getNumberOfColors();
            if (longestName == null) {
                longestName = "";
            }
            // Names split over two lines when the longest is wider than a column less 10 pixels,
            // e.g. width 600 with 6 colors gives 100-pixel columns, so a 95-pixel name splits
            // them; odd positions then draw on the upper line, even ones on the lower.
            boolean twoLines = longestNameWidth > colWidth - 10;
            for (SwatchColor color : colors) {
                String name = color.getName();
                int pos = color.getPosition();
                boolean downLine = twoLines && (pos % 2 != 0);
                canvas.drawText(name, pos * colWidth + (pos == 0 ? paddingLeft : columnPadding),
                        (!twoLines || !downLine) ? lineHeight : regularTextTop, regularPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width follows the parent's spec; the height is built from lineHeight plus 2 and ignores
        // the height spec.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) lineHeight + 2, MeasureSpec.EXACTLY));
    }

    public void setSwatchPage(SwatchPage page) {
        colors = page.getSwatchColors();
        longestName = null;
        for(SwatchColor color: colors) {
            // The longest name is chosen by character count, the first one winning a tie, and only
            // that name is measured in pixels.
            if(longestName == null || color.getName().length() > longestName.length()) {
                longestName = color.getName();
                longestNameWidth = regularPaint.measureText(longestName);
            }
        }
        invalidate();
    }
}
