/*
 * Shows image files in a grid of square cells and supports a multi-select mode. onCreateViewHolder
 * works out the cell side from screen width, span count and gap, and builds the Glide options that
 * binding reuses. For that reason setSpanCount affects only holders created afterwards. In normal
 * mode a click goes to onFileAction, and a long click enters select mode, selects that file and
 * rebinds every row to show checkmarks. In select mode a click toggles the file in selectFiles.
 * Single toggles call onSelectChanged; the bulk operations rebind the rows without calling it.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.ui.listener.OnImageActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderViewerAdapter extends RecyclerView.Adapter<FolderViewerAdapter.ViewHolder> {

    /**
     * Set by setMediaList and held by reference; getData returns this same list.
     */
    private ArrayList<File> mediaList;

    private OnImageActionListener adapterListener;

    private Context context;
    /**
     * Gap between cells in pixels, subtracted once per gap when sizing a cell.
     */
    private int offset;
    private int spanCount = 3;
    /**
     * The current selection in the order items were picked. contains and remove compare by
     * File.equals, which compares paths.
     */
    private ArrayList<File> selectFiles = new ArrayList<>();
    private boolean selectMode = false;

    private int selectedDrawable = R.drawable.v_checked;
    private int unselectedDrawable = R.drawable.v_uncheck;

    private RequestOptions requestOptions;
    /**
     * Cell side in pixels, recomputed on every onCreateViewHolder call.
     */
    private int size;

    public FolderViewerAdapter() {
    }


    public boolean isSelectMode() {
        return selectMode;
    }

    public void setAdapterListener(OnImageActionListener adapterListener) {
        this.adapterListener = adapterListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multi_imageviewer, parent, false);
        // Integer arithmetic. For example, a 1080 px screen with 3 columns and a 6 px offset gives
        // (1080 − 2×6) / 3 = 356.
        size = (DisplayUtils.getScreenSize(context).first - ((spanCount - 1) * offset)) / spanCount;
        View rootLayout = itemView.findViewById(R.id.root_layout);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // Only the height is forced; the width comes from the grid, which makes the cell square.
        layoutParams.height = size;
        rootLayout.setLayoutParams(layoutParams);

        // Decoding at exactly size×size with a centre crop matches the cell. The grey placeholder
        // shows while loading, and dontAnimate avoids a fade on recycled cells.
        requestOptions = new RequestOptions()
                .override(size, size)
                .centerCrop()
                .placeholder(new ColorDrawable(Color.GRAY))
                .dontAnimate();

        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (mediaList == null) {
            return 0;
        }
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final File file = mediaList.get(position);
        // A null entry skips the image load entirely.
        if (file != null) {
            Glide
                    .with(context)
                    .load(file)
                    .apply(requestOptions)
                    .into(holder.imageView);

        }
        // A per-position suffix keeps transition names unique within the grid, for example the
        // base name followed by "5" for the sixth cell.
        ViewCompat.setTransitionName(holder.imageView, context.getString(R.string.transition_name_image) + position);

        if (selectMode) {
            holder.checkLayout.setVisibility(View.VISIBLE);

            if (selectFiles.contains(file)) {
                holder.checkBox.setImageResource(selectedDrawable);
            } else {
                holder.checkBox.setImageResource(unselectedDrawable);
            }
            // Long click is switched off in select mode, so it cannot restart selection.
            holder.itemView.setOnLongClickListener(null);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapterListener != null) {
                        // The listener is told first. Then the mode flag is set and the pressed
                        // file is selected, and a full rebind shows the checkmarks on all rows.
                        adapterListener.onStartSelectMode();
                    }
                    selectMode = true;
                    selectOne(holder.checkBox, file);
                    notifyItemRangeChanged(0, getItemCount());
                    return true;
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    if (selectFiles.contains(file)) {
                        unselectedOne(holder.checkBox, file);
                    } else {
                        selectOne(holder.checkBox, file);
                    }
                } else {
                    if (adapterListener != null) {
                        // getAdapterPosition gives the holder's current position rather than the
                        // one it was bound at.
                        adapterListener.onFileAction(file, holder.imageView, holder.getAdapterPosition());
                    }
                }
            }
        });
    }

    /**
     * Updates the tapped checkbox directly instead of rebinding the row, then reports the change.
     */
    private void selectOne(ImageView view, File file) {
        view.setImageResource(selectedDrawable);
        selectFiles.add(file);
        notifySelectedChanged();
    }

    private void unselectedOne(ImageView view, File file) {
        view.setImageResource(unselectedDrawable);
        selectFiles.remove(file);
        notifySelectedChanged();
    }

    /**
     * Absolute paths, listed in the order the files were selected.
     */
    public ArrayList<String> getSelectFilePaths() {
        ArrayList<String> selectPaths = new ArrayList<>();
        for (File file : selectFiles) {
            selectPaths.add(file.getAbsolutePath());
        }
        return selectPaths;
    }

    /**
     * A copy, so callers cannot change the internal selection.
     */
    public List<File> getSelectFiles() {
        return new ArrayList<>(selectFiles);
    }

    /**
     * Every selection change is reported through onSelectChanged.
     */
    private void notifySelectedChanged() {
        if (adapterListener != null) {
            adapterListener.onSelectChanged();
        }
    }

    /**
     * Leaves select mode, empties the selection and rebinds every row to hide the checkmarks.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectFiles.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Only sets the flag. Rows already on screen keep their checkmark state until they are
     * rebound.
     */
    public void setMode(boolean isSelect) {
        this.selectMode = isSelect;
    }

    /**
     * Clearing first keeps an earlier partial selection from appearing twice after addAll.
     */
    public void selectAll() {
        selectFiles.clear();
        selectFiles.addAll(mediaList);
        notifyItemRangeChanged(0, getItemCount());
    }

    public void selectNone() {
        selectFiles.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Selects exactly the unselected items in list order. For example, items [a,b,c,d] with {b}
     * selected become {a,c,d}.
     */
    public void selectReverse() {
        ArrayList<File> source = new ArrayList<>(mediaList);
        source.removeAll(selectFiles);
        selectFiles.clear();
        selectFiles.addAll(source);
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setMediaList(ArrayList<File> mediaList) {
        this.mediaList = mediaList;
    }

    public List<File> getData() {
        return mediaList;
    }

    /**
     * Both values are read only in onCreateViewHolder, so call this before the grid creates its
     * holders.
     */
    public void setSpanCount(int spanCount, int offset) {
        this.spanCount = spanCount;
        this.offset = offset;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View rootLayout;
        private ImageView imageView;
        private ImageView checkBox;
        private View checkLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            imageView = itemView.findViewById(R.id.imageView);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkLayout = itemView.findViewById(R.id.check_layout);
        }
    }

}
