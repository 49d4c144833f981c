/*
 * Draws a circular progress indicator at the background drawable's intrinsic size. It draws the
 * background drawable, then the filled drawable clipped to a pie wedge whose sweep follows the
 * percent, then the percent number centered on top. The clipping happens off screen: an arc drawn
 * into a mask bitmap is composited DST_IN over a content bitmap holding the filled drawable, and
 * the result is copied onto the view canvas. setPercent stores the value and schedules onDraw,
 * which clears both bitmaps and repeats the sequence.
 */
package mobi.garlavel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solrezo.wallpapers.R;

public class DeterminateCircleProgress extends View {
    public DeterminateCircleProgress(Context context) {
        super(context);
        init();
    }

    public DeterminateCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeterminateCircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Read as a percentage: 25 gives a 90-degree wedge.
     */
    private int percent = 0;

    private Drawable backgroundDrawable;
    private Drawable progressDrawable;
    private Rect bounds;

    private int drawableWidth;
    private int drawableHeight;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private Bitmap contentBitmap;
    private Canvas contentCanvas;

    /**
     * DST_IN keeps the content already on the canvas only where the mask has alpha, scaled by that
     * alpha.
     */
    private Paint maskPaint;

    private void init() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        backgroundDrawable = getContext().getResources().getDrawable(R.drawable.circle_progress_bars);
        progressDrawable = getContext().getResources().getDrawable(R.drawable.circle_progress_bars_filled);
        drawableWidth = backgroundDrawable.getIntrinsicWidth();
        drawableHeight = backgroundDrawable.getIntrinsicHeight();

        bounds = new Rect(0, 0, drawableWidth, drawableHeight);
        backgroundDrawable.setBounds(bounds);
        progressDrawable.setBounds(bounds);

        // Both off-screen bitmaps are allocated once, sized to the drawable, and reused for every
        // frame.
        maskBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, bitmapConfig);
        maskCanvas = new Canvas(maskBitmap);

        contentBitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, bitmapConfig);
        contentCanvas = new Canvas(contentBitmap);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(getContext().getResources().getDimension(R.dimen.downloading_progress_fontsize));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF777777);
    }

    private void drawProgressArc() {
        RectF arcSquare = new RectF(bounds);
        // Integer math truncates the sweep, so 33 percent gives 11880/100 = 118 degrees. The arc
        // starts at angle 0 on the right-hand side, and useCenter makes it a pie wedge. Only the
        // default paint's opaque alpha matters to the mask.
        maskCanvas.drawArc(arcSquare, 0, 360 * percent / 100, true, new Paint());
    }

    private void drawProgressLayer(Canvas canvas) {
        progressDrawable.draw(contentCanvas);
        contentCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.drawBitmap(contentBitmap, 0, 0, null);
    }

    private void drawPercentText(Canvas canvas) {
        // The layout is two thirds of the drawable's width, so a 300-pixel drawable gives a
        // 200-pixel layout, shifted right by 50 and centered vertically by its height.
        StaticLayout textLayout = new StaticLayout(percent + "", textPaint, drawableWidth * 2 / 3, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        canvas.save();
        canvas.translate((drawableWidth - textLayout.getWidth()) / 2, (drawableHeight - textLayout.getHeight()) / 2);
        textLayout.draw(canvas);
        canvas.restore();
    }

    public int getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clearing both bitmaps first stops a wedge from an earlier, larger percent from staying
        // in the mask.
        maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        contentCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        backgroundDrawable.draw(canvas);
        drawProgressArc();
        drawProgressLayer(canvas);
        drawPercentText(canvas);
    }

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private TextPaint textPaint;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden; the view always takes the drawable's intrinsic size.
        setMeasuredDimension(drawableWidth, drawableHeight);
    }

    public void setPercent(int pPercent) {
        percent = pPercent;
        invalidate();
    }
}
