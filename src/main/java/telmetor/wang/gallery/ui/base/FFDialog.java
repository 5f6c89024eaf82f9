/*
 * Builds a simple dialog entirely in code from settings kept in a serializable Builder. create or
 * show stores the Builder in the fragment arguments under "data". onCreateView reads it back and
 * stacks a title row, a message, optional custom content and a row of two buttons in a vertical
 * layout 85% of the screen wide. An empty title, message or button text hides that part. Callers
 * configure a Builder and then either call show or show the fragment returned by create
 * themselves.
 */
package telmetor.wang.gallery.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import telmetor.lib.common.util.DisplayUtils;

import java.io.Serializable;

public class FFDialog extends DialogFragment {


    /**
     * The settings read from the arguments in onCreateView; null before then.
     */
    private Builder builder;
    private TextView messageTextView;
    private TextView titleTextView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Zero width with weight 1 gives each visible button an equal share of the row's width.
     */
    private LinearLayout.LayoutParams createButtonParams() {
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(0
                , LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParam.weight = 1f;
        return buttonParam;
    }

    private View.OnClickListener createDefaultClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    private FFDialog createDialog() {
        return new FFDialog();
    }

    /**
     * Puts builder into a new FFDialog's arguments and shows that new instance, not this one;
     * Builder.show calls it on a separate instance.
     */
    private void showDialog(Builder builder, FragmentManager fragmentManager, String tag) {
        FFDialog dialog = createDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", builder);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        // Expects the arguments set by Builder.create or showDialog; an FFDialog created any other
        // way has none, and this line throws.
        builder = (Builder) getArguments().getSerializable("data");
        // Taken from the Builder, so back press and outside touch follow its cancelable flag,
        // which is true unless changed.
        setCancelable(builder.cancelable);

        Context context = getContext();
        // The title and button rows are 48 dp high and the message has 12 dp of vertical padding,
        // both converted to pixels.
        int buttonHeight = DisplayUtils.dpToPx(context, 48.0f);
        int padding = DisplayUtils.dpToPx(context, 12.0f);
        int screenWidth = DisplayUtils.getScreenSize(context).first;
        // For example, a screen 1080 pixels wide gives (int)(1080 * 0.85) = 918 pixels.
        int dialogWidth = (int) (screenWidth * 0.85f);
        LinearLayout dialogView = new LinearLayout(context);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();
        // a freshly created view has no layout params yet
        if (params == null) {
            params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Set in both branches, so the params always carry dialogWidth.
        params.width = dialogWidth;
        dialogView.setLayoutParams(params);

        titleTextView = new TextView(context);
        // A null or empty title hides the row, which also removes its fixed height from the
        // layout.
        if (TextUtils.isEmpty(builder.title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(builder.title);
        }
        // The title row has a fixed height equal to the button height.
        dialogView.addView(titleTextView, ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);

        messageTextView = new TextView(context);
        if (TextUtils.isEmpty(builder.message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(builder.message);
        }
        messageTextView.setPadding(0, padding, 0, padding);
        // The message height grows with its text.
        dialogView.addView(messageTextView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Custom content, a view or else a layout, goes between the message and the buttons.
        View content = builder.contentView != null ? builder.contentView : builder.layoutRes != 0
                ? inflater.inflate(builder.layoutRes, dialogView, false) : null;
        // The layout was inflated with dialogView only to build its layout params and is not
        // attached yet, so this addView attaches it exactly once; layoutRes 0 means no layout.
        if (content != null) {
            dialogView.addView(content);
        }

        LinearLayout buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        positiveButton = new Button(context);
        negativeButton = new Button(context);
        // Both buttons are always added. A hidden one is GONE and gives its share to the other,
        // but the row keeps its fixed height even when both are hidden.
        buttonContainer.addView(positiveButton, createButtonParams());
        buttonContainer.addView(negativeButton, createButtonParams());
        dialogView.addView(buttonContainer, ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);

        if (TextUtils.isEmpty(builder.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(builder.positiveText);
            // A supplied listener takes the place of dismissal, so it must call dismiss itself if
            // the dialog should close.
            positiveButton.setOnClickListener(builder.positiveListener == null ?
                    createDefaultClickListener() : builder.positiveListener);
        }

        if (TextUtils.isEmpty(builder.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(builder.negativeText);
            negativeButton.setOnClickListener(builder.negativeListener == null ?
                    createDefaultClickListener() : builder.negativeListener);
        }


        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Collects the dialog settings. show() hands this instance to a new FFDialog as its argument.
     * Listeners and views are left out when the argument is written, so a dialog restored after
     * its process was gone comes back without them, and its buttons then just close it.
     */
    public static class Builder implements Serializable {

        @Nullable
        private CharSequence title;
        @Nullable
        private CharSequence message;
        private boolean cancelable = true;
        @Nullable
        private CharSequence positiveText;
        @Nullable
        private CharSequence negativeText;
        @Nullable
        private transient View.OnClickListener positiveListener;
        @Nullable
        private transient View.OnClickListener negativeListener;
        @Nullable
        private transient View contentView;
        private int layoutRes;

        public Builder() {
        }

        /**
         * Only builds the fragment with this Builder as its argument; nothing is shown until the
         * caller shows it.
         */
        public FFDialog create() {
            FFDialog dialog = new FFDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", this);
            dialog.setArguments(bundle);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Used only when no content view is set, since the view takes precedence; 0 clears it.
         */
        public Builder setContent(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * The view is not saved with the arguments, so a restored dialog falls back to layoutRes
         * or to no content.
         */
        public Builder setContent(@Nullable View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 如果设置了negativeText,但是没有设置negativeListener,那么取消按钮的点击事件默认情况下是关闭弹窗
         */
        public Builder setNegativeButton(@Nullable CharSequence negativeText
                , @Nullable View.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * 如果设置了paositiveText,但是没有设置positiveListener,那么确定按钮的点击事件默认情况下是关闭弹窗
         */
        public Builder setPositiveButton(@Nullable CharSequence positiveText
                , @Nullable View.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Shows the dialog under the fixed tag "all".
         */
        public void show(FragmentManager fragmentManager) {
            FFDialog dialog = new FFDialog();
            dialog.showDialog(this, fragmentManager, "all");
        }

        public void show(FragmentManager fragmentManager, String tag) {
            FFDialog dialog = new FFDialog();
            dialog.showDialog(this, fragmentManager, tag);
        }

    }
}
