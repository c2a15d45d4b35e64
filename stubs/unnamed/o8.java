package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the app's bundled ReLinker native library loader (shrunk to o8, with its listener
 * o8.c and logger o8.d). The APK's lib/ folder does not exist on the JVM, so a library is loaded
 * the JVM's way: from java.library.path, else from the folder the build writes native libraries
 * into (system property "native.lib.dir", default target/native). The OpenCV 3 Android library
 * is stood in for by the OpenCV native library that org.openpnp:opencv carries for this machine.
 * The outcome goes to the listener, on the calling thread.
 */
public class o8 {

    /** Load listener: a() on success, a(Throwable) on failure. */
    public interface c {
        void a();

        void a(Throwable error);
    }

    /** Logger for the loader's messages. */
    public interface d {
        void a(String message);
    }

    public final d logger;

    public o8(d logger) {
        this.logger = logger;
    }

    public static o8 a(d logger) {
        return new o8(logger);
    }

    /**
     * ReLinker given a listener loads on a new background thread and calls the listener there;
     * this stub loads and reports on the calling thread, so the call returns only after the
     * listener has run.
     */
    public void a(Context context, String library, c listener) {
        try {
            load(library);
            log("Loaded " + library);
        } catch (Throwable error) {
            log("Unable to load " + library + ": " + error);
            listener.a(error);
            return;
        }
        listener.a();
    }

    public void load(String library) throws IOException {
        if (library.startsWith("opencv_java")) {
            nu.pattern.OpenCV.loadLocally();
            return;
        }
        try {
            System.loadLibrary(library);
            return;
        } catch (UnsatisfiedLinkError notOnPath) {
            log(library + " is not on java.library.path, looking in the build's native folder");
        }
        File file = new File(System.getProperty("native.lib.dir", "target/native"), System.mapLibraryName(library));
        if (!file.isFile()) {
            throw new UnsatisfiedLinkError("No " + file.getAbsolutePath());
        }
        try {
            System.load(file.getAbsolutePath());
        } catch (UnsatisfiedLinkError loadedElsewhere) {
            // A JVM binds a native library to one class loader: a second loader (a new test
            // sandbox) gets its own copy of the file.
            File copy = File.createTempFile(library, System.mapLibraryName(""));
            copy.deleteOnExit();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
        }
    }

    public void log(String message) {
        if (logger != null) {
            logger.a(message);
        }
    }
}
