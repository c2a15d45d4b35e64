/*
 * Gives the custom views one place to reach their attribute arrays from the generated R class.
 */
package unnamed;

import com.renrito.colordesign.R;

/**
 * The attribute sets the app's custom views read (declared in res/values/attrs.xml), under the
 * names the views use.
 */
public final class Styleable {

    /** ColorPickerView: index 0 is the boolean attribute isPhotoPicker. */
    public static final int[] ColorPickerView = R.styleable.ColorPickerView;

    private Styleable() {
    }
}
