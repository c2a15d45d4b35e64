/*
 * Converts colors and pixel buffers between RGB, Lab and CMYK using native methods once a native
 * library has loaded, and falls back to ColorUtils results or pass-through values until then. One
 * shared instance is created lazily by InstanceHolder. Its constructor starts a LibraryLoadingTask
 * whose listener copies the bundled icc assets, gives the folder and the selected CMYK profile to
 * the native side, stores the profile index and builds transforms, and only then sets the static
 * loaded flag. After loading, getInstance reapplies the profile index whenever the application's
 * lastStatus changes.
 */
package com.renrito.colorcatch.colors;

import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.LibraryLoadingTask;
import com.renrito.colordesign.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import unnamed.CmykProfile;
import unnamed.ColorUtils;
import unnamed.Diagnostics;
import unnamed.FileUtils;
import unnamed.LabColor;
import unnamed.PrefsHelper;
import unnamed.RgbColor;

public class ColorManager {


    /**
     * Written only by the load listener and read by every conversion method. It stays false until
     * the native setup in loadLibrary has finished, and it stays false if loading failed.
     */
    public static volatile boolean loaded;
	public static String iccFolder;
    /**
     * Starts at -1 before any profile index has been stored.
     */
    public static int profileIndex = -1;

    public static ColorManager getInstance() {
        // This runs only after loading, because the listener stores lastStatus itself. For
        // example, profileIndex 2 and lastStatus 3 stores 3 and rebuilds the transforms, and the
        // next call with 3 does nothing.
        if (loaded && profileIndex != ColorcatchApplication.getInstance().lastStatus) {
            profileIndex = ColorcatchApplication.getInstance().lastStatus;

            // Apply the new profile index
            InstanceHolder.get().setNanoVersion(profileIndex);
        }
        return InstanceHolder.get();
    }

    public final void loadLibrary() {
        LibraryLoadingTask.LoadListener listener = new LibraryLoadingTask.LoadListener() {
            @Override
            public void onResult(boolean loadResult) {

                if (loadResult) {
                    try{
                        // An IOException from listing or copying skips the rest of the asset step
                        // but still falls through to the profile setup below.
                        String[] files = ColorcatchApplication.getAppContext().getAssets().list("icc");

                        if(files != null && files.length > 0) {
                            for (String icc : files) {
                                // Each copy overwrites iccFolder, so only the value returned by
                                // the last copyAsset call is applied.
                                setIccFolder(FileUtils.copyAsset("icc",icc));
                            }

                            if(getIccFolder() != null)
                                applyIccFolder(InstanceHolder.get(), getIccFolder(), getSelectedProfileOf(InstanceHolder.get()));

                        }
                    }
                    catch (IOException ex) {
                        Diagnostics.log(Log.ERROR, "ColorManager", "Unable to set icc profiles", ex);
                    }

                    // These steps run even when the icc step failed or found no assets, using the
                    // lastStatus current when loading finished.
                    setProfileIndex(ColorcatchApplication.getInstance().lastStatus);
                    ColorManager.this.setNanoVersionToJNI(getProfileIndex());
                    ColorManager.this.generateCmsHTransforms();
                }
                // loaded is set last so that conversions only use the native transforms once they exist.
                loaded = loadResult;


            }
        };
        // The task starts from the constructor, so the instance exists before the library is
        // ready, and conversions use the fallbacks until loaded becomes true.
        LibraryLoadingTask loader2 = new LibraryLoadingTask(listener, "nanolcms");
        loader2.execute();
    }

    /**
     * Returns the value just assigned.
     */
    public static String setIccFolder(String folder) {
        return iccFolder = folder;
    }

    public static String getIccFolder() {
        return iccFolder;
    }

    public static int getProfileIndex() {
        return profileIndex;
    }

    public static int setProfileIndex(int index) {
        return profileIndex = index;
    }

    public static String getSelectedProfileOf(ColorManager colorManager) {
        return colorManager.getSelectedProfile();
    }

    public static void applyIccFolder(ColorManager colorManager, String iccFolder, String selectedProfile) {
        colorManager.setICCFolderPath(iccFolder, selectedProfile);
    }

    public static void applyNanoVersion(ColorManager colorManager, int profileIndex1) {
        colorManager.setNanoVersion(profileIndex1);
    }


    public final native void setICCFolderPath(String iccFolder, String selectedProfile);

	public ColorManager() {
        loadLibrary();

   }

    /**
     * These native entry points are called only while loaded is true; the public methods guard
     * each call.
     */
    public final native double[] transformNanoRGBToICCProfiledLab(double[] labColor);
    public final native double[] transformNanoRGBToICCProfiledCmyk(double[] cmykColor);
    public final native void transformNanoImageToICCProfiledImage(byte[] intArray);
    public final native void generateCmsHTransforms();
	public final native double[] transformNanoRGBToICCProfiledsRgb(double[] xyzoutColor);
	public final native double[] transformLabToNanoRGB(double[] labColor);
    public final native void setNanoVersionToJNI(int profileIndex);
    public final native void generateCmykCmsHTransforms(String profileName);


    /**
     * Before loading the call does nothing at all, so the preference is not saved either.
     */
    public void setCmykProfile(int profileIndex) {
        if (loaded) {
            PrefsHelper.remove("cmyk_profile");
            PrefsHelper.putInt("cmyk_profile", profileIndex);
            generateCmykCmsHTransforms(CmykProfile.getProfileName(profileIndex, R.array.cmykAvailableProfiles));
        }
    }

	public static class InstanceHolder {
		public static ColorManager get() {
			return INSTANCE;
		}

		public static final ColorManager INSTANCE = new ColorManager();
	}

    /**
     * Before loading this does nothing, and getInstance reapplies the index once loaded is true.
     */
    public final void setNanoVersion(int profileIndex) {
        if (loaded) {
            setNanoVersionToJNI(profileIndex);
            generateCmsHTransforms();
        }
    }

    public final String getSelectedProfile() {
            return CmykProfile.getProfileName(CmykProfile.getSelectedIndex(), R.array.cmykAvailableProfiles);
    }

    public RgbColor toRgb(LabColor color) {
        if (loaded) {
            double[] rgbArray = transformLabToNanoRGB(color.toArray());
            return new RgbColor(rgbArray);
        }

        // Without the native library the conversion uses the Java Lab-to-RGB routine instead of
        // the ICC transform.
        return ColorUtils.labToRgb(color);
    }

    public LabColor toLab(RgbColor color) {
        if (loaded) {
            double[] labArray = transformNanoRGBToICCProfiledLab(color.toArray());
            return new LabColor(labArray);
        }

        return ColorUtils.rgbToLab(color);
    }

    public RgbColor convertRgb(RgbColor rgb) {
        if (loaded) {
            double outArray[] = transformNanoRGBToICCProfiledsRgb(rgb.toArray());
            return new RgbColor(outArray);
        }

        // Before loading, the input object itself is returned unchanged.
        return rgb;
    }

    public CmykProfile toCmyk(RgbColor rgb) {
        if (loaded) {
            double outArray[] = transformNanoRGBToICCProfiledCmyk(rgb.toArray());
            return new CmykProfile(outArray);
        }

        // Before loading, every color maps to all-zero CMYK.
        return new CmykProfile(0.0, 0.0, 0.0, 0.0);
    }

    public int[] convertPixels(int[] inArray) {
        if (loaded) {
            int[] outArray;

            // Each int takes four bytes in ByteBuffer's default big-endian order; for 10 pixels
            // the native side receives a 40-byte array.
            ByteBuffer bb = ByteBuffer.allocate(inArray.length * 4);
            IntBuffer ib = bb.asIntBuffer();
            ib.put(inArray);

            // The native side transforms the pixels in place in the backing array
            transformNanoImageToICCProfiledImage(bb.array());

            // put left the int view's position at the end, so without rewind the following get
            // would underflow.
            ib.rewind();
            outArray = new int[inArray.length];
            ib.get(outArray);

            return outArray;
        }

        // Before loading, the caller's own array is returned, not a copy.
        return inArray;
    }

}
