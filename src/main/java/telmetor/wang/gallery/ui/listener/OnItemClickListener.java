/*
 * Callback that receives the clicked view and its item of type T.
 */
package telmetor.wang.gallery.ui.listener;

import android.view.View;

public interface OnItemClickListener<T> {

    void onItemClick(View view, T t);

}
