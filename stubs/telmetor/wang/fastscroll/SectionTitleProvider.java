// Stand-in for the telmetor fast scroll library (not served by any registry): only what this app calls.
package telmetor.wang.fastscroll;

public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
