package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A mask gray value of 255 marks an unpainted pixel. Any other value v is read through v % 10: 1
 * to 5 is an active mark whose swatch slot is v % 5 (0 read as 5), while 6 to 9 and 0 are marks of
 * an undone action, raised by 5. The action that lifts actionCounter from n to n + 1 writes 10 * n
 * plus the slot, so with n = 2 and slot 3 the mask holds 23, and 28 once that action is undone.
 */
public class PaintingProcessor
{
    /**
     * Opaque white, the same pixel grayColor(255) gives; written into the mask it means unpainted.
     */
    public static final int WHITE = Color.rgb(255, 255, 255);
    /* Precomputed cube table for fast levelGray conversion */
    public static final float[] CUBE_TABLE =
    {
        0.001f, 0.008f, 0.027f, 0.125f, 0.2746f,
        0.512f, 0.8574f, 1.225f, 1.728f, 2.197f,
        2.8633f, 3.5118f, 4.4921f, 5.3594f, 6.3316f,
        7.4149f, 8.6151f, 10.3602f, 12.167f, 14.1725f,
        16.5814f, 19.0342f, 21.952f, 25.6724f, 29.2181f,
        32.768f, 35.937f, 41.0636f, 46.656f, 51.4788f,
        57.9606f, 64.9648f, 74.088f, 85.184f, 97.336f,
        114.0841f, 132.651f, 157.464f, 185.193f, 221.4451f,
        268.3361f, 328.509f, 413.4936f, 541.3434f, 729.0f,
        1030.301f, 1728.0f, 3723.875f, 125000.0f
    };

    /**
     * Every buffer holds pixelCount = width * height entries in row-major order, so pixel (x, y)
     * is at index y * width + x.
     */
    public int pixelCount, width, height;

    /**
     * originalPixels keeps the photo's colors for unpainted pixels and for fill comparisons,
     * sourcePixels holds their grayscale used as shading, maskPixels holds the encoded marks read
     * from the red channel, and resultPixels holds what refreshPixel renders.
     */
    public IntBuffer originalPixels, resultPixels, sourcePixels, maskPixels;

    /**
     * Texture pixels keyed by the color's position, filled by resetTextures and read by
     * getTextureBuffer.
     */
    public SparseArray<IntBuffer> textureCache;
    /**
     * Both dimensions are overwritten by each texture resetTextures loads, and refreshPixel
     * indexes every cached texture with them, so all textures are expected to share one size.
     */
    public int textureWidth;
    public int textureHeight;

    /**
     * Cache of gray pixels built by grayColor, keyed by gray value.
     */
    public SparseIntArray colorCache;
    /**
     * Colors of the current mask sample; refreshPixel reads slot s at index s - 1.
     */
    public List<com.renrito.colorcatch.datamodel.Color> colors;

    /**
     * Last growth round reached by the current fill; currentLevel is the round the shown region is
     * cut at, which setLevel moves.
     */
    public int level;
    public int currentLevel;

    /**
     * End point of the last stroke; paintStroke treats a segment starting here as a continuation
     * of the same action.
     */
    public Point lastPoint;

    /**
     * Original color at the fill's start pixel, which tryGrow measures each candidate against.
     */
    public RgbColor seedColor;
    public HslColor seedHsl;

    /**
     * Color distance limit for tryGrow, derived from the round as max(3, min(level - 20, 255));
     * maskColor is the gray value written for the current fill.
     */
    public int tolerance;
    public int maskColor;

    /**
     * stopped ends the growth loops at their next check; paused turns strokes into erasing and
     * blocks selectPixel; undone records whether the last history step was an undo.
     */
    public boolean stopped;
    public boolean paused;
    public boolean undone;

    /**
     * Reused request objects, so the growth loops fill them in place instead of allocating one per
     * pixel.
     */
    public MagicPaintRequest currentNode;
    public MagicPaintRequest tempNode;
    public MagicPaintRequest outNode;

    /**
     * maskQueue lists every pixel of the current fill with the round it joined in, pendingQueue
     * holds border pixels to retry in the next round, and frontierQueue is growRegion's work list.
     */
    public PixelQueue maskQueue;
    public PixelQueue pendingQueue;
    public PixelQueue frontierQueue;

    /**
     * redoCount is the number of undone actions redo can bring back, actionCounter the current
     * history depth, and actionBase the mask base, 10 times the counter, for the running stroke.
     */
    public int redoCount;
    public int actionCounter;
    public int actionBase;

    /**
     * PaintingProcessor constructor, initializes image buffers from the working photo.
     */
    public PaintingProcessor()
    {
        // currentPhoto with its image and mask must be set before construction, since width and
        // height are read from the image right away.
        ColorcatchApplication mcapp = ColorcatchApplication.getInstance();

        height = mcapp.currentPhoto.image.getHeight();
        width = mcapp.currentPhoto.image.getWidth();


        if(mcapp.currentPhoto!=null && mcapp.currentPhoto.image!=null)
        {
            Diagnostics.log(Log.INFO, "PaintingProcessor", "ImageSize in PaintingProcessor constructor : " + width + "x" + height, true);
        }
        else
        {
            Diagnostics.log(Log.WARN, "PaintingProcessor", "colorcatchApp.workingPhoto or colorcatchApp.workingPhoto.image is null", true);
        }

        // For a 400x300 image this gives 120000 entries in each of the four buffers.
        pixelCount = width * height;
        // The thumbnail becomes a blank bitmap at full image size; updateBitmap later copies the
        // rendered pixels into it.
        mcapp.currentPhoto.thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        originalPixels = IntBuffer.allocate(pixelCount);
        sourcePixels = IntBuffer.allocate(pixelCount);

        maskPixels = IntBuffer.allocate(pixelCount);

        resultPixels = IntBuffer.allocate(pixelCount);

        // Both buffers start as the same copy of the photo; resultPixels is then overwritten pixel
        // by pixel by refreshPixel while originalPixels stays as loaded.
        mcapp.currentPhoto.image.copyPixelsToBuffer(originalPixels);

        mcapp.currentPhoto.image.copyPixelsToBuffer(resultPixels);

        // The buffer allocated above is refilled with the image's grayscale version.
        sourcePixels = toGrayscale(mcapp.currentPhoto.image, sourcePixels);

        // The mask bitmap must not hold more pixels than the image, since its pixels go into a
        // buffer sized for the image.
        mcapp.currentPhoto.mask.copyPixelsToBuffer(maskPixels);

        textureCache = new SparseArray<>();

        // Starting the counter at 1 makes the first new action write mask values 11 to 15, above
        // the base marks 1 to 5 that resetMask produces.
        redoCount = 0;
        actionCounter = 1;
        paused = false;
        stopped = false;

        // A point far outside the image, so the first paintStroke call never counts as a
        // continuation.
        lastPoint = new Point(-1000, -1000);
        undone = false;
        outNode = new MagicPaintRequest();
        currentNode = new MagicPaintRequest();
        tempNode = new MagicPaintRequest();

        loadColors();
    }

    /**
     * Load all samples into buffers.
     */
    public static void resetTextures()
    {
        Diagnostics.log(Log.DEBUG, "PaintingProcessor", "We reload textures bitmaps");

        // Static, but it works on the instance held by the application, which must already have
        // its colors loaded.
        ColorcatchApplication colorcatchApp =  ColorcatchApplication.getInstance();

        // The cache lives on app.paintingProcessor, which must be set before calling.
        colorcatchApp.paintingProcessor.textureCache.clear();

        List<com.renrito.colorcatch.datamodel.Color> colors = colorcatchApp.paintingProcessor.colors;

        for(com.renrito.colorcatch.datamodel.Color color : colors)
        {
            Diagnostics.log(Log.DEBUG, "PaintingProcessor", "Load texture for color " + color.getPosition());

            // Try to get SwatchColor  and texture name
            String swatchColorTextureUrl = null;
            SwatchColor swatchColor=color.resolveSwatchColor();
            if(swatchColor!=null)
            {
                swatchColorTextureUrl=swatchColor.getImage();
                Diagnostics.log(Log.DEBUG, "PaintingProcessor", "swatchColorTextureUrl " + swatchColorTextureUrl);
            }
            String colorTextureUrl = color.getTextureName();
            Diagnostics.log(Log.DEBUG, "PaintingProcessor", "colorTextureUrl " + colorTextureUrl);
            int colorPos = color.getPosition();

            // Colors with neither a swatch image nor a texture name get no cache entry, so
            // refreshPixel renders them with the flat swatch color.
            if(!StringUtils.isNotEmpty(new String[]{swatchColorTextureUrl}) && !StringUtils.isNotEmpty(new String[]{colorTextureUrl})) continue;

            Bitmap textureBitmap=null;

            // A swatch image wins over the color's own texture name, and the color's texture
            // object is cleared in that case; otherwise the texture name is loaded through the
            // same variable.
            if(StringUtils.isNotEmpty(new String[]{swatchColorTextureUrl}))
            {
                color.setTexture((Texture)null);
            }
            else
            {
                swatchColorTextureUrl=colorTextureUrl;
            }

            // Paths under imports/textures/ are passed as they are; any other name is prefixed
            // with the base path from FileUtils.
            if (swatchColorTextureUrl != null && swatchColorTextureUrl.startsWith("imports/textures/"))
            {
                textureBitmap = BitmapUtils.loadBitmap(swatchColorTextureUrl, (BitmapFactory.Options)null);
            }
            else
            {
                textureBitmap = BitmapUtils.loadBitmap(FileUtils.getBasePath() + swatchColorTextureUrl, (BitmapFactory.Options)null);
            }

            if(textureBitmap!=null)
            {
                // Sized from this bitmap, so copyPixelsToBuffer has exactly one int per pixel.
                colorcatchApp.paintingProcessor.textureWidth = textureBitmap.getWidth();
                colorcatchApp.paintingProcessor.textureHeight = textureBitmap.getHeight();
                IntBuffer textureBuffer = IntBuffer.allocate(colorcatchApp.paintingProcessor.textureWidth * colorcatchApp.paintingProcessor.textureHeight);
                textureBitmap.copyPixelsToBuffer(textureBuffer);

                // Keyed by the color's position, the same key refreshPixel passes to
                // getTextureBuffer.
                colorcatchApp.paintingProcessor.textureCache.append(colorPos, textureBuffer);

                BitmapUtils.recycle(textureBitmap);
            }
        }
    }

    /**
     * Save the photo, its mask and its thumbnail to storage.
     * @param photo image to save
     */
    public void save(Photo photo)
    {
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // Nothing is written when the photo or its image is missing, or when it has no image URL
        // to build file names from.
        if(photo!=null && photo.image!=null)
        {
            String rootPath = photo.getImageURL();

            if(StringUtils.isEmpty(new String[]{rootPath}))
            {
                return;
            }

            String fullPath = rootPath + ".png";
            FileUtils.saveBitmap(photo.image, fullPath, false);

            // resetMask(false) collapses all active marks to values 1 to 5 and clears the history;
            // the rewind is needed because copyPixelsFromBuffer reads from the buffer's position,
            // which the constructor's copyPixelsToBuffer left at the end.
            app.paintingProcessor.resetMask(false);   // Simply reinitialize mask's buffer
            maskPixels.rewind();

            // A missing or recycled mask is rebuilt at the thumbnail's size, which the constructor
            // made equal to the image size.
            if(photo.mask==null || photo.mask.isRecycled())
            {
                photo.mask = BitmapUtils.createBitmap(photo.thumbnail.getWidth(), photo.thumbnail.getHeight());
            }

            photo.mask.copyPixelsFromBuffer(maskPixels);

            fullPath = rootPath + "_mask.png";

            String msg = "Saving mask file to : " + fullPath;
            FileUtils.saveBitmap(photo.mask, fullPath, false);

            fullPath = rootPath + "_thumb.png";

            msg = "Saving _thumb file to : " + fullPath;

            // The thumbnail holds the full-size rendered result from updateBitmap; it is replaced
            // by the result of createThumbnail before being written to the _thumb file.
            photo.thumbnail = BitmapUtils.createThumbnail(photo.thumbnail);
            FileUtils.saveBitmap(photo.thumbnail, fullPath, false);
            try
            {
                // Invalidates Picasso's memory cache for the thumbnail file so a newer thumbnail
                // is shown; any failure is only logged.
                File exstFile = new File(ColorcatchApplication.getAppContext().getFilesDir(),fullPath);
                Picasso.get().invalidate(exstFile);
            }
            catch (Exception ex)
            {
                Diagnostics.log(Log.ERROR, "PaintingProcessor", "Unable to freed Picasso cache", ex);
            }

            // All three bitmaps are recycled here, so the photo has to be reloaded before they can
            // be drawn or copied again.
            BitmapUtils.recycleAll(new Bitmap[]{photo.image, photo.mask, photo.thumbnail});

            // The photo and its project receive the same date, and the project is then written and
            // refreshed through the application's DAO session.
            Date date = new Date();
            photo.setModificationDate(date);
            photo.attach(ColorcatchApplication.getInstance().daoSession);
            photo.getProject().setModificationDate(date);
            photo.getProject().update();
            photo.getProject().refresh();
        }
    }

    /**
     * Get color sample's buffer according to specified mask color index.
     * @param textureId color index
     * @return buffer to retrieve pixel value
     */
    public final IntBuffer getTextureBuffer(int textureId)
    {
        ColorcatchApplication colorcatchApp = ColorcatchApplication.getInstance();

        // Reads the application's processor, not necessarily this instance, and gets null for a
        // color without a loaded texture.
        IntBuffer buffer = colorcatchApp.paintingProcessor.textureCache.get(textureId);

        return buffer;
    }

    /**
     * Move the marks of the current action to their undone levels, and restore pixels erased by it.
     */
    public final void undoLevel()
    {
        // Runs after undo has lowered actionCounter: with the counter now 2, the bounds 20 and 26
        // match only the marks 21 to 25 of the undone action, and each is raised by 5 into 26 to
        // 30, which refreshPixel renders as the original photo.
        int bound1 = 10*actionCounter;
        int bound2 = bound1+5+1;

        int pixel = 0;
        int maskVal = 0;

        for(int pixelIndex=0; pixelIndex<pixelCount; pixelIndex++)
        {
            pixel = maskPixels.get(pixelIndex);
            maskVal = Color.red(pixel);

            if(bound1 < maskVal && maskVal < bound2)
            {
                maskVal+=5;
                maskPixels.put(pixelIndex,grayColor(maskVal));
                refreshPixel(pixelIndex);
            }
        }

        // Erase records are replayed only while the counter is positive; the list entry at index
        // actionCounter is the action just undone.
        if (actionCounter > 0)
        {
            Action action = ColorcatchApplication.getInstance().currentPhoto.actions.get(actionCounter);

            // Type 1 actions are the ones created by fillLevel and by erasing strokes; their
            // records hold each erased pixel's previous mask value.
            if (action.type == 1)
            {
                ArrayList<MagicPaintRequest> b = action.pixels;
                int len = b.size();

                MagicPaintRequest node;
                for (int index = 0; index < len; ++index)
                {
                    node = b.get(index);
                    maskPixels.put(node.position,grayColor(node.maskValue));
                    // (maskValue + 4) % 5 + 1 gives the slot position 1 to 5: 23 gives 3 and 25
                    // gives 5, the same slot as v % 5 with 0 read as 5.
                    ColorcatchApplication.getInstance().currentPhoto.getMaskSample().getColorByPosition((node.maskValue + 4) % 5 + 1).setNullSwatchColor(false);
                    refreshPixel(node.position);
                }
            }
        }
    }

    /**
     * Move the undone marks of the current action back to their levels, and erase again pixels erased by it.
     */
    public final void redoLevel()
    {
        // Runs before redo raises the counter: with counter 2, the bounds 25 and 31 select the
        // undone marks 26 to 30, which drop back by 5 to 21 to 25.
        int bound1 = 10 * actionCounter + 5;
        int bound2 = bound1 + 5 + 1;

        int pixel = 0;
        int maskVal = 0;

        for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++)
        {
            pixel = maskPixels.get(pixelIndex);
            maskVal = Color.red(pixel);

            if (bound1 < maskVal && maskVal < bound2)
            {
                maskVal -= 5;
                maskPixels.put(pixelIndex,grayColor(maskVal));
                refreshPixel(pixelIndex);
            }
        }

        // redo calls this only while redoCount is positive; for an erase action its recorded
        // pixels are whitened again, and the existing record stays valid for a later undo.
        Action action = ColorcatchApplication.getInstance().currentPhoto.actions.get(actionCounter);

        if (action.type == 1)
        {
            for (MagicPaintRequest node : action.pixels)
            {
                maskPixels.put(node.position,WHITE);
                refreshPixel(node.position);
            }
        }
    }

    /**
     * Grow or shrink the current fill region up to the given level.
     * @param value level to reach
     */
    public void setLevel(int value)
    {
        String msg = "Set Level at " + value;
        MagicPaintRequest node = new MagicPaintRequest();
        // Growing first repaints every stored pixel whose round is at most the target, bringing
        // back pixels a previous shrink cleared, then runs more rounds from where growth last
        // stopped.
        if (currentLevel < value)
        {
            for (int i = 0; i < maskQueue.size; i++)
            {
                maskQueue.get(i, node);
                if (node.level <= value)
                {
                    maskPixels.put(node.position, grayColor(maskColor));
                    refreshPixel(node.position);
                }
            }
            maskQueue.get(0, node);
            // The frontier is cleared before new rounds; the border pixels left in pendingQueue by
            // the last round are the starting points.
            frontierQueue.reset(width * height);
            while (level < value && !stopped)
            {
                level++;
                // The same rule as in startFill, so going from 55 to 60 runs rounds 56 to 60 with
                // tolerances 36 to 40.
                tolerance = Math.max(3, Math.min(level - 20, 255));
                int currentSize = pendingQueue.size;
                for (int i = 0; i < currentSize; i++)
                {
                    pendingQueue.get(i, node);
                    frontierQueue.add(node.position, level, true);
                    growRegion();
                }
                // Removes the entries processed this round, leaving those growRegion appended for
                // the next one.
                pendingQueue.discard(currentSize);
            }
        }
        else if (currentLevel > value)
        {
            // Shrinking whitens stored pixels from the target round upward but keeps them in
            // maskQueue, so a later larger value paints them back without searching again; value
            // 40 clears every pixel recorded at round 40 or later.
            for (int i = 0; i < maskQueue.size; i++)
            {
                maskQueue.get(i, node);
                if (node.level >= value)
                {
                    maskPixels.put(node.position, WHITE);
                    refreshPixel(node.position);
                }
            }
        }
        // Remembered so the next call knows whether to grow or shrink.
        currentLevel = value;
    }

    /**
     * Check if last operation was undone.
     * @return true when last operation was undone
     */
    public boolean isUndone()
    {
        return undone;
    }

    /**
     * Check we can do an undo of current operation.
     * @return true when we can do an undo
     */
    public boolean canUndo()
    {
        if(actionCounter>0) return true;
        return false;
    }

    /**
     * Check we can do a redo of an undone operation.
     * @return true when at least one undone operation can be redone
     */
    public boolean canRedo()
    {
        return redoCount > 0;
    }

    /**
     * Copy the painted pixels into the current photo's thumbnail bitmap, the one shown and saved.
     */
    public void updateBitmap()
    {
        Photo photo = ColorcatchApplication.getInstance().currentPhoto;
        if (photo != null && photo.thumbnail != null && !photo.thumbnail.isRecycled() && resultPixels != null)
        {
            // copyPixelsFromBuffer reads from the buffer's current position, so the buffer is
            // rewound before each copy.
            resultPixels.rewind();
            photo.thumbnail.copyPixelsFromBuffer(resultPixels);
        }
    }

    /**
     * Load current photo's mask colors.
     */
    public void loadColors()
    {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        colors = app.currentPhoto.getMaskSample().getColors();
    }

    /**
     * Interrupt immediately current filling operation. Must be called to stop asking queries to PaintingProcessor instance.
     */
    public void stop()
    {
        Photo photo = ColorcatchApplication.getInstance().currentPhoto;
        if(photo!=null)
        {
            // Recycling happens before stopped is set; the growth loops in startFill, setLevel and
            // growRegion then exit at their next check.
            BitmapUtils.recycleAll(new Bitmap[]{photo.image, photo.mask, photo.thumbnail});
        }
        stopped = true;
        recycleQueues();
    }

    /**
     * Prepare next requested mask version.
     */
    public void redo()
    {
      // Each redo brings back the last undone action while undone actions remain, so several
      // undos in a row are redone one by one.
      if(redoCount > 0)
            {
                // redoLevel runs before the counter moves because it finds the marks to restore
                // from the current counter value; the mask queue is then cleared so setLevel
                // cannot resize an earlier fill.
                redoLevel();
                actionCounter++;
                redoCount--;

                if(maskQueue == null)
                {
                    maskQueue=new PixelQueue(width*height);
                }
                else
                {
                    maskQueue.reset(width*height);
                }
                undone=false;
            }
    }

    /**
     * Force all pixels of the picture to refresh according to current mask.
     */
    public void renderColors()
    {
        long begin = System.currentTimeMillis();
        int i = 0;
        int j = 0;
        for(com.renrito.colorcatch.datamodel.Color color : colors)
        {
              // A missing texture scale is set to 1 before any pixel is rendered.
              if(color.getTextureScale()==null) color.setTextureScale(1f);
            j++;
            String msg = "For color " + j + " texture scale is " + color.getTextureScale();
        }

        // Renders every pixel from the current mask, as loadPhoto needs after loading a saved
        // mask.
        for (; i < pixelCount; ++i)
        {
            refreshPixel(i);
        }
        long end = System.currentTimeMillis() - begin;
        String msg = "********** Refresh finished in " + end + " ms ****************";
    }

    /**
     * Finish operation without delete queues.
     */
    public void recycleQueues()
    {
        PixelQueue.releaseAll(new PixelQueue[]{frontierQueue, maskQueue, pendingQueue});
    }

    /**
     * Shift all mask levels and stored actions one history step down, dropping the oldest action.
     */
    public final void mergeActions()
    {
        int pixel;
        for (int pixelIndex = 0; pixelIndex < this.pixelCount; pixelIndex++)
        {
            pixel = maskPixels.get(pixelIndex);
            int maskVal = Color.red(pixel);
            // Every mark above 10 drops one history step: 23 becomes 13 and an undone 28 becomes
            // 18, while the base marks 1 to 10 stay, so the oldest step's marks 11 to 20 merge
            // into them as 1 to 10.
            if (10 < maskVal && maskVal < 255)
            {
                maskVal -= 10;
                maskPixels.put(pixelIndex,grayColor(maskVal));
            }
        }

         ColorcatchApplication mcapp = ColorcatchApplication.getInstance();
        String msg = "Swap and merge: actions count: " + mcapp.currentPhoto.actions.size();

        // Dropping the first action, once the caller appends the new one, keeps the list length in
        // step with actionCounter, which stays at 15 through a merge.
        mcapp.currentPhoto.actions.remove(0);
        int actionCount = mcapp.currentPhoto.actions.size();
        new MagicPaintRequest();
        msg = "Number of actions = " + actionCount;
        for (int actionIndex = 0; actionIndex < actionCount; ++actionIndex)
        {
            Action action = mcapp.currentPhoto.actions.get(actionIndex);
            if (action != null)
            {
                if (action.pixels != null)
                {
                    int innerCount = action.pixels.size();
                    for (int innerIndex = 0; innerIndex < innerCount; ++innerIndex)
                    {
                        if (action.pixels.get(innerIndex) != null)
                        {
                            MagicPaintRequest node = action.pixels.get(innerIndex);
                            int maskVal = node.maskValue;
                            // Erase records shift with the mask, so undoing an erase restores the
                            // merged value, 23 coming back as 13.
                            if (maskVal > 10)
                            {
                                maskVal -= 10;
                                node.maskValue = maskVal;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepare last requested mask version.
     */
    public void undo()
    {
       String msg = "Undo action - actionCounter = " + actionCounter;
        if (actionCounter > 0)
        {
            // The counter is lowered before undoLevel, which locates the undone marks from its new
            // value.
            redoCount += 1;
            actionCounter--;
            undoLevel();

            // The stored fill region and its border pixels are dropped so setLevel cannot grow or
            // shrink the undone fill.
            if(maskQueue == null)
            {
                maskQueue=new PixelQueue(width*height);
            }
            else
            {
                 maskQueue.reset(width*height);
            }
            if (pendingQueue != null) pendingQueue.reset(width*height);
            undone=true;
        }
    }

     /**
     * Release allocated resources and clear references.
     */
    public void release()
    {
        // refreshPixel and the fill methods need these buffers, so this instance can't paint again
        // after release.
        if(textureCache!=null) textureCache.clear();

        seedColor = null;
        seedHsl = null;
        lastPoint = null;
        originalPixels = null;
        sourcePixels = null;
        maskPixels = null;
        resultPixels = null;
        tempNode = null;
        outNode = null;
        currentNode = null;
    }

    /**
     * Mark only complete level ending in <value>, and refresh them to screen.
     * @param value last digit of the gray levels to fill
     */
    public void fillLevel(int value)
    {
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        // Starting a new action discards the actions still waiting for redo, as selectPixel and
        // paintStroke do.
        if (redoCount > 0)
        {
            trimActions();
            redoCount = 0;
        }
        undone=false;

       // At 15 steps the history is merged instead, and the counter stays at 15.
       if (actionCounter < 15)
        {
            // Increment the 'actionCounter'
            actionCounter++;
        }
        else
        {
            // Otherwise, merge and swap actions
            mergeActions();
        }

        // An erase action (type 1); undoLevel replays its records to restore the pixels.
        Action action = new Action(1);


        int pixel;
        for (int pixelIndex = 0; pixelIndex < pixelCount; pixelIndex++)
        {
            pixel = maskPixels.get(pixelIndex);
            int maskVal = Color.red(pixel);

            if (maskVal != 255)
            {
                // Slot from the value: 23 gives 3 and 30 gives 0, read as 5. Only white is
                // skipped, so marks of undone actions in the slot are erased too.
                int maskColor = maskVal % 5;
                if (maskColor == 0) maskColor = 5;

                if (value == maskColor)
                {
                    maskPixels.put(pixelIndex,WHITE);
                    // The previous value is stored, so an undo restores 28 as 28 and 23 as 23.
                    action.pixels.add(new MagicPaintRequest(pixelIndex, maskVal));
                    refreshPixel(pixelIndex);
                }
            }

        }
        app.currentPhoto.actions.add(action);
    }

    /**
     * Load a saved photo with its mask, rebuild its thumbnail from the painted result, then free the processor.
     * @param photo photo to load
     */
    public static void loadPhoto(Photo photo)
    {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Context context = ColorcatchApplication.getAppContext();
        app.currentPhoto = photo;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inScaled = true;
        // inSampleSize 4 decodes a quarter of the width and height, 4000x3000 becoming 1000x750;
        // image and mask share these options, so their sizes match.
        options.inSampleSize = 4;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + "/" + app.currentPhoto.getImageURL() + ".png", options);
        // The decoded image is copied into a mutable bitmap of the same config, and the decoded
        // one is recycled at the end.
        app.currentPhoto.image = bitmap.copy(bitmap.getConfig(), true);

        Bitmap maskBitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath() + File.separator + app.currentPhoto.getImageURL() + "_mask.png", options);
        if (maskBitmap != null)
        {
            app.currentPhoto.mask = maskBitmap.copy(maskBitmap.getConfig(), true);
        }
        else
        {
            // Without a mask file, a new bitmap of the image's size is used as the mask.
            app.currentPhoto.mask = BitmapUtils.createBitmap(app.currentPhoto.image.getWidth(), app.currentPhoto.image.getHeight());
        }

        // The constructor reads currentPhoto, so the assignment at the top and the mask above must
        // come first.
        app.paintingProcessor = new PaintingProcessor();
        if (app.texturesEnabled())
        {
            resetTextures();
        }
        app.lastSwatchCount = 1;
        app.paintingProcessor.loadColors();
        // Textures must be cached before this, since renderColors shades each pixel from the
        // loaded colors and textures.
        app.paintingProcessor.renderColors();

        // Rewound so the copy starts at pixel 0; the rendered result is scaled down by
        // createThumbnail and saved as the _thumb file.
        app.paintingProcessor.resultPixels.rewind();
        PaintingProcessor processor = app.paintingProcessor;
        Bitmap resultBitmap = Bitmap.createBitmap(processor.width, processor.height, app.currentPhoto.image.getConfig());
        resultBitmap.copyPixelsFromBuffer(app.paintingProcessor.resultPixels);
        Bitmap thumbnail = BitmapUtils.createThumbnail(resultBitmap);
        FileUtils.saveBitmap(thumbnail, app.currentPhoto.getImageURL() + "_thumb.png", false);

        BitmapUtils.recycleAll(new Bitmap[]{bitmap, maskBitmap, thumbnail});
        // The processor is only used to render the thumbnail: release drops its buffers and stop
        // recycles the photo's bitmaps and releases the queues.
        app.paintingProcessor.release();
        app.paintingProcessor.stop();
    }

    /**
     * Retrieve a colorized pixel version of original, taking care of mask.
     * @param index position of the pixel to refresh
     */
    public void refreshPixel(int index)
    {
        ColorcatchApplication mcapp = ColorcatchApplication.getInstance();

        int pixel = maskPixels.get(index);
        int maskVal = Color.red(pixel);
        int result, maskColor;

        // Unpainted pixels show the photo's own color.
        if (maskVal == 255)
        {
            result = originalPixels.get(index);
        } else
        {
            int modMask = maskVal % 10;

            pixel = sourcePixels.get(index);
            int val = Color.red(pixel);

            // Slot index from the value: 23 gives index 2 and 25 gives -1, read as 4, so colors
            // needs an entry for each slot in use.
            maskColor = maskVal % 5 - 1;
            if (maskColor == -1)
            {
                maskColor = 4;
            }
            com.renrito.colorcatch.datamodel.Color currentColor = colors.get(maskColor);


            // Only active marks, remainder 1 to 5, are colored; undone marks, remainder 6 to 9 or
            // 0, show the original.
            if (modMask > 0 && modMask <= 5)
            {

                if (currentColor != null && currentColor.resolveSwatchColor() != null)
                {
                    int bleachValue = currentColor.getBleachValue().intValue();
                    // A bleach value under 50 lightens the gray through computeLevelGray; 50 and
                    // above keeps the gray as it is.
                    if (bleachValue < 50) val = computeLevelGray(val, bleachValue);
                    SwatchColor swatchColor = currentColor.resolveSwatchColor();
                    String swatchColorTextureUrl = swatchColor.getImage();
                    String colorTextureUrl = currentColor.getTextureName();
                    float scale = 1f;
                    // A missing scale fails when unboxed into the float and falls back to 1.
                    try
                    {
                        scale = currentColor.getTextureScale();
                    } catch (Exception e)
                    {
                        scale = 1f;
                    }
                    // Texturing needs a positive scale, loaded texture dimensions, a loaded texture
                    // for the color and at least one texture name; otherwise the flat swatch color
                    // is shaded.
                    if (scale > 0f && mcapp.paintingProcessor.textureHeight > 0 && mcapp.paintingProcessor.textureWidth > 0 && (StringUtils.isNotEmpty(new String[]{swatchColorTextureUrl}) || StringUtils.isNotEmpty(new String[]{colorTextureUrl})) && getTextureBuffer(currentColor.getPosition()) != null)
                    {
                        // With a swatch image, the texture's colors are scaled by the gray value,
                        // so the photo's shading shows through the texture.
                        if (StringUtils.isNotEmpty(new String[]{swatchColorTextureUrl}))
                        {
                            // The row and a column-derived value are divided by the scale and
                            // wrapped by the texture's size, so the texture repeats across the
                            // image; a scale of 2 shows each texture pixel over two image pixels
                            // in each direction.
                            int y = (int) ((index / width) / scale) % mcapp.paintingProcessor.textureHeight;
                            int x = (int) (((index - ((index / width) - 1) * width)) / scale) % mcapp.paintingProcessor.textureWidth;
                            IntBuffer buffer = getTextureBuffer(currentColor.getPosition());
                            int texturePixel = buffer.get(y * mcapp.paintingProcessor.textureWidth + x);

                            // Each channel is gray times texture over 255: gray 128 with texture
                            // red 200 gives 100.
                            int r_light = (int) (((float) val * (float) Color.red(texturePixel)) / 255f);
                            int g_light = (int) (((float) val * (float) Color.green(texturePixel)) / 255f);
                            int b_light = (int) (((float) val * (float) Color.blue(texturePixel)) / 255f);

                            result = Color.rgb(r_light, g_light, b_light);
                        } else
                        {
                            int y = (int) ((index / width) / scale) % mcapp.paintingProcessor.textureHeight;
                            int x = (int) (((index - ((index / width) - 1) * width)) / scale) % mcapp.paintingProcessor.textureWidth;
                            IntBuffer buffer = getTextureBuffer(currentColor.getPosition());
                            int texturePixel = buffer.get(y * mcapp.paintingProcessor.textureWidth + x);

                            int textureAlpha = BitmapUtils.alphaOf(texturePixel);
                            int textureRed = BitmapUtils.redOf(texturePixel);
                            int textureGreen = BitmapUtils.greenOf(texturePixel);
                            int textureBlue = BitmapUtils.blueOf(texturePixel);

                            int swatchRed = swatchColor.getRgbRed();
                            int swatchGreen = swatchColor.getRgbGreen();
                            int swatchBlue = swatchColor.getRgbBlue();

                            // The texture is blended over the swatch color by its alpha: texture
                            // red 200 at alpha 128 over swatch red 100 gives (25600 + 12700) / 255
                            // = 150, and gray 128 then shades it to 75.
                            int compositeColor = Color.rgb((int) ((textureRed * textureAlpha + swatchRed * (255 - textureAlpha)) / 255), (int) ((textureGreen * textureAlpha + swatchGreen * (255 - textureAlpha)) / 255), (int) ((textureBlue * textureAlpha + swatchBlue * (255 - textureAlpha)) / 255));
                            int r_light = (int) (((float) val * (float) Color.red(compositeColor)) / 255f);
                            int g_light = (int) (((float) val * (float) Color.green(compositeColor)) / 255f);
                            int b_light = (int) (((float) val * (float) Color.blue(compositeColor)) / 255f);

                            result = BitmapUtils.adjustColor(Color.rgb(r_light, g_light, b_light));
                        }
                    } else
                    {
                        // Flat shading: gray 200 with swatch (255, 128, 0) gives (200, 100, 0)
                        // before adjustColor.
                        int r_light = (int) (((float) val * (float) swatchColor.getRgbRed()) / 255f);
                        int g_light = (int) (((float) val * (float) swatchColor.getRgbGreen()) / 255f);
                        int b_light = (int) (((float) val * (float) swatchColor.getRgbBlue()) / 255f);

                        result = BitmapUtils.adjustColor(Color.rgb(r_light, g_light, b_light));
                    }

                } else
                {
                    // A color without a resolved swatch leaves the pixel as it was in the photo.
                    result = originalPixels.get(index);
                }
            } else
            {
                result = originalPixels.get(index);
            }
        }
        resultPixels.put(index,result);
    }

    /**
     * With all pixels in neighbour queue, compute iteratively neighbours of each pixel.
     */
    public final void growRegion()
    {
        // The head is read with get(0) and removed only at the end of the pass; tryGrow appends
        // accepted neighbors, so the loop runs until no new pixel joins or the processor is
        // stopped.
        while (frontierQueue.size > 0 && !stopped)
        {
            frontierQueue.get(0, currentNode);

            // Neighbors start one step deeper than the current pixel and count as interior until
            // one of their own neighbors is rejected.
            outNode.level = currentNode.level + 1;
            outNode.interior = true;
            // The right neighbor is skipped on the last column: with width 100, position 199 gives
            // 200 % 100 = 0.
            if ((currentNode.position + 1) % width != 0)
            {
                outNode.position = currentNode.position + 1;
                tryGrow(outNode,currentNode);
            }
            // The upper and lower neighbors are not checked here; tryGrow drops indexes below 0 or
            // past the last pixel, as on the first and last rows.
            outNode.position = currentNode.position - width;
            tryGrow(outNode,currentNode);
            // The left neighbor is skipped on the first column, where the position is a multiple
            // of the width.
            if (currentNode.position % width != 0)
            {
                outNode.position = currentNode.position - 1;
                tryGrow(outNode,currentNode);
            }
            outNode.position = currentNode.position + width;
            tryGrow(outNode,currentNode);

            // Border pixels are kept in the pending queue for the next level
            if (!currentNode.interior)
            {
                pendingQueue.add(currentNode.position, currentNode.level, currentNode.interior);
            }

            // The head is removed only now, after currentNode has been fully handled.
            frontierQueue.pop();
        }
    }

    /**
     * Create gray version of a colored image.
     * @param image Bitmap to transform
     * @param pixels target array to reuse, must correspond to input bitmap
     * @return processed buffer
     */
    public static IntBuffer toGrayscale(Bitmap image, IntBuffer pixels)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        image.copyPixelsToBuffer(pixels);
        // Rewound so the returned buffer starts at 0; the loop uses absolute get and put, which
        // leave the position unchanged.
        pixels.rewind();
        int index;
        for (int pixelIndex = 0, pixelCount = width * height; pixelIndex < pixelCount; ++pixelIndex)
        {
            index = pixels.get(pixelIndex);
            int red = Color.red(index);
            int green = Color.green(index);
            int blue = Color.blue(index);
            // Standard luma weights with truncation: pure red (255, 0, 0) becomes 76.
            int gray = (int) (red * 0.299D + green * 0.587D + blue * 0.114D);

            pixels.put(pixelIndex,Color.rgb(gray, gray, gray));
        }
        return pixels;
    }

    /**
     * Select a pixel and search it's gray level region.
     * @param node request to select a pixel which contains it's position
     * @return true when a fill has been started from the pixel
     */
    public boolean selectPixel(MagicPaintRequest node)
    {
        ColorcatchApplication mcapp = ColorcatchApplication.getInstance();

        int index = node.position;
        // Out-of-range taps are refused, as are taps while paused, which is the mode where strokes
        // erase.
        if (index < 0 || index >= pixelCount || paused)
        {
            mcapp.pendingUpdate = false;
            return false;
        }

        int pixel = maskPixels.get(index);
        int maskVal = Color.red(pixel);
        int maskColor = maskVal % 10;

        // A pixel already painted can't be selected
        if(maskVal != 255)
        {
            if(maskColor<=5 && maskColor!=0)
           {
               mcapp.pendingUpdate = false;
               return false;
           }
        }

        // Actions waiting for redo are removed before the new fill is recorded.
        if (redoCount > 0)
        {
            mcapp.pendingUpdate = true;
            trimActions();
            redoCount = 0;
        }
        undone=false;

        // Below 15 steps the fill value is 10 * actionCounter + selectedCount: counter 3 with slot
        // 2 fills with 32, then the counter becomes 4.
        if (actionCounter < 15)
        {
               Action action = new Action(0);
               mcapp.currentPhoto.actions.add(action);
               mcapp.pendingUpdate = true;

              startFill(node, ((10 * actionCounter) + mcapp.selectedCount));

              // Increment the 'actionCounter'
              actionCounter += 1;
              String msg = "ActionCounter = " + actionCounter;
        }
        else
        {
            // Otherwise, merge and swap actions
            mergeActions();
            Action action = new Action(0);
            mcapp.currentPhoto.actions.add(action);
            mcapp.pendingUpdate = true;

            String msg = "ActionCounter = " + actionCounter;

            // After the merge the counter stays at 15 and the fill uses the freed top step: slot 2
            // fills with 142.
            startFill(node, ((10 * (actionCounter - 1)) + mcapp.selectedCount));
        }
        return true;
    }

    /**
     * Compute a complete new region to fill and draw pixels immediately into mask.
     * @param node position of the pixel where to start the fill
     * @param color color to use for flooding
     */
    public final void startFill(MagicPaintRequest node, int color)
    {
        String msg = "drawSelectSurfaceAtPosition at posInBuffer:" + node.position + " maskColor:" + color;

        // The seed comes from the untouched photo, not the rendered result, so earlier paint does
        // not change what matches.
        seedColor = new RgbColor(originalPixels.get(node.position));
        msg = "R:" + seedColor.red + " G:" + seedColor.green + " B:" + seedColor.blue;

        // Kept in seedHsl; the growth below compares RGB distance only.
        seedHsl = ColorUtils.rgbToHsl(seedColor);
        msg = "H:" + seedHsl.hue + " S:" + seedHsl.saturation + " L:" + seedHsl.lightness;

        maskColor = color;
        // Growth runs rounds 1 to 55: the tolerance stays at 3 up to round 23, then rises by one
        // per round to 35 at round 55.
        level = 0;
        currentLevel = 55;

        // Each queue is created once with room for every pixel and reset for later fills.
        if (maskQueue == null) maskQueue = new PixelQueue(pixelCount);
        else maskQueue.reset(pixelCount);


        if (pendingQueue == null) pendingQueue = new PixelQueue(pixelCount);
        else pendingQueue.reset(pixelCount);

        if (frontierQueue == null) frontierQueue = new PixelQueue(pixelCount);
        else frontierQueue.reset(pixelCount);

        // A queue that reports overflow after reset, or a stopped processor, ends the fill before
        // anything is painted.
        if (maskQueue.overflow || pendingQueue.overflow || frontierQueue.overflow ||  stopped)
        {
            return;
        }

        // The seed is stored at round 0 in the fill's pixel list and becomes the first border
        // pixel to grow from.
        maskQueue.add(node.position, level, true);
        pendingQueue.add(node.position, level, true);

        maskPixels.put(node.position,Color.rgb(color, color, color));
        refreshPixel(node.position);

        // Each round retries the border pixels of the last one with a looser tolerance; any
        // overflow ends growth with the region reached so far.
        while (level < currentLevel && !stopped && !pendingQueue.overflow && !frontierQueue.overflow && !maskQueue.overflow)
        {
            level++;
            // The tolerance is more and more permissive in pseudo magic wand mode, never below 3
            tolerance = Math.max(3, Math.min(level - 20, 255));
            // The size is taken before the loop, because growRegion appends new border pixels
            // behind the ones of this round.
            int currentSize = pendingQueue.size;
            for (int i = 0; i < currentSize && !stopped; i++)
            {
                if (pendingQueue.overflow || frontierQueue.overflow)
                {
                    break;
                }
                pendingQueue.get(i, tempNode);
                frontierQueue.add(tempNode.position, level, true);
                growRegion();
            }
            if (stopped)
            {
                break;
            }
            if (pendingQueue.overflow)
            {
                return;
            }
            else
            {
                // Drops the processed entries, leaving the new border for the next round.
                pendingQueue.discard(currentSize);
            }
        }
    }

    /**
     * Paint and queue the pixel when its color is close enough to the seed, otherwise mark the source pixel as a border.
     * @param node pixel position
     * @param copyFrom node containing position which has directly led to this pixel's neighbour
     */
    public final void tryGrow(MagicPaintRequest node, MagicPaintRequest copyFrom)
    {
        int index = node.position;
        // Indexes outside the image come from the unchecked upper and lower neighbors in
        // growRegion.
        if (index < 0 || index >= pixelCount)
        {
           return;
        }
        boolean canPaintPixel = true;

        int pixel = maskPixels.get(index);
        int maskVal = Color.red(pixel);
        int modMask = maskVal % 10;

       // Active marks block painting, the current fill's own pixels included, so a pixel joins the
       // fill once; marks of undone actions may be painted over.
       if(maskVal != 255)
      {
          if(modMask<=5 && modMask!=0)
          {
              canPaintPixel=false;
          }
      }


        RgbColor searchColor = new RgbColor(originalPixels.get(node.position));
        // The color must be strictly closer to the seed than the tolerance.
        if (canPaintPixel && ColorUtils.rgbDistance(seedColor, searchColor) < tolerance)
        {
            maskPixels.put(node.position, grayColor(maskColor));
            refreshPixel(node.position);
            // The frontier stores steps from the seed, while maskQueue stores the round, which
            // setLevel compares against its target.
            frontierQueue.add(node.position, node.level, node.interior);
            maskQueue.add(node.position, level, node.interior);
        }
        else if (canPaintPixel)
        {
            // Only a paintable pixel that is too different makes the source pixel a border;
            // neighbors blocked by existing marks do not.
            copyFrom.interior = false;
        }
    }

      /**
     * Draw a brush stroke between two points, starting a new action unless the stroke continues the last one.
     * @param from starting point
     * @param to ending point
     * @param paintBrushSize stroke width
     */
    public void paintStroke(Point from, Point to, int paintBrushSize)
   {
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        Action action;
        // A segment starting where the last one ended continues that action, so a drag sent as
        // many segments is undone in one step.
        if(from.x!=lastPoint.x || from.y!=lastPoint.y)
        {
             if (redoCount > 0)
            {
                trimActions();
                redoCount = 0;
            }

            undone=false;

            // At 15 steps the history is merged and the counter stays at 15, so the base is 140.
            if (actionCounter < 15)
            {
                // Increment the 'actionCounter' and set 'actionBase'
                actionBase = 10 * actionCounter;
                actionCounter += 1;
            }
            else
            {
                // Otherwise, merge the actions and set 'actionBase'
                mergeActions();
                actionBase = 10 * (actionCounter - 1);
            }

            // While paused the stroke erases and gets an erase action (type 1), whose records
            // drawLine fills; otherwise it gets a paint action (type 0).
            if(this.paused)
            {
                action = new Action(1);
                app.currentPhoto.actions.add(action);
            }
            else
            {
                action = new Action(0);
                app.currentPhoto.actions.add(action);
            }
        }
        else
        {
            // A continuation adds to the last action in the list.
            ArrayList<Action> s = app.currentPhoto.actions;
            int size = s.size();
            action = s.get(size - 1);
        }

        lastPoint.x = to.x;
        lastPoint.y = to.y;

        // drawLine's maskColor parameter carries the brush width and maskAlpha the gray value, or
        // -1 to erase; counter 3 with slot 2 paints with 30 + 2 = 32. The action is passed only
        // for erasing, where drawLine records into it.
        if(this.paused)
        {
            drawLine(from.x, from.y, to.x, to.y, paintBrushSize, -1, action);
        }
        else
        {
            drawLine(from.x, from.y, to.x, to.y, paintBrushSize, this.actionBase + app.selectedCount, null);
        }

        ArrayList<Action> s = app.currentPhoto.actions;

    }

    /**
     * Draw a line of the given brush width into the mask, or erase painted pixels into the action when maskAlpha is negative.
     */
    public final void drawLine(int x1, int y1, int x2, int y2, int maskColor, int maskAlpha, Action action)
    {
        int pixel, maskVal;
        // Bresenham
        boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        // Steep lines are drawn with x and y swapped, so the loop always steps one pixel along the
        // longer axis.
        int bx1, by1, bx2, by2;

        if(steep)
        {
            bx1 = y1;
            by1 = x1;
            bx2 = y2;
            by2 = x2;
        }
        else
        {
            bx1 = x1;
            by1 = y1;
            bx2 = x2;
            by2 = y2;
        }

        // The end points are ordered so the loop runs upward along that axis.
        if (bx1 > bx2)
        {
           int tmp1 = bx1;
           bx1 = bx2;
           bx2 = tmp1;

           int tmp2 = by1;
           by1 = by2;
           by2 = tmp2;
        }

        int dx = (bx2 - bx1);
        int dy = Math.abs(by2 - by1);

        // From (0, 0) to (4, 2): dx 4, dy 2, error starting at 2; the loop visits (0, 0), (1, 0),
        // (2, 1), (3, 1) and (4, 2).
        int err = dx / 2;
        int ystep = (by1 < by2 ? 1 : -1);
        int y = by1;

        for(int bx=bx1; bx<=bx2; bx++)
        {
            int px, py;
            if(steep)
            {
                px=y;
                py=bx;
            }
            else
            {
                px=bx;
                py=y;
            }

           // Refresh current pixel

            if(px>=0 && px<width)
            {
                if(py>=0 && py<height)
                {
                    // Points outside the image are skipped, so a stroke may start or end off the
                    // image.
                    int index=width*py+px;

                    pixel = maskPixels.get(index);
                    maskVal = Color.red(pixel);
                    int modMask = maskVal%10;

                    // Erasing whitens only active marks and records each previous value in the
                    // action for undo; action must not be null in this mode.
                    if(maskAlpha<0)
                    {
                        if(maskVal!= 255)
                        {
                            if(modMask!=0 && modMask<=5)
                            {
                                maskPixels.put(index,WHITE);
                                action.pixels.add(new MagicPaintRequest(index, maskVal));
                                refreshPixel(index);
                            }
                        }
                    }
                    else
                    {
                        // Painting writes only over white pixels and undone marks, leaving marks
                        // of active actions untouched.
                        if(maskVal == 255 || modMask>5 || modMask==0)
                        {
                            maskPixels.put(index,grayColor(maskAlpha));
                            refreshPixel(index);
                        }
                     }
                }
            }

            // The error falls by dy at each step; once negative, the minor coordinate moves one
            // pixel and dx is added back.
            err= err-dy;
            if(err < 0)
            {
                y += ystep;
                err += dx;
            }
            // add paintbrush thickness
            if (maskColor > 1)
            {
                // A brush of 5 gives radius 2.5: a 5x5 box clipped to the image, minus the four
                // corners at distance 2.83, so 21 pixels around each line point.
                double r = maskColor / 2.0;
                for (int yl = Math.max(0, py - (int) Math.floor(r)); yl <= Math.min(height - 1, py + (int) Math.floor(r)); ++yl)
                {
                    for (int xl = Math.max(0, px - (int) Math.floor(r)); xl <= Math.min(width - 1, px + (int) Math.floor(r)); ++xl)
                    {
                        int pos = width * yl + xl;
                        double dist = Math.sqrt(ColorMath.square((double) px - (double) xl) + ColorMath.square((double) py - (double) yl));
                        if (dist <= r)
                        {
                            pixel = maskPixels.get(pos);
                            maskVal = Color.red(pixel);
                            int modMask = maskVal%10;

                            if(maskAlpha<0)
                            {
                                if(maskVal!= 255)
                                {
                                    if(modMask!=0 && modMask<=5)
                                    {
                                        maskPixels.put(pos,WHITE);
                                        action.pixels.add(new MagicPaintRequest(pos, maskVal));
                                        refreshPixel(pos);
                                    }
                                }
                            }
                            else
                            {
                                if(maskVal == 255 || modMask>5 || modMask==0)
                                {
                                    maskPixels.put(pos,grayColor(maskAlpha));
                                    refreshPixel(pos);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Change a pixel's gray value and return the converted pixel to store in mask buffer.
     * @param maskVal mask's gray value
     * @return pixel integer
     */
    public final int grayColor(int maskVal)
    {
        if (colorCache == null)
        {
            colorCache = new SparseIntArray();
        }

        // A missing key returns -1 as the miss value, and the computed gray is then stored.
        int pixel = colorCache.get(maskVal, -1);
        if (pixel == -1)
        {
            pixel = Color.rgb(maskVal, maskVal, maskVal);
            colorCache.append(maskVal, pixel);
        }
        return pixel;
    }

    /**
     * Remove undone actions from history, keeping only first ones.
     */
    public final void trimActions()
    {
        int pixel;
        int maskVal;
        for (int pixelIndex = 0; pixelIndex < pixelCount; ++pixelIndex)
        {
            pixel = maskPixels.get(pixelIndex);
            maskVal = Color.red(pixel);
            // Marks above the current step belong to undone actions: with counter 2, values 21 and
            // up are whitened, such as the undone 26 to 30.
            if (10 * actionCounter < maskVal && maskVal < 255)
            {
                maskPixels.put(pixelIndex,WHITE);
                refreshPixel(pixelIndex);
            }
        }
        int listsize = ColorcatchApplication.getInstance().currentPhoto.actions.size();
        // Each pass removes the entry at index actionCounter, which shifts the next one into
        // place: list size 5 with counter 3 removes entries 3 and 4.
        for (int i = actionCounter; i < listsize; ++i)
        {
            ColorcatchApplication.getInstance().currentPhoto.actions.remove(actionCounter);
        }
    }

    /**
     * Delete all marks and unused actions, and set default version.
     * @param isToFinish true when the mask must also be written to storage
     */
    public void resetMask(boolean isToFinish)
    {
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        int pixel;
        boolean foundColor = false;
        // The history is replaced by an empty list before the mask is rebuilt.
        app.currentPhoto.actions = new ArrayList<>();

        for (int pixelIndex = 0; pixelIndex < pixelCount; ++pixelIndex)
        {
            pixel = maskPixels.get(pixelIndex);
            int maskVal = Color.red(pixel);
            if (maskVal != 255)
            {
                int maskColor2 = maskVal % 10;
                int maskRemainder = maskVal % 5;
                int maskColor = maskRemainder;
                if (maskColor == 0)
                {
                    maskColor = 5;
                }

                int val;
                // Marks of a slot with no swatch are cleared; active marks keep only their slot,
                // 23 becoming 3, and undone marks such as 28 or 30 are cleared.
                if (app.currentPhoto.getMaskSample().getColorByPosition(maskColor).resolveSwatchColor() == null)
                {
                    val = 255;
                }
                else if (maskColor2 <= 5 && (maskColor2 != 0 || maskRemainder != 0))
                {
                    val = maskColor2;
                    foundColor = true;
                }
                else
                {
                    val = 255;
                }

                maskPixels.put(pixelIndex,grayColor(val));
            }
        }
        redoCount = 0;
        // Remaining marks form one base layer: a single empty action and counter 1, so they cannot
        // be undone and the next action writes 11 to 15.
        if (foundColor)
        {
            Action action = new Action(0);
            action.pixels = new ArrayList<>();
            app.currentPhoto.actions.add(action);
            actionCounter = 1;
        }
        else
        {
            actionCounter = 0;
        }
        // The selected slot and last swatch count both go back to 1.
        app.selectedCount = 1;
        app.lastSwatchCount = 1;


        // Only when finishing is the rebuilt mask rewound, copied into the mask bitmap and written
        // to the _mask file.
        if (isToFinish)

        {
            maskPixels.rewind();
            app.currentPhoto.mask.copyPixelsFromBuffer(maskPixels);

            String filename = app.currentPhoto.getImageURL() + "_mask.png";
            FileUtils.saveBitmap(app.currentPhoto.mask, filename, false);
        }
    }

    /**
     * Take a grayscale pixel and transform it with actual color's bleaching rate.
     * @param pixel source pixel value
     * @param bleachValue bleaching rate, 255 is returned when it is not positive
     * @return processed pixel
     */
    public final int computeLevelGray(int pixel, int bleachValue)
    {
        // Table entry bleachValue - 1, so the value must be 1 to 49, which refreshPixel keeps by
        // calling only below 50. Gray 100 with bleach 1 gives 254, with bleach 49 gives 100; gray
        // 0 stays 0 and 255 stays 255 for any valid bleach.
        if (bleachValue > 0) {
            float pCube = CUBE_TABLE[bleachValue - 1];
            return (int) ((255f + pCube) * (float) pixel / (pCube + (float) pixel));
        } else {
            return 255;
        }
    }

    /**
     * Get a pixel value within mask buffer its gray level, return 255 if not within picture frame or not a mask pixel.
     * @param location the absolute coordinate of the pixel on screen as floats in a float[2] array : x = location[0], y = location[1]
     * @return pixel value
     */
    public int probeMaskColor(float[] location)
    {
        int maskColor=255;

        // Coordinates must be strictly positive and inside the image, so row 0 and column 0 also
        // report 255.
        if(location[0] > 0 && location[1] > 0 && location[0] < width && location[1] < height)
        {
            int pixel = ColorcatchApplication.getInstance().paintingProcessor.maskPixels.get((int)location[1]*width+(int)location[0]);
           maskColor=Color.red(pixel);
           int mask = maskColor % 10;
           String msg = "The mask color is : " + maskColor;

            // Reports the slot of an active mark, 23 giving 3; white and undone marks such as 28
            // give 255.
            if (maskColor != 255 &&  mask > 0 && mask <= 5)
            {

                msg = "The compute mask color is : " + maskColor + " and modulus is " + mask;
                return mask;
            }
            else
            {
                msg = "Unknown compute mask color or default : " + maskColor + " and modulus is " + mask;
                 return 255;
            }
        }
        else
        {
             return 255;
        }
    }
}
