/*
 * Base for fragments. onCreateView inflates the layout from setLayoutId into contentView without
 * attaching it to the container. onViewCreated then calls startFlow, so subclasses can look up
 * their views in contentView there.
 */
package telmetor.wang.gallery.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 基础的Fragment
 */
public abstract class BaseFragment extends Fragment {

    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(setLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startFlow();
    }

    protected abstract int setLayoutId();

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Posts the toast to the UI thread, so it can be called from a background thread; nothing
     * happens while getActivity() is null, as when the fragment is detached.
     */
    public void showToast(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected abstract void startFlow();
}
