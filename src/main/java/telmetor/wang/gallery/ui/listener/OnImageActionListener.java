package telmetor.wang.gallery.ui.listener;

import android.view.View;

import java.io.File;

/**
 * Receives a click on a file with its view and position, plus the start of select mode and each
 * change of the selection.
 */
public interface OnImageActionListener {

    void onFileAction(File file, View view, int position);

    void onStartSelectMode();

    void onSelectChanged();

}
