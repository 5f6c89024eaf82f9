/*
 * Runs the gallery's main screen: a two-page ViewPager holding a timeline fragment and an album
 * fragment, kept in step with a bottom navigation bar in both directions. startFlow wires the
 * toolbar, navigation, fragments and pager, then hands off to checkAndInitData, which loads data
 * only once storage permissions are granted through EasyPermissions. It checks again when the user
 * returns from the settings screen or accepts the rationale. The timeline adapter's select mode
 * decides which options menu is inflated, what the toolbar title shows and what the back button
 * does, and the delete, move, copy and properties actions all act on its selection. The screen
 * also remaps the shared-element return transition from an image viewer, runs the private-area PIN
 * flow, and switches the grid size and theme.
 */
package telmetor.wang.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.tencent.bugly.crashreport.CrashReport;

import telmetor.wang.gallery.core.AppSettings;
import telmetor.wang.gallery.core.ActivityRouter;
import telmetor.wang.gallery.core.theme.ThemeSettings;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.ui.AlbumSortActivity;
import telmetor.wang.gallery.ui.adapter.MainFragmentPagerAdapter;
import telmetor.wang.gallery.ui.adapter.TimeLineAdapter;
import telmetor.wang.gallery.ui.base.BaseActivity;
import telmetor.wang.gallery.ui.dialog.BaseStyleDialog;
import telmetor.wang.gallery.ui.dialog.DeleteDialog;
import telmetor.wang.gallery.ui.fragment.AlbumFragment;
import telmetor.wang.gallery.ui.fragment.TimeLineFragment;
import telmetor.wang.gallery.util.EmailValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Both the read and the write storage permissions; hasStoragePermission requires every entry
     * to be granted, and the same array is requested under code 123.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private ViewPager viewPager;
    private TimeLineFragment timeLineFragment;
    private AlbumFragment albumFragment;
    private BottomNavigationView bottomNav;
    /**
     * Page order of the pager: index 0 is the timeline and index 1 the albums. The navigation
     * listeners and onCreateOptionsMenu rely on these indexes.
     */
    private List<Fragment> fragments;

    private Toolbar toolbar;
    /**
     * When true, onResume clears it and triggers one timeline auto-refresh.
     */
    private boolean needsRefresh = false;

    /**
     * Navigation-to-pager half of the sync: tab_0 selects page 0 and tab_1 selects page 1, both
     * animated. Returning true for every item lets the bar mark the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.tab_0) {
                viewPager.setCurrentItem(0, true);
            } else if (id == R.id.tab_1) {
                viewPager.setCurrentItem(1, true);
            }
            return true;
        }
    };

    /**
     * Pager-to-navigation half of the sync: checks the matching tab when the user swipes, so both
     * controls show the same page. It then rebuilds the menu, because onCreateOptionsMenu picks
     * the menu by page.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                bottomNav.getMenu().findItem(R.id.tab_0).setChecked(true);
            } else if (position == 1) {
                bottomNav.getMenu().findItem(R.id.tab_1).setChecked(true);
            }

            // If the timeline adapter does not exist yet, only the tab check runs and the menu is
            // not rebuilt.
            TimeLineAdapter adapter = timeLineFragment.getAdapter();
            if (adapter != null) {
                // In select mode the title follows the page: the selection count on the timeline,
                // the app name on albums, so the count never shows above the album grid.
                if (adapter.isSelectMode()) {
                    if (position == 0) {
                        invalidateOptionsMenu();
                        showSelectedCount(adapter.getSelectItemSize());//这里重置标题
                    } else if (position == 1) {
                        invalidateOptionsMenu();
                        showAppTitle();//还原标题
                    }
                } else {
                    invalidateOptionsMenu();
                }

            }
        }
    };
    /**
     * Adapter position the viewer reported in onActivityReenter; the shared-element callback
     * compares it with the clicked position to decide whether to remap the return transition.
     */
    private int exitPosition;

    @Override

    protected void beforeSetContentView() {
        super.beforeSetContentView();
    }

    /**
     * 设置layout id
     */
    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void startFlow() {

        // Installs the callback below, which can swap the shared element when the viewer comes
        // back on a different image than the one opened.
        setExitSharedElementCallback(sharedElementCallback);
        //获取view
        viewPager = findViewById(R.id.viewPager);
        bottomNav = findViewById(R.id.bottom_nav);
        toolbar = findViewById(R.id.toolbar);

        // 设置toolbar
        setSupportActionBar(toolbar);
        // Scroll flags of 0 pin the toolbar, so it stays in place while the content scrolls.
        setToolbarScrolling(false);

        //设置title
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.Pictures));
        titles.add(getString(R.string.Albums));

        // initFragments must run before the pager adapter is built, because it creates the
        // fragments list that the adapter receives.
        initBottomNav();
        //初始化Fragments
        initFragments();

        MainFragmentPagerAdapter adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Loads both pages now if permission is already held; otherwise it starts the permission
        // request.
        checkAndInitData();
    }

    /**
     * true sets SCROLL with ENTER_ALWAYS, so the toolbar scrolls off and comes back on any
     * downward scroll; false clears every flag. Setting the params back on the toolbar applies the
     * change.
     */
    private void setToolbarScrolling(boolean enableScroll) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        if (enableScroll) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            params.setScrollFlags(0);
        }
        toolbar.setLayoutParams(params);
    }

    /**
     * Builds one color state list, accent for checked and toolbar icon color for unchecked, and
     * uses it for both the labels and the icon tint so they change together.
     */
    private void initBottomNav() {
        bottomNav.setOnNavigationItemSelectedListener(bottomNavListener);
        int colorUnChecked, colorChecked;
        if (ThemeSettings.getThemeMode(this) == 1) {
            colorUnChecked = ThemeAttrs.getToolbarIconColor(this);//同时同图标的颜色
            colorChecked = ContextCompat.getColor(this, R.color.colorAccent);
        } else {
            colorUnChecked = ThemeAttrs.getToolbarIconColor(this);//同时同图标的颜色
            colorChecked = ContextCompat.getColor(this, R.color.colorAccent);
        }
        ColorStateList colorStateList = ThemeAttrs.createColorStateList(
                colorChecked, colorUnChecked
        );
        bottomNav.setItemTextColor(colorStateList);
        bottomNav.setItemIconTintList(colorStateList);
        // Ripple drawables exist only from API 21, so older devices keep the default item
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomNav.setItemBackgroundResource(R.drawable.ripple_bottom_nav);
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        timeLineFragment = new TimeLineFragment();
        albumFragment = new AlbumFragment();
        fragments.add(timeLineFragment);
        fragments.add(albumFragment);
    }

    /**
     * Reloads both pages; checkAndInitData calls it only after storage permission is confirmed.
     */
    private void refreshFragments() {
        timeLineFragment.loadTimeline();
        albumFragment.loadAlbums();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs when a launched activity returns with a shared-element transition, before that
     * transition plays. For result 301 it reads exit_position, which is -1 if absent, and scrolls
     * the timeline there when it differs from the clicked item. It then prepares the transition,
     * before the callback below looks the view up.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if (resultCode == 301) {
            exitPosition = data.getIntExtra("exit_position", -1);
            if (timeLineFragment.getClickedPosition() != exitPosition) {
                timeLineFragment.scrollToPosition(exitPosition);
            }
            timeLineFragment.setupSharedTransition();
        }
    }

    //重新设置shareElement back transition
    private SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        // Keeps the default mapping when the timeline page is not showing, or when the viewer
        // returned on the item that was opened. Otherwise it replaces both the names and the map
        // with the single image transition name bound to the view at exitPosition. Example: open
        // item 5, swipe to 8, and the return animates into the view at 8. If that view is null,
        // the default mapping stays.
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (viewPager.getCurrentItem() != 0 || timeLineFragment.getClickedPosition() == exitPosition) {
                return;
            }
            View exitView = timeLineFragment.getImageViewAt(exitPosition);
            String transitionName = getString(R.string.transition_name_image);
            if (exitView != null) {
                names.clear();
                names.add(transitionName);
                sharedElements.clear();
                sharedElements.put(transitionName, exitView);

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从权限页面返回
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.d("MainActivity", "user returned from app settings screen");
            checkAndInitData();
        }

        // For 305, RESULT_OK alone leaves select mode; the timeline refreshes only if the
        // is_success extra is also true, and a null intent counts as failure.
        if (requestCode == 305) {
            if (resultCode == Activity.RESULT_OK) {
                if (timeLineFragment.getAdapter().isSelectMode()) {
                    exitSelectModeUi();
                }
                boolean isSuccess = false;
                if (data != null) {
                    isSuccess = data.getBooleanExtra("is_success", false);
                }
                if (isSuccess) {
                    showToast("Success");
                    timeLineFragment.autoRefresh();
                }
            }
        } else if (requestCode == 302) {
            if (resultCode == Activity.RESULT_OK) {
                timeLineFragment.autoRefresh();
            }
        }

    }

    @Override
    public void onBackPressed() {
        //如果是选择模式的话，那么直接返回
        if (isInSelectMode()) {
            exitSelectModeUi();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on the page and the select mode; each invalidateOptionsMenu call
        // elsewhere in this class runs this method again.
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            if (isInSelectMode()) {
                getMenuInflater().inflate(R.menu.main_titleline_select_mode, menu);
            } else {
                getMenuInflater().inflate(R.menu.main_timeline_default, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.main_album_default, menu);
        }
        // Tints the icons with the theme's toolbar icon color so they match the bottom bar's
        // unchecked color.
        tintMenu(menu, ThemeAttrs.getToolbarIconColor(this));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // viewPager stays null until startFlow assigns it, hence the check before removing the
        // listener.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.select) {
            enterSelectMode();
        } else if (itemId == R.id.delete) {
            // The count is captured for the confirmation text. The delete listener deletes the
            // adapter's current selection, then leaves select mode and closes the dialog.
            final int selectItemSize = timeLineFragment.getAdapter().getSelectItemSize();
            if (selectItemSize > 0) {
                final DeleteDialog dialog = new DeleteDialog(this);
                dialog.showDeleteConfirm(selectItemSize);
                dialog.setDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        timeLineFragment.getAdapter().deleteSelectedFiles();
                        exitSelectModeUi();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                showToast("Please select some photos to delete.");
            }
        } else if (itemId == R.id.properties) {
            showProperties();
        } else if (itemId == R.id.move_to) {
            ArrayList<String> files = timeLineFragment.getAdapter().getSelectFiles();
            // move_to passes 0 and copy_to passes 1 to startFileTo; a null or empty selection
            // starts nothing.
            if (files != null && files.size() > 0) {
                ActivityRouter.startFileTo(this, 0, files);
            }
        } else if (itemId == R.id.copy_to) {
            ArrayList<String> files = timeLineFragment.getAdapter().getSelectFiles();
            if (files != null && files.size() > 0) {
                ActivityRouter.startFileTo(this, 1, files);
            }
        } else if (itemId == R.id.cancel_action) {
            exitSelectModeUi();
        } else if (itemId == R.id.camera) {
            // Uses the still-image camera intent action. Any exception, such as no app handling
            // the intent, is caught and shown as a toast instead of crashing.
            try {
                Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.can_not_find_camera);
            }
        } else if (itemId == R.id.span_count) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.grid_size)
                    .setItems(new CharSequence[]{getString(R.string.big), getString(R.string.medium), getString(R.string.small)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //0 - 2
                                    AppSettings.getInstance().setTimelineSpanCount(MainActivity.this, which + 3);

                                    // Applies the newly stored span count to the timeline right
                                    // away.
                                    timeLineFragment.updateSpanCount();
                                }
                            })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else if (itemId == R.id.to_private) {
            verifyOrSetPassword();
        } else if (itemId == R.id.setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (itemId == R.id.sort) {
            startActivity(new Intent(this, AlbumSortActivity.class));
        } else if (itemId == R.id.theme) {
            showThemeDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each call inflates a fresh layout, so every dialog gets its own PinLockView. The PIN length
     * is fixed at 4, and the attached dots fill as digits are typed.
     */
    private View createPinView(PinLockListener pinLockListener) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pin_private, null);
        PinLockView pinLockView = view.findViewById(R.id.pin_lock_view);
        IndicatorDots dots = view.findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(dots);
        pinLockView.setPinLockListener(pinLockListener);
        pinLockView.setPinLength(4);
        dots.setIndicatorType(0);
        return view;
    }

    /**
     * With no stored password it shows the set-PIN dialog, then the recovery email prompt, then
     * promptPassword. So a first-time user enters the PIN twice: once to set it, once to unlock.
     */
    private void verifyOrSetPassword() {
        String password = AppSettings.getInstance().getPrivatePassword(this);
        if (TextUtils.isEmpty(password)) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("使用前请先设置密码")
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            View pinView = createPinView(new PinLockListener() {
                @Override
                public void onEmpty() {

                }

                @Override
                public void onPinChange(int pinLength, String intermediatePin) {

                }

                @Override
                public void onComplete(String pin) {

                    // The length check matches the length of 4 set in createPinView; any other
                    // result shows an error toast and leaves the dialog open.
                    if (!TextUtils.isEmpty(pin) && pin.length() == 4) {
                        AppSettings.getInstance().setPrivatePassword(MainActivity.this, pin);
                        dialog.dismiss();
                        promptRecoveryEmail();
                    } else {
                        showToast(R.string.unknown_error);
                    }
                }
            });
            dialog.setView(pinView);

            dialog.show();
        } else {
            promptPassword();
        }

    }

    /**
     * Confirming a valid address and skipping both lead to promptPassword. Blank or invalid input
     * keeps the dialog open with a toast. Trimming keeps surrounding spaces out of the saved
     * address.
     */
    private void promptRecoveryEmail() {
        final EditText editText = new EditText(this);
        editText.setHint("输入邮箱地址");
        final BaseStyleDialog dialog = new BaseStyleDialog(this);
        dialog.setTitles("设置找回邮箱", "当您忘记密码时可以输入邮箱找回密码");
        dialog.setCustomView(editText);
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = editText.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showToast("无效地址");
                } else {
                    if (EmailValidator.isValid(email)) {
                        AppSettings.getInstance().setPrivateEmail(MainActivity.this, email);
                        dialog.dismiss();
                        promptPassword();
                    } else {
                        showToast(R.string.email_format_error);
                    }
                }
            }
        });
        dialog.setNegativeButton("跳过", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                promptPassword();
            }
        });
        dialog.show();
    }

    /**
     * Compares the completed PIN with the stored one by exact string equality. A match dismisses
     * the dialog and opens PrivateActivity; a mismatch shows a toast and leaves the dialog open
     * for another try.
     */
    private void promptPassword() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("请输入密码")
                .setNegativeButton(R.string.cancel, null)
                .create();
        View pinView = createPinView(new PinLockListener() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {

            }

            @Override
            public void onComplete(String pin) {
                String password = AppSettings.getInstance().getPrivatePassword(MainActivity.this);
                if (password.equals(pin)) {
                    dialog.dismiss();
                    startActivity(new Intent(MainActivity.this, PrivateActivity.class));
                } else {
                    showToast("密码错误");
                }
            }
        });
        dialog.setView(pinView);

        dialog.show();
    }

    private void showProperties() {
        // Passes the properties of the current timeline selection to the base-class overload that
        // displays them.
        showProperties(timeLineFragment.getAdapter().getSelectedFileProperty());
    }

    private void showThemeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.theme)
                .setItems(new CharSequence[]{"白色", "暗色"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // List index 0 maps to theme mode 0 and index 1 to mode 1; any other index
                        // keeps the default of 0.
                        int theme = 0;
                        switch (which) {
                            case 0:
                                theme = 0;
                                break;
                            case 1:
                                theme = 1;
                                break;
                        }
                        int currentTheme = ThemeSettings.getThemeMode(MainActivity.this);
                        // Picking the theme already in use does nothing, so there is no needless
                        // recreate.
                        if (theme != currentTheme) {
                            ThemeSettings.setThemeMode(MainActivity.this, theme);

                            // Applies the style for the newly stored mode before the activity is
                            // rebuilt.
                            setTheme(ThemeAttrs.getThemeStyle());

                            // Each fragment is removed in its own transaction, so recreate has no
                            // old instances to restore; startFlow then builds new ones under the
                            // new theme.
                            FragmentManager manager = getSupportFragmentManager();
                            if (manager != null) {
                                List<Fragment> fragments = manager.getFragments();
                                if (fragments != null) {
                                    int size = fragments.size();
                                    if (size > 0) {
                                        for (Fragment fragment : fragments) {
                                            manager.beginTransaction().remove(fragment).commit();
                                        }
                                    }
                                    Log.d("MainActivity", "fragments: " + fragments.size());
                                }
                            }
                            recreate();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, storagePermissions);
    }

    /**
     * The menu rebuild goes through onCreateOptionsMenu, which picks the select-mode menu once the
     * adapter reports select mode.
     */
    private void enterSelectMode() {
        invalidateOptionsMenu();
        startTimeLineSelectMode();
    }

    public void showSelectedCount(int count) {
        // Called from the page listener when returning to the timeline in select mode, to show the
        // number of selected items.
        toolbar.setTitle("Select " + count);
    }

    /**
     * Restores the title and the default menu, then ends select mode in the adapter.
     */
    public void exitSelectModeUi() {
        showAppTitle();
        invalidateOptionsMenu();
        exitTimeLineSelectMode(); //退出多选模式
    }

    private void showAppTitle() {
        toolbar.setTitle(R.string.app_name);
    }

    /**
     * Returns false whenever the fragment or its adapter does not exist yet, so back handling and
     * menu creation work before the timeline has loaded.
     */
    public boolean isInSelectMode() {
        if (timeLineFragment != null) {
            TimeLineAdapter adapter = timeLineFragment.getAdapter();
            if (adapter != null) {
                return adapter.isSelectMode();
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //授权结果回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 授权时回调
        Log.d("MainActivity", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("MainActivity", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // 如果永久拒绝了授权,那么就引导到设置页面
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * 权限控制
     */
    @AfterPermissionGranted(123)
    public void checkAndInitData() {
        if (hasStoragePermission()) {
            //说明已经申请了权限，那么直接加载数据
            Log.d("MainActivity", "hasStoragePermission --->");
            refreshFragments();
        } else {
            // 没有权限去申请权限
            EasyPermissions.requestPermissions(this, "需要储存读写权限才能正常运行",
                    123,
                    storagePermissions);
        }
    }

    /**
     * A null adapter is reported to Bugly as a caught exception instead of crashing.
     */
    public void startTimeLineSelectMode() {
        TimeLineAdapter adapter = timeLineFragment.getAdapter();
        if (adapter != null) {
            adapter.startSelectMode();
        } else {
            CrashReport.postCatchedException(new Throwable("startTimeLineSelectMode timelineadapter is null"));
        }
    }

    public void exitTimeLineSelectMode() {
        TimeLineAdapter adapter = timeLineFragment.getAdapter();
        if (adapter != null) {
            adapter.exitSelectMode();
        } else {
            CrashReport.postCatchedException(new Throwable("exitTimeLineSelectMode timelineadapter is null"));
        }
    }

    /**
     * Declining the rationale closes the activity, since the screen cannot work without storage
     * access; the toast still shows after finish.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d("MainActivity", "onRationaleDenied:" + requestCode);
        finish();//关闭当前界面
        showToast("需要储存读写权限才能正常运行");
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d("MainActivity", "onRationaleAccepted:" + requestCode);
        // Accepting the rationale runs the check again, which requests the permissions once more.
        checkAndInitData(); // 重新请求授权
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before refreshing, so each time it is set leads to exactly one
            // refresh.
            needsRefresh = false;
            timeLineFragment.autoRefresh();
        }
    }
}
