/*
 * A compound view that inflates a layout with key, symbol and value text views into itself and
 * shows a key, a separator and a value. Both setText overloads store the values and then rebind
 * all three views. The two-argument overload keeps the current separator, which starts as a colon.
 */
package telmetor.wang.gallery.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import telmetor.wang.gallery.R;

public class KeyValueTextView extends LinearLayout {

    private TextView keyView;
    private TextView symbolView;
    private TextView valueView;

    private CharSequence key;
    private CharSequence symbol = ":";
    private CharSequence value;


    public KeyValueTextView(Context context) {
        super(context);
        initViews();
    }


    public KeyValueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KeyValueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this view, so
        // findViewById can find them right afterwards.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_key_value_textview, this);
        keyView = findViewById(R.id.key);
        symbolView = findViewById(R.id.symbol);
        valueView = findViewById(R.id.value);
    }

    private void bindText() {
        keyView.setText(key);
        symbolView.setText(symbol);
        valueView.setText(value);
    }

    public void setText(CharSequence key, CharSequence value) {
        this.key = key;
        this.value = value;
        bindText();
    }

    public void setText(CharSequence key, CharSequence symbol, CharSequence value) {
        this.key = key;
        this.symbol = symbol;
        this.value = value;
        bindText();
    }

}
