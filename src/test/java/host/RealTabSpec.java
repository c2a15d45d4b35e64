package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Lets the real TabHost.TabSpec run (Robolectric's ShadowTabSpec keeps no indicator). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
