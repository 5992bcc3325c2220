/*
 * Draws a bitmap as a curtain whose lower edge follows a vertical position, bending it with
 * Canvas.drawBitmapMesh over a 5 by 50 cell grid and tinting rows grey, or below API 11 shading a
 * copy through a repeating gradient mask. The position is written to currentLocation and touchY by
 * three paths: the view's own touches, events a host forwards through setLocation(int,
 * MotionEvent), and setLocation(int), which schedules MyTimerTask to walk toward a percentage. A
 * main-thread loop in delayRunnable eases delayOffsetY after touchY every 20 ms and redraws, and
 * the gap between them sets how far the edge bows away from the finger. Drags and flings report a
 * 0 to 100 result through CurtainViewInterface, and gestures starting outside the curtain are
 * passed on to it.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.GLog;

import java.util.Timer;
import java.util.TimerTask;

public class CurtainRoolTouchView extends View {

    private int centerX;
    private int centerY;
    private Bitmap bitmap;
    private int bitmapResId;
    private int width;
    private int height;
    /**
     * Scales the alpha steps of the gradient bands built for the pre-11 mask.
     */
    private int maxAlpha = 255;
    /**
     * Smallest curtain position in px, converted from the dip value of styled attribute index 1;
     * drags, flings and setLocation(int) clamp to it.
     */
    private int MIN_LOCATION;
    /**
     * Mesh columns and rows passed to drawBitmapMesh; verts holds (columns+1)*(rows+1) x,y pairs,
     * so 6*51*2 = 612 floats, and colors holds one int per vertex.
     */
    private int bitmapWidth = 5;
    private int bitmapHeight = 50;
    /**
     * touchY is the drawn edge position in px and touchX the column the bow is centred on; touchY
     * can trail currentLocation while a fling thread animates it.
     */
    private int touchY;
    private int touchX;
    /**
     * Logical curtain position in px, between MIN_LOCATION and the measured height (height / 1.5);
     * a press grabs the curtain only above it, and reported percentages come from it.
     */
    private int currentLocation;
    private float verts[];
    /**
     * Lagging copy of touchY eased by delayRunnable; touchY minus this value is the bow depth at
     * the far edge.
     */
    private int delayOffsetY;
    private static final int insDistance = 30;
    private Paint paint;
    /**
     * True on API 11 and up, where per-vertex colors shade the mesh; otherwise shadowMask,
     * maskCanvas and maskShader are built and drawn instead.
     */
    private boolean newApiFlag;
    private int[] colors;
    private Shader maskShader;
    private Bitmap shadowMask;
    private Canvas maskCanvas;
    private boolean isSetAlpha = false;
    private AccelerateInterpolator interpolator;
    private VelocityTracker mVelocityTracker;
    /**
     * Vertical release speed in px per second beyond which the curtain snaps to MIN_LOCATION or
     * the measured height instead of staying where it was dropped.
     */
    private static final int SNAP_VELOCITY = 1000;
    private boolean isPressUseLess = false;//判断手指按下是否有用
    private int perTouchLocation = 0;//上一个点的手指按下位置
    /**
     * Optional listener; every call to it is null-checked.
     */
    private CurtainViewInterface curtainViewInterface;

    public CurtainViewInterface getCurtainViewInterface() {
        return curtainViewInterface;
    }

    public void setCurtainViewInterface(CurtainViewInterface curtainViewInterface) {
        this.curtainViewInterface = curtainViewInterface;
    }

    public CurtainRoolTouchView(Context context) {
        this(context, null);
    }


    /*
     * Xml加载view时会使用此构造函数
     * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
     */
    public CurtainRoolTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes, converts MIN_LOCATION to px, decodes the bitmap, starts the lag
     * loop and, below API 11, builds the gradient mask; the shorter constructors chain here.
     */
    @SuppressLint("NewApi")
    public CurtainRoolTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获取自定义参数
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CurtainPullView);
        // Index 1 is the minimum position in dip and index 2 turns on the alpha 208 paint in
        // onDraw; index 0 below is the bitmap resource, defaulting to R.drawable.sha.
        MIN_LOCATION = typeArray.getInteger(1, 0);
        isSetAlpha = typeArray.getBoolean(2, false);
        float density = context.getResources().getDisplayMetrics().density;
        // 下面将dip单位集合使用的dip转化为px单位
        MIN_LOCATION = (int) (0.5f + MIN_LOCATION * density);
        // The dip conversion above rounds: 20 dip at density 2.0 gives (int)(0.5 + 40) = 40 px.
        // The curtain starts at this minimum.
        currentLocation = MIN_LOCATION;
        // 下面来获取图片宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = getHeight();
        options.outWidth = getWidth();
        bitmapResId = typeArray.getResourceId(0, R.drawable.sha);
        bitmap = BitmapFactory.decodeResource(getResources(),
                bitmapResId, options);
        typeArray.recycle();
        touchY = MIN_LOCATION;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts the lag loop; onAttachedToWindow removes and re-posts it so only one copy stays
        // queued.
        handler.post(delayRunnable);
        newApiFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        interpolator = new AccelerateInterpolator();

        verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
        colors = new int[(bitmapWidth + 1) * (bitmapHeight + 1)];
        // The mask is an ARGB copy of the bitmap onto which onDraw paints maskShader, giving bands
        // of translucent black that repeat down the curtain.
        if (!newApiFlag)
            // 如果SDK版本小于11
        {
            shadowMask = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(shadowMask);
            // Integer division runs first: a 500 px bitmap gives 500 / 50 = 10, so singleWave =
            // 62.8 px and blockPerWave = (int)(62.8 / 10) = 6, bumped to 7 below.
            float singleWave = bitmap.getHeight() / bitmapHeight * 6.28F;
            int blockPerWave = (int) (singleWave / (bitmap.getHeight() / bitmapHeight));
            // blockPerWave is forced odd so the loop from -halfBlocks to halfBlocks fills exactly
            // blockPerWave entries (2*halfBlocks + 1).
            if (blockPerWave % 2 == 0) {
                blockPerWave++;
            }
            // offset is the fractional part of bitmap height / singleWave times singleWave, so
            // band boundaries land on the bitmap's bottom: 500 / 62.8 = 7.96, giving about 60.4
            // px, and 60.4 + 7 * 62.8 = 500.
            float offset = (float) (((double) ((float) bitmap.getHeight() / singleWave) - Math.floor((double) ((float) bitmap.getHeight() / singleWave))) * (double) singleWave);
            int[] shaderColors = new int[blockPerWave];
            float[] positions = new float[blockPerWave];
            // Stops are evenly spaced: with 7 blocks the positions are 0, 1/7, up to 6/7.
            float posStep = 1.0F / (float) blockPerWave;

            // Math.floor 接受一个双精度浮点数，返回最大（最接近正无穷大）的double值，该值小于或等于该参数，并等于某个数学整数。
            int halfBlocks = (int) Math.floor((float) blockPerWave / 2);
            // maxAlpha 级数
            // halfBlocks 一半步数
            int alphaStep = (maxAlpha) / (halfBlocks - 1);
            // 渐变
            for (int i = -halfBlocks; i < halfBlocks + 1; i++) {
                // Each stop's alpha rises from both ends toward the middle along a sine curve and
                // is shifted into the top byte, leaving RGB 0. With 7 blocks, halfBlocks 3 and
                // alphaStep 255 / 2 = 127, the middle stop (temp 3) gets (int)(127 * sin(3 / 7 *
                // 3.14)) = 123.
                int temp = (halfBlocks - Math.abs(i));
                shaderColors[i + halfBlocks] = ((int) (alphaStep * Math.sin((float) temp / (float) blockPerWave * 3.14F))) << 24;
                positions[i + halfBlocks] = (i + halfBlocks) * posStep;
            }
            // Vertical gradient from offset to offset + singleWave, tiled with REPEAT over the
            // full mask height.
            maskShader = new LinearGradient(0F, offset, 0F, singleWave + offset,
                    shaderColors, positions, Shader.TileMode.REPEAT);
            paint.setShader(maskShader);
        }
    }

    /**
     * Stores the size with height inflated by 1.5, so height / 1.5 elsewhere recovers the measured
     * height: 400 px measured gives height 600 and a maximum position of 400, and touchY / height
     * stays at or below 2/3.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = (int) (MeasureSpec.getSize(heightMeasureSpec) * 1.5);
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Handles the view's own touches: a press above the curtain edge drags it, anything else is
     * forwarded to the listener; results from here carry 0 as the second argument, where
     * setLocation(int, MotionEvent) passes 1.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // startStatus(false) on each press and startStatus(true) on release or cancel
                // bracket every gesture for the listener.
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(false);
                }
                // Only a press strictly between the top of the view and the current edge grabs the
                // curtain.
                if ((int) (event.getY()) < currentLocation && (int) (event.getY()) > 0) {
                    viewIsMoving = true;
                    perTouchLocation = (int) (event.getY());
                    isPressUseLess = true;//点击位置在有用坐标内
                    // Synchronising on the view matches MyTimerTask, so a running timed move sees
                    // isCancle before its next step and stops, leaving currentLocation to the
                    // drag.
                    synchronized (this) {
                        if (timerTask != null) {
                            timerTask.isCancle = true;
                            timerTask.cancel();
                            timerTask = null;
                        }
                    }
                    // The tracker is obtained once per gesture and recycled on UP or CANCEL.
                    if (mVelocityTracker == null) {
                        // 如果mVelocityTracker实例不存在，则创建一个mVelocityTracker对象。
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    //点击位置不在有用坐标内
                    if (curtainViewInterface != null) {
                        // The listener gets the raw y and the event for presses below the edge.
                        curtainViewInterface.returnLocation((int) (event.getY()), event);
                    }
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        // 向VelocityTracker添加MotionEvent
                        mVelocityTracker.addMovement(event);
                    }

                    // The finger's change since the last event is added to currentLocation, then
                    // clamped to the two limits. Example: currentLocation 200, perTouchLocation
                    // 150 and finger at 170 give touchY 220 and perTouchLocation 170.
                    if ((currentLocation + ((int) (event.getY()) - perTouchLocation)) < MIN_LOCATION) {
                        //手指拖动时Y轴超出最小Y
                        currentLocation = MIN_LOCATION;
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = currentLocation;
                    } else if (currentLocation + ((int) (event.getY()) - perTouchLocation) > (int) (height / 1.5)) {
                        //手指拖动时Y轴超出最大Y
                        currentLocation = (int) (height / 1.5);
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = (int) (event.getY());
                    } else {
                        touchY = currentLocation + ((int) (event.getY()) - perTouchLocation);
                        touchX = (int) event.getX();
                        currentLocation = touchY;
                        perTouchLocation = (int) (event.getY());
                    }
                } else if (curtainViewInterface != null) {
                    curtainViewInterface.returnLocation((int) (event.getY()), event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing clears viewIsMoving; a fling thread started below sets it again while
                // it runs.
                viewIsMoving = false;
                if (isPressUseLess) {
                    int tempSpeed = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        // Velocity in px per second; negative means the finger was moving up.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        // getYVelocity（）获取当前的垂直移动速度。
                        tempSpeed = (int) mVelocityTracker.getYVelocity();
                    }
                    // A fast upward release snaps currentLocation to the minimum and reports 0, a
                    // fast downward one snaps to the measured height and reports 100; touchYMinus
                    // or touchYPlus then walks touchY there on its own thread.
                    if (tempSpeed < -SNAP_VELOCITY) {
                        //向上滑
                        currentLocation = MIN_LOCATION;
                        perTouchLocation = currentLocation;
                        touchX = (int) event.getX();
                        new Thread(touchYMinus).start();
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(0,0);
                        }
                    } else if (tempSpeed > SNAP_VELOCITY) {
                        //向下滑
                        currentLocation = (int) (height / 1.5);
                        perTouchLocation = currentLocation;
                        touchX = (int) event.getX();
                        new Thread(touchYPlus).start();
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(100,0);
                        }
                    } else {
                        if (curtainViewInterface != null) {
                            // Otherwise the result is the position as a percentage of the measured
                            // height: 200 px of 400 gives 50.
                            curtainViewInterface.returnTouchResult(currentLocation * 100 / (int) (height / 1.5), 0);
                        }
                    }
                    isPressUseLess = false;
                } else if (curtainViewInterface != null) {
                    curtainViewInterface.returnLocation((int) (event.getY()), event);
                }
                if (mVelocityTracker != null) {
                    // 回收mVelocityTracker。
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (curtainViewInterface != null) {
                    // CANCEL goes to the listener's int-action overload whether or not the press
                    // grabbed the curtain, and no result is reported.
                    curtainViewInterface.returnLocation((int) (event.getY()), MotionEvent.ACTION_CANCEL);
                }
                isPressUseLess = false;
                viewIsMoving = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(true);
                }
                break;
        }
        // Every event redraws and is consumed, so the view keeps receiving the rest of the gesture
        // even when it only forwards it.
        invalidate();
        return true;
    }

    /**
     * Fills verts and, on API 11 and up, colors for the 6 by 51 vertex grid row by row, then draws
     * the bitmap or its shaded copy through the mesh.
     */
    @Override
    public void onDraw(Canvas canvas) {
        int index = 0;
        int alpha = 0, sin;
        for (int y = 0; y <= bitmapHeight; y++) {
            float x = touchX > width - touchX ? touchX : width - touchX;
            float pencent = (float) touchY / (float) height;
            for (int i = 0; i <= bitmapWidth; i++) {
                // fx is the column's undeformed position; width / bitmapWidth is integer division,
                // so a 302 px view gives 60 px steps.
                float fx = width / bitmapWidth * i;
                float longRatio = Math.abs(fx - touchX) / x;
                // AccelerateInterpolator with its default factor squares the ratio, so columns
                // near the finger lag much less than the outer ones: a ratio of 0.5 becomes 0.25.
                longRatio = interpolator.getInterpolation(longRatio);
                // dest bows the lower edge: 0 at the finger's column, rising to (touchY -
                // delayOffsetY) at the farthest edge. x is the larger distance from touchX to
                // either side, so longRatio stays in 0..1 before the interpolator curves it.
                // Example: width 300, touchX 100, so x = 200 and the column at 300 gets the full
                // lag.
                float dest = longRatio * (touchY - delayOffsetY);
                // height * pencent equals touchY, so row y sits at y/bitmapHeight of the way
                // down to (touchY - dest).
                verts[index * 2 + 1] = (height * pencent - dest) / (float) bitmapHeight * y;
                // The ripple amplitude shrinks as the curtain lowers. Each row is narrowed by
                // between 0 and 2*gap and re-centred by (width - realWidth) / 2. Example: pencent
                // 0.5 gives gap 5, so rows narrow by up to 10 px.
                float gap = (10 * (1 - pencent));
                // y * 2 * 0.5F equals y, so the sine argument advances one radian per row, giving
                // an irregular ripple: row 0 narrows by gap, row 1 by about 1.84 * gap.
                float realWidth = (float) width - ((float) Math.sin(y * 2 * 0.5F) * gap + gap);
                // Columns are spread evenly over realWidth and centred, so a 300 px row narrowed
                // by 10 px starts at x = 5 and steps 58 px.
                verts[index * 2 + 0] = realWidth / (float) bitmapWidth * i + (width - realWidth) / 2.0f;
                int px = (int) verts[index * 2 + 0];
                int py = (int) verts[index * 2 + 1];
                if (px < 0) {
                    px = 0;
                }
                if (py < 0) {
                    py = 0;
                }
                if (px > bitmap.getWidth()) {
                    px = bitmap.getWidth();
                }
                if (py > bitmap.getHeight()) {
                    py = bitmap.getHeight();
                }

                // 色彩 alpha
                sin = 255 - (int) (width - realWidth) * 2;

                // 渐变处理
                if (sin < 255) {
                    alpha = (int) ((float) (255 - sin) / (float) 120 * maxAlpha) * 4;
                }

                // sin is a grey level of 255 minus twice the pixels removed from the row: a 10 px
                // narrowing gives 235, and with gap at most 10 it stays between 215 and 255; the
                // clamps hold it to one byte.
                if (newApiFlag) {
                    if (sin < 0) {
                        sin = 0;
                    }
                    if (sin > 255) {
                        sin = 255;
                    }
                    // Opaque grey; drawBitmapMesh multiplies the bitmap colors by these per-vertex
                    // colors, so narrower rows draw darker.
                    int color = 0xff << 24 | sin << 16 | sin << 8 | sin;
                    // 颜色值（alpha, red, green, blue)
                    colors[index] = color;
                }
                index++;
            }
        }
        // Below API 11 the bitmap is redrawn into shadowMask every frame and overlaid with the
        // gradient paint at alpha 16, and the mesh is drawn from that copy without per-vertex
        // colors.
        if (!newApiFlag) {
            maskCanvas.drawBitmap(bitmap, 0, 0, null);
            if (alpha > 255) {
                alpha = 255;
            }
            alpha = 16;
            paint.setAlpha(alpha);
            maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
            // isSetAlpha draws the mesh through a paint with alpha 208 on either path.
            if (isSetAlpha) {
                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint2.setAlpha(208);
                canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight, verts, 0, null, 0, paint2);
            } else {
                canvas.drawBitmapMesh(shadowMask, bitmapWidth, bitmapHeight, verts, 0, null, 0, null);
            }
        } else {
            if (isSetAlpha) {
                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint2.setAlpha(208);
                canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, colors, 0, paint2);
            } else {
                canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0, colors, 0, null);
            }
        }
    }

    /**
     * 接收来自宿主的MotionEvent 更新自己
     *
     * @param y
     * @param event
     */
    public void setLocation(int y, MotionEvent event) {
        // Mirrors onTouchEvent for events a host dispatches with its own y, but makes no
        // startStatus or returnLocation calls, leaves viewIsMoving alone, passes 1 as the second
        // result argument and ignores CANCEL.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (y < currentLocation && y > 0) {
                    perTouchLocation = y;
                    isPressUseLess = true;
                    synchronized (this) {
                        if (timerTask != null) {
                            timerTask.isCancle = true;
                            timerTask.cancel();
                            timerTask = null;
                        }
                    }
                    if (mVelocityTracker == null) {
                        // 如果mVelocityTracker实例不存在，则创建一个mVelocityTracker对象。
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        // 向VelocityTracker添加MotionEvent
                        mVelocityTracker.addMovement(event);
                    }

                    // y is the host's coordinate, while touchX still comes from the event's own
                    // getX.
                    if ((currentLocation + (y - perTouchLocation)) < MIN_LOCATION) {
                        //手指拖动时Y轴超出最小Y
                        currentLocation = MIN_LOCATION;
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = currentLocation;
                    } else if (currentLocation + (y - perTouchLocation) > (int) (height / 1.5)) {
                        //手指拖动时Y轴超出最大Y
                        currentLocation = (int) (height / 1.5);
                        touchY = currentLocation;
                        touchX = (int) event.getX();
                        perTouchLocation = y;
                    } else {
                        touchY = currentLocation + (y - perTouchLocation);
                        touchX = (int) event.getX();
                        currentLocation = touchY;
                        perTouchLocation = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPressUseLess) {
                    int tempSpeed = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        // getYVelocity（）获取当前的垂直移动速度。
                        tempSpeed = (int) mVelocityTracker.getYVelocity();
                    }
                    if (tempSpeed < -SNAP_VELOCITY) {
                        //向上滑
                        currentLocation = MIN_LOCATION;
                        touchX = (int) event.getX();
                        new Thread(touchYMinus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(0,1);
                        }
                    } else if (tempSpeed > SNAP_VELOCITY) {
                        //向下滑
                        currentLocation = (int) (height / 1.5);
                        touchX = (int) event.getX();
                        new Thread(touchYPlus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(100,1);
                        }
                    } else {
                        if (curtainViewInterface != null) {
                            curtainViewInterface.returnTouchResult(currentLocation * 100 / (int) (height / 1.5),1);
                        }
                    }
                    isPressUseLess = false;
                }
                if (mVelocityTracker != null) {
                    // 回收mVelocityTracker。
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // postInvalidate can be called from any thread, unlike the invalidate used in
        // onTouchEvent.
        postInvalidate();
    }

    /**
     * Set while a drag started in onTouchEvent or a fling thread is running; setLocation(int)
     * drops requests while it is true.
     */
    private boolean viewIsMoving = false;

    private MyTimerTask createTimerTask(int locationTemp) {
        return new MyTimerTask(locationTemp);
    }

    /**
     * Daemon Timer created lazily by setLocation(int) and cancelled on detach; timerTask is the
     * single pending move, replaced on each request.
     */
    private Timer timer;
    private MyTimerTask timerTask;

    /**
     * 恢复到某个百分比位置
     * 0-100
     *
     * @param location
     */
    public void setLocation(int location) {
        // Converts a 0 to 100 percentage of the measured height to px, multiplying before
        // dividing: 25 of 400 gives 100; results below MIN_LOCATION are raised to it.
        int locationTemp = (int) (height / 1.5) * location / 100;
        if (locationTemp < MIN_LOCATION) {
            locationTemp = MIN_LOCATION;
        }
        // While a drag or fling runs the request is dropped and only logged; otherwise any
        // previous move is cancelled and replaced.
        if (!viewIsMoving) {
            if (timerTask != null) {
                timerTask.isCancle = true;
                timerTask.cancel();
                timerTask = null;
            }
            if (timer == null) {
                timer = new Timer(true);
            }
            if (timer != null && timerTask == null) {
                timerTask = createTimerTask(locationTemp);
                // Starts after 100 ms with a 1 ms period; run loops to the target by itself, so
                // later periodic runs return at once while currentLocation equals location.
                timer.schedule(timerTask, 100, 1);
            }
        }
        GLog.v("LZP", "currentLocation:" + currentLocation + " locationTemp:" + locationTemp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // bitmap is null after onDetachedFromWindow recycled it, so reattaching decodes it again
        // and rebuilds the pre-11 mask canvas; maskShader stays on paint across detach.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
            if (!newApiFlag) {
                shadowMask = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(shadowMask);
            }
        }
        // Removing before posting keeps a single lag loop even though the constructor already
        // posted one.
        handler.removeCallbacks(delayRunnable);
        handler.post(delayRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.v("LZP", "onDetachedFromWindow");
        // Stops any timed move, recycles and nulls both bitmaps and the tracker, and removes the
        // lag loop. onAttachedToWindow recreates the bitmaps and restarts the lag loop.
        if (timerTask != null) {
            timerTask.isCancle = true;
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (shadowMask != null) {
            shadowMask.recycle();
            shadowMask = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        handler.removeCallbacks(delayRunnable);
    }

    /**
     * Moves currentLocation and touchY toward location in 5 px steps every 20 ms on the timer's
     * thread, with touchX 0 so the bow is measured from the left edge. Example: 100 to 400 px
     * takes 60 steps, about 1.2 s.
     */
    private class MyTimerTask extends TimerTask {
        private int location;
        /**
         * Volatile so the timer thread sees a cancel set on the UI thread; it is checked in each
         * loop condition and again inside the lock.
         */
        public volatile boolean isCancle = false;

        public MyTimerTask(int location) {
            this.location = location;
        }

        @Override
        public void run() {
            // Only one of the two loops does work: the first raises toward location, the second
            // lowers; the last step is clamped so the target is hit exactly, e.g. 398 + 5 becomes
            // 400.
            while (currentLocation < location && !isCancle) {
                synchronized (CurtainRoolTouchView.this) {
                    if (isCancle) {
                        break;
                    }
                    currentLocation += 5;
                    if (currentLocation > location) {
                        currentLocation = location;
                    }
                    touchY = currentLocation;
                    touchX = 0;
                }

                // postInvalidate because this runs off the UI thread.
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
            while (currentLocation > location && !isCancle) {
                synchronized (CurtainRoolTouchView.this) {
                    if (isCancle) {
                        break;
                    }
                    currentLocation -= 5;
                    if (currentLocation < location) {
                        currentLocation = location;
                    }
                    touchY = currentLocation;
                    touchX = 0;
                }

                postInvalidate();

                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    }


    private Handler handler = new Handler();
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            // Moves delayOffsetY half the remaining way to touchY each tick: from 0 toward 100 it
            // goes 50, 75, 87, 93. The compound assignment truncates, so once delayOffsetY is 1 px
            // below touchY the half step adds nothing and it stays there.
            delayOffsetY += (touchY - delayOffsetY) * 0.5f;
            // Reposts itself every 20 ms on the handler of the thread that built the view until
            // onDetachedFromWindow removes it.
            handler.postDelayed(this, 20);
            invalidate();
        }
    };

    // 向上滑出
    Runnable touchYMinus = new Runnable() {
        // Runs on its own thread after a fast upward release, lowering touchY one pixel per
        // iteration to MIN_LOCATION with a redraw posted each step, and holds viewIsMoving true so
        // setLocation(int) is ignored meanwhile.
        public void run() {
            viewIsMoving = true;
            while (touchY > MIN_LOCATION) {
                touchY--;
                postInvalidate();
            }
            viewIsMoving = false;
        }
    };
    // 向下滑出
    Runnable touchYPlus = new Runnable() {
        // Counterpart for a fast downward release, raising touchY one pixel at a time to the
        // measured height, height / 1.5.
        public void run() {
            int temp = (int) (height / 1.5);
            viewIsMoving = true;
            while (touchY < temp) {
                touchY++;
                postInvalidate();
            }
            viewIsMoving = false;
        }
    };

}
