/*
 * Supplies one viewer fragment per image path to a ViewPager. Paths in a private album, and GIFs,
 * go to NormalAndGIFViewerFragment. Other images have their pixel size decoded and go to
 * BigImageViewerFragment when either side exceeds 2560. setPaths only swaps the list, and
 * getItemPosition returning POSITION_NONE makes every page be recreated once notifyDataSetChanged
 * is called.
 */
package telmetor.wang.gallery.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Pair;

import telmetor.wang.gallery.core.util.MediaUtils;
import telmetor.wang.gallery.ui.fragment.BigImageViewerFragment;
import telmetor.wang.gallery.ui.fragment.NormalAndGIFViewerFragment;

import java.io.File;
import java.util.ArrayList;

public class CommonImageViewerFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> paths;

    public CommonImageViewerFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        if (paths == null) {
            return 0;
        }

        return paths.size();
    }

    @Override
    public Fragment getItem(int position) {
        String path = paths.get(position);
        // Checked first, so a private-album image goes to the normal viewer even when it is very
        // large.
        if (MediaUtils.isPrivateAlbum(new File(path))) {
            // 私密文件夹图片使用 图片查看器fragment
            return NormalAndGIFViewerFragment.newInstance(path, position);
        }
        // Lower-casing makes the match case-insensitive, so "a.GIF" counts as a GIF.
        if (path.toLowerCase().endsWith(".gif")) {
            // gif 图使用 图片查看器fragment
            return NormalAndGIFViewerFragment.newInstance(path, position);
        } else {
            // 普通图片使用 普通图片查看器Fragment
            Pair<Integer, Integer> size = MediaUtils.decodeImageSize(path);
            // The threshold is strict, so 3000×2000 uses the big viewer while 2560×2560 does not.
            // A null size, when no dimensions were decoded, falls back to the normal viewer.
            if (size != null && (size.first > 2560 || size.second > 2560)) {
                return BigImageViewerFragment.newInstance(path, position);
            }
            return NormalAndGIFViewerFragment.newInstance(path, position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so after a data change the pager discards its existing
        // fragments instead of reusing them.
        return POSITION_NONE;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
