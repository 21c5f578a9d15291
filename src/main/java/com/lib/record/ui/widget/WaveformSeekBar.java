/*
 * Draws an audio waveform as a row of bars and lets the user scrub it or, in edit mode, pick a
 * range by touch. The dragging field holds the touch state: PROGRESS while scrubbing, EDIT_START
 * or EDIT_END while moving a range cursor, and NONE otherwise. progress colours the played bars,
 * while cursorProgress places the red cursor when no scrub is running; a finished scrub copies
 * progress into cursorProgress. setProgress and setCursorProgress are ignored during a scrub, so
 * player updates do not fight the finger.
 */
package com.lib.record.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.media.WaveformLoader;
import kotlin.Unit;

/**
 * 音频波形进度条: the waveform of an audio file (sampleFrom, through WaveformLoader) as bars, the
 * played part in the progress colour, a play cursor, and in edit mode two cursors that pick a
 * range. Progress runs from 0 to maxProgress (100). Dragging moves the progress (the tip shows
 * tipFormatter's text) and reports it with fromUser once the finger is lifted.
 */
public class WaveformSeekBar extends View {

    public interface TipFormatter {
        String optTip(float progress);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(WaveformSeekBar seekBar, float progress, boolean fromUser);
    }

    public interface OnEditProgressChangedListener {
        void onProgressChanged(WaveformSeekBar seekBar, float start, float end, boolean fromUser);
    }

    public interface OnDragListener {
        default void onDragStart(WaveformSeekBar seekBar) {
        }

        default void onDragPositionChanged(WaveformSeekBar seekBar, float startProgress, float progress) {
        }

        default void onDragFinish(WaveformSeekBar seekBar) {
        }
    }

    /**
     * Touch targets for dragging: ACTION_DOWN picks one, and ACTION_UP or ACTION_CANCEL resets it
     * to NONE.
     */
    private static final int NONE = 0, PROGRESS = 1, EDIT_START = 2, EDIT_END = 3;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every progress value lies in 0..100; clamp, xOf and progressOf all scale by this.
     */
    private final float maxProgress = 100f;
    private String sampleFrom;
    /**
     * Amplitudes from WaveformLoader; while this is null no bars are drawn, only the cursors.
     */
    private int[] sample;
    private float progress;
    /**
     * Set by the player through setCursorProgress, so the red cursor can differ from the coloured
     * played part.
     */
    private float cursorProgress;
    private boolean editMode;
    private float editCursorStartProgress;
    /**
     * The range starts as the whole track, 0 to 100.
     */
    private float editCursorEndProgress = maxProgress;
    private TipFormatter tipFormatter;
    private OnProgressChangedListener onProgressChangedListener;
    private OnEditProgressChangedListener onEditProgressChangedListener;
    private OnDragListener onDragListener;
    private int dragging = NONE;
    /**
     * progress at the moment the scrub began; every move passes it to onDragPositionChanged.
     */
    private float dragStartProgress;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp text size, used for the drag tip.
        paint.setTextSize(12 * density);
    }

    public String getSampleFrom() {
        return sampleFrom;
    }

    /** Loads the waveform of the audio file at path off the main thread. */
    public void setSampleFrom(String path) {
        sampleFrom = path;
        // A null path stops any new load but leaves the previous waveform on screen.
        if (path == null) return;
        // The loader's callback may run off the main thread, so post hands the result to the UI
        // thread before it touches sample and redraws.
        new Thread(() -> WaveformLoader.loadFromPath(getContext(), path, amplitudes -> {
            post(() -> {
                // A path set after this load began supersedes it; the stale result is dropped so
                // an older file cannot replace the newer waveform.
                if (!path.equals(sampleFrom)) return;
                sample = amplitudes;
                invalidate();
            });
            // The loader takes a Kotlin lambda, which has to return Unit.
            return Unit.INSTANCE;
        })).start();
    }

    public TipFormatter getTipFormatter() {
        return tipFormatter;
    }

    public void setTipFormatter(TipFormatter tipFormatter) {
        this.tipFormatter = tipFormatter;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return onProgressChangedListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
    }

    public void setOnEditProgressChangedListener(OnEditProgressChangedListener listener) {
        onEditProgressChangedListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    /** Progress set from outside (the player) is reported with fromUser false; a drag keeps its own. */
    public void setProgress(float progress) {
        // While the user scrubs, outside updates are dropped so the bar keeps following the
        // finger.
        if (dragging == PROGRESS) return;
        this.progress = clamp(progress);
        invalidate();
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(this, this.progress, false);
        }
    }

    public void setCursorProgress(float progress) {
        if (dragging == PROGRESS) return;
        cursorProgress = clamp(progress);
        invalidate();
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    public float getEditCursorStartProgress() {
        return editCursorStartProgress;
    }

    /**
     * Setting from code does not keep start at or below end; only a touch drag enforces that
     * order.
     */
    public void setEditCursorStartProgress(float progress) {
        editCursorStartProgress = clamp(progress);
        editChanged(false);
    }

    public float getEditCursorEndProgress() {
        return editCursorEndProgress;
    }

    public void setEditCursorEndProgress(float progress) {
        editCursorEndProgress = clamp(progress);
        editChanged(false);
    }

    /**
     * Shared by both range setters and by touch drags; fromUser tells the listener which one
     * caused the change.
     */
    private void editChanged(boolean fromUser) {
        invalidate();
        if (onEditProgressChangedListener != null) {
            onEditProgressChangedListener.onProgressChanged(this, editCursorStartProgress, editCursorEndProgress, fromUser);
        }
    }

    private float clamp(float p) {
        // NaN would pass through Math.max and Math.min, so it is mapped to 0 first; otherwise 150
        // becomes 100 and -5 becomes 0.
        return Float.isNaN(p) ? 0f : Math.max(0f, Math.min(maxProgress, p));
    }

    private float xOf(float p) {
        // Maps progress to a pixel inside the padding: width 320 with 10 px padding on each side
        // and progress 50 gives 10 + 300 * 50 / 100 = 160.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * p / maxProgress;
    }

    private float progressOf(float x) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Inverse of xOf; with no content width every x maps to 0 instead of dividing by zero.
        return clamp(w <= 0 ? 0f : (x - getPaddingLeft()) * maxProgress / w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 16 dp stays free above the bars for the drag tip text.
        float top = getPaddingTop() + 16 * density, bottom = getHeight() - getPaddingBottom();
        float barWidth = 2 * density, step = barWidth + density, mid = (top + bottom) / 2;
        // Bars are 2 dp wide with 1 dp gaps, a 3 dp step; 300 px of content at density 3 fits 300
        // / 9 = 33 bars.
        int count = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) / step);
        // Starting at 1 keeps an all-zero sample from dividing by zero; bar heights are scaled
        // against the loudest amplitude.
        int max = 1;
        if (sample != null) for (int s : sample) max = Math.max(max, s);
        for (int i = 0; sample != null && sample.length > 0 && i < count; i++) {
            float x = getPaddingLeft() + i * step;
            // Bar i reads index i * length / count, computed in long so the product cannot
            // overflow int; with 1000 amplitudes and 33 bars, bar 10 reads index 303. A quiet bar
            // is still at least barWidth tall.
            float h = Math.max(barWidth, (bottom - top) * sample[(int) ((long) i * sample.length / count)] / max);
            float p = progressOf(x);
            // In edit mode, bars outside the chosen range are greyed whatever the progress.
            boolean outside = editMode && (p < editCursorStartProgress || p > editCursorEndProgress);
            paint.setColor(outside ? Color.LTGRAY : x < xOf(progress) ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            canvas.drawRect(x, mid - h / 2, x + barWidth, mid + h / 2, paint);
        }
        if (editMode) {
            paint.setColor(Color.rgb(0xFB, 0x8C, 0x00));
            canvas.drawRect(xOf(editCursorStartProgress) - density, top, xOf(editCursorStartProgress) + density, bottom, paint);
            canvas.drawRect(xOf(editCursorEndProgress) - density, top, xOf(editCursorEndProgress) + density, bottom, paint);
        }
        // During a scrub the cursor follows the dragged progress; otherwise it shows
        // cursorProgress.
        float cursor = xOf(dragging == PROGRESS ? progress : cursorProgress);
        paint.setColor(Color.RED);
        canvas.drawRect(cursor - density / 2, top, cursor + density / 2, bottom, paint);
        String tip = dragging == PROGRESS && tipFormatter != null ? tipFormatter.optTip(progress) : null;
        if (tip != null) {
            paint.setColor(Color.BLACK);
            // The tip is centred over the cursor but kept from running off the left edge.
            canvas.drawText(tip, Math.max(0, cursor - paint.measureText(tip) / 2), top - 4 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float p = progressOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = 16 * density;
                // A touch within 16 dp of a range cursor grabs it, the start cursor being checked
                // first; a touch anywhere else starts a scrub.
                if (editMode && Math.abs(event.getX() - xOf(editCursorStartProgress)) < slop) {
                    dragging = EDIT_START;
                } else if (editMode && Math.abs(event.getX() - xOf(editCursorEndProgress)) < slop) {
                    dragging = EDIT_END;
                } else {
                    dragging = PROGRESS;
                    dragStartProgress = progress;
                    if (onDragListener != null) onDragListener.onDragStart(this);
                }
                // Stops scrolling parents from taking over the gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point is the first position
            case MotionEvent.ACTION_MOVE:
                if (dragging == EDIT_START) {
                    // The start cursor cannot pass the end cursor, and the end cursor cannot pass
                    // the start.
                    editCursorStartProgress = Math.min(p, editCursorEndProgress);
                    editChanged(true);
                } else if (dragging == EDIT_END) {
                    editCursorEndProgress = Math.max(p, editCursorStartProgress);
                    editChanged(true);
                } else if (dragging == PROGRESS) {
                    // progress follows the finger, but onProgressChangedListener only hears of it
                    // on release.
                    progress = p;
                    invalidate();
                    if (onDragListener != null) onDragListener.onDragPositionChanged(this, dragStartProgress, p);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == PROGRESS) {
                    dragging = NONE;
                    // The cursor stays where the scrub ended until the player sets it again.
                    cursorProgress = progress;
                    if (onDragListener != null) onDragListener.onDragFinish(this);
                    if (onProgressChangedListener != null) {
                        onProgressChangedListener.onProgressChanged(this, progress, true);
                    }
                }
                // Edit drags also end here; they already reported each move with fromUser true.
                dragging = NONE;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
