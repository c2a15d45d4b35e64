package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.List;

/**
 * Util class designed to ease creation of Bitmap, scaling, decoding.
 */
public class BitmapUtils {


    public static int thumbSize = -1;


    /**
     * Get picture from media image
     *
     * @return the bitmap
     */
    public static Bitmap loadFromUri(Context context, Uri uri) {
        try {
            Diagnostics.log(Log.VERBOSE, "BitmapUtils", "Get picture from media image : " + uri, true);
            // The decode is bounded by the smaller screen side. The orientation is read from the
            // real file path, and any failure returns null.
            Bitmap thumbnail = decodeSampledUri(uri, ColorcatchApplication.getInstance().getScreenMinSize(null));
            String realPath = StringUtils.getRealPath(context, uri);
            return BitmapUtils.applyExifOrientation(thumbnail, realPath);        // We set proper orientation from EXIF tag
        } catch (Exception e) {
            Diagnostics.logException("BitmapUtils", "Unable to get gallery image from url on local and network :" + uri, e, true);
        }
        return null;
    }

    /**
     * Get camera image from take picture activity launched by our application
     */
    public static Bitmap getCameraImage(Context context) {
        try {
            // The picture directory is tried first, then FileUtils.getPictureFile.
            File imageFile = new File(FileUtils.getPictureDir(context), "Pic.jpg");
            if (!imageFile.exists()) {
                imageFile = FileUtils.getPictureFile(context, "Pic.jpg");
            }
            Bitmap cameraThumbnail = BitmapUtils.loadFromFile(imageFile, ColorcatchApplication.getInstance().getScreenMinSize(null));

            // We clean the previous photo
            imageFile.delete();
            return cameraThumbnail;
        } catch (Exception e) {
            Diagnostics.logException("BitmapUtils", "Unable to get camera image from file path", e, true);
        }
        return null;
    }

    /**
     * Free the bitmap resources.
     * Only mutable bitmaps that are not recycled yet are freed.
     */
    public static void recycle(Bitmap pBitmap) {

        // Immutable bitmaps are never recycled. Callers must not use a bitmap after passing it
        // here.
        if (pBitmap != null && !pBitmap.isRecycled() && pBitmap.isMutable()) {
            pBitmap.recycle();
        }
    }

    /**
     * Pre-multiply the specified color upon conversion to bitmaps
     *
     * @param color
     * @return the pre-multiplied color, packed with red in the lowest byte
     */
    public static int adjustColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        // The result is in buffer byte order, not the ARGB layout that the Color getters read.
        // Example: alpha 128 with red 255 gives red multiplyChannel(255, 128) = 128, packed as
        // 0x80000080.
        int newColor = makeColor(multiplyChannel(r, a), multiplyChannel(g, a), multiplyChannel(b, a), a);

        return newColor;
    }

    /**
     * Scales the specified bitmap so that it fits within the bounds without changing its aspect ratio.
     *
     * @param pSrc       bitmap to scale
     * @param pMaxWidth  the maximum desired width
     * @param pMaxHeight the maximum desired height
     * @return a bitmap, scaled to fit maxWidth and maxHeight and whatever is left after the scaling
     */
    public static Bitmap scaleToFit(Bitmap pSrc, int pMaxWidth, int pMaxHeight) {
        Bitmap result = pSrc;
        // With either bound at zero or below, the source itself is returned.
        if (pMaxHeight > 0 && pMaxWidth > 0) {
            float srcAspect = (float) pSrc.getWidth() / pSrc.getHeight();
            float maxAspect = (float) pMaxWidth / pMaxHeight;
            int newWidth;
            int newHeight;
            // The side that constrains the source is set to its maximum, and the other follows the
            // aspect ratio. Example: 400x200 into 300x300 gives 300x150. Smaller sources are
            // scaled up.
            if (maxAspect > srcAspect) {
                newHeight = pMaxHeight;
                newWidth = (int) (srcAspect * pMaxHeight);
            } else {
                newWidth = pMaxWidth;
                newHeight = (int) (pMaxWidth / srcAspect);
            }
            result = Bitmap.createScaledBitmap(pSrc, newWidth, newHeight, true);
        }
        return result;
    }

    /**
     * Shrink the specified bitmap to a thumbnail size of 240
     */
    public static Bitmap createThumbnail(Bitmap pSrc) {
        Bitmap result = pSrc;
        final int THUMBNAIL_SIZE = 240;
        // The longer side becomes 240. Example: 480x960 gives 120x240, and a square gives 240x240.
        // Images already within 240 are returned as the same instance.
        if (pSrc.getHeight() > THUMBNAIL_SIZE || pSrc.getWidth() > THUMBNAIL_SIZE) {
            float min = Math.min(pSrc.getWidth(), pSrc.getHeight());
            float max = Math.max(pSrc.getWidth(), pSrc.getHeight());
            if (pSrc.getHeight() > pSrc.getWidth()) {
                int newWidth = (int) ((min / max) * THUMBNAIL_SIZE);
                result = Bitmap.createScaledBitmap(pSrc, newWidth, THUMBNAIL_SIZE, true);
            } else {
                int newHeight = (int) ((min / max) * THUMBNAIL_SIZE);
                result = Bitmap.createScaledBitmap(pSrc, THUMBNAIL_SIZE, newHeight, true);
            }
        }
        return result;
    }

    /**
     * Create a bitmap that can be shared on facebook
     * (copy the color_sample_infos.png and the picture that are inside the cache to merge them)
     *
     * @return a bitmap merging the photo and color_sample_infos.png
     */
    public static Bitmap createShareImage(Context pContext) {
        Bitmap sourceBitmap;
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        File fileFacebook = null;
        File fileSampleInfos = null;
        Canvas canvas;

        // This also overwrites the application's current color sample, a side effect that outlives
        // this call.
        if (application.currentPhoto != null) {
            fileFacebook = new File(FileUtils.getCacheDir(pContext), "photo_facebook.png");
            FileUtils.copyToCache(application.currentPhoto.getImageURL() + ".png", fileFacebook.getName());
            if (application.currentPhoto.getColorSample() != null) {
                application.currentSample = application.currentPhoto.getColorSample();
            }
        } else if (application.currentPhoto != null) {
            if (application.currentSample.getImageName() == null) {
                application.currentSample.setImageName("color_sample_infos.png" + Long.toString((new Date()).getTime()));
                FileUtils.saveToCache(application.currentPhoto, "photo_facebook.png");
            }
            fileFacebook = new File(FileUtils.getCacheDir(pContext), "photo_facebook.png");
            FileUtils.copyToCache(application.currentSample.getImageName() + ".png", fileFacebook.getName());
            if (application.currentSample == null && application.currentPhoto.getMaskColorSample() != null) {
                application.currentSample = application.currentPhoto.getMaskColorSample();
            }
        }

        if (application.currentSample != null) {
            ColorSampleRenderer.exportListSampleImage(application.currentSample);
            // The file opened here is the one decoded below, so the export must run before it.
            fileSampleInfos = new File(FileUtils.getCacheDir(pContext), "color_sample_infos.png");
        }

        if (fileFacebook != null && fileSampleInfos != null) {
            Bitmap imgFacebook = BitmapFactory.decodeFile(fileFacebook.getAbsolutePath());
            Bitmap imgSampleInfos = BitmapFactory.decodeFile(fileSampleInfos.getAbsolutePath());
            // The photo goes on top with the sample infos below. The width is the wider of the two
            // and the height is their sum.
            int width = Math.max(imgFacebook.getWidth(), imgSampleInfos.getWidth());
            int height = imgFacebook.getHeight() + imgSampleInfos.getHeight();
            sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(sourceBitmap);
            if (imgFacebook.getWidth() > imgSampleInfos.getWidth()) {
                canvas.drawBitmap(imgFacebook, 0f, 0f, null);
                canvas.drawBitmap(imgSampleInfos, 0f, imgFacebook.getHeight(), null);
            } else {
                // A narrower photo is centered. Example: a 600 px photo over 800 px infos is drawn
                // at x = 100.
                canvas.drawBitmap(imgFacebook, (imgSampleInfos.getWidth() - imgFacebook.getWidth()) / 2, 0f, null);
                canvas.drawBitmap(imgSampleInfos, 0f, imgFacebook.getHeight(), null);
            }
            BitmapUtils.recycleAll(imgFacebook, imgSampleInfos);
        } else {
            // When only one of the two images is available, it is returned undecorated.
            if (fileFacebook != null) {
                sourceBitmap = BitmapFactory.decodeFile(fileFacebook.getAbsolutePath());
            } else {
                sourceBitmap = BitmapFactory.decodeFile(fileSampleInfos.getAbsolutePath());
            }
        }

        return sourceBitmap;
    }

    public static Bitmap loadFromFilesDir(String path, int maxSize) {
        File inputFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), path);
        return loadFromFile(inputFile, maxSize);
    }

    public static Bitmap loadThumbnail(String path) {
        Bitmap result = null;
        try {
            File inputFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), path);
            RequestCreator creator = Picasso.get().load(inputFile);
            creator.transform(new FixedSizeTransformation(ColorcatchApplication.getInstance().getScreenMinSize(null)));
            // Any exception yields null.
            result = creator.get();

        } catch (Exception e) {
            Diagnostics.log(Log.ERROR, "BitmapUtils", "Error decoding input file for thumbs image : " + e);
        }

        return result;
    }

    public static boolean loadThumbnailInto(String path, Target pTarget) {
        boolean result = true;
        try {
            File inputFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), path);
            RequestCreator creator = Picasso.get().load(inputFile);
            creator.transform(new FixedSizeTransformation(ColorcatchApplication.getInstance().getScreenMinSize(null)));
            creator.into(pTarget);

        } catch (Exception e) {
            // A true result only means that building and submitting the request threw nothing.
            result = false;
            Diagnostics.log(Log.ERROR, "BitmapUtils", "Error decoding input file for thumbs image : ", e);
        }
        return result;
    }

    /**
     * Load the specified asset as a Bitmap downscaled to the target size
     *
     * @param pPath    path of the asset
     * @param pMaxSize the target size we need
     */
    public static Bitmap loadAssetBitmap(String pPath, int pMaxSize) {
        // The /android_asset/ path contains "asset", so decodeSampledUri reads it through the
        // AssetManager.
        return decodeSampledUri(Uri.parse("file:///android_asset/" + pPath), pMaxSize);
    }

    /**
     * Load the image from the specified file as a Bitmap with the orientation of its EXIF tags
     *
     * @param pInputFile file to convert
     */
    public static Bitmap loadFromFile(File pInputFile, int pMaxSize) {
        Diagnostics.log(Log.VERBOSE, "BitmapUtils", "getBitmapFromImageFile() started");
        Bitmap outputBitmap = null;
        try {
            // We decode from the original image
            String path = pInputFile.getAbsolutePath();
            outputBitmap = decodeSampledUri(Uri.fromFile(pInputFile), pMaxSize);    // We decode the file
            outputBitmap = applyExifOrientation(outputBitmap, path);                // We set proper orientation according to EXIF attributes
            Diagnostics.log(Log.VERBOSE, "BitmapUtils", "We return decoded image from uri with orientation set");
        } catch (Exception e) {
            Diagnostics.log(Log.ERROR, "BitmapUtils", "Error decoding input file for thumbs image : ", e);
        }
        return outputBitmap;
    }

    /**
     * Load the original image from assets with the desired options (null for default options)
     */
    public static Bitmap loadAssetWithOptions(String path, BitmapFactory.Options options) {

        // Null options fall back to a mutable ARGB_8888 decode that ignores density.
        if (null == options) {
            options = createDecodeOptions();
        }

        Bitmap outputBitmap = null;

        AssetManager assets = ColorcatchApplication.getAppContext().getAssets();
        InputStream istr;
        try {
            istr = assets.open(path);
            outputBitmap = BitmapFactory.decodeStream(istr, null, options);
        } catch (IOException e) {
            Diagnostics.log(Log.ERROR, "BitmapUtils", "Unable to load bitmap from assets with options :\n" + e);
        }
        return outputBitmap;

    }

    /**
     * Load the specified asset asynchronously into the target
     *
     * @param pAssetPath path of the asset to convert
     */
    public static boolean loadAssetInto(String pAssetPath, Target pTarget) {
        boolean result = true;
        String fullPathForPicasso = "file:///android_asset/" + pAssetPath;

        try {
            RequestCreator creator = Picasso.get().load(fullPathForPicasso);
            creator.transform(new FixedSizeTransformation(ColorcatchApplication.getInstance().getScreenMinSize(null)));
            creator.into(pTarget);

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static BitmapFactory.Options createDecodeOptions() {
        // A new instance is made on each call, so callers can change fields without affecting
        // others.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;        // We decode the whole image, not only its bounds
        options.inScaled = false;                // We don't take into account screen density
        options.inMutable = true;                // We always want to obtain a mutable Bitmap to allow user to color the image later on
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Converts a Drawable object into a Bitmap
     */
    public static Bitmap fromDrawable(Drawable pDrawable) {
        Bitmap result;
        if (pDrawable instanceof BitmapDrawable) {
            // This returns the drawable's own bitmap, not a new one.
            result = ((BitmapDrawable) pDrawable).getBitmap();
        } else {
            // Other drawables need non-empty bounds for createBitmap to succeed.
            result = Bitmap.createBitmap(pDrawable.getBounds().width(), pDrawable.getBounds().height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            pDrawable.setBounds(pDrawable.getBounds());
            pDrawable.draw(canvas);
        }
        return result;
    }

    /**
     * Decode and resize the specified resource matching the specified target size
     */
    public static Bitmap decodeSampledResource(Resources pRes, int pResID, int pReqWidth, int pReqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeResource(pRes, pResID, options);

        // Calculate inSampleSize. Resource density is not taken into account here
        options.inSampleSize = calculateInSampleSize(options, pReqWidth, pReqHeight);
        Diagnostics.log(Log.DEBUG, "BitmapUtils", "Computed sample size is " + options.inSampleSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(pRes, pResID, options);
    }

    /**
     * Compute the good sample size value
     */
    public static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
        // Stays 1 when a requested side is not positive or the image already fits.
        int sampleSize = 1;
        if (pReqWidth > 0 && pReqHeight > 0) {
            final int height = pOptions.outHeight;
            final int width = pOptions.outWidth;
            if (height > pReqHeight || width > pReqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / sampleSize) >= pReqHeight
                        && (halfWidth / sampleSize) >= pReqWidth) {
                    sampleSize *= 2;
                }
            }
        }
        return sampleSize;
    }


    /**
     * Decodes the Uri and downscales the image.
     *
     * @param pUri     uri of the image.
     * @param maxWidth desired maximum size of the longest side
     * @return the downscaled Bitmap, or null if decoding failed
     */
    public static Bitmap decodeSampledUri(Uri pUri, int maxWidth) {
        Bitmap sampleBitmap = null;
        BitmapFactory.Options options;
        int siz = 0;

        // Decode image size
        options = BitmapUtils.createDecodeOptions();
        options.inJustDecodeBounds = true;

        InputStream istr = null;
        String assetPath = null;
        try {
            // Check assets or not. We need an additional trick for assets
            if (pUri.getPath().contains("asset")) {
                assetPath = StringUtils.getAssetPath(pUri);
                AssetManager assets = ColorcatchApplication.getAppContext().getAssets();
                istr = assets.open(assetPath);
            } else {
                ContentResolver contentResolver = ColorcatchApplication.getAppContext().getContentResolver();
                istr = contentResolver.openInputStream(pUri);
            }

            BitmapFactory.decodeStream(istr, null, options);    // And finally run the real decoding
            if (null != istr) istr.close();

            // Ensure that we have a good rounding
            Diagnostics.log(Log.VERBOSE, "BitmapUtils", "Decode uri - Original image size = " + options.outWidth + "x" + options.outHeight, true);
            // A non-positive maxWidth, or an image that already fits, decodes at full size.
            if (maxWidth <= 0 || (options.outHeight <= maxWidth && options.outWidth <= maxWidth)) {
                siz = 1;
            } else {
                double ratio = (double) maxWidth / Math.max(options.outHeight, options.outWidth);
                // log(ratio) / log(0.5) is log2(1 / ratio), rounded up to the next power of two,
                // so the longest side ends up at or below maxWidth. Example: a 4000 px side with
                // maxWidth 1080 gives ratio 0.27, log2(3.7) = 1.89, ceil 2, sample size 4, about
                // 1000 px.
                siz = (int) Math.pow(2, (int) Math.ceil(Math.log(ratio) / Math.log(0.5)));
            }

            // Decode the final Bitmap
            options.inJustDecodeBounds = false;
            options.inSampleSize = siz;

            // Check assets or not. We need an additional trick for assets
            if (!pUri.getPath().contains("asset")) {
                ContentResolver contentResolver = ColorcatchApplication.getAppContext().getContentResolver();
                istr = contentResolver.openInputStream(pUri);
            } else {
                AssetManager assets = ColorcatchApplication.getAppContext().getAssets();
                istr = assets.open(assetPath);
            }
            sampleBitmap = BitmapFactory.decodeStream(istr, null, options);
            if (null != istr) istr.close();

            if (null != sampleBitmap) Diagnostics.log(Log.VERBOSE, "BitmapUtils", "Decode uri - Final image size = "
                    + sampleBitmap.getWidth() + "x" + sampleBitmap.getHeight(), true);
        } catch (IOException e) {
            Diagnostics.log(Log.ERROR, "BitmapUtils", "Unable to decode file " + pUri.getPath(), e);
        }
        return sampleBitmap;
    }


    public static Bitmap tintWithColor(Bitmap pOld, int pNewColor) {

        Bitmap result = pOld.copy(Bitmap.Config.ARGB_8888, true);

        // We copy the pixels to a buffer, which is several times faster than reading them one by one,
        // but it uses several megabytes of RAM.
        IntBuffer originalIntBuffer = IntBuffer.allocate(pOld.getWidth() * pOld.getHeight());
        IntBuffer colorIntBuffer = IntBuffer.allocate(pOld.getWidth() * pOld.getHeight());

        pOld.copyPixelsToBuffer(originalIntBuffer);

        // This loop blends each pixel with the new color:
        // draw = (oldAlpha * oldRGB) + ((1-oldAlpha) * newRGB)
        // The buffer holds the pixels in memory byte order, so the lowest byte is the red channel.

        int len = pOld.getWidth() * pOld.getHeight();
        for (int i = 0; i < len; ++i) {
            int color1 = originalIntBuffer.get(i);
            // Per the byte order noted above, blueOf reads the lowest byte, which is red, and
            // redOf reads blue. The crossed names in the blend follow from that.
            int alpha1 = alphaOf(color1);
            int red1 = redOf(color1);
            int green1 = greenOf(color1);
            int blue1 = blueOf(color1);

            int red2 = Color.red(pNewColor);
            int blue2 = Color.blue(pNewColor);
            int green2 = Color.green(pNewColor);

            // Opaque pixels keep their own color, transparent ones take the new color, and partly
            // transparent ones mix in proportion.
            int redComp = (blue1 * alpha1 + red2 * (255 - alpha1)) / 255;
            int blueComp = (red1 * alpha1 + blue2 * (255 - alpha1)) / 255;
            int greenComp = (green1 * alpha1 + green2 * (255 - alpha1)) / 255;
            // Color.rgb sets alpha to 255, so premultiplying leaves the channels unchanged and
            // every output pixel is opaque.
            int compColor = Color.rgb(redComp, greenComp, blueComp);

            colorIntBuffer.put(i, adjustColor(compColor));
        }

        // Now that the pixel data has been properly mixed, copy it to the new Bitmap object.
        colorIntBuffer.rewind();
        result.copyPixelsFromBuffer(colorIntBuffer);

        return result;
    }


    /**
     * Generate a sticker bitmap: the image centred on a white square, slightly rotated at random
     */
    public static Bitmap createStickerBitmap(Bitmap pOldBitmap) {
        Bitmap result = null;

        int stickerSize = 140;
        result = Bitmap.createBitmap(stickerSize, stickerSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        // The image is centered on a transparent 140 px square and clipped if larger.
        c.drawBitmap(pOldBitmap, (stickerSize - pOldBitmap.getWidth()) / 2, (stickerSize - pOldBitmap.getHeight()) / 2, null);

        // Adds a 5 px white border, giving 150x150.
        Bitmap resultBisBmp = Bitmap.createBitmap(stickerSize + 10, stickerSize + 10, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(resultBisBmp);
        c2.drawColor(Color.WHITE);
        c2.drawBitmap(result, 5, 5, null);

        // (int)(7 * random) is 0..6, so the tilt is between -6 and 6 degrees.
        int angle = (int) (7 * Math.random());
        angle *= (Math.random() < 0.5) ? -1 : 1;

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A rotated result has a larger bounding box than 150 px.
        result = Bitmap.createBitmap(resultBisBmp, 0, 0, resultBisBmp.getWidth(), resultBisBmp.getHeight(), matrix, true);

        return result;

    }


    public static int alphaOf(int pixel) {
        return pixel >> 24 & 0xff;
    }

    public static int redOf(int pixel) {
        return pixel >> 16 & 0xff;
    }

    public static int greenOf(int pixel) {
        return pixel >> 8 & 0xff;
    }

    public static int blueOf(int pixel) {
        return pixel >> 0 & 0xff;
    }


    /**
     * Convert a jpg file to a png file and delete the jpg file
     *
     * @return true if file create with success
     */
    public static boolean convertJpgToPng(String pOldPath) {
        BitmapFactory.Options options;
        Bitmap oldBitmap;
        Bitmap replaceBitmap;
        File file;
        FileOutputStream out;
        boolean saved = false;

        try {
            // We always want to obtain a mutable Bitmap to allow user to color the image later on
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inScaled = false;
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // We get the old file
            Diagnostics.log(Log.DEBUG, "BitmapUtils", "We get the original bitmap to convert jpg to png");
            // pOldPath has no extension. The .jpg is read and the .png is written beside it.
            oldBitmap = BitmapFactory.decodeFile(pOldPath + ".jpg", options);
            if (oldBitmap == null) {
                return false;
            }

            // We create the png file and save it
            file = new File(pOldPath + ".png");
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            saved = oldBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // We delete the old jpg file
            file = new File(pOldPath + ".jpg");
            if (saved && file.exists()) {
                file.delete();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return saved;
    }

    /**
     * Create a new mutable bitmap and paint it white
     *
     * @return the bitmap create
     */
    public static Bitmap createBitmap(int pWidth, int pHeight) {
        Bitmap newbitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
        // The bitmap from createBitmap(width, height, config) is mutable, so it can be drawn on
        // later.
        newbitmap.eraseColor(Color.rgb(255, 255, 255));
        return newbitmap;
    }

    public static void recycleAll(Bitmap... pBitmaps) {
        for (Bitmap bitmap : pBitmaps) {
            recycle(bitmap);
        }
    }

    public static void recycleAll(List<Bitmap> pBitmaps) {
        if (null != pBitmaps) {
            for (Bitmap bitmap : pBitmaps) {
                recycle(bitmap);
            }
        }
    }

    /**
     * Get the thumbnail size computed from the available memory, between 320 and 1280
     */
    public static int computeMaxResolution() {
        if (thumbSize == -1) {
            int memClass = ColorcatchApplication.getAppContext().getResources().getBoolean(R.bool.is_tablet) ? 6 : 8;
            long maxMemSize = Runtime.getRuntime().maxMemory() / 4;
            // The value is cached in the static field, and -1 means not yet computed. Example:
            // maxMemory 256 MB gives 64 MB, sqrt 8192, then 1024 on phones and 1365 on tablets,
            // clamped to 1280.
            thumbSize = (int) (Math.sqrt(maxMemSize) / memClass);
            thumbSize = ColorMath.clamp(thumbSize, 320, 1280);
        }
        return thumbSize;
    }

    /**
     * Merge list of bitmaps to a single one
     */
    public static Bitmap mergeBitmaps(List<Bitmap> pList) {
        int maxWidth = 0;
        int maxHeight = 0;

        // We get the expected dimensions
        for (Bitmap b : pList) {
            if (b != null) {
                maxWidth = (b.getWidth() > maxWidth) ? b.getWidth() : maxWidth;
                maxHeight = (b.getHeight() > maxHeight) ? b.getHeight() : maxHeight;
            }
        }
        // An empty or all-null list gives a 0x0 size, which Bitmap.createBitmap rejects.
        Bitmap bmpMerged = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        // Paint each in order
        Canvas c = new Canvas(bmpMerged);
        for (int i = 0; i < pList.size(); i++) {
            Bitmap b = pList.get(i);
            if (b != null) {
                // Each bitmap is centered, and later ones are drawn on top. Example: 100x50 and
                // 60x80 merge into 100x80, drawn at (0,15) and (20,0).
                c.drawBitmap(b, (maxWidth - b.getWidth()) / 2, (maxHeight - b.getHeight()) / 2, null);
            }
        }

        return bmpMerged;
    }

    /**
     * Get current screen width in pixels
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity pActivity) {
        Point size = new Point();
        pActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity pActivity) {
        Point size = new Point();
        pActivity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }


    /**
     * Add watermark to the bottom right corner of a bitmap
     */
    public static Bitmap addWatermark(int pPadding, Bitmap pBitmap, Bitmap pWatermark) {
        Bitmap result = Bitmap.createBitmap(pBitmap.getWidth(), pBitmap.getHeight(), pBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(pBitmap, 0, 0, null);
        Paint paint = new Paint();
        // Paint alpha is 0..255.
        paint.setAlpha(ColorcatchApplication.getAppContext().getResources().getInteger(R.integer.photo_watermark_tranparency));
        paint.setAntiAlias(true);
        // The destination is the watermark's own size, so it is not scaled. Example: 1000x800 with
        // a 200x50 mark and padding 20 gives the rect (780,730)-(980,780).
        canvas.drawBitmap(pWatermark, new Rect(0, 0, pWatermark.getWidth(), pWatermark.getHeight()), new RectF(pBitmap.getWidth() - pWatermark.getWidth() - pPadding, pBitmap.getHeight() - pWatermark.getHeight() - pPadding, pBitmap.getWidth() - pPadding, pBitmap.getHeight() - pPadding), paint);
        return result;
    }

    /**
     * Try to set correct orientation according to image EXIF tags
     *
     * @param pBitmap   the old bitmap (non oriented)
     * @param pFilePath absolute path of the image file to decode
     * @return the source bitmap if an error occurs or no change is needed, the rotated or flipped bitmap otherwise
     */
    public static Bitmap applyExifOrientation(Bitmap pBitmap, String pFilePath) {

        Diagnostics.log(Log.VERBOSE, "BitmapUtils", "Try to set bitmap orientation for image " + pFilePath);

        // Any exception, such as a null or unreadable path, keeps the source bitmap.
        try {
            Diagnostics.log(Log.DEBUG, "BitmapUtils", "Get Exif interface from url " + pFilePath);
            ExifInterface exif = new ExifInterface(pFilePath);
            Diagnostics.log(Log.DEBUG, "BitmapUtils", "Exif interface obtained - get orientation from attr");
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Diagnostics.log(Log.DEBUG, "BitmapUtils", "Orientation obtained " + orientation);
            // Only these five orientations are handled. TRANSPOSE, TRANSVERSE and a missing tag
            // return the bitmap unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    pBitmap = flipBitmap(pBitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    pBitmap = flipBitmap(pBitmap, false, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // The rotated copy is a new bitmap, and the unrotated one is not recycled
                    // here.
                    pBitmap = rotateBitmap(pBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    pBitmap = rotateBitmap(pBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    pBitmap = rotateBitmap(pBitmap, 270);
                    break;
                default:
                    Diagnostics.log(Log.DEBUG, "BitmapUtils", "We return the original bitamp");
                    break;
            }
        } catch (Exception e) {
            // If an error occurs we return the source bitmap without rotation
            Diagnostics.log(Log.WARN, "BitmapUtils", "Unable to set correct rotation, return original bitmap", e);
        }
        return pBitmap;
    }

    /**
     * Rotate the bitmap by the specified angle in degrees
     */
    public static Bitmap rotateBitmap(Bitmap pBitmap, float pAngle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(pAngle);
        // A 90 or 270 degree rotation swaps width and height.
        return Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, true);
    }

    /**
     * Mirror the bitmap horizontally and/or vertically
     */
    public static Bitmap flipBitmap(Bitmap pBitmap, boolean pHorizontal, boolean pVertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(pHorizontal ? -1.0f : 1.0f, pVertical ? -1.0f : 1.0f);
        // createBitmap moves the mirrored image back into its bounds, so no translation is needed.
        return Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, true);
    }


    /**
     * Returns round(component * alpha / 255) without a division, for inputs in 0..255. Example:
     * 128 and 128 give 16384 + 128 = 16512, then (16512 + 64) >> 8 = 64, matching 16384 / 255 =
     * 64.25 rounded.
     */
    public static int multiplyChannel(int component, int alpha) {
        // Multiply, adding 128 for the rounding
        int color = component * alpha + 128;
        // And then return round(color/255).
        // Since 255*255 = 65025, adding 128 will not overflow.
        // Since (x/255) ~= (((x+128) * 257) / 65536); for x <= 65025,
        return ((color + (color >> 8)) >> 8);
    }


    /**
     * Packs the channels in buffer byte order: red in the lowest byte, alpha in the highest
     */
    public static int makeColor(int red, int green, int blue, int alpha) {
        // Each channel must be in 0..255, or it spills into the next byte. Example: makeColor(255,
        // 0, 0, 255) = 0xFF0000FF. Any alpha of 128 or more makes the int negative.
        return ((red) << 0 | (green) << 8 | (blue) << 16 | (alpha) << 24);
    }

    /**
     * Decodes an image file: a relative path is taken in the app files directory. Null options
     * decode a mutable ARGB_8888 bitmap, as in loadAssetWithOptions.
     */
    public static Bitmap loadBitmap(String path, BitmapFactory.Options options) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(ColorcatchApplication.getAppContext().getFilesDir(), path);
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options == null ? createDecodeOptions() : options);
    }
}
