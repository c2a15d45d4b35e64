/*
 * Binds each ColorSample to a two-line row with an icon, reusing ProjectViewHolder. The icon is a
 * colour strip built by ColorSampleRenderer, and taps go to the listener passed in with the list.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colordesign.R;

import java.util.List;

/**
 * Colour samples of a project: one row per sample with its colours drawn as a strip, its name
 * and its date. A tap selects the sample, a long press asks what to do with it.
 */
public class ColorSampleAdapter extends RecyclerView.Adapter<ProjectViewHolder> {

    /**
     * Implemented by the screen that owns the list. Both calls receive the sample of the row that
     * was touched.
     */
    public interface ColorSampleSelectListener {
        void onColorSampleSelected(ColorSample colorSample);

        void onColorSampleLongPressed(ColorSample colorSample);
    }

    public List<ColorSample> colorSamples;
    public ColorSampleSelectListener listener;

    public ColorSampleAdapter(List<ColorSample> colorSamples, ColorSampleSelectListener listener) {
        this.colorSamples = colorSamples;
        this.listener = listener;
    }

    /**
     * Replaces the list and the listener together and rebinds every row, since any row may have
     * changed.
     */
    public void setColorSamples(List<ColorSample> colorSamples, ColorSampleSelectListener listener) {
        this.colorSamples = colorSamples;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colorSamples == null ? 0 : colorSamples.size();
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_2_lines_with_icon, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        final ColorSample colorSample = colorSamples.get(position);
        holder.showItem(colorSample.getName(), colorSample.getCreationDate());

        // The strip bitmap is rebuilt on every bind, including when scrolling brings a row back
        // into view.
        Bitmap strip = ColorSampleRenderer.createSampleListBitmap(colorSample);
        holder.iconImage.setImageBitmap(strip);

        // Listeners are set again on each bind, so a recycled row reports the sample it now shows
        // rather than the one it showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorSampleSelected(colorSample);
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onColorSampleLongPressed(colorSample);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
    }
}
