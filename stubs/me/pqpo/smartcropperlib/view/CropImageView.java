package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stands in for SmartCropper's CropImageView (com.github.pqpo:SmartCropper, not served; its edge
 * detection is native OpenCV). Edge detection here is a simple one of its own: the border ring of
 * the picture gives the background's brightness, and the document is the bounding box of the
 * pixels that differ from it clearly; when nothing stands out, the whole picture is taken.
 * crop() cuts that box out.
 */
public class CropImageView extends ImageView {

    private static final int THRESHOLD = 40;
    private Bitmap bitmap;
    private boolean autoScan = true;
    private final Rect cropRect = new Rect();
    private final Paint paint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setAutoScanEnable(boolean enable) {
        autoScan = enable;
    }

    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        setImageBitmap(bmp);
        if (bmp == null) {
            return;
        }
        cropRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
        if (autoScan) {
            detectEdges(bmp);
        }
        invalidate();
    }

    public void setFullImgCrop() {
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            invalidate();
        }
    }

    public Bitmap crop() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        // Cuts an upright rectangle; SmartCropper crops the four corner points with a perspective
        // correction.
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private static int luma(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private void detectEdges(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int step = Math.max(1, Math.max(w, h) / 200);
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        long sum = 0;
        int n = 0;
        for (int x = 0; x < w; x += step) {
            sum += luma(px[x]) + luma(px[(h - 1) * w + x]);
            n += 2;
        }
        for (int y = 0; y < h; y += step) {
            sum += luma(px[y * w]) + luma(px[y * w + w - 1]);
            n += 2;
        }
        int bg = (int) (sum / n);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                if (Math.abs(luma(px[y * w + x]) - bg) > THRESHOLD) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // too small to be a document: keep the whole picture
        if (right - left < w / 10 || bottom - top < h / 10) {
            return;
        }
        cropRect.set(left, top, Math.min(w, right + step), Math.min(h, bottom + step));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No handles to drag here; SmartCropper's view lets the user move the corners.
        if (bitmap != null && !cropRect.isEmpty()) {
            canvas.save();
            canvas.concat(getImageMatrix());
            canvas.drawRect(cropRect, paint);
            canvas.restore();
        }
    }
}
