/*
 * Builds the settings page at runtime: three SettingView rows are created, labelled by bindItems
 * and added to the config and others sections of frag_settings. Tapping the SD card row opens the
 * document tree picker through FileCompatUtils. Its result comes back to onActivityResult, which
 * hands it to FileCompatUtils and relabels the rows, so the SD card row shows the card just
 * chosen. Tapping the about row only shows a toast.
 */
package telmetor.wang.gallery.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.FileCompatUtils;
import telmetor.wang.gallery.ui.base.BaseFragment;
import telmetor.wang.gallery.widget.settings.SettingView;

import java.io.File;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private SettingView aboutView;
    private SettingView sdCardView;
    private LinearLayout configLayout;
    private LinearLayout othersLayout;
    private SettingView authorView;

    @Override
    protected int setLayoutId() {
        return R.layout.frag_settings;
    }

    /**
     * Needs the three rows to exist; it is called from startFlow and again after each activity
     * result. The SD card row shows a prompt when getExternalSdCardFile returns null and the
     * card's path otherwise.
     */
    private void bindItems() {
        aboutView.setText("关于", "");
        File sdCard = FileCompatUtils.getExternalSdCardFile();
        if (sdCard == null) {
            sdCardView.setText("开启外置SD卡", "");
        } else {
            sdCardView.setText("当前外置SD卡", sdCard.getAbsolutePath());
        }
        authorView.setText("作者", "Alex Sample & Jordan Example");
    }

    @Override
    protected void startFlow() {
        othersLayout = contentView.findViewById(R.id.others);
        configLayout = contentView.findViewById(R.id.config);

        Context context = getContext();
        aboutView = new SettingView(context);
        sdCardView = new SettingView(context);
        authorView = new SettingView(context);

        bindItems();

        configLayout.addView(sdCardView);

        // Order of adding sets the order on screen: the author row sits above the about row.
        othersLayout.addView(authorView);
        othersLayout.addView(aboutView);

        aboutView.setOnClickListener(this);
        sdCardView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FileCompatUtils handles the result before bindItems reads the SD card again.
        FileCompatUtils.handleActivityResult(getActivity(), requestCode, resultCode,
                data);
        super.onActivityResult(requestCode, resultCode, data);
        bindItems();
    }


    @Override
    public void onClick(View v) {
        if (v == aboutView) {
            showToast("当前为测试版，感谢使用\uD83D\uDE0A");

        } else if (v == sdCardView) {
            FileCompatUtils.openDocumentTree(SettingFragment.this);
        }
    }
}
