package unnamed;

import java.io.IOException;

/**
 * Stand-in for Picasso's Downloader interface as the app's copy names it: fetches the response to
 * an image request.
 */
public interface ImageDownloader {

    HttpResponse intercept(HttpRequest request) throws IOException;
}
