package unnamed;

/**
 * Stand-in for Picasso's Callback as the app's copy names it: the served
 * com.squareup.picasso.Callback (success or error of a load into a view).
 */
public interface ImageCallback extends com.squareup.picasso.Callback {
}
