/*
 * Shows a reorderable list of folder paths, where each row has the folder's first image as a
 * thumbnail, its name and its image count. onCreateViewHolder caches the context and the theme
 * background colour, and onBindViewHolder uses both, so binding depends on a holder having been
 * created first. Pressing a row's handle passes that holder to the OnStartDragListener. Drag and
 * swipe callbacks then reach onItemMove and onItemDismiss, which change the same list object given
 * to the constructor. getAllFolders returns a copy of the current order.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telmetor.library.common.helper.ItemTouchHelperAdapter;
import telmetor.library.common.helper.OnStartDragListener;
import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.core.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumSortAdapter extends RecyclerView.Adapter<AlbumSortAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Taken from the parent in onCreateViewHolder and reused by Glide and by the accent colour
     * lookup during binding.
     */
    private Context context;
    private final OnStartDragListener dragListener;
    private List<String> folders;
    /**
     * Theme background colour read at holder creation, used as the resting colour of each row's
     * ripple background.
     */
    private int backgroundColor;

    /**
     * The list is kept by reference, so moves and removals also change the caller's list; a null
     * list gives zero rows.
     */
    public AlbumSortAdapter(List<String> folders, final OnStartDragListener dragListener) {
        this.folders = folders;
        this.dragListener = dragListener;
    }

    /**
     * A snapshot of the current order; later drags do not change the returned list.
     */
    public ArrayList<String> getAllFolders() {
        return new ArrayList<>(folders);
    }

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    @Override
    public void onBindViewHolder(final AlbumSortAdapter.ViewHolder holder, int position) {

        final String path = folders.get(position);
        File folder = new File(path);
        ArrayList<File> imageFiles = MediaUtils.listImages(folder);
        // A null or empty image listing falls to the placeholder branch, which shows a fixed
        // title, a count of "0" and a grey square.
        if (imageFiles != null && imageFiles.size() > 0) {
            File firstImage = imageFiles.get(0);
            // The first entry of the listing, in whatever order listImages returns, becomes the
            // folder's cover.
            Glide.with(context).load(firstImage).into(holder.imageView);
            holder.title.setText(folder.getName());
            holder.subtitle.setText(String.valueOf(imageFiles.size()));
        } else {
            holder.title.setText("空文件夹");
            holder.subtitle.setText("0");
            // Clearing first drops any Glide request still tied to this recycled ImageView, so an
            // older folder's cover cannot land on top of the grey fill.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageDrawable(new ColorDrawable(Color.GRAY));
        }

        // Start a drag whenever the handle view is touched
        holder.itemView.setClickable(true);
        // A new ripple is built on every bind from the accent colour over the cached background
        // colour.
        holder.itemView.setBackground(DrawableUtils.createRippleDrawable(
                ContextCompat.getColor(
                        context, R.color.colorAccent
                ),
                backgroundColor));
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN triggers the drag, so it starts the moment the handle is
                // pressed; returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public AlbumSortAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        backgroundColor = ThemeAttrs.getAppBgColor(context);
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_album_order, parent, false);
        return new AlbumSortAdapter.ViewHolder(v);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry and notifies the same position, so the remaining rows shift up by one.
        folders.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves are applied as swaps: a drag reported as 0→1 then 1→2 turns [A,B,C] into [B,A,C]
        // and then [B,C,A]. Returning true accepts the move.
        Collections.swap(folders, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView title;
        private TextView subtitle;
        private View handleView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            handleView = itemView.findViewById(R.id.handle_view);
        }
    }
}
