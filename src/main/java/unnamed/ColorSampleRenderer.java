/*
 * Renders a color sample into ARGB bitmaps for export and writes the chosen image to a fixed cache
 * file. exportSampleImage picks one of several builders: a compact list or swatch sheet, a tall
 * per-color sheet, or a wide sheet with a swatch strip on top. Every per-color cell goes through
 * drawColorCellWithWatermark, which fills the cell and then writes text in a contrast color. The
 * builders share the static cellRect and paint, so calls must not overlap, and later steps read
 * whatever state earlier steps left there. Helpers for text wrapping, strip geometry, contrast
 * colors and recursive view release sit alongside.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colordesign.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ColorSampleRenderer {

    /**
     * Scratch rectangle shared by every drawing method here. After a call it holds the last cell
     * set. createSampleListBitmap relies on that to place its footer under the last row.
     */
    public static RectF cellRect = new RectF();
    /**
     * Shared paint. drawColorCellWithWatermark changes its style, color, text size, typeface and
     * scale. Those changes carry over to the next cell unless the caller sets them again.
     */
    public static Paint paint = new Paint();

    /**
     * Walks a view tree and releases its children first. Null returns at once. Backgrounds lose
     * their callback, ImageViews lose their drawable and animation, and a ViewFlipper loses its
     * animation. Ordinary ViewGroups are emptied after their children are released.
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }

        // Clearing the callback detaches the drawable from the view, so the drawable no longer
        // refers back to it.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.clearAnimation();
            imageView.setImageDrawable(null);
        }

        if (view instanceof ViewFlipper) {
            ViewFlipper viewFlipper = (ViewFlipper) view;
            viewFlipper.clearAnimation();
        }

        // AdapterView is kept out because AdapterView.removeAllViews throws
        // UnsupportedOperationException. Its children are released in the branch below and are
        // never removed.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseView(((ViewGroup) view).getChildAt(i));
            }
            if (view instanceof AbsSpinner || view instanceof AbsListView) {
            } else {
                ((ViewGroup) view).removeAllViews();

            }
        } else if (view instanceof AdapterView) {
            for (int i = 0; i < ((AdapterView<?>) view).getChildCount(); i++) {
                for (int j = 0; j < ((AdapterView<?>) view).getChildCount(); j++) {
                    releaseView(((AdapterView<?>) view).getChildAt(i));
                }

            }
        }
    }

    /**
     * Renders the sample as a bitmap and saves it to a file.
     *
     * @param smallMode indicate if it should be drawn a small or a big representation of the sample.
     */
    public static void exportSampleImage(final ColorSample sample, boolean smallMode) {
        Bitmap generatedBitmap = null;

        // In the large mode, a swatch count of 0 or less, or exactly 10, uses the per-color sheet.
        // Counts from 1 to 9 use the wide sheet with a strip; for example, 4 goes to
        // createWideSampleBitmap. drawColorCellWithWatermark also treats 10 like 0.
        if (!smallMode) {
            if (sample.getSwatchesNumber() <= 0 || sample.getSwatchesNumber() == 10) {
                generatedBitmap = createEmailSampleBitmap(sample);
            } else {
                generatedBitmap = createWideSampleBitmap(sample);
            }

        } else {
            generatedBitmap = createSampleListBitmap(sample);
        }

        // A builder returns null when nothing can be drawn, for example when no color resolves to
        // a swatch color. Nothing is saved then, and any earlier file stays in place.
        if (generatedBitmap != null) {
            // The file name is fixed, so each export replaces the previous one; the share image
            // reads it from the cache.
            FileUtils.saveBitmap(generatedBitmap, new File(ColorcatchApplication.getAppContext().getCacheDir(), "color_sample_infos.png").getAbsolutePath());
            // recycling generated bitmap
            BitmapUtils.recycle(generatedBitmap);
        }
    }

    /**
     * With a swatch count above 0, this delegates to createSwatchSheet. Otherwise it draws each
     * resolvable color as a full-width 40 px row with 10 px gaps, then adds a one-line footer. For
     * example, 3 colors give a height of 10 + 50 * 3 + line spacing = 160 plus one line spacing.
     */
    public static Bitmap createSampleListBitmap(final ColorSample sample) {

        Bitmap myBitmap = null;

        if (sample.getSwatchesNumber() > 0) {
            myBitmap = createSwatchSheet(sample);
        } else {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(android.graphics.Color.BLACK);
            paint.setTextSize(12);
            float fontSize;
            // getFontMetrics(null) returns the recommended line spacing at the current size. Here
            // it reserves one footer line.
            fontSize = paint.getFontMetrics(null);

            float rowHeight;
            rowHeight = getSampleRowHeight(sample, true);

            int itemCount = 0;
            // Only colors that resolve to a swatch color are counted, so the bitmap height matches
            // the rows actually drawn.
            for (final Color swatch : sample.getColors()) {
                if (swatch != null && swatch.resolveSwatchColor() != null) {
                    itemCount++;
                }
            }
            myBitmap = Bitmap.createBitmap(480, 10 + (((int) rowHeight + 10) * itemCount) + (int) fontSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(myBitmap);
            canvas.drawColor(android.graphics.Color.WHITE);

            cellRect.setEmpty();
            List<Color> colors = sample.getColors();
            if (colors == null) {
                return null;
            }

            int rowNumber = 1;
            float drawnY = 10;
            for (final Color c : colors) {
                if (c != null && (c.resolveSwatchColor() != null)) {

                    cellRect.set(10, drawnY, canvas.getWidth() - 10, drawnY + rowHeight);
                    drawColorCell(canvas, cellRect, c, paint, sample.getSwatchesNumber(), true);

                    // drawnY does not move after the last row, so no trailing gap is added.
                    if (rowNumber < itemCount) {
                        drawnY += cellRect.height() + 10;
                    }
                    rowNumber++;
                }
            }

            // cellRect still holds the last drawn row. The area below it is painted white, and the
            // footer baseline sits one line spacing under it. If no row was drawn, cellRect is
            // empty at 0,0, so the footer lands near the top-left.
            paint.setColor(android.graphics.Color.WHITE);
            canvas.drawRect(cellRect.left, cellRect.bottom, canvas.getWidth() - 10, canvas.getHeight(), paint);
            paint.setTextSize(12);
            paint.setColor(android.graphics.Color.BLACK);
            Context context = ColorcatchApplication.getAppContext();
            String globalInfo = "\u00a912" + context.getString(R.string.global_colorsample_email_subject, context.getString(R.string.app_name));

            canvas.drawText(globalInfo, cellRect.left + 10, cellRect.bottom + paint.getFontMetrics(null), paint);
        }
        return myBitmap;
    }

    /**
     * Stacks one tall bordered cell per resolvable color in sample order. Optionally it appends
     * wrapped text for the technical limits. Row height comes from getSampleRowHeight in large
     * mode; for example, 270 with both resource flags on gives 280 per color, 840 for 3 colors.
     * Returns null when no color resolves.
     */
    public static Bitmap createEmailSampleBitmap(final ColorSample sample) {

        Bitmap myBitmap = null;

        Context context = ColorcatchApplication.getAppContext();
        Resources res = context.getResources();
        paint.reset();
        paint.setAntiAlias(false);
        paint.setColor(android.graphics.Color.BLACK);

        float rowHeight;
        rowHeight = getSampleRowHeight(sample, false);

        // Starts from the sample's count and subtracts each color that does not resolve, so only
        // drawable rows size the bitmap.
        int itemCount = sample.getColorCount();
        int swatchNumber = sample.getSwatchesNumber();
        for (final Color c : sample.getColors()) {
            if (c.resolveSwatchColor() == null) {

                itemCount--;
            }
        }

        if (itemCount > 0) {

            // Create a bitmap big enough
            int bitmapHeight = ((int) rowHeight + 10) * itemCount;
            List<String> techLines = new ArrayList<String>();

            // The text is wrapped at 80 characters. The size is set to 11 before measuring, so the
            // reserved height of lines times line spacing matches the drawing further down.
            if (res.getBoolean(R.bool.show_tech_limit_in_email)) {
                String techLimit = context.getString(R.string.colorselect_technical_limitations);
                techLines = wrapText(techLimit, 80);
                paint.setTextSize(11);
                bitmapHeight += (int) (techLines.size() * paint.getFontMetrics(null));
            }
            myBitmap = Bitmap.createBitmap(480, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(myBitmap);
            canvas.drawColor(android.graphics.Color.TRANSPARENT);
            // initial y
            float drawnY = 0;

            RectF internalColorRect = new RectF();
            // borders
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(1);
            borderPaint.setStyle(Paint.Style.STROKE);

            // Cells are drawn by position from 1 to getColorCount. Colors that do not resolve take
            // no space, which matches the reduced itemCount.
            for (int i = 1; i <= sample.getColorCount(); i++) {
                Color s = sample.getColorByPosition(i);

                if (s.resolveSwatchColor() != null) {
                    //drawing the rectangle which will be painted with the color
                    internalColorRect.set(1, drawnY + 1, canvas.getWidth() - 1, drawnY + rowHeight - 1);

                    // watermark position if the watermark is shown, -1000f otherwise
                     float watermarkX = res.getBoolean(R.bool.show_watermark) ? internalColorRect.right : -1000f;
                    // The size is set again for every cell because the text path in
                    // drawColorCellWithWatermark leaves the shared paint at size 12.
                    paint.setTextSize(14);
                    drawColorCellWithWatermark(canvas, internalColorRect, s, paint, swatchNumber, watermarkX, false);
                    // The border is stroked after the fill so it stays visible on top of textures.
                    canvas.drawRect(internalColorRect, borderPaint);
                    //update the y offset
                    drawnY += rowHeight + 10;


                }
            }
            if (res.getBoolean(R.bool.show_tech_limit_in_email)) {
                paint.setColor(android.graphics.Color.WHITE);
                // The white panel starts 10 px above drawnY, over the last row's trailing gap. It
                // is inset 20 px on each side and runs to 2 px above the bottom.
                canvas.drawRect(new RectF(20, drawnY - 10, canvas.getWidth() - 20, canvas.getHeight() - 2), paint);
                paint.setTextSize(11);
                paint.setColor(android.graphics.Color.BLACK);
                for (String line : techLines) {
                    // Each line is centered at x = width / 2 - textWidth / 2. The first baseline
                    // sits one line spacing below drawnY - 10.
                    canvas.drawText(line, myBitmap.getWidth() / 2 - (int) paint.measureText(line) / 2, drawnY - 10 + paint.getFontMetrics(null), paint);
                    drawnY += paint.getFontMetrics(null);

                }
            }
        }
        return myBitmap;
    }

    /**
     * This methods draws the swatch strip on top, then the sample's colors as a vertical list
     */
    public static Bitmap createWideSampleBitmap(final ColorSample sample) {

        // Create a bitmap big enough
        int bitmapHeight = 40 + ((((int) 60 + 20)) * sample.getColorCount());
        if (sample.getSwatchesNumber() > 0) {
            bitmapHeight += 280;
        }

        Bitmap myBitmap = Bitmap.createBitmap(670, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);

        canvas.drawColor(android.graphics.Color.TRANSPARENT);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(android.graphics.Color.BLACK);

        List<Color> colorsList = sample.getColors();
        if (colorsList == null) {
            return null;
        }
        // drawing color strip if need be
        int swatchesNumber = sample.getSwatchesNumber();
        float drawnY = 40;
        int padding = 20;

        if (sample.getSwatchesNumber() > 0) {

            // The strip spans x from 20 to 650 and y from 20 to 300. With a count of 4 or more,
            // drawSwatchLayout shrinks this same rect into a centered square.
            RectF swatchRect = new RectF(padding, padding, myBitmap.getWidth() - 2 * padding + padding, padding + 280);
            List<SwatchColor> swatches = sample.getSwatchColors();
            if (swatches == null || swatches.isEmpty()) {
                return null;
            }
            drawSwatchStrip(canvas, swatches, swatchRect, padding, padding, swatchesNumber);

            // The cells start below the strip at 20 + 280 + 20 = 320.
            drawnY = padding + 280 + padding;

        }
        cellRect.setEmpty();
        //calculating max width
        float maxWidth = 0;
        paint.setTextSize(16);
        for (Color color : colorsList) {
            SwatchColor swatch = color.resolveSwatchColor();
            if (swatch != null) {
                String upperText = swatch.getDisplayName();

                float measuredWidth = paint.measureText(upperText) + padding + 20;
                if (measuredWidth > maxWidth) {
                    maxWidth = measuredWidth;
                }

            }
        }

        for (Color c : colorsList) {
            // draw the cell for each swatch
            cellRect.set(padding, drawnY, maxWidth, drawnY + padding + 40);
            drawColorCell(canvas, cellRect, c, paint, swatchesNumber, false);
            // updating y for next block
            drawnY += cellRect.height() + padding;
        }

        return myBitmap;

    }

    /**
     * Same as the watermark variant with watermarkX set to -1000.
     */
    public static void drawColorCell(Canvas canvas, RectF cell, Color color, Paint paint, int swatchesNumber, boolean landscapeMode) {
        drawColorCellWithWatermark(canvas, cell, color, paint, swatchesNumber, -1000f, landscapeMode);

    }

    /**
     * The cell is filled first, then text is drawn in the contrast color. The fill order is: the
     * swatch's own image as a repeating shader; else the color's texture name tinted underneath
     * with the swatch RGB; else, for a matching package name, a brand background multiplied by the
     * RGB; else flat RGB. A load failure is caught and leaves the cell unfilled, but the text is
     * still drawn.
     */
    public static void drawColorCellWithWatermark(Canvas canvas, RectF cell, Color color, Paint paint, int swatchesNumber, float watermarkX, boolean landscapeMode) {

        Context c = ColorcatchApplication.getAppContext();
        Resources res = c.getResources();
        SwatchColor swatch = color.resolveSwatchColor();
        // A color with no swatch color draws nothing. Callers still advance past its slot.
        if (swatch == null) {
            return;
        }

        SwatchPage page = swatch.getPage();
        Swatch book = page.getSwatch();
        String textureFile = swatch.getImage();
        String swatchPattern = color.getTextureName();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);

        if (StringUtils.isNotEmpty(textureFile)) {

            try {
                InputStream in;

                // Paths starting with imports/textures/ are read from the app's files directory.
                // Any other path is opened from assets under FileUtils.getAssetsFolder().
                if (textureFile.startsWith("imports/textures/")) {
                    in = new FileInputStream(new File(ColorcatchApplication.getAppContext().getFilesDir(), textureFile));
                } else {
                    in = ColorcatchApplication.getAppContext().getAssets().open(FileUtils.getAssetsFolder() + textureFile);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                Bitmap texture = BitmapFactory.decodeStream(in, null, options);

                // REPEAT tiles the texture in both directions, anchored at the canvas origin
                // rather than the cell.
                Shader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setShader(shader);

                canvas.drawRoundRect(cell, 0, 0, textPaint);

            } catch (Exception e) {
                String errorText = "Unable to load textures from assets :" + e;
            }
        } else if (StringUtils.isNotEmpty(swatchPattern)) {
            try {
                InputStream in;
                if (swatchPattern.startsWith("imports/textures/")) {
                    in = new FileInputStream(new File(ColorcatchApplication.getAppContext().getFilesDir(), swatchPattern));
                } else {
                    in = ColorcatchApplication.getAppContext().getAssets().open(FileUtils.getAssetsFolder() + swatchPattern);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                Bitmap texture = BitmapFactory.decodeStream(in, null, options);
                Drawable textureDrawable = new TextureDrawable(texture, cell, 0f);
                // DST_OVER puts the swatch color beneath the texture pixels, so transparent parts
                // of the texture show the color.
                textureDrawable.setColorFilter(android.graphics.Color.rgb(swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue()), PorterDuff.Mode.DST_OVER);

                canvas.drawBitmap(BitmapUtils.fromDrawable(textureDrawable), cell.left, cell.top, null);

            } catch (Exception e) {
                String errorText = "Unable to load textures from assets :" + e;
            }

        } else if (c.getPackageName().replace(".debug", "").contains("amefird")) {
            try {
                InputStream in;
                long swatchBookId = book.getId();
                long csiColorWall = res.getInteger(R.integer.amefird_csi_colorwall);
                // The book id is compared with the resource integer to choose between two
                // background images.
                if (swatchBookId == csiColorWall) {
                    in = c.getAssets().open(FileUtils.getAssetsFolder() + "background_color_csi_full.png");

                } else {
                    in = c.getAssets().open(FileUtils.getAssetsFolder() + "background_color_amefird_full.png");

                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                Bitmap texture = BitmapFactory.decodeStream(in, null, options);
                Drawable textureDrawable = new TextureDrawable(texture, cell, 0f);
                // MULTIPLY tints the background with the swatch color while keeping the
                // background's light and dark detail.
                textureDrawable.setColorFilter(android.graphics.Color.rgb(swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue()), PorterDuff.Mode.MULTIPLY);

                canvas.drawBitmap(BitmapUtils.fromDrawable(textureDrawable), cell.left, cell.top, null);

            } catch (Exception e) {
                String errorText = "An error occured when loading texture for brandco app\n" + e;
            }


        } else {
            paint.setARGB(255, swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue());
            canvas.drawRect(cell, paint);
        }
        // The text color is white when the swatch's CIELAB L is below 60, otherwise black.
        paint.setColor(getColorContrastColor(color));

        float currentVerticalPosition;
        currentVerticalPosition = cell.top;
        float paddingLeft = 10;
        float drawnX = cell.left + paddingLeft;

        // In landscape mode only the name is drawn at size 15. The baseline is top + (spacing +
        // height) / 2 - 2; for example, a spacing of 18 in a 40 px cell puts it 27 px below the
        // top.
        if (landscapeMode) {

            paint.setTextSize(15);
            float myfontheight = paint.getFontMetrics(null);

            int numberOffset = (int) myfontheight;
            String serial = swatch.getName();
            canvas.drawText(serial, drawnX, currentVerticalPosition + ((float) numberOffset + (float) (cell.bottom - currentVerticalPosition)) / (float) 2.0f - 2, paint);

        } else {

            // Strip layouts (counts 1 to 9) show only the display name, vertically centered at
            // whatever text size the caller left on the paint.
            if (swatchesNumber > 0 && swatchesNumber != 10) {
                float textOffset = (cell.height() + paint.getFontMetrics(null)) / 2.0f - 2;
                canvas.drawText(swatch.getDisplayName(), drawnX, cell.top + textOffset, paint);
            } else if (res.getBoolean(R.bool.show_all_color_values)) {

                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextScaleX(0.8f);
                float myfontheight = paint.getFontMetrics(null);
                currentVerticalPosition += myfontheight;
                String colorName = swatch.getName();
                // Names containing corbusier are replaced by the brand and drawn smaller and
                // narrower. Any other name gets " - codeName" appended when a code name exists,
                // unless the package name contains colourcreations.
                if (colorName.toLowerCase(Locale.US).contains("corbusier")) {
                    //french exception
                    colorName = swatch.getBrand();
                    paint.setTextSize(12);
                    paint.setTextScaleX(0.76f);

                } else if (swatch.getCodeName() != null && !"".equals(swatch.getCodeName()) && !c.getPackageName().contains("colourcreations")) {
                    colorName += " - " + swatch.getCodeName();
                }

                canvas.drawText(colorName, drawnX, currentVerticalPosition, paint);

                // Scale and typeface are reset after the title so the detail lines, and later
                // cells sharing this paint, draw at normal width.
                paint.setTextScaleX(1.0f);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(12);
                currentVerticalPosition += paint.getFontMetrics(null);
                canvas.drawText(book.getName(), drawnX, currentVerticalPosition, paint);
                currentVerticalPosition += paint.getFontMetrics(null);

                String RGBColorValue = "R : " + swatch.getRgbRed() + "   G : " + swatch.getRgbGreen() + "   B : " + swatch.getRgbBlue();
                canvas.drawText(RGBColorValue, drawnX, currentVerticalPosition, paint);


                if (res.getBoolean(R.bool.show_lab_values)) {

                    currentVerticalPosition += paint.getFontMetrics(null);
                    String labText = "L : " + swatch.getCielabL() + "   a: " + swatch.getCielabA() + "   b: " + swatch.getCielabB();
                    canvas.drawText(labText, drawnX, currentVerticalPosition, paint);
                }
                // An ordering of -10 skips this line. Otherwise the values labelled C, M, Y and K
                // are read from ordering, shade, tint and tone.
                if (swatch.getOrdering() != -10) {
                    currentVerticalPosition += paint.getFontMetrics(null);
                    String cmykText = "C: " + swatch.getOrdering() + "   M: " + swatch.getShade() + "   Y: " + swatch.getTint() + "   K: " + swatch.getTone();
                    canvas.drawText(cmykText, drawnX, currentVerticalPosition, paint);
                }

                // An LRV of exactly 0 omits the line.
                if (swatch.getLrv() != 0) {
                    currentVerticalPosition += paint.getFontMetrics(null);
                    String lrv = c.getString(R.string.colorselect_lrv) + ": " + swatch.getLrv();
                    canvas.drawText(lrv, drawnX, currentVerticalPosition, paint);
                }

                if (page.getPageNumber() != null) {
                    currentVerticalPosition += paint.getFontMetrics(null);
                    String pageText = c.getString(R.string.colorselect_page) + page.getPageNumber();
                    canvas.drawText(pageText, drawnX, currentVerticalPosition, paint);
                }

                if (!book.getRgbInfo().equals("")) {

                    currentVerticalPosition += paint.getFontMetrics(null);
                    String RGBText = c.getString(R.string.colorselect_rgb) + ":" + book.getRgbInfo();
                    canvas.drawText(RGBText, drawnX, currentVerticalPosition, paint);
                }

                if (!book.getCmykInfo().equals("")) {
                    currentVerticalPosition += paint.getFontMetrics(null);
                    String CMYKText = c.getString(R.string.colorselect_cmyk) + ":" + book.getCmykInfo();
                    canvas.drawText(CMYKText, drawnX, currentVerticalPosition, paint);
                }

                String colorNote = color.getNote();
                if (colorNote != null && !colorNote.isEmpty()) {

                    // Each %@ in the note becomes "- " before wrapping.
                    colorNote = colorNote.replace("%@", "- ");
                    String noteTitle = res.getString(R.string.global_note) + " ";
                    float titleWidth = paint.measureText(noteTitle);
                    // Two line spacings leave one blank line between the details and the note.
                    currentVerticalPosition += (2 * paint.getFontMetrics(null));
                    boolean noteTitleDrawn = false;
                    // The first wrapped line carries the title. Later lines are indented by the
                    // title's width so they align under the first line's text.
                    for (String line : wrapText(colorNote, 80)) {
                        if (noteTitleDrawn) {
                            canvas.drawText(line.trim(), drawnX + titleWidth, currentVerticalPosition, paint);
                        } else {
                            noteTitleDrawn = true;
                            canvas.drawText(noteTitle + line.trim(), drawnX, currentVerticalPosition, paint);
                        }
                        currentVerticalPosition += paint.getFontMetrics(null);
                    }
                }
                // draw watermark if necessary
                if (res.getBoolean(R.bool.show_watermark)) {
                    // drawWatermark places the logo at the bottom-right of the whole canvas, not
                    // inside this cell.
                    drawWatermark(canvas, res, watermarkX, cell);
                }
            } else {

                // This compact block draws name, book, LRV and page. Text size is left as the
                // caller set it for the bold name.
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                float myfontheight = paint.getFontMetrics(null);
                currentVerticalPosition += myfontheight;
                String colorName = swatch.getName();
                if (colorName.toLowerCase(Locale.US).contains("corbusier")) {
                    //french exception
                    colorName = swatch.getBrand();
                    paint.setTextScaleX(0.76f);
                } else if (StringUtils.isNotEmpty(swatch.getCodeName()) && !c.getPackageName().contains("colourcreations")) {
                    colorName += " - " + swatch.getCodeName();
                }
                canvas.drawText(colorName, drawnX, currentVerticalPosition, paint);

                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(12);
                currentVerticalPosition += paint.getFontMetrics(null);
                canvas.drawText(book.getName(), drawnX, currentVerticalPosition, paint);
                currentVerticalPosition += paint.getFontMetrics(null);

                if (swatch.getLrv() != 0) {
                    String lrv = c.getString(R.string.colorselect_lrv) + ": " + swatch.getLrv();
                    canvas.drawText(lrv, drawnX, currentVerticalPosition, paint);
                }
                // The LRV slot is always advanced, even when LRV is 0, so the page number stays on
                // the same line either way.
                currentVerticalPosition += paint.getFontMetrics(null);

                if (page.getPageNumber() != null) {
                    String pageText = c.getString(R.string.colorselect_page) + page.getPageNumber();
                    canvas.drawText(pageText, drawnX, currentVerticalPosition, paint);
                }


                String colorNote = color.getNote();
                if (colorNote != null && !colorNote.isEmpty()) {

                    colorNote = colorNote.replace("%@", "- ");
                    String noteTitle = c.getString(R.string.global_note) + " ";
                    float titleWidth = paint.measureText(noteTitle);
                    currentVerticalPosition += (2 * paint.getFontMetrics(null));
                    boolean noteTitleDrawn = false;
                    for (String line : wrapText(colorNote, 80)) {
                        if (noteTitleDrawn) {
                            canvas.drawText(line.trim(), drawnX + titleWidth, currentVerticalPosition, paint);
                        } else {
                            noteTitleDrawn = true;
                            canvas.drawText(noteTitle + line.trim(), drawnX, currentVerticalPosition, paint);
                        }
                        currentVerticalPosition += paint.getFontMetrics(null);
                    }
                }

                // draw watermark if necessary
                if (res.getBoolean(R.bool.show_watermark)) {
                    drawWatermark(canvas, res, watermarkX, cell);
                }
            }


        }


    }


    /**
     * Small mode gives 40. Otherwise the value is 80 + 60, plus 30 when the watermark is shown and
     * 100 when all values are shown, which keeps the result between 140 and 270; for example,
     * watermark only gives 170.
     */
    public static int getSampleRowHeight(final ColorSample sample, boolean smallMode) {

        int rowHeight = 40;
        Context c = ColorcatchApplication.getAppContext();

        if (!smallMode) {
            rowHeight = 80;
            if (c.getResources().getBoolean(R.bool.show_watermark)) {
                rowHeight += 30;

            }

            rowHeight += 60;

            if (c.getResources().getBoolean(R.bool.show_all_color_values)) {
                rowHeight += 100;
            }

        }
        return rowHeight;
    }


    /**
     * The logo is decoded as a high-density resource and scaled to the device density. It is then
     * scaled so its width equals the configured logo size, keeping its aspect ratio. It is drawn
     * with resource alpha at the canvas's bottom-right corner, inset by the padding. For example,
     * a decoded width of 120 with a size of 60 gives a factor of 2, so the result is 60 wide and
     * half as tall.
     */
    public static void drawWatermark(final Canvas canvas, final Resources res, float watermarkX, final RectF cell) {
        //Watermark
        int watermarkSize = (int) res.getDimension(R.dimen.email_color_logo_size);
        int watermarkPadding = (int) res.getDimension(R.dimen.watermark_padding_in_image);

        BitmapFactory.Options watermarkOptions = new BitmapFactory.Options();
        watermarkOptions.inScaled = true;
        watermarkOptions.inDensity = DisplayMetrics.DENSITY_HIGH;
        watermarkOptions.inTargetDensity = res.getDisplayMetrics().densityDpi;
        Bitmap watermark = BitmapFactory.decodeResource(res, R.drawable.logo_watermark, watermarkOptions);
        float scalingFactor = (float) watermark.getWidth() / (float) watermarkSize;

        Paint watermarkPaint = new Paint();
        watermarkPaint.setAntiAlias(true);
        watermarkPaint.setAlpha(res.getInteger(R.integer.photo_watermark_tranparency));

        watermark = BitmapUtils.scaleToFit(watermark, (int) ((float) watermark.getWidth() / scalingFactor), (int) ((float) watermark.getHeight() / scalingFactor));
        canvas.drawBitmap(watermark, new Rect(0, 0, watermark.getWidth(), watermark.getHeight()), new RectF(canvas.getWidth() - watermark.getWidth() - watermarkPadding, canvas.getHeight() - watermark.getHeight() - watermarkPadding, canvas.getWidth() - watermarkPadding, canvas.getHeight() - watermarkPadding), watermarkPaint);
        BitmapUtils.recycle(watermark);
    }


    public static List<String> wrapText(String value, int length) {
        List<String> list = new ArrayList<String>();
        int index = 0;
        // A separator is any run of these punctuation marks or whitespace.
        String separators = "([.,!?:;'\"-]|\\s)+";
        Pattern p = Pattern.compile(separators);

        // Text no longer than length comes back as one element, untrimmed. Otherwise each line
        // ends before the last word of the next length characters, and that word is carried on.
        // For example, "aa bbbb ccccc" with length 10 gives "aa bbbb " and "ccccc". Text with no
        // separator in the next length characters is cut at length. Lines keep their trailing
        // separators, and the next line its leading ones, so callers trim them.
        if (value.length() > length) {
            while (value.length() > 0) {
                String line = "";
                if (value.length() > length) {

                    String subline = value.substring(0, length);
                    // TextUtils.split keeps trailing empty pieces. So when the window ends in a
                    // separator, the last word is empty, lastIndexOf returns the window length,
                    // and the whole window becomes the line.
                    String[] linecuts = TextUtils.split(subline, p);
                    String lastword = linecuts[linecuts.length - 1];
                    index = subline.lastIndexOf(lastword);
                    // An index of 0 means the window is a single word. Cutting at length keeps the
                    // loop moving forward.
                    line = subline.substring(0, index > 0 ? index : length);
                    list.add(line);

                } else {
                    line = value.trim();
                    list.add(line);
                    value = "";
                }
                // This drops the emitted line from the front. Math.min keeps substring in range
                // after the final branch has already emptied value.
                value = value.substring(Math.min(line.length(), value.length()));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /**
     * With a swatch count above 0, a strip is drawn across the top. Below it go 60 px wide, 20 px
     * tall landscape cells for each color, then a footer. For example, 4 colors with a line
     * spacing of 14 give a height of 20 + 14 + 4 * 30 + 80 = 234.
     */
    public static Bitmap createSwatchSheet(ColorSample sample) {

        int squareSide = 70;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(android.graphics.Color.BLACK);
        paint.setTextSize(12);
        float labelFontSize;
        labelFontSize = paint.getFontMetrics(null);

        int swatchesNumber = sample.getSwatchesNumber();
        int canvasBottom = 20 + (int) labelFontSize + sample.getColorCount() * ((int) 20 + 10);

        if (swatchesNumber > 0) {
            canvasBottom += 80;
        }
        Bitmap myBitmap = Bitmap.createBitmap(650, canvasBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        List<Color> swatches = sample.getColors();
        if (swatches == null || swatches.isEmpty()) {
            return null;
        }
        float drawnY = 20;
        // draw
        if (sample.getSwatchesNumber() > 0) {
            // The strip spans from (10, 10) to (640, 90). The cells then start at y = 100.
            RectF swatchRect = new RectF(10, 10, myBitmap.getWidth() - 10, 90);
            List<SwatchColor> swatchesItems = sample.getSwatchColors();
            if (swatchesItems == null || swatchesItems.isEmpty()) {
                return null;
            }
            drawSwatchStrip(canvas, swatchesItems, swatchRect, 10, 10, swatchesNumber);

            drawnY = 90 + 10;
        }


        cellRect.setEmpty();
        // swatches.get(i) requires the color list to hold at least getColorCount entries.
        // Unresolved colors leave blank slots.
        for (int i = 0; i < sample.getColorCount(); i++) {
            cellRect.set(10, drawnY, squareSide, drawnY + 20);
            Color currentColor = swatches.get(i);
            drawColorCell(canvas, cellRect, currentColor, paint, swatchesNumber, true);

            drawnY += cellRect.height() + 10;
        }

        //email info
        paint.setTextSize(12);
        float fontSize = paint.getFontMetrics(null);
        // add vertical space
        cellRect.set(10, fontSize / 2 + drawnY, squareSide + 10, drawnY + 20 + fontSize);
        paint.setColor(android.graphics.Color.BLACK);
        Context context = ColorcatchApplication.getAppContext();
        String globalInfo = "\u00a912" + context.getString(R.string.global_colorsample_email_subject, context.getString(R.string.app_name));
        canvas.drawText(globalInfo, cellRect.left, cellRect.top, paint);

        return myBitmap;
    }

    /**
     * A count above 3 hands off to drawSwatchLayout. Otherwise colors become side-by-side columns.
     * With a count of 0, every column gets an equal share. With counts 1 to 3, the width is split
     * into 63 units weighted by getGridValue; for example, a width of 630 gives columns of 260,
     * 90, 140, 50 and 90 for a count of 1.
     */
    public static void drawSwatchStrip(Canvas canvas, List<SwatchColor> swatches, RectF stripRect, float initalX, float initalY, int swatchesNumber) {

        int swatchesCount = swatches.size();
        float drawnX = initalX;

        if (swatchesNumber > 3) {
            // The same RectF is passed on, and drawSwatchLayout narrows it in place. The caller's
            // rect is changed too.
            RectF checkerborderRect = stripRect;
            drawSwatchLayout(canvas, swatches, checkerborderRect, swatchesNumber);
        } else {
            // getGridValue indexes up to position 4, so this path needs at most 5 swatch colors.
            float xGrid = swatchesNumber == 0 ? (stripRect.right - initalX) / swatchesCount : (stripRect.right - initalX) / 63.0f;
            for (int i = 0; i < swatchesCount; i++) {
                drawnX += xGrid * getGridValue(i, swatchesNumber);
                SwatchColor swatch = swatches.get(i);
                cellRect.setEmpty();
                // Each column extends 1 px past its right edge, so no gap shows at fractional
                // boundaries. The next column starts at the previous unextended edge.
                cellRect.set(initalX, initalY, drawnX + 1, initalY + stripRect.height());
                fillSwatchRect(canvas, cellRect, swatch);
                initalX = drawnX;
            }

        }

    }


    /**
     * Opaque rectangle in the swatch's RGB, drawn without antialiasing.
     */
    public static void fillSwatchRect(Canvas canvas, RectF rect, SwatchColor swatch) {
        Paint painter = new Paint();
        painter.setStyle(Paint.Style.FILL);

        painter.setARGB(255, swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue());
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, painter);
    }

    /**
     * The rect is shrunk to a centered square, and the first color fills its left 60 % at full
     * height. The remaining colors are placed in the right column, and with a count of 5 or 6 the
     * fifth color spans the bottom third. Later fills cover earlier ones, so that bottom cell
     * hides the lower part of the first. For example, a 630 by 280 strip at x = 20 becomes a
     * square from 195 to 475, split at 363.
     */
    public static void drawSwatchLayout(Canvas canvas, List<SwatchColor> swatches, RectF checkerboardRect, int swatchesNumber) {
        float side = checkerboardRect.width() > checkerboardRect.height() ? checkerboardRect.height() : checkerboardRect.width();
        if (checkerboardRect.width() > checkerboardRect.height()) {
            float xShift = (checkerboardRect.width() - checkerboardRect.height()) / 2;
            checkerboardRect.left += xShift;
            checkerboardRect.right -= xShift;

        } else {
            float yShift = (checkerboardRect.height() - checkerboardRect.width()) / 2;
            checkerboardRect.top += yShift;
            checkerboardRect.bottom -= yShift;
        }

        // The column split is at 60 % of the side. The horizontal split for counts 5 and 6 is at
        // two thirds.
        float widestCutX = checkerboardRect.left + side * 0.6f;
        float verticalSplitBottomY = checkerboardRect.top + side * 0.66666666f;
        cellRect.setEmpty();
        int swatchNumber = swatches.size();

        for (int i = 0; i < swatchNumber; i++) {
            if (i == 0) {
                cellRect.set(checkerboardRect.left, checkerboardRect.top, widestCutX, checkerboardRect.top + checkerboardRect.height());
            } else if (i == 4 && (swatchesNumber == 5 || swatchesNumber == 6)) {
                cellRect.set(checkerboardRect.left, verticalSplitBottomY, checkerboardRect.right, checkerboardRect.bottom);
            } else if (i == 4) {
                cellRect.set(widestCutX, checkerboardRect.top + side * 0.6f, checkerboardRect.right, checkerboardRect.bottom);

            } else {
                if (swatchesNumber == 4) {
                    // With a count of 4, indexes 1 to 3 take successive fifths of the side from
                    // the top. Index 4 then fills from 60 % down to the bottom.
                    cellRect.set(widestCutX, checkerboardRect.top + side * (i - 1) / 5, checkerboardRect.right, checkerboardRect.top + side * i / 5);

                } else if (swatchesNumber == 5) {
                    // With a count of 5, indexes 1 to 3 take successive ninths-by-two, ending at
                    // two thirds of the side. That is where index 4's full-width band begins.
                    cellRect.set(widestCutX, checkerboardRect.top + side * (i - 1) * 2 / 9, checkerboardRect.right, checkerboardRect.top + side * i * 2 / 9);

                } else if (swatchesNumber == 6) {
                    if (i == 1) {
                        cellRect.set(widestCutX, checkerboardRect.top, checkerboardRect.right, checkerboardRect.top + side * 2 / 5);
                    } else if (i == 2) {
                        // With a count of 6, the band between two fifths and two thirds is split.
                        // Index 2 takes a strip one fifth of the side wide; the next index takes
                        // the rest.
                        cellRect.set(widestCutX, checkerboardRect.top + side * 2 / 5, widestCutX + side * 2 / 10, verticalSplitBottomY);
                    } else {
                        cellRect.set(widestCutX + side * 2 / 10, checkerboardRect.top + side * 2 / 5, checkerboardRect.right, verticalSplitBottomY);

                    }
                }
            }
            SwatchColor swatch = swatches.get(i);
            fillSwatchRect(canvas, cellRect, swatch);
        }

    }

    /**
     * y is the first baseline. Each line after a newline moves down by one line spacing at the
     * paint's current size.
     */
    public static void drawMultilineText(Canvas canvas, String text, float x, float y, Paint paint) {
        String[] lines = text.split("\n");
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += paint.getFontMetrics(null);
        }
    }

    // relative widths of the strip cells, per swatch count
    public static int getGridValue(int layoutPosition, int swatchNumber) {
        // Rows 1 to 3 each sum to 63, the unit count drawSwatchStrip divides the width by. Row 0
        // weights every column equally. swatchNumber must be 0 to 3 and layoutPosition 0 to 4, or
        // the lookup throws ArrayIndexOutOfBoundsException.
        int[][] grid = {
                {1, 1, 1, 1, 1},
                {26, 9, 14, 5, 9},
                {26, 12, 2, 14, 9},
                {26, 16, 3, 6, 12}
        };
        return grid[swatchNumber][layoutPosition];
    }

    /**
     * Returns the color corresponding to the parameter according to the contrast algorithm of global swatches
     */
    public static int getColorContrastColor(Color swatch) {
        // Red marks a color with no swatch color.
        SwatchColor color = swatch.resolveSwatchColor();
        if (color != null) {
            return getContrastColor(color);
        }
        return android.graphics.Color.RED;
    }

    public static int getContrastColor(final SwatchColor swatch) {


        // A null swatch gets black. Otherwise the CIELAB lightness threshold of 60 separates dark
        // swatches, which get white text, from light ones, which get black.
        return swatch != null && swatch.getCielabL() < 60 ? android.graphics.Color.WHITE : android.graphics.Color.BLACK;
    }

    public static int getLuminanceContrastColor(final RgbColor color) {
        // Luminance weights red, green and blue by 0.299, 0.587 and 0.114. For example, gray 128
        // gives luminance 128 and contrast 0.498, which is below 0.5, so black is returned.
        double luminance = color.red * 0.299 + color.green * 0.587 + color.blue * 0.114;

        // 255 for RGB component
        double contrast = 1 - (luminance / 255.0);

        return contrast < 0.5 ? android.graphics.Color.rgb(0, 0, 0) : android.graphics.Color.rgb(255, 255, 255);
    }

    public static int getLabelColor(final SwatchColor swatch) {

        // The same CIELAB threshold of 60 as getContrastColor: light gray on dark swatches, dark
        // gray on light ones.
        if (swatch.getCielabL() < 60) {
            return android.graphics.Color.LTGRAY;
        }
        return android.graphics.Color.DKGRAY;
    }

    public static int iconColorFor(Color color) {
        SwatchColor swatchColor = color.resolveSwatchColor();
        if (swatchColor != null) {
            return getLabelColor(swatchColor);
        }
        return android.graphics.Color.RED;
    }

    /**
     * Exports the sample as a list image.
     */
    public static void exportListSampleImage(ColorSample sample) {
        // Small mode produces the swatch sheet or the compact list. It writes to the same cache
        // file as the large export.
        exportSampleImage(sample, true);

    }
}
