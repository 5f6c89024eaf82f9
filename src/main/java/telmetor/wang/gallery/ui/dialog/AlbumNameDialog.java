/*
 * A styled dialog whose content is a single text field, created in the initContent hook;
 * getInputText returns the text with surrounding whitespace removed, and it can only be called
 * after initContent has run, since editText is null before that.
 */
package telmetor.wang.gallery.ui.dialog;

import android.content.Context;
import android.widget.EditText;

public class AlbumNameDialog extends BaseStyleDialog {
    private EditText editText;

    public AlbumNameDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        super.initContent();
        editText = new EditText(getContext());
        editText.setHint("输入新相册的名称");
        setCustomView(editText);
    }

    public String getInputText() {
        return editText.getText().toString().trim();
    }
}
