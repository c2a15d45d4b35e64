/*
 * Merges several RecyclerView adapters into one list and inserts header rows at the positions
 * given to setSections. The positions the RecyclerView sees are sectioned positions that count
 * headers. Each one is mapped back to an item position by subtracting the headers at or before it,
 * and then by locate to a child adapter and a position inside it. View types carry the child's
 * index, so holders are created and bound by the child that owns them. Any change in a child
 * resets the whole list, because header positions may no longer match.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * One list of several adapters, one after the other, with titled headers between them. A
 * section's first position counts the adapters' items only (headers aside): sections at 0, 3 and
 * 5 put a header before items 0, 3 and 5. Headers use the given layout and text view.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Child types are shifted by at least ADAPTER_TYPE_RANGE, so 0 stays free for headers as long
     * as the children's own types are 0 or more.
     */
    public static final int SECTION_TYPE = 0;
    /** An adapter's view types are shifted by its number (1-based) times this. */
    public static final int ADAPTER_TYPE_RANGE = 100000;

    public static class Section {
        public int firstPosition;
        public int sectionedPosition;
        public CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textViewId) {
            super(view);
            title = (TextView) view.findViewById(textViewId);
        }
    }

    public Context context;
    public int sectionResourceId;
    public int textResourceId;
    public RecyclerView.Adapter[] adapters;
    public SparseArray<Section> sections = new SparseArray<Section>();

    public SectionAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter... adapters) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.adapters = adapters;
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter == null) {
                continue;
            }
            // Every child change is passed on as a full data-set change, because item positions
            // are shifted by headers and earlier adapters, so ranged notifications can't be
            // forwarded as they are.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setSections(Section[] newSections) {
        sections.clear();
        // Sorting by firstPosition makes each header's offset equal to the number of headers
        // before it; the caller's array is reordered in place.
        Arrays.sort(newSections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition == b.firstPosition ? 0 : (a.firstPosition < b.firstPosition ? -1 : 1);
            }
        });
        int offset = 0;
        for (Section section : newSections) {
            // Example: firstPositions 0, 3 and 5 give sectioned positions 0, 4 and 7, since each
            // earlier header pushes the later ones down by one.
            section.sectionedPosition = section.firstPosition + offset;
            // Keys rise with the loop, as SparseArray.append expects; equal firstPositions give
            // consecutive headers.
            sections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /** @return the position among the adapters' items, or -1 on a header */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return -1;
        }
        int offset = 0;
        // Counts the headers at or before the given position, relying on SparseArray's key order.
        // With headers at 0, 4 and 7, position 5 passes two of them and gives item 3.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public int itemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter != null) {
                count += adapter.getItemCount();
            }
        }
        return count;
    }

    /** @return {adapter index, position in that adapter} */
    public int[] locate(int position) {
        // Subtracts each adapter's count in turn. With counts 2 and 4, position 3 gives {1, 1}.
        // Null adapters are skipped but keep their index, so the result indexes the adapters array
        // directly.
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] == null) {
                continue;
            }
            int count = adapters[i].getItemCount();
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public int getItemCount() {
        return itemCount() + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeaderPosition(position)) {
            return SECTION_TYPE;
        }
        int[] at = locate(sectionedPositionToPosition(position));
        // Example: view type 2 of the adapter at index 1 becomes 200002.
        return (at[0] + 1) * ADAPTER_TYPE_RANGE + adapters[at[0]].getItemViewType(at[1]);
    }

    @Override
    public long getItemId(int position) {
        // Headers get ids counting down from Integer.MAX_VALUE by their index; items use their
        // sectioned position.
        return isSectionHeaderPosition(position) ? Integer.MAX_VALUE - sections.indexOfKey(position) : position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        // Reverses getItemViewType: 200002 / 100000 - 1 gives index 1, and subtracting 200000
        // leaves the child's own type 2.
        int index = viewType / ADAPTER_TYPE_RANGE - 1;
        return adapters[index].onCreateViewHolder(parent, viewType - (index + 1) * ADAPTER_TYPE_RANGE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            int[] at = locate(sectionedPositionToPosition(position));
            // The holder goes back to the child that created it, with the child's local position.
            adapters[at[0]].onBindViewHolder(holder, at[1]);
        }
    }
}
