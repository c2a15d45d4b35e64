// Stands in for the name under which the app calls
// com.makeramen.roundedimageview.RoundedTransformationBuilder (com.makeramen:roundedimageview):
// a thin layer that hands every call on to that final library class.
package unnamed;

import android.graphics.Bitmap;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

public class BorderStyleBuilder {
    public final RoundedTransformationBuilder builder = new RoundedTransformationBuilder();

    public BorderStyleBuilder cornerRadius(float radius) {
        builder.cornerRadius(radius);
        return this;
    }

    public BorderStyleBuilder oval(boolean oval) {
        builder.oval(oval);
        return this;
    }

    public BorderStyleBuilder borderWidth(float width) {
        builder.borderWidth(width);
        return this;
    }

    public BorderStyleBuilder borderColor(int color) {
        builder.borderColor(color);
        return this;
    }

    public BorderStyle build() {
        final Transformation transformation = builder.build();
        return new BorderStyle() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transformation.transform(source);
            }

            @Override
            public String key() {
                return transformation.key();
            }
        };
    }
}
