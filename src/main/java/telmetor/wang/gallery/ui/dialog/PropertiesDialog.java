/*
 * A dialog with a fixed title and subtitle, an accent-colored band, and an OK button; the button
 * has a null listener, so pressing it only dismisses the dialog.
 */
package telmetor.wang.gallery.ui.dialog;

import android.content.Context;

import telmetor.wang.gallery.core.theme.ThemeAttrs;

public class PropertiesDialog extends BaseStyleDialog {
    public PropertiesDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        super.initContent();
        title = "Properties";
        subtitle = "Selected photos info";
        backgroundColor = ThemeAttrs.getAccentColor(getContext());
        setPositiveButton("OK",null);
    }
}
