/*
 * Lists folders by path, where each row shows the folder's first image, its name and its image
 * count. A click passes the row's path to an optional listener. The context is captured in
 * onCreateViewHolder and reused by binding and by the ripple background. A path that is not an
 * existing directory shows "--" for both texts.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.ui.listener.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileToAdapter extends RecyclerView.Adapter<FileToAdapter.ViewHolder> {

    /**
     * Held by reference; a null list yields no rows.
     */
    private List<String> folders;
    private Context context;
    /**
     * Optional; while null, row clicks do nothing.
     */
    private OnItemClickListener<String> itemClickListener;

    public FileToAdapter(List<String> folders) {

        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        }
        return folders.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String path = folders.get(position);
        int count = 0;
        File dir = new File(path);
        // Missing paths and plain files skip the listing and take the placeholder branch.
        if (dir.exists() && dir.isDirectory()) {
            ArrayList<File> files = MediaUtils.listImages(dir);
            // The shown count is the number of entries listImages returns for this directory.
            count = files.size();

            if (count > 0) {
                Glide
                        .with(context)
                        .load(files.get(0))
                        .into(holder.image);
            } else {
                // Loading an empty path still replaces the Glide request on this recycled
                // ImageView, so another folder's cover is not left in place.
                Glide
                        .with(context)
                        .load("")
                        .into(holder.image);

            }

            holder.name.setText(dir.getName());
            holder.tip.setText(String.valueOf(count));
        } else {
            holder.name.setText("--");
            holder.tip.setText("--");
            Glide
                    .with(context)
                    .load("")
                    .into(holder.image);
        }
        // A fresh ripple is created on each bind, with colours read from the theme at that moment.
        holder.itemView.setBackground(getRippleDrawable());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The path is captured per bind, so the click reports the folder this holder
                    // was last bound to.
                    itemClickListener.onItemClick(v, path);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_file_to, parent, false));
    }

    /**
     * Accent colour for the ripple, over the theme's app background colour.
     */
    private Drawable getRippleDrawable() {
        int backgroundColor = ThemeAttrs.getAppBgColor(context);
        int rippleColor = ThemeAttrs.getAccentColor(context);
        return DrawableUtils.createRippleDrawable(rippleColor, backgroundColor);
    }


    /**
     * Read at click time, so it can be set or replaced after rows are bound.
     */
    public void setItemClickListener(OnItemClickListener<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView tip;
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            tip = itemView.findViewById(R.id.tip);
            image = itemView.findViewById(R.id.image);
        }
    }

}
