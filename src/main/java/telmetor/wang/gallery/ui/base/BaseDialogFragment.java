/*
 * Base for DialogFragments. onCreateView inflates setLayout into contentView, then onViewCreated
 * hands the dialog's window to setWindowStyle and runs startFlow, so subclasses can look up their
 * views in contentView.
 */
package telmetor.wang.gallery.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class BaseDialogFragment extends DialogFragment {

    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(setLayout(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, and this
        // line then throws.
        Window window = getDialog().getWindow();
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
