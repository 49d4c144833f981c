/*
 * Shows each bitmap this network image view receives by fading it in from transparent, rather than
 * swapping it in at once; the three constructors only pass their arguments to the superclass.
 */
package etc.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class FadeInNetworkImageView extends NetworkImageView {
    /**
     * Length of the fade in milliseconds, as TransitionDrawable.startTransition takes it, so 30
     * makes the fade-in very brief.
     */
    private static final int FADE_DURATION = 30;

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the view's image bitmap, fading it in from transparent.
     *
     * @param bm
     *            The {@link Bitmap} to be set
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // Layer 0 is transparent and layer 1 holds the bitmap, so the transition blends from
        // nothing into the image.
        TransitionDrawable td =
                new TransitionDrawable(new Drawable[] {
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(getContext().getResources(), bm)
                });

        setImageDrawable(td);
        td.startTransition(FADE_DURATION);
    }
}
