/*
 * Placeholder page with layout id 0 and an empty startFlow, so it builds nothing.
 */
package telmetor.wang.gallery.ui.fragment;

import telmetor.wang.gallery.ui.base.BaseFragment;

public class PrivateFragment extends BaseFragment {

    @Override
    protected int setLayoutId() {
        return 0;
    }

    @Override
    protected void startFlow() {

    }
}
