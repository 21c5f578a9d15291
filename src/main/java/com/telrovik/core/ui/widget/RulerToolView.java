/*
 * Draws a millimetre ruler on a TextureView and lets the user drag a vertical indicator along it,
 * reporting the position as centimetres and millimetres. All sizes are converted from dp and mm to
 * pixels once, at construction. The first frame is drawn on a background thread as soon as the
 * surface exists, and each later frame is drawn from the touch handler while dragging. Touch
 * handling moves indicatorX, and drawTicks writes maxX, which moveIndicator then uses as its right
 * clamp, so the two depend on each other through that field.
 */
package com.telrovik.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TextureView;

import androidx.annotation.NonNull;

public class RulerToolView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Receives the reading after each indicator move: cm is the whole-centimetre part and mm is
     * the remaining 0–9 millimetres, both as decimal strings.
     */
    public interface OnDisplayListener {
        void displayCm(String cm);
        void displayMm(String mm);
    }

    /**
     * Number of whole tick steps between the left padding and the indicator, recomputed on every
     * move and read directly by callers.
     */
    public int selectedValue;
    private float touchStartX;
    /**
     * indicatorBase is the x a drag measures from and the hit-test centre in startDrag; it is set
     * equal to indicatorX after every move.
     */
    private float indicatorX,indicatorBase;
    private OnDisplayListener listener;
    private Paint tickPaint, labelPaint, indicatorFillPaint, indicatorPaint;
    private boolean dragging;
    private int screenWidth;
    private int screenHeight;
    private float textSize;
    private float tickWidth;
    private float rulerPadding;
    private float tickHeight;
    private float rulerHeight;
    private int tickThickness;
    private float indicatorCenterY;
    private float indicatorRadius;
    private float textTopOffset;
    /**
     * X of the last tick drawn, written by drawTicks; until the first frame is drawn it holds 0.
     */
    private float maxX;

    public static final int COLOR_TICK = 0xFFA1A1A1;
    public static final int COLOR_LABEL = 0xFF5A697C;
    public static final int COLOR_INDICATOR = 0xFF1299FD;

    public void setDisplayListener(OnDisplayListener l) {
        listener = l;
    }

    public RulerToolView(Context context) { super(context); initRuler(context); }

    public RulerToolView(Context context, AttributeSet attrs) {
        super(context, attrs); initRuler(context);
    }

    private void initRuler(Context context) {
        setSurfaceTextureListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        // COMPLEX_UNIT_MM makes each gap one physical millimetre on this display, so the tick
        // pitch is tickWidth plus tickThickness pixels.
        tickWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm);
        rulerPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        indicatorBase = indicatorX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        rulerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, dm);
        tickThickness = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        indicatorCenterY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, dm);
        indicatorRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        textTopOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        tickPaint  = new Paint(); tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setColor(COLOR_TICK);
        labelPaint = new Paint(); labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true); labelPaint.setColor(COLOR_LABEL);
        indicatorFillPaint = new Paint(); indicatorFillPaint.setStyle(Paint.Style.FILL);
        indicatorFillPaint.setColor(COLOR_INDICATOR);
        indicatorPaint     = new Paint(); indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(COLOR_INDICATOR);
    }

    /**
     * Draws the first frame off the UI thread once the surface can be locked; the size-change
     * callback below does not redraw.
     */
    @Override public void onSurfaceTextureAvailable(@NonNull SurfaceTexture s, int w, int h) {
        new DrawThread().start();
    }

    @Override public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture s, int w, int h) {}
    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture s) { return false; }
    @Override public void onSurfaceTextureUpdated(@NonNull SurfaceTexture s) {}

    /**
     * Every action returns true, so the view keeps receiving the MOVE and UP events of a gesture
     * that starts here.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: startDrag(event.getX(), event.getY()); return true;
            case MotionEvent.ACTION_MOVE: moveIndicator(event.getX(), event.getY()); return true;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                endDrag(event.getX(), event.getY()); return true;
        }
        return true;
    }

    private void startDrag(float x, float y) {
        // A drag starts only if the finger lands within four paddings of the indicator; with 36 px
        // padding, any x within 144 px on either side.
        if (Math.abs(x - indicatorBase) <= (rulerPadding * 4)) {
            touchStartX = x; dragging = true;
        }
    }

    private void moveIndicator(float x, float y) {
        // Without a listener, the indicator neither moves nor redraws.
        if (!dragging || listener == null) return;
        // Moves by the distance since the last event instead of jumping to the finger, then clamps
        // to the range from rulerPadding to maxX.
        indicatorX = x - touchStartX + indicatorBase;
        if (indicatorX <= rulerPadding) indicatorX = rulerPadding;
        if (indicatorX >= maxX) indicatorX = maxX;
        // Resetting the start point and the base after each event keeps the next delta
        // incremental.
        touchStartX = x;
        indicatorBase = indicatorX;
        // Example: tickWidth 10, tickThickness 3, padding 36 and indicatorX 100 give floor(64/13)
        // = 4, so cm "0" and mm "4"; indicatorX 200 gives floor(164/13) = 12, so "1" and "2".
        selectedValue = (int) Math.floor((indicatorX - rulerPadding) / (tickWidth + tickThickness));
            listener.displayCm(String.valueOf(selectedValue / 10));
            listener.displayMm(String.valueOf(selectedValue % 10));
        drawFrame();
    }



    private void endDrag(float x, float y) {
        dragging = false;
    }

    /**
     * Paints white, then the ticks, then the indicator on top; runs from both DrawThread and the
     * UI thread. Any exception from locking, drawing or posting is caught and printed, so that
     * frame is skipped.
     */
    private void drawFrame() {
        try {
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawRGB(0xFF, 0xFF, 0xFF);
                drawTicks(canvas);
                drawIndicator(canvas);
            }
            unlockCanvasAndPost(canvas);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The indicator is a bar one tick thick spanning rulerHeight, with a dot at indicatorCenterY;
     * tickThickness / 2 is integer division, so with a 3 px bar the dot is centred at +1.
     */
    private void drawIndicator(Canvas canvas) {
        if (canvas==null||indicatorFillPaint==null||indicatorPaint==null) return;
        RectF r = new RectF();
        r.left = indicatorX; r.right = r.left + tickThickness;
        r.top = 0; r.bottom = rulerHeight;
        canvas.drawRect(r, indicatorFillPaint);
        canvas.drawCircle(
                indicatorX + tickThickness / 2,
                indicatorCenterY, indicatorRadius, indicatorPaint
        );
    }

    private void drawTicks(Canvas canvas) {
        if (canvas==null||labelPaint==null||tickPaint==null) return;
        // Pitch per tick. Ticks are laid from the left padding until the next one would fall
        // inside the right padding of the display width, which comes from display metrics, not
        // from the view's own width.
        float mycal = tickWidth + tickThickness;
        float curX = rulerPadding;
        int count = 0;
        while (screenWidth - curX - rulerPadding > 0) {
            // Counts 0, 10, 20 get full height; 5, 15, 25 get 0.7; all others get half height.
            float ratio = count % 5 == 0 ? ((count & 1) == 0 ? 1f : 0.7f) : 0.5f;
            // Only the full-height ticks, the multiples of ten, carry a label of count/10; count
            // 30 gives "3".
            if (count % 5 == 0 && (count & 1) == 0) {
                String l = String.valueOf(count / 10);
                float tw = labelPaint.measureText(l);
                Rect tb = new Rect();
                labelPaint.getTextBounds(l, 0, l.length(), tb);
                float th = tb.height();
                // Centres the label on the tick and puts its baseline below the tallest tick by
                // the text height plus textTopOffset.
                canvas.drawText(l,
                        curX - tw/2 + tickThickness/2,
                        tickHeight + th + textTopOffset, labelPaint);
            }
            RectF tr = new RectF();
            tr.left = curX; tr.right = tr.left + tickThickness;
            tr.top = 0; tr.bottom = ratio * tickHeight;
            canvas.drawRect(tr, tickPaint);
            curX += mycal; count++;
        }
        // curX has already advanced past the last tick, so subtracting one pitch gives that tick's
        // x.
        maxX = curX - tickWidth - tickThickness;
    }

    /**
     * Runs a single drawFrame and then ends.
     */
    class DrawThread extends Thread {
        @Override public void run() { runDraw(RulerToolView.this); }
    }

    static void runDraw(RulerToolView rt) { rt.drawFrame(); }
}
