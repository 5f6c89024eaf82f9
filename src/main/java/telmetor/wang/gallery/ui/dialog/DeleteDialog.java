/*
 * A delete confirmation dialog with a red title band, a title and message formatted with the item
 * count from string resources, and Delete and Cancel buttons.
 */
package telmetor.wang.gallery.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import telmetor.wang.gallery.R;

public class DeleteDialog extends BaseStyleDialog {
    public DeleteDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // The color is set inside initContent, which runs before startFlow checks for 0, so the
        // accent default is not used.
        backgroundColor = Color.RED;
    }

    public void showDeleteConfirm(int num) {
        setTitles(String.format(getContext().getString(R.string.dialog_delete_title),
                num),"");
        setMessage(String.format(getContext().getString(R.string.dialog_delete_content),
                num));
    }

    public void setDeleteListener(View.OnClickListener clickListener){
        setPositiveButton(getContext().getString(R.string.delete),clickListener);
        // Cancel has a null listener, so it only dismisses the dialog.
        setNegativeButton(getContext().getString(R.string.cancel),null);
    }
}
