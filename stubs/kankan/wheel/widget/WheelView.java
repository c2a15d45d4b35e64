// Stand-in for the WheelView of the android-wheel widget (kankan.wheel, not served by a
// registry): a vertical item picker built on ListView. The current item is the one shown
// highlighted; a fling or drag settles on the item nearest the middle, a tap picks the item
// tapped, and both tell the scrolling listeners. a(boolean) and a(WheelScrollListener) are the
// names the app calls for invalidateWheel and addScrollingListener.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelScrollListener;
import unnamed.WheelTextAdapter;

/**
 * The android-wheel WheelView is a custom View that draws and scrolls its own items; this stub is
 * a ListView instead.
 */
public class WheelView extends ListView {

    public static final int CURRENT_ITEM_COLOR = 0x5533B5E5;

    public WheelTextAdapter viewAdapter;
    public int currentItem;
    public boolean scrolling;
    public List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();
    public ItemsAdapter itemsAdapter = new ItemsAdapter();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        setAdapter(itemsAdapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (!scrolling) {
                        scrolling = true;
                        notifyScrollingStarted();
                    }
                } else if (scrolling) {
                    scrolling = false;
                    int middle = itemAtMiddle();
                    if (middle != INVALID_POSITION) {
                        currentItem = middle;
                    }
                    itemsAdapter.notifyDataSetChanged();
                    notifyScrollingFinished();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                notifyScrollingStarted();
                setCurrentItem(position);
                notifyScrollingFinished();
            }
        });
    }

    public int itemAtMiddle() {
        return pointToPosition(getWidth() / 2, getHeight() / 2);
    }

    /** The list shows as many items as its height holds. */
    public void setVisibleItems(int count) {
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        viewAdapter = adapter;
        itemsAdapter.notifyDataSetChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps an out-of-range index here, where android-wheel ignores it unless the wheel is
        // cyclic.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        currentItem = index;
        View first = getChildAt(0);
        int itemHeight = first != null ? first.getHeight() : 0;
        setSelectionFromTop(index, Math.max(0, (getHeight() - itemHeight) / 2));
        itemsAdapter.notifyDataSetChanged();
    }

    /** invalidateWheel: the item views are built again. */
    public void a(boolean clearCaches) {
        itemsAdapter.notifyDataSetChanged();
    }

    /** addScrollingListener. */
    public void a(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void notifyScrollingStarted() {
        for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    public void notifyScrollingFinished() {
        for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    public class ItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            return viewAdapter.getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = viewAdapter.getItem(position, convertView, parent);
            view.setBackgroundColor(position == currentItem ? CURRENT_ITEM_COLOR : 0);
            return view;
        }
    }
}
