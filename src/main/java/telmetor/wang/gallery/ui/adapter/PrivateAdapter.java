/*
 * Shows a private album's files as a grid of square cells. Each image is loaded through Glide with
 * a PrivateFile model built from the file's absolute path. The cell height comes from screen
 * width, span count and a fixed 2 dp gap, computed in onCreateViewHolder. For that reason
 * setSpanCount must come before holders are created. A click reports the file, its ImageView and
 * the current adapter position to OnImageActionListener.onFileAction.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.bean.PrivateFile;
import telmetor.wang.gallery.ui.listener.OnImageActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateAdapter extends RecyclerView.Adapter<PrivateAdapter.ViewHolder> {
    private static final String TAG = "PrivateAdapter";
    private Context context;
    /**
     * Public, and also settable through setAdapterListener.
     */
    public OnImageActionListener adapterListener;
    /**
     * Zero until setSpanCount is called; used only when creating holders.
     */
    private int spanCount;
    private List<File> data;

    public PrivateAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.adapter_private, parent, false);

        int screenWidth = DisplayUtils.getScreenSize(context).first;
        int offset = DisplayUtils.dpToPx(context, 2);
        // Float division, then truncation. For example, a 1080 px screen at density 3 (2 dp = 6
        // px) with 4 columns gives (1080 − 18) / 4 = 265.5, which becomes 265.
        int itemWidth = (int) ((screenWidth - offset * (spanCount - 1)) * 1f / spanCount);

        View rootLayout = itemView.findViewById(R.id.root_layout);

        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // Only the height is set; the width comes from the grid, which keeps the cell square.
        layoutParams.height = itemWidth;
        rootLayout.setLayoutParams(layoutParams);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {

        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final File file = data.get(position);
        // A per-position suffix keeps each cell's transition name unique.
        ViewCompat.setTransitionName(holder.imageView, context.getString(R.string.transition_name_image) + position);
        // A file that no longer exists clears the cell instead of loading, but stays clickable.
        if (file.exists()) {
            // The path is wrapped in PrivateFile, so Glide receives that type as its model instead
            // of the raw File.
            Glide
                    .with(context)
                    .load(new PrivateFile(file.getAbsolutePath()))
                    .into(holder.imageView);
        } else {
            Glide.with(context).clear(holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterListener != null) {
                    // getAdapterPosition reports where the holder is now, not where it was bound.
                    adapterListener.onFileAction(file, holder.imageView, holder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * Held by reference; null gives zero items.
     */
    public void setData(List<File> data) {
        this.data = data;
    }

    /**
     * Builds a new list of absolute paths in the same order as the data.
     */
    public ArrayList<String> getData() {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : data) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Only holders created after this call use the new column count.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }

    }

    public void setAdapterListener(OnImageActionListener adapterListener) {
        this.adapterListener = adapterListener;
    }
}
