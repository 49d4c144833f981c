package etc.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlowScrollView extends ScrollView {

    private OnSlowScrollListener scrollListener = null;
    private OnEndScrollListener endScrollListener;
    OnBottomReachedListener bottomReachedListener;

    boolean scrolled = false;
    int lastScrollY;
    private boolean flung;
    int slowFactor = 4;
    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * @param velocityY slow fling scroll
     * 
     */
    @Override
    public void fling(int velocityY) {
            // Integer division: with slowFactor 4, a velocity of 3000 becomes 750, and anything
            // from -3 to 3 becomes 0. slowFactor must never be 0.
            velocityY /= slowFactor;
            super.fling(velocityY);
            flung = true;
    }
    public OnBottomReachedListener getOnBottomReachedListener() {
        return bottomReachedListener;
    }

    public OnEndScrollListener getOnEndScrollListener() {
        return endScrollListener;
    }

    /*
     * onScrollChanged has been ovrriden here for invoking listeners 
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Pixels of the last child still below the visible bottom edge; 0 means the view is
        // scrolled to the end. This needs at least one child, since getChildAt(-1) returns null.
        int diff = (getChildAt(getChildCount()-1).getBottom()-(getHeight() + getScrollY()));
        
        super.onScrollChanged(l, t, oldl, oldt);//let super act on ScrollView
        // lastScrollY changes only when the end listener fires, so a slow step that lands on the
        // last fired position does not fire again.
        if ((Math.abs(t-oldt) < slowFactor && t != lastScrollY) || diff <= 0 || t==0) {//really slow scroll or a complete stop or repeated state of scrolling
            lastScrollY = t;
            if(endScrollListener!=null)
            	endScrollListener.onEndScroll();            
        }
        // This is an exact match on 0, and it is checked on every scroll change that lands there,
        // so the bottom listener can run more than once.
        if (diff==0){
        	if(bottomReachedListener!=null)
        		bottomReachedListener.onBottomReached();
        }
        // The general listener runs last, after the end and bottom callbacks for the same change.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnBottomReachedListener(OnBottomReachedListener bottomReachedListener) {
        this.bottomReachedListener = bottomReachedListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener listener) {
        this.endScrollListener = listener;
    }

    public void setScrollViewListener(OnSlowScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }



    public static interface OnBottomReachedListener {
        public void onBottomReached();
    }

    public static interface OnEndScrollListener {
        /**
         * this is an event that will invoke once the scroll ended/stopped
         */
        public void onEndScroll();
    }
}
