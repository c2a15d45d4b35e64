// Stands in for the name under which the app calls Picasso's com.squareup.picasso.Transformation
// when it is built by RoundedImageView's RoundedTransformationBuilder (see BorderStyleBuilder):
// a thin layer that hands every call on to the library.
package unnamed;

import com.squareup.picasso.Transformation;

public interface BorderStyle extends Transformation {
}
