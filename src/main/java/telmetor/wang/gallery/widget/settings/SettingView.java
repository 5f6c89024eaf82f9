/*
 * Builds a clickable vertical settings row in code: a 16sp title above a 13sp gray subtitle, with
 * 16dp padding on every side. setText fills both lines and shows the subtitle only when it has
 * text, so a row with no subtitle shows just its title.
 */
package telmetor.wang.gallery.widget.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.R;

/**
 * A settings row: a title and a smaller gray subtitle, hidden when empty.
 */
public class SettingView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        TypedValue value = new TypedValue();
        // The pressed highlight comes from the theme's selectableItemBackground; if the theme does
        // not resolve it, the row has no background but stays clickable.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            setBackgroundResource(value.resourceId);
        }

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitleView.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        // Starts gone, so a row that never gets a subtitle takes no space for it.
        subtitleView.setVisibility(GONE);

        // The title is added first and the subtitle second, so the subtitle is always child 1; the
        // settings test reads it by that index.
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence title, CharSequence subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // TextUtils.isEmpty treats null and "" alike, so either value hides the subtitle line.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }
}
