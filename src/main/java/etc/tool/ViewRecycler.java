/*
 * Static helpers that release the drawables held by a view hierarchy. recycleViewTree walks the
 * tree depth-first, children before parent. It clears each ImageView's image and every view's
 * background, and empties ViewGroups that are not AdapterViews. recycleViewTreeKeepChildren does
 * the same clearing but leaves the hierarchy attached, and recycleViews applies recycleViewTree to
 * a list of weak references.
 */
package etc.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ViewRecycler {

    private ViewRecycler() {
        // Prevent creating an instance of this class
    }

    public static void recycleViewTree(View v) {

        if (v == null)
        {
            return ;
        }

        try {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // The count is taken before recursing. Recursion only empties each child's own
                // children, so this group's indices stay valid until removeAllViews below.
                int viewCount = vg.getChildCount();

                for (int i1 = 0; i1 < viewCount; i1++) {
                    recycleViewTree(vg.getChildAt(i1));
                }

                // AdapterView throws UnsupportedOperationException from removeAllViews, so its
                // children are cleared but not detached.
                if (v instanceof AdapterView<?>){

                }
                else {
                    vg.removeAllViews();
                }
            }

            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(null);
                ((ImageView) v).setImageBitmap(null);
                ((ImageView) v).setImageResource(0);
            }

            v.setBackgroundDrawable(null);

        } catch (Exception e) {
            WallpaperUtils.logError("apptool", "error - recursiveRecycle");
            e.printStackTrace();
        }

    }

    public static void recycleViews(List<WeakReference<View>> views) {
        for (WeakReference<View> view : views) {
            // A reference whose view has already been collected yields null, which recycleViewTree
            // returns on at once.
            ViewRecycler.recycleViewTree(view.get());
        }
    }

    public static void recycleViewTreeKeepChildren(View v) {

        if (v == null)
        {
            return ;
        }

        try {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                int viewCount = vg.getChildCount();

                for (int i1 = 0; i1 < viewCount; i1++) {
                    recycleViewTreeKeepChildren(vg.getChildAt(i1));
                }
            }

            if (v instanceof ImageView) {
                ((ImageView) v).setImageDrawable(null);
                ((ImageView) v).setImageBitmap(null);
                ((ImageView) v).setImageResource(0);
            }

            v.setBackgroundDrawable(null);

        } catch (Exception e) {
            WallpaperUtils.logError("apptool", "error - recursiveRecycle2");
            e.printStackTrace();
        }
    }
}
