package telmetor.wang.gallery.ui.listener;

import android.view.View;

import java.io.File;

/**
 * Receives an action code with the file and view it applies to, plus separate finish and cancel
 * signals.
 */
public interface OnImageActionListener {

    void onFileAction(File file, View view,int action);

    void onFinish();

    void onCancel();

}
