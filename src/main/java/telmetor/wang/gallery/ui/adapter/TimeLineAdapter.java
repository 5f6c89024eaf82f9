/*
 * Shows a flat list of timeline entries in a grid, where title entries mark a day and every other
 * entry wraps an image file. Titles become full-span sticky headers and images become square cells
 * whose side comes from the screen width and span count. Select mode starts on a long click or
 * through startSelectMode. The shared selectedItems list holds both headers and images, and
 * checking a header selects or clears every image whose file was last modified on that day.
 * Changes are reported through TimeLineDelegate, and the selection queries and deleteSelectedFiles
 * skip titles, with deletion also dropping headers left with no images.
 */
package telmetor.wang.gallery.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.fastscroll.SectionTitleProvider;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.bean.TimeLineImage;
import telmetor.wang.gallery.core.FileCompatUtils;
import telmetor.wang.gallery.core.model.FolderStats;
import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.util.DateUtils2;
import telmetor.wang.gallery.widget.StickyHeaderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter implements SectionTitleProvider, StickyHeaderAdapter, StickyHeaderAdapter.StickyHeaderCallback {
    private static final String TAG = "TimeLineAdapter";
    private Context context;

    /**
     * The two view type values only need to differ; getItemViewType picks one from isTitle.
     */
    public static final int HEADER_ITEM = 444;
    public static final int NORMAL_ITEM = 445;
    /**
     * Read only in onCreateViewHolder to size cells, so it should match the layout manager's span
     * count and be set before holders are created.
     */
    private int spanCount = 3;
    /**
     * Cell side in pixels from the most recent image holder creation, also passed to Glide as the
     * decode size.
     */
    private int size;
    private RequestOptions requestOptions;

    private String timeFormatByDay = "yyyy-MM-dd";
    /**
     * Holds header entries as well as image entries, and membership is tested with contains, so it
     * relies on the equals of TimeLineImage.
     */
    private ArrayList<TimeLineImage> selectedItems = new ArrayList<>();
    private boolean selectMode = false;
    private List<TimeLineImage> data;
    private TimeLineDelegate timeLineDelegate;
    private int selectedDrawable;
    private int unselectedDrawable;

    /**
     * The list is copied, and a null argument keeps the previous data. No notify call is made
     * here.
     */
    public void setData(List<TimeLineImage> data) {
        if (data != null) {
            this.data = new ArrayList<>();
            this.data.addAll(data);
        }
    }

    /**
     * Returns a copy, so changes by the caller do not reach the adapter.
     */
    public List<TimeLineImage> getData() {
        return new ArrayList<>(data);
    }

    public void setTimeLineDelegate(TimeLineDelegate timeLineDelegate) {
        this.timeLineDelegate = timeLineDelegate;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Context and the check icons are refreshed on every holder creation, and the bind methods
        // use them.
        context = parent.getContext();
        selectedDrawable = R.drawable.v_checked;
        unselectedDrawable = R.drawable.v_uncheck;
        if (itemType == HEADER_ITEM) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_timeline_header, parent, false);
            return new HeaderHolder(rootView);
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_timeline_normal, parent, false);
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(context);
        int gap = DisplayUtils.dpToPx(context, 1.0F);
        //计算每个item的宽高
        int w = (screenSize.first - spanCount * gap) / spanCount;
        // Example: a 1080 px screen, a gap of 1 dp at density 3 (3 px) and 3 spans give (1080 - 9)
        // / 3 = 357 px.
        this.size = w;
        View rootLayout = rootView.findViewById(R.id.root_layout);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // Only the height is set; the width comes from the grid, so cells come out square.
        layoutParams.height = w;
        rootLayout.setLayoutParams(layoutParams);

        // Rebuilt with the new size on each image holder creation, with gray shown both while
        // loading and on error.
        requestOptions = new RequestOptions().override(size, size).centerCrop().placeholder(new ColorDrawable(Color.GRAY)).error(new ColorDrawable(Color.GRAY)).dontAnimate();
        return new ImageHolder(rootView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid a header must span all columns, otherwise it would sit in one cell
        // beside images.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (isStickyHeader(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public boolean isStickyHeader(int position) {
        // Header status comes straight from the entry's view type, so the sticky header logic and
        // binding agree.
        return getItemViewType(position) == HEADER_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageHolder) {
            bindImageHolder((ImageHolder) holder, position);
        } else if (holder instanceof HeaderHolder) {
            bindHeaderHolder((HeaderHolder) holder, position);
        }
    }

    private void bindHeaderHolder(HeaderHolder holder, int position) {
        // Only title entries get a date text, formatted by day from titleTime.
        final TimeLineImage image = data.get(position);
        if (image != null) {
            if (image.isTitle()) {
                CharSequence format = DateFormat.format(timeFormatByDay, image.titleTime);
                holder.titleView.setText(format);
            }
        }
        if (selectMode) {
            // The state is captured at bind time; each click calls notifyItemChanged on the
            // header, which rebinds it and installs a listener with the new state.
            boolean selected = selectedItems.contains(image);
            holder.checkImageView.setVisibility(View.VISIBLE);
            holder.checkImageView.setImageResource(selected ? selectedDrawable : unselectedDrawable);
            final boolean finalSelected = selected;
            final HeaderHolder headerHolder = holder;
            holder.checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalSelected) {
                        headerHolder.checkImageView.setImageResource(unselectedDrawable);
                        // Deselecting a day clears each of its images that is selected and redraws
                        // its row, found with indexOf.
                        ArrayList<TimeLineImage> items = findItemViaHeader(image);
                        for (int i = 0; i < items.size(); i++) {
                            TimeLineImage timeLineImage = items.get(i);
                            if (selectedItems.contains(timeLineImage)) {
                                selectedItems.remove(timeLineImage);
                                int index = data.indexOf(timeLineImage);
                                if (index != -1) {
                                    notifyItemChanged(index);
                                }
                            }
                        }
                        // The header itself is removed after its images, then redrawn.
                        selectedItems.remove(image);
                        notifyItemChanged(headerHolder.getAdapterPosition());
                    } else {
                        headerHolder.checkImageView.setImageResource(selectedDrawable);
                        // Selecting a day adds the header first, then adds only images not yet
                        // selected, so none is added twice.
                        selectedItems.add(image);
                        notifyItemChanged(headerHolder.getAdapterPosition());
                        ArrayList<TimeLineImage> items = findItemViaHeader(image);
                        for (int i = 0; i < items.size(); i++) {
                            TimeLineImage timeLineImage = items.get(i);
                            if (!selectedItems.contains(timeLineImage)) {
                                selectedItems.add(timeLineImage);
                                int index = data.indexOf(timeLineImage);
                                if (index != -1) {
                                    notifyItemChanged(index);
                                }
                            }
                        }
                    }
                    // The delegate hears once per header click, however many images changed.
                    notifySelectedChanged();
                }
            });
        } else {
            holder.checkImageView.setVisibility(View.GONE);
        }

    }

    private void notifySelectedChanged() {
        if (timeLineDelegate != null) {
            timeLineDelegate.onSelectChanged();
        }
    }

    /**
     * Scans the whole list and matches images by comparing the day of the file's last-modified
     * time with the header's titleTime. A non-title argument gives an empty list.
     */
    private ArrayList<TimeLineImage> findItemViaHeader(TimeLineImage header) {
        ArrayList<TimeLineImage> result = new ArrayList<>();
        if (header.isTitle()) {
            long titleTime = header.titleTime;
            for (int i = 0; i < data.size(); i++) {
                TimeLineImage image = data.get(i);
                if (!image.isTitle()) {
                    if (DateUtils2.isSameDay(titleTime, image.imageFile.lastModified())) {
                        result.add(image);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the index of the first title whose day matches the file's last-modified time, or -1
     * if none does.
     */
    private int findHeaderViaItem(TimeLineImage timeLineImage) {
        long itemTime = timeLineImage.imageFile.lastModified();
        for (int i = 0; i < data.size(); i++) {
            TimeLineImage image = data.get(i);
            if (image.isTitle()) {
                if (DateUtils2.isSameDay(itemTime, image.titleTime)) {
                    return i;
                }
            }
        }
        return -1;
    }


    private void bindImageHolder(final ImageHolder holder, final int position) {
        final TimeLineImage image = data.get(position);
        if (image != null) {
            if (image.imageFile != null) {
                Glide.with(context).load(image.imageFile)
                        .apply(requestOptions)
                        .into(holder.imageView);
                // The GIF badge depends only on the file name ending, compared in lower case, so
                // "IMG.GIF" also shows it.
                if (image.imageFile.getName().toLowerCase().endsWith(".gif")) {
                    holder.typeImageView.setVisibility(View.VISIBLE);
                    holder.typeImageView.setImageResource(R.drawable.v_gif);
                } else {
                    holder.typeImageView.setVisibility(View.GONE);
                }
                // A second badge marks files whose path FileCompatUtils places on the SD card.
                if (FileCompatUtils.isInSdCard(image.imageFile.getAbsolutePath())) {
                    holder.extSdCardImageView.setVisibility(View.VISIBLE);
                    holder.extSdCardImageView.setImageResource(R.drawable.v_sd_card);
                } else {
                    holder.extSdCardImageView.setVisibility(View.GONE);
                }
            }
        }
        // The position is appended so each cell has its own transition name, for example the name
        // for position 5 ends in "5".
        ViewCompat.setTransitionName(holder.imageView, context.getString(R.string.transition_name_image) + position);
        // The check icon reflects selectedItems each time a row is bound, which is what the notify
        // calls elsewhere rely on.
        if (selectMode) {
            holder.checkLayout.setVisibility(View.VISIBLE);
            if (selectedItems.contains(image)) {
                holder.checkImageView.setImageResource(selectedDrawable);
            } else {
                holder.checkImageView.setImageResource(unselectedDrawable);
            }
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }
        //注意点击事件只有在非多选模式下才有效
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the first long click enters select mode, selecting the pressed image;
                // returning true consumes the event in every case.
                if (!selectMode) {
                    startSelectMode();
                    selectOne(holder.checkImageView, image);
                    if (timeLineDelegate != null) {
                        timeLineDelegate.onStartSelectMode();
                    }
                }
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    // 如果未被选中,则选中,否则移除
                    if (!selectedItems.contains(image)) {
                        selectOne(holder.checkImageView, image);
                    } else {
                        unSelectOne(holder.checkImageView, image);
                        //觉得是否需要同步反选
                        int index = findHeaderViaItem(image);
                        // Clearing one image also clears its day header if that header was
                        // checked, and redraws the header row.
                        if (index > -1) {
                            TimeLineImage header = data.get(index);
                            if (selectedItems.contains(header)) {
                                selectedItems.remove(header);
                                notifyItemChanged(index);
                            }
                        }
                    }
                } else {
                    // Outside select mode the click goes to the delegate with the holder's current
                    // adapter position.
                    timeLineDelegate.onItemClick(holder.imageView, image, holder.getAdapterPosition());
                }
            }
        });
    }


    /**
     * Updates the icon directly instead of rebinding. The add is not deduplicated, so callers
     * check contains first.
     */
    private void selectOne(ImageView checkImageView, TimeLineImage image) {
        checkImageView.setImageResource(selectedDrawable);
        selectedItems.add(image);
        notifySelectedChanged();
    }

    private void unSelectOne(ImageView checkImageView, TimeLineImage image) {
        checkImageView.setImageResource(unselectedDrawable);
        selectedItems.remove(image);
        notifySelectedChanged();
    }

    /**
     * Leaving select mode drops the whole selection and rebinds every row so the check views hide.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedItems.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * The existing selection is kept; every row is rebound to show its check view.
     */
    public void startSelectMode() {
        selectMode = true;
        notifyItemRangeChanged(0, getItemCount());
    }


    @Override
    public void setupStickyHeaderView(View stickyHeader) {
        // Raises the pinned header above the rows; teardownStickyHeaderView sets it back to 0.
        ViewCompat.setElevation(stickyHeader, 10);
    }

    @Override
    public void teardownStickyHeaderView(View stickyHeader) {
        ViewCompat.setElevation(stickyHeader, 0);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).isTitle() ? HEADER_ITEM : NORMAL_ITEM;
    }

    @Override
    public String getSectionTitle(int position) {
        TimeLineImage image = data.get(position);
        // The fast scroller shows the header's day or, for an image, the day of its file's
        // last-modified time.
        long millis = image.isTitle() ? image.titleTime : image.imageFile.lastModified();
        return DateFormat.format(timeFormatByDay, millis).toString();
    }

    public boolean isSelectMode() {
        return selectMode;
    }


    private class HeaderHolder extends RecyclerView.ViewHolder {
        private View rootLayout;
        private TextView titleView;
        private ImageView checkImageView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            rootLayout = itemView.findViewById(R.id.root_layout);
            checkImageView = itemView.findViewById(R.id.check);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        public View rootLayout;

        public ImageView imageView;

        private View checkLayout;
        private ImageView checkImageView;
        private ImageView typeImageView;
        private ImageView extSdCardImageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            rootLayout = itemView.findViewById(R.id.root_layout);
            checkLayout = itemView.findViewById(R.id.check_layout);
            checkImageView = itemView.findViewById(R.id.check);
            typeImageView = itemView.findViewById(R.id.type);
            extSdCardImageView = itemView.findViewById(R.id.ext_sdcard);
        }
    }

    public interface TimeLineDelegate {
        void onItemClick(ImageView imageView, TimeLineImage image, int position);

        void onStartSelectMode();

        void onSelectChanged();
    }

    /**
     * Paths come in selection order, and header entries are skipped.
     */
    public ArrayList<String> getSelectFiles() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            TimeLineImage image = selectedItems.get(i);
            if (!image.isTitle()) {
                result.add(image.imageFile.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Statistics are taken over the selected image files only, headers excluded.
     */
    public FolderStats getSelectedFileProperty() {
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            TimeLineImage timeLineImage = selectedItems.get(i);
            if (!timeLineImage.isTitle()) {
                files.add(timeLineImage.imageFile);
            }
        }
        return MediaUtils.getFileStats(files);
    }

    /**
     * Each selected image whose file is deleted is removed from the list at the position found
     * just before removal; a file that fails to delete stays listed. The selection list is not
     * cleared here.
     */
    public void deleteSelectedFiles() {
        if (selectedItems.size() > 0) {
            try {
                for (int i = 0; i < selectedItems.size(); i++) {
                    TimeLineImage image = selectedItems.get(i);
                    int position = data.indexOf(image);
                    if (!image.isTitle() && position != -1) {
                        boolean delete = image.imageFile.delete();
                        if (delete) {
                            data.remove(image);
                            notifyItemRemoved(position);
                            Log.d(TAG, "notifyItemRemoved: " + position);
                        } else {
                            Log.d(TAG, "notifyItemRemoved failed: " + position);
                        }
                    }
                }
                // remove header
                ArrayList<TimeLineImage> headerForDelete = new ArrayList<>();
                // After the deletions, a header directly followed by another header, or last in
                // the list, has no images left. Such headers are collected first and removed
                // afterwards, so the removals cannot shift the scan.
                for (int i = 0, count = data.size(); i < count; i++) {
                    TimeLineImage image = data.get(i);
                    // The i >= count - 1 test also keeps data.get(i + 1) in range. Example: [H1,
                    // H2, img] keeps H2 and drops H1.
                    if (image.isTitle() && (i >= count - 1 || data.get(i + 1).isTitle())) {
                        headerForDelete.add(image);
                    }
                }
                if (headerForDelete.size() > 0) {
                    for (int i = 0; i < headerForDelete.size(); i++) {
                        TimeLineImage header = headerForDelete.get(i);
                        int position = data.indexOf(header);
                        if (position != -1) {
                            // Removed by index looked up again, since each earlier removal shifts
                            // later positions.
                            data.remove(position);
                            notifyItemRemoved(position);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts only images, so a checked header does not add to the number.
     */
    public int getSelectItemSize() {
        int result = 0;
        for (int i = 0; i < selectedItems.size(); i++) {
            TimeLineImage image = selectedItems.get(i);
            if (!image.isTitle()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Out of range positions and a null list are ignored silently.
     */
    public void remove(int position) {
        if (data != null && position >= 0 && position < data.size()) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Looks the entry up with equals and logs an error instead of throwing when it is absent.
     */
    public void remove(TimeLineImage image) {
        if (image == null || data == null || data.size() <= 0) {
            return;
        }
        int position = data.indexOf(image);
        if (position == -1) {
            Log.e(TAG, "remove failed: can not found position.");
        } else {
            remove(position);
        }
    }
}
