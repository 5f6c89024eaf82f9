/*
 * Base for plain dialogs. onCreate inflates the layout from setLayout, makes it the content and
 * keeps it in contentView, passes the window to setWindowStyle when there is one, and then calls
 * startFlow, so subclasses can look up their views in contentView there.
 */
package telmetor.wang.gallery.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public abstract class BaseAlertDialog extends Dialog {

    protected View contentView;

    public BaseAlertDialog(Context context) {
        super(context);
    }

    public BaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, so the root element's XML layout params are not
        // applied.
        contentView = LayoutInflater.from(getContext()).inflate(setLayout(), null, false);
        setContentView(contentView);
        Window window = getWindow();
        if(window!=null){
            setWindowStyle(window);
        }
        startFlow();
    }

    protected abstract int setLayout();

    protected void setWindowStyle(Window window) {

    }

    protected abstract void startFlow();
}
