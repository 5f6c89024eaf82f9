// Stand-in for the telmetor common library's OnStartDragListener (not served by any registry): only what this app calls.
package telmetor.library.common.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
