/*
 * Lists folders as checkable rows, each showing the first image, folder name and image count.
 * Selected paths are kept in selectFolders, which setSelectFolders can fill beforehand and
 * getSelectFolders returns as a copy. Both a row tap and a checkbox tap go through the checkbox's
 * click listener, and each bind restores the checkbox state from selectFolders so recycled rows
 * stay correct. The context and background color are captured in onCreateViewHolder before any
 * bind runs.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.core.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AlbumExcludeAdapter extends RecyclerView.Adapter<AlbumExcludeAdapter.ViewHolder> {
    /**
     * Held by reference as passed to the constructor, not copied.
     */
    private List<String> folders;
    private Context context;
    /**
     * Selection is stored by path; the contains checks before add and remove keep each path at
     * most once.
     */
    private ArrayList<String> selectFolders = new ArrayList<>();
    private int backgroundColor;

    public AlbumExcludeAdapter(List<String> folders) {
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        } else {
            return folders.size();
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    public ArrayList<String> getSelectFolders() {
        return new ArrayList<>(selectFolders);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String path = folders.get(position);
        File folder = new File(path);
        // The folder is scanned again on each bind. A null or empty result shows a placeholder
        // title, count 0 and a gray square instead of loading an image.
        final ArrayList<File> folder_images = MediaUtils.listImages(folder);
        if (folder_images != null && folder_images.size() > 0) {
            File imageFile = folder_images.get(0);
            Glide.with(context)
                    .load(imageFile)
                    .into(holder.imageView);
            holder.title.setText(folder.getName());
            holder.subtitle.setText(String.valueOf(folder_images.size()));
        } else {
            holder.title.setText("空文件夹");
            holder.subtitle.setText("0");
            holder.imageView.setImageDrawable(new ColorDrawable(Color.GRAY));
        }
        holder.itemView.setClickable(true);

        holder.itemView.setBackground(DrawableUtils.createBackground(
                ContextCompat.getColor(context, R.color.colorAccent),
                backgroundColor));
        // performClick toggles the checkbox and then runs its listener, so a row tap and a
        // checkbox tap update the selection the same way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.action_view.performClick();
            }
        });

        // The checked state comes from selectFolders, because a recycled holder would otherwise
        // show another row's state; setChecked does not fire the click listener.
        holder.action_view.setChecked(selectFolders.contains(path));
        holder.action_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // isChecked already reflects the new state after the toggle: checked adds the path
                // and unchecked removes it.
                if (checkBox.isChecked()) {
                    if (!selectFolders.contains(path)) {
                        selectFolders.add(path);
                    }
                } else {
                    if (selectFolders.contains(path)) {
                        selectFolders.remove(path);
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        backgroundColor = ThemeAttrs.getAppBgColor(context);
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_album_hide, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null or empty set is ignored and leaves the current selection as it is, so this method
     * cannot clear a selection. A non-empty set replaces the selection.
     */
    public void setSelectFolders(Set<String> selectFolders) {
        if (selectFolders != null && !selectFolders.isEmpty()) {
            this.selectFolders.clear();
            this.selectFolders.addAll(selectFolders);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView title;
        private TextView subtitle;
        private CheckBox action_view;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            action_view = itemView.findViewById(R.id.action_view);
        }
    }
}
