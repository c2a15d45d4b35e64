package unnamed;

import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.LibraryLoadingTask;
import com.renrito.colordesign.R;

/**
 * Component which loads the openCV Library.
 * You will need to pass a LoadListener callback
 */
public class OpenCvLoader {

	/**
	 * Static, so the state is shared by every caller of the single instance.
	 */
	public static boolean loaded = false;

	public static boolean loadAttempted = false;

	public static OpenCvLoader getInstance() {
		return InstanceHolder.getInstance();
	}

	public void load(LibraryLoadingTask.LoadListener callback) {
		//load is not needed when it has already been done or attempted
		if(loaded || loadAttempted) {
			callback.onResult(loaded);
		}
		else if(ColorcatchApplication.getAppContext().getResources().getBoolean(R.bool.has_nano)){
			//do the load
			new LibraryLoadingTask(callback, "opencv_java3").execute();
		}
		else {
			//there is no need to load opencv at this stage
			Diagnostics.log(Log.INFO, "OpenCVLibraryLoader", "No need to load opencv library", true);
			// Marking the attempt here makes later calls skip the resource check.
			loadAttempted = true;
			loaded = false;
			callback.onResult(false);
		}
	}

	public static class InstanceHolder {

		public static final OpenCvLoader INSTANCE = new OpenCvLoader();

		public static OpenCvLoader getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * Sets whether the library is loaded.
	 *
	 * @param loaded true if the library is loaded
	 */
	public void setLoaded(final boolean loaded) {
		OpenCvLoader.loaded = loaded;
	}
}
