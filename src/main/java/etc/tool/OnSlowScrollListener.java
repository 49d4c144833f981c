/*
 * Declares one callback that receives the scrolling SlowScrollView together with its new x/y and
 * previous x/y offsets.
 */
package etc.tool;

public interface OnSlowScrollListener {
    public void onScrollChanged(SlowScrollView scrollView, int x, int y, int oldx, int oldy);
};
