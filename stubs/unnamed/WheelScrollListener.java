// Stand-in for the scrolling listener of the android-wheel widget (kankan.wheel, not served by a
// registry): told when the wheel starts and stops moving.
package unnamed;

import kankan.wheel.widget.WheelView;

public interface WheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
