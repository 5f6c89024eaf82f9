/*
 * A dialog with a colored title band, an optional subtitle, a content area holding either a custom
 * view or a message, and up to two buttons. The setters mostly just store values in fields.
 * startFlow finds the views, sets the width, calls the initContent hook so subclasses can set
 * those fields, and then applies them to the views. Only setTitles and setMessage also update
 * views that already exist; the other fields take effect only if set before startFlow applies
 * them.
 */
package telmetor.wang.gallery.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import telmetor.lib.common.util.DisplayUtils;
import telmetor.wang.gallery.R;
import telmetor.wang.gallery.core.theme.ThemeAttrs;
import telmetor.wang.gallery.ui.base.BaseAlertDialog;

public class BaseStyleDialog extends BaseAlertDialog {
    /**
     * The view fields stay null until startFlow looks them up; messageView is created only when
     * there is a message and no custom view.
     */
    protected TextView titleView;
    protected TextView subtitleView;
    protected LinearLayout titleLayout;
    protected FrameLayout contentContainer;
    protected View customView;
    protected TextView messageView;
    protected Button positiveButton;
    protected Button negativeButton;
    protected CharSequence title;
    protected CharSequence subtitle;
    protected CharSequence message;
    protected CharSequence positiveText;
    protected CharSequence negativeText;
    protected View.OnClickListener positiveListener;
    protected View.OnClickListener negativeListener;
    /**
     * A value of 0 means unset, and startFlow replaces it with the theme accent color, so color 0
     * itself cannot be chosen.
     */
    protected int backgroundColor;

    public BaseStyleDialog(Context context) {
        super(context);
    }

    // 用于子类实现，默认实现为空
    protected void initContent() {

    }

    /**
     * Read only once in startFlow, and a custom view takes precedence over the message.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * Updates the live view only for a non-empty message when messageView already exists.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (!TextUtils.isEmpty(message) && messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * A null listener makes the button just dismiss the dialog; empty text hides the button.
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setTitles(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(subtitle) && subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    @Override
    protected int setLayout() {
        return R.layout.dialog_base_style;
    }

    @Override
    protected void setWindowStyle(Window win) {
        super.setWindowStyle(win);
        // The window background is made transparent so that only the root layout's own background
        // is drawn.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void startFlow() {
        // The dialog width is 90% of the screen width. A 1080 px screen gives 972 px.
        View rootLayout = contentView.findViewById(R.id.root_layout);
        int popupViewWidth = (int) (DisplayUtils.getScreenSize(getContext()).first * 0.9f);
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = popupViewWidth;
        rootLayout.setLayoutParams(lp);
        titleView = contentView.findViewById(R.id.title);
        subtitleView = contentView.findViewById(R.id.subtitle);
        titleLayout = contentView.findViewById(R.id.title_layout);
        contentContainer = contentView.findViewById(R.id.content_container);
        positiveButton = contentView.findViewById(R.id.btn_positive);
        negativeButton = contentView.findViewById(R.id.btn_negative);

        // initContent runs after the views are found but before the fields are applied, so title,
        // color, buttons and custom view set by subclasses there take effect.
        initContent();

        if (this.backgroundColor == 0) {
            this.backgroundColor = ThemeAttrs.getAccentColor(getContext());
        }

        titleLayout.setBackgroundColor(backgroundColor);

        //positive button
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A supplied listener replaces the default dismiss, so it has to dismiss the
                    // dialog itself if that is wanted.
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        //negative button
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        // dialog title
        if (TextUtils.isEmpty(title)) {
            // Without a title the whole band is hidden, and the subtitle is then ignored.
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            }
        }
        // dialog content
        if (customView != null) {
            contentContainer.setVisibility(View.VISIBLE);
            // The custom view is added as the only content, and any message is not shown.
            contentContainer.addView(customView);
        } else {
            if (!TextUtils.isEmpty(message)) {
                contentContainer.setVisibility(View.VISIBLE);
                messageView = new TextView(getContext());
                messageView.setText(message);
                messageView.setTextSize(16.0f);
                messageView.setGravity(Gravity.LEFT);
                contentContainer.addView(messageView);
            } else {
                // With neither a custom view nor a message, the content area is hidden.
                contentContainer.setVisibility(View.GONE);
                return;
            }
        }
    }

}
