/*
 * Lets the user mark a rectangle of a bitmap shown with FIT_CENTER. imageRect and cropRect, both
 * in view coordinates, are the shared state. updateRects maps the drawable into imageRect and
 * opens a centred cropRect when it is empty, and both onDraw and getCroppedImage call it first.
 * The touch handlers then move or resize cropRect inside imageRect. A new bitmap, a size change or
 * a new aspect mode empties cropRect, so it is opened again on the next use.
 */
package com.welmerex.lxy.elder.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. Dragging inside the frame moves
 * it, dragging near a corner resizes it; the frame never leaves the picture. getCroppedImage cuts
 * the framed part out of the bitmap; rotateImage turns the bitmap and resets the frame.
 */
public class CropImageView extends ImageView {

    /**
     * Touch modes that hitTest picks on ACTION_DOWN; touchMode keeps the chosen one until the
     * finger lifts.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int CORNER_LEFT_TOP = 2;
    private static final int CORNER_RIGHT_TOP = 3;
    private static final int CORNER_LEFT_BOTTOM = 4;
    private static final int CORNER_RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /** Where the bitmap is drawn, in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop frame, in view coordinates; empty until the picture has been laid out. */
    private final RectF cropRect = new RectF();

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels, 24 dp, within which a touch counts as on a frame edge; half of it is
     * also the length of the corner marks.
     */
    private final float touchSlop;
    /**
     * 40 dp in pixels; a resize never makes the frame narrower than this, nor shorter in free
     * mode.
     */
    private final float minSize;

    private int touchMode = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 40 * density;
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Emptied so that updateRects reopens the frame in the new mode on the next draw.
        cropRect.setEmpty();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        cropRect.setEmpty();
        super.setImageBitmap(bm);
    }

    /**
     * Turns the picture clockwise by the given degrees (90, 180, 270).
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy goes through setImageBitmap, so the frame is reset; a 90 or 270 degree
        // turn swaps width and height.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The framed part of the bitmap, or the whole bitmap before the view has been laid out.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // Called here so the frame exists even if the view has not been drawn since the last
        // reset.
        updateRects();
        if (cropRect.isEmpty() || imageRect.isEmpty()) {
            return bitmap;
        }
        // Bitmap pixels per view pixel. Example: a 2000 x 1000 bitmap drawn in imageRect 0,0 to
        // 1000,500 with cropRect 100,50 to 900,450 gives scale 2 and a cut at 200,100 of 1600 x
        // 800.
        float scaleX = bitmap.getWidth() / imageRect.width();
        float scaleY = bitmap.getHeight() / imageRect.height();
        int x = clamp(Math.round((cropRect.left - imageRect.left) * scaleX), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((cropRect.top - imageRect.top) * scaleY), 0, bitmap.getHeight() - 1);
        // The clamps keep the cut inside the bitmap and at least one pixel wide and high after
        // rounding.
        int w = clamp(Math.round(cropRect.width() * scaleX), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(cropRect.height() * scaleY), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Maps the bitmap bounds through the image matrix and opens the frame on first layout. */
    private void updateRects() {
        if (bitmap == null || getDrawable() == null) {
            imageRect.setEmpty();
            return;
        }
        // Passing the intrinsic size through the image matrix gives the fitted picture relative to
        // the content area; the padding offset turns that into view coordinates.
        imageRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        if (imageRect.isEmpty() || getWidth() == 0) {
            imageRect.setEmpty();
            return;
        }
        if (cropRect.isEmpty()) {
            // A new frame covers 80% of the picture and is centred. With a fixed ratio the side
            // that is too long is cut: a 1000 x 500 picture gives 800 x 400, and at 1:1 the width
            // drops to 400.
            float w = imageRect.width() * 0.8f;
            float h = imageRect.height() * 0.8f;
            if (fixedAspectRatio) {
                if (w * aspectRatioY > h * aspectRatioX) {
                    w = h * aspectRatioX / aspectRatioY;
                } else {
                    h = w * aspectRatioY / aspectRatioX;
                }
            }
            cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                    imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted picture moves with the view size, so the old frame would no longer line up
        // with it.
        cropRect.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRects();
        if (cropRect.isEmpty()) {
            return;
        }
        // Four shade bands cover the picture outside the frame. Top and bottom span the full
        // width, left and right only the frame height, so no area is shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        float c = touchSlop / 2;
        drawCorner(canvas, cropRect.left, cropRect.top, c, c);
        drawCorner(canvas, cropRect.right, cropRect.top, -c, c);
        drawCorner(canvas, cropRect.left, cropRect.bottom, c, -c);
        drawCorner(canvas, cropRect.right, cropRect.bottom, -c, -c);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a frame exists the view handles touches like a plain ImageView.
        if (cropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                // Returning true only on a hit claims the gesture, so the following move events
                // come here; a miss leaves them to other handlers.
                return touchMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == NONE) {
                    return false;
                }
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
            default:
                return false;
        }
    }

    private int hitTest(float x, float y) {
        boolean left = Math.abs(x - cropRect.left) <= touchSlop;
        boolean right = Math.abs(x - cropRect.right) <= touchSlop;
        boolean top = Math.abs(y - cropRect.top) <= touchSlop;
        boolean bottom = Math.abs(y - cropRect.bottom) <= touchSlop;
        // Corners are tested before the inside, and each corner zone reaches touchSlop beyond the
        // frame. When the frame is narrower than twice touchSlop, both left and right can match,
        // and this order picks left over right and top over bottom.
        if (left && top) return CORNER_LEFT_TOP;
        if (right && top) return CORNER_RIGHT_TOP;
        if (left && bottom) return CORNER_LEFT_BOTTOM;
        if (right && bottom) return CORNER_RIGHT_BOTTOM;
        if (cropRect.contains(x, y)) return MOVE;
        return NONE;
    }

    private void drag(float dx, float dy) {
        if (touchMode == MOVE) {
            // The offset is clamped so the whole frame stays inside imageRect; a frame 10 px from
            // the left edge can move at most 10 px to the left.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        if (touchMode == CORNER_LEFT_TOP || touchMode == CORNER_LEFT_BOTTOM) {
            // The dragged vertical edge follows the finger, bounded by the picture and kept at
            // least minSize from the other edge.
            cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - minSize, cropRect.left + dx));
        } else {
            cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + minSize, cropRect.right + dx));
        }
        if (fixedAspectRatio) {
            // With a fixed ratio the height follows the new width and vertical finger motion is
            // ignored; the moving horizontal edge is still held inside the picture.
            float h = cropRect.width() * aspectRatioY / aspectRatioX;
            if (touchMode == CORNER_LEFT_TOP || touchMode == CORNER_RIGHT_TOP) {
                cropRect.top = Math.max(imageRect.top, cropRect.bottom - h);
            } else {
                cropRect.bottom = Math.min(imageRect.bottom, cropRect.top + h);
            }
            return;
        }
        if (touchMode == CORNER_LEFT_TOP || touchMode == CORNER_RIGHT_TOP) {
            cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - minSize, cropRect.top + dy));
        } else {
            cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + minSize, cropRect.bottom + dy));
        }
    }
}
