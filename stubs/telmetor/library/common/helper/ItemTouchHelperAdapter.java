// Stand-in for the telmetor common library's ItemTouchHelperAdapter (not served by any registry): only what this app calls.
package telmetor.library.common.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
