/*
 * Shows a list of folder paths as album items, either as detail rows with a strip of up to five
 * thumbnails or as a two-column grid card with one cover image. The layout is chosen by the type
 * field at the time onCreateViewHolder runs, since getItemViewType is not overridden. That method
 * also captures the context, folder icons, theme color and Glide request options that the bind
 * methods later read, so binding relies on at least one holder having been created first. Each
 * bind scans the folder with MediaUtils.listImages, fills in name, count, icon and images, and
 * sends item taps to the optional FolderDelegate.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.lib.common.util.DrawableUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.core.util.FolderIcons;
import telmetor.wang.gallery.core.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values accepted by setType; onCreateViewHolder checks them to pick the layout and holder
     * class.
     */
    public static final int LINE_DETAIL = 0;
    public static final int GRID_TWO = 1;
    /**
     * Stays null until setFolders is called, and getItemCount reports 0 in that case.
     */
    private ArrayList<String> folders;
    private Context context;
    /**
     * Rebuilt on every onCreateViewHolder call and shared by all binds; in line mode it also fixes
     * the decode size to the thumbnail slot.
     */
    private RequestOptions requestOptions;
    private int type = LINE_DETAIL;
    private FolderIcons folderIcons;
    private int contentBgColor;
    /**
     * Optional; when null, item taps do nothing.
     */
    private FolderDelegate folderDelegate;

    @Override
    public int getItemCount() {
        if (folders == null) {
            return 0;
        } else {
            return folders.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on a view type, because the holder class
        // already records which layout type was active when the holder was created.
        if (holder instanceof LineDetailViewHolder) {
            bindLineDetailMode((LineDetailViewHolder) holder, position);
        } else if (holder instanceof ClassicGridViewHolder) {
            bindGridClassicMode((ClassicGridViewHolder) holder, position);
        }
    }

    /**
     * Lists the folder's images on every bind and uses the first image as the card cover and the
     * list size as the count.
     */
    private void bindGridClassicMode(final ClassicGridViewHolder holder, int position) {
        String path = folders.get(position);
        final File folder = new File(path);
        final ArrayList<File> folder_images = MediaUtils.listImages(folder);
        // A null or empty image list falls through to the placeholder branch, which shows "--" and
        // "unknown".
        if (folder_images != null && folder_images.size() > 0) {
            final String folderName = folder.getName();
            final int size = folder_images.size();

            holder.name.setText(folderName);
            // The icon is looked up by folder name; hiding the logo when there is none stops a
            // recycled holder from showing the previous folder's icon.
            Drawable logo = folderIcons.getIcon(folderName);
            if (logo != null) {
                holder.logo.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(logo)
                        .apply(requestOptions)
                        .into(holder.logo);
            } else {
                holder.logo.setVisibility(View.GONE);
            }
            holder.count.setText(String.valueOf(size));

            // set background
            File firstFile = folder_images.get(0);
            Glide.with(context)
                    .load(firstFile)
                    .apply(requestOptions)
                    .into(holder.imageView);
        } else {
            holder.count.setText("--");
            holder.name.setText("unknown");
            holder.logo.setVisibility(View.GONE);
            // Clearing the Glide target is needed because a recycled holder would otherwise keep
            // the cover of the folder it showed before.
            Glide.with(context).clear(holder.imageView);
        }
        // Alpha 216 out of 255 makes the overlay about 85% opaque over the cover image.
        int solidColor = ColorUtils.setAlphaComponent(contentBgColor, 216);
        holder.layoutShape.setBackgroundColor(solidColor);
        holder.itemView.setBackground(DrawableUtils.createBackground(
                Color.GRAY,
                contentBgColor));
        // The listener is replaced on each bind. It reads getAdapterPosition at tap time so the
        // position reflects later moves, while the folder and image list are the ones captured by
        // this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderDelegate != null) {
                    folderDelegate.onItemClick(holder.getAdapterPosition(), folder, folder_images);
                }
            }
        });
    }

    /**
     * Lists the folder's images on every bind and adds one ImageView per thumbnail to the strip,
     * up to holder.imageCount.
     */
    private void bindLineDetailMode(final LineDetailViewHolder holder, int position) {
        String path = folders.get(position);
        final File folder = new File(path);
        final ArrayList<File> folder_images = MediaUtils.listImages(folder);
        if (folder_images != null && folder_images.size() > 0) {
            final String folderName = folder.getName();
            final int size = folder_images.size();

            holder.name.setText(folderName);
            Drawable logo = folderIcons.getIcon(folderName);
            if (logo != null) {
                holder.logo.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(logo)
                        .apply(requestOptions)
                        .into(holder.logo);
            } else {
                holder.logo.setVisibility(View.GONE);
            }
            holder.tip.setText(String.valueOf(size));

            // show small images
            holder.imageLayout.setVisibility(View.VISIBLE);
            // Recycled holders still contain the previous folder's thumbnails, so the strip must
            // be emptied before views are added, or images would pile up.
            holder.imageLayout.removeAllViews();

            // The thumbnail count is the smaller of the image count and imageCount: 12 images show
            // 5, and 3 images show 3.
            int count = size >= holder.imageCount ? holder.imageCount : size;
            for (int i = 0; i < count; i++) {
                File imageFile = folder_images.get(i);
                ImageView image = new ImageView(context);
                int padding = holder.imageItemPadding;
                // Each square slot is the cell size minus one padding. For example, size 206 with
                // padding 6 gives 194 px, and the image is inset by 6 px on three sides and 12 px
                // at the bottom.
                int rectSize = holder.size - padding;
                image.setPadding(padding, padding, padding, padding * 2);
                holder.imageLayout.addView(image, rectSize, rectSize);
                Glide.with(context)
                        .load(imageFile)
                        .apply(requestOptions)
                        .into(image);
            }

        } else {
            holder.tip.setText("--");
            holder.name.setText("unknown");
            // Hiding the strip is enough here because any old thumbnails in it are not shown, and
            // they are removed on the next non-empty bind.
            holder.imageLayout.setVisibility(View.GONE);
            holder.logo.setVisibility(View.GONE);
        }
        holder.itemView.setBackground(DrawableUtils.createBackground(
                Color.GRAY,
                contentBgColor));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderDelegate != null) {
                    folderDelegate.onItemClick(holder.getAdapterPosition(), folder, folder_images);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These shared fields are refreshed on every holder creation, and the bind methods read
        // them.
        context = parent.getContext();
        folderIcons = new FolderIcons(context);
        contentBgColor = ThemeAttrs.getContentBgColor(context);
        RecyclerView.ViewHolder holder = null;
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(context);
        View view;
        if (type == LINE_DETAIL) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_album_default, parent, false);
            holder = new LineDetailViewHolder(view);
            // init size
            int layout_padding = DisplayUtils.dpToPx(context, 16.0f - 8.0f);
            int screenWidth = screenSize.first;

            int count = ((LineDetailViewHolder) holder).imageCount;// 几张图片
            // The thumbnail cell is the inner width divided by imageCount. A 1080 px screen at
            // density 3 gives 8 dp = 24 px, so (1080 - 48) / 5 = 206.4, which truncates to 206,
            // and that becomes the strip height.
            float result = (screenWidth - 2 * layout_padding) * 1.0f / count;
            int size = ((int) result);
            View image_layout = view.findViewById(R.id.image_layout);
            ViewGroup.LayoutParams lp = image_layout.getLayoutParams();
            lp.height = size;
            image_layout.setLayoutParams(lp);
            ((LineDetailViewHolder) holder).imageItemPadding = DisplayUtils.dpToPx(context, 2);
            ((LineDetailViewHolder) holder).size = size;
            // The override makes Glide decode each thumbnail at the cell size instead of at full
            // resolution.
            requestOptions = new RequestOptions()
                    .override(size, size)
                    .centerCrop()
                    .placeholder(new ColorDrawable(Color.LTGRAY));
            return holder;

        } else if (type == GRID_TWO) {
            // Grid mode with two columns.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_album_grid_classic, parent, false);
            View layout_size = view.findViewById(R.id.layout_size);
            int screenWidth = screenSize.first;
            int padding = DisplayUtils.dpToPx(context, 2.0f);
            int numSpacing = 4;
            int count = 2;
            // Four padding widths of spacing are removed and the rest is split into two columns.
            // On a 1080 px screen with 2 dp = 6 px, (1080 - 24) / 2 = 528 px, which is used as the
            // card height.
            int size = (int) (1.0f * (screenWidth - numSpacing * padding) / count);
            ViewGroup.LayoutParams lp = layout_size.getLayoutParams();
            lp.height = size;
            layout_size.setLayoutParams(lp);
            // No size override is set here, so Glide sizes to the target view.
            requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(new ColorDrawable(Color.LTGRAY));
            return new ClassicGridViewHolder(view);
        }
        return holder;
    }


    /**
     * Copies the data into a fresh list, so later changes to the caller's list do not reach the
     * adapter. The data must not be null, and no notify call is made here.
     */
    public void setFolders(ArrayList<String> data) {
        this.folders = new ArrayList<>();
        folders.addAll(data);
    }

    /**
     * Affects only holders created after the call; holders that already exist keep their layout.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setFolderDelegate(FolderDelegate folderDelegate) {
        this.folderDelegate = folderDelegate;
    }

    public interface FolderDelegate {
        void onItemClick(int position, File folder, ArrayList<File> images);
    }

    /**
     * imageCount is fixed at 5. The size and imageItemPadding fields are filled in by
     * onCreateViewHolder right after construction, and the bind method reads them.
     */
    public class LineDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView tip;
        private ImageView logo;
        private LinearLayout imageLayout;
        public int imageCount = 5;
        public int imageItemPadding;
        public int size;

        public LineDetailViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            logo = itemView.findViewById(R.id.logo);
            imageLayout = itemView.findViewById(R.id.image_layout);
            // The view with id action is used as the text that shows the image count.
            tip = itemView.findViewById(R.id.action);
        }
    }


    public class ClassicGridViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView name;
        private ImageView logo;
        public int size;
        private View layoutShape;
        private TextView count;
        public int cardBackgroundColor;

        public ClassicGridViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            logo = itemView.findViewById(R.id.logo);
            imageView = itemView.findViewById(R.id.image);
            // The view with id location is the overlay band whose background is tinted with the
            // semi-transparent content color at bind time.
            layoutShape = itemView.findViewById(R.id.location);
            count = itemView.findViewById(R.id.count);
        }
    }

}
