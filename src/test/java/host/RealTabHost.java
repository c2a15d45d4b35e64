package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run (Robolectric's ShadowTabHost adds no tab views). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
