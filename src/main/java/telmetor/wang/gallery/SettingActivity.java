package telmetor.wang.gallery;

import telmetor.wang.gallery.ui.base.BaseActivity;
import telmetor.wang.gallery.ui.fragment.SettingFragment;

public class SettingActivity extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void startFlow() {
        initToolbar(getString(R.string.setting));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_container, new SettingFragment())
                .commit();
    }
}
