/*
 * Runs as an AsyncTask whose background step logs the requested library name, then passes the
 * application context, that name and two callbacks to o8. The callbacks report the outcome through
 * LoadListener.onResult: true from the no-argument method, and false from the Throwable method
 * after the error is logged. Each callback clears the loading flag after notifying the listener.
 */
package com.renrito.colorcatch;

import android.os.AsyncTask;
import android.util.Log;

import unnamed.Diagnostics;
import unnamed.o8;

public class LibraryLoadingTask extends AsyncTask<Void, Void, Void> {
	public boolean loading;
	public LoadListener listener;
	public String libraryName;

	public interface LoadListener {
		/**
		 * Called when loading the library has finished
		 *
		 * @param loaded Was it successful?
		 */
		void onResult(boolean loaded);
	}

	public LibraryLoadingTask(LoadListener listener, String libraryName) {
		this.listener = listener;
		this.libraryName = libraryName;
	}

	@Override
	public void onPreExecute() {}

	@Override
	public Void doInBackground(Void... params) {

		Diagnostics.log(Log.VERBOSE, "LibraryLoadingTask", "We load " + libraryName + " library");

		// Load the native library, forwarding the loader's messages to the log
		o8.a(new o8.d() {
			@Override
			public void a(String libNames) {
				Diagnostics.log(Log.DEBUG, "LibraryLoadingTask", libNames);
			}
		}).a(ColorcatchApplication.getAppContext(), libraryName, new o8.c() {
			@Override
			public void a() {
				Diagnostics.log(Log.DEBUG, "LibraryLoadingTask", "Libray " + libraryName + " successfully loaded");
				// The listener is notified before loading is cleared, so code running inside
				// onResult still sees the earlier flag value.
				listener.onResult(true);
				loading = false;
			}

			@Override
			public void a(Throwable error) {
				Diagnostics.log(Log.ERROR, "LibraryLoadingTask", "Unable to load " + libraryName + " library \n", error, true);
				listener.onResult(false);
				loading = false;
			}
		});

		// There is no onPostExecute override, so callers learn the outcome only through the
		// listener.
		return null;
	}

}
