/*
 * Draws a bitmap as a curtain pulled sideways, warping it through a 41 by 6 vertex mesh on each
 * frame and shading the folds. The pulled edge can move from this view's own touches, from
 * positions passed to setLocation(int, MotionEvent), or from a percentage given to
 * setLocation(int). currentLocation holds the edge in pixels, between MIN_LOCATION and the
 * measured width. onDraw reads touchX and touchY, plus delayOffsetX, which a handler loop eases
 * toward touchX every 50 ms so that rows away from the finger trail behind. Flings and percentage
 * moves animate on other threads, and release results reach the CurtainViewInterface listener as a
 * 0 to 100 value.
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

public class CurtainTouchView extends View {
    /**
     * Reshapes each row's normalised distance from touchY in onDraw; the default
     * AccelerateInterpolator squares it, so 0.5 becomes 0.25.
     */
    private AccelerateInterpolator interpolator;
    private Bitmap bitmap;
    private int maxAlpha=0xff;
    /**
     * Vertex x,y pairs in row-major order: (40+1)*(5+1) = 246 vertices, so 492 floats, rewritten
     * in every onDraw.
     */
    private float[] verts;
    /**
     * One colour per mesh vertex, filled only when newApiFlag is set and passed to drawBitmapMesh
     * to darken the bitmap.
     */
    private int[] colors;
    /**
     * Mesh cell counts across and down; verts and colors are sized from these in the constructor,
     * so they must not change afterwards.
     */
    private int bitmapWidth=40;
    private int bitmapHeight=5;

    /**
     * Largest vertical inset; onDraw scales it by 1 - touchX/width, so a column shrinks by up to
     * twice this when the curtain is closed.
     */
    private static final int insDistance = 30;
    /**
     * Set in onMeasure to 1.5 times the measured width, so width / 1.5, used as the fully open
     * position, is about the measured width.
     */
    private int width;
    private int height;
    private int touchX;
    private int touchY;
    /**
     * Trails touchX through delayRunnable; the gap touchX - delayOffsetX is how far the mesh rows
     * far from touchY lag behind.
     */
    private int delayOffsetX;
    /**
     * True from JELLY_BEAN_MR2 on, selecting vertex-colour shading; false selects the shadowMask
     * gradient path.
     */
    private boolean newApiFlag;
    /**
     * Copy of bitmap with the gradient laid over it, used only when newApiFlag is false and
     * redrawn through maskCanvas on each frame.
     */
    private Bitmap shadowMask;
    private Canvas maskCanvas;
    private Shader maskShader;
    private Paint paint;
    /**
     * Exists only from an accepted press until its release or cancel, and is recycled then or on
     * detach.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Set only while a press that began on the curtain is dragging it; otherwise onTouchEvent
     * hands moves and releases to the listener.
     */
    private boolean isPressUseLess = false;

    /**
     * X of the previous accepted pointer position; each move adds its difference from this to
     * currentLocation.
     */
    private int perTouchLocation = 0;
    /**
     * Lowest edge position in pixels, read in dp from the layout attribute and converted in the
     * constructor.
     */
    private int MIN_LOCATION=0;//设置缺省位置
    /**
     * Edge position the drag logic works from, kept between MIN_LOCATION and width / 1.5; touchX
     * follows it at once while dragging and step by step during flings.
     */
    private int currentLocation;

    private int centerX;
    private int centerY;

    /**
     * When set, the mesh is drawn with paint alpha 208 of 255.
     */
    private boolean isSetAlpha=false;
    private CurtainViewInterface curtainViewInterface;
    /**
     * True during a drag or a fling animation; setLocation(int) ignores requests while it is set.
     */
    private boolean viewIsMoving=false;
    private Timer timer;//设置自动滑动
    private MyTimerTask timerTask;//设置自动滑动
    /**
     * Kept so onAttachedToWindow can decode the bitmap again after onDetachedFromWindow has
     * recycled it.
     */
    private int bitmapResId;

    /**
     * Reads attribute 1 as the closed position, 2 as isSetAlpha and 0 as the bitmap resource,
     * sizes the mesh arrays, starts the delayRunnable loop and, on older platforms, builds the
     * repeating gradient that shades the bitmap.
     */
    @SuppressLint("NewApi")
	public CurtainTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray ta = context.obtainStyledAttributes(attrs,
        		R.styleable.CurtainPullView);
        
        MIN_LOCATION=ta.getInteger(1, 0);
    	isSetAlpha=ta.getBoolean(2, false);
        
    	// 根据dpi设置MIN_LOCATION
  		float scale = context.getResources().getDisplayMetrics().density;
  		// Converts dp to pixels and rounds to nearest: 15 at density 1.5 gives 22.5 + 0.5, cast to
  		// 23.
  		MIN_LOCATION = (int) (MIN_LOCATION * scale + 0.5f);
        
        currentLocation = MIN_LOCATION;
        
        // 加载要处理的图片
        bitmapResId = ta.getResourceId(0, R.drawable.sha);
        bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        // The attribute array is released only after the last value, the resource id, is read from
        // it.
        ta.recycle();
        touchX = MIN_LOCATION;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Field initializers have already run at this point, so handler and delayRunnable exist;
        // onAttachedToWindow restarts the loop without doubling it.
        handler.post(delayRunnable);

        newApiFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        interpolator = new AccelerateInterpolator();

        // 网格顶点
        verts = new float[(bitmapWidth + 1) * (bitmapHeight + 1) * 2];
        // 顶点颜色
        colors=new int[(bitmapWidth + 1) * (bitmapHeight + 1)];


        // Builds a horizontal gradient of transparent-black stripes that repeats across the
        // bitmap; onDraw paints it onto shadowMask with a varying alpha.
        if (!newApiFlag) {
            shadowMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(shadowMask);
            // Integer division comes first: a 400-pixel bitmap gives 400/40 = 10, so waveWidth is
            // 62.8 and waveInt is 6, which is raised to 7.
            float waveWidth = bitmap.getWidth() / bitmapWidth * 6.28f;
            int waveInt = (int) (waveWidth / (bitmap.getWidth() / bitmapWidth));
            if (waveInt % 2 == 0) {
                waveInt++;
            }
            // Fractional part of the repeat count times the period: 400/62.8 is about 6.37, so
            // waveMove is about 23.2, and 23.2 + 6 * 62.8 = 400 puts the end of the last whole
            // repeat at the bitmap's right edge.
            float waveMove = (float) ((bitmap.getWidth() / waveWidth - Math.floor(bitmap.getWidth() / waveWidth)) * waveWidth);
            // These local arrays hide the colors field; the vertex colour array is not touched
            // here.
            int[] colors = new int[waveInt];
            float[] positions = new float[waveInt];
            float tempDelta = 1f / waveInt;
            int tempWidth = (int) Math.floor(waveInt / 2f);
            // With waveInt 7, tempWidth is 3 and alphaStep is 127; the loop fills every entry,
            // indices 0 to 6.
            int alphaStep = maxAlpha / (tempWidth - 1);
            for (int x = -tempWidth; x < tempWidth + 1; x++) {
                int tempX = (tempWidth - Math.abs(x));
                int index = x + tempWidth;
                // Each stop is black with only an alpha byte, shifted into the top 8 bits; for 7
                // stops alpha rises from 0 at the ends to 123 in the middle, as sin(3/7 * 3.14) is
                // about 0.975.
                colors[index] = (int) (alphaStep * Math.sin((1f * tempX / waveInt) * 3.14f)) << 24;
                // Stops are evenly spaced at index / waveInt, so 7 stops run from 0 to 6/7.
                positions[index] = index * tempDelta;
            }
            // 创建渐变色区域，供后面使用
            maskShader = new LinearGradient(waveMove, 0, waveWidth + waveMove, 0, colors, positions, Shader.TileMode.REPEAT);
            // The shader stays on paint, so the setAlpha calls in onDraw only fade this gradient.
            paint.setShader(maskShader);

        }
    }

    // 定义Handler对象
    private Handler handler = new Handler();
    /**
     * Moves delayOffsetX halfway to touchX, truncating, then redraws: from 200 toward 300 it goes
     * 250, 275, 287, so the trailing rows catch up after the edge stops.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayOffsetX = (int) (delayOffsetX + 0.5f * (touchX - delayOffsetX));
            // Reposting itself keeps the loop alive until onDetachedFromWindow removes it.
            handler.postDelayed(this, 50);
            invalidate();
        }
    };
    
    
    
    

	public CurtainViewInterface getCurtainViewInterface() {
		return curtainViewInterface;
	}

	public void setCurtainViewInterface(
			CurtainViewInterface curtainViewInterface) {
		this.curtainViewInterface = curtainViewInterface;
	}

	public CurtainTouchView(Context context) {
        this(context, null);
    }

    public CurtainTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 测量视图大小时调用
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact 400-pixel spec gives width 600, so width / 1.5 is 400 and touchX / width
        // reaches at most about 0.667.
        width = (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.5);
        height = MeasureSpec.getSize(heightMeasureSpec);
        //确定视图的中心坐标
        centerX = width / 2;
        centerY = height / 2;

    }

    /**
     * 处理触碰事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A press left of the current edge starts a drag, moves shift the edge by the pointer
        // delta, and a release flings fully open or closed or reports the percentage reached;
        // presses elsewhere go to the listener through returnLocation.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN://按下屏幕
                if (curtainViewInterface != null)
                    curtainViewInterface.startStatus(false);
                // Only a press strictly between 0 and the current edge grabs the curtain: with the
                // edge at 200, x 150 is accepted and x 250 is forwarded.
                if ((int) event.getX() < currentLocation && (int) event.getX() > 0) {// 如果X轴坐标在视图里的话
                	viewIsMoving=true;
                    perTouchLocation = (int) event.getX();//perTouch就是按下的时候的X坐标
                    isPressUseLess = true;//将判断是否是有效触碰的属性置为true

                    //取消定时滑动
                    if (timerTask != null) {
                        // Stops a percentage animation so it cannot fight the drag; the flag ends
                        // a run already looping, which cancel alone would not.
                        timerTask.isCancle = true;
                        timerTask.cancel();
                        timerTask = null;
                    }

                    // Only the down event of a new tracker is recorded; later moves add the rest.
                    if (mVelocityTracker == null) {//如果获取滑动速率的对象为空
                    	//Retrieve a new VelocityTracker object to watch the velocity of a motion.
                        mVelocityTracker = VelocityTracker.obtain();
                        //Add a user's movement to the tracker.
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    if (curtainViewInterface != null)
                        curtainViewInterface.returnLocation((int) event.getX(), event);
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    // Clamped low: the next move's delta is measured from MIN_LOCATION rather than
                    // from the finger.
                    if (currentLocation + (int) event.getX() - perTouchLocation < MIN_LOCATION) {
                        currentLocation = MIN_LOCATION;
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        perTouchLocation = currentLocation;
                    } else if (currentLocation + (int) event.getX() - perTouchLocation > (int) (width / 1.5)) {
                        currentLocation = (int) (width / 1.5);
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        perTouchLocation = (int) event.getX();
                    } else {
                        // With currentLocation 200, perTouchLocation 150 and x 170, the edge moves
                        // to 220 and the reference becomes 170.
                        touchX = currentLocation + (int) event.getX() - perTouchLocation;
                        currentLocation = touchX;
                        touchY = (int) event.getY();
                        perTouchLocation = (int) event.getX();
                    }
                } else {
                    if (curtainViewInterface != null)
                        curtainViewInterface.returnLocation((int) event.getX(), event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel notifies both returnLocation forms, then ends the drag and frees the
                // tracker like a release, but reports no result.
                if (curtainViewInterface != null) {
                    curtainViewInterface.returnLocation((int) event.getX(), MotionEvent.ACTION_CANCEL);
                    curtainViewInterface.returnLocation((int) event.getX(), event);
                }
                isPressUseLess = false;
                viewIsMoving=false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            	viewIsMoving=false;
                if (isPressUseLess) {
                    int velocityTracker = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        
                        // A unit of 1000 gives pixels per second, the scale SNAP_VELOCITY uses.
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocityTracker = (int) mVelocityTracker.getXVelocity();
                    }
                    // A leftward fling faster than 1000 px/s closes: currentLocation jumps to
                    // MIN_LOCATION, touchXMinus walks the drawn edge down on another thread, and
                    // the listener gets 0.
                    if (velocityTracker < -SNAP_VELOCITY) {// 移动关闭
                        currentLocation = MIN_LOCATION;
                        touchY = (int) event.getY();
                        new Thread(touchXMinus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(0, 0);
                    } else if (velocityTracker > SNAP_VELOCITY) {// 移动打开
                        // Rightward fling: same as closing but toward width / 1.5, reporting 100.
                        currentLocation = (int) (width / 1.5);
                        touchY = (int) event.getY();
                        new Thread(touchXPlus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(100, 0);
                    } else {
                        if (curtainViewInterface != null) {
                            int startX = (int) event.getX();
                            // A slow release reports a percentage, so an edge at 200 of 400 gives
                            // 50; the second argument is 0 here and 1 in setLocation(int,
                            // MotionEvent).
                            curtainViewInterface.returnTouchResult(currentLocation * 100 / (int) (width / 1.5), 0);
                        }
                    }
                    isPressUseLess = false;
                } else {
                    if (curtainViewInterface != null)
                        curtainViewInterface.returnLocation((int) event.getX(), event);
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                // Pairs with startStatus(false) at the press.
                if (curtainViewInterface != null) {
                    curtainViewInterface.startStatus(true);
                }

                break;
			default:
				break;
        }
        // Returning true for every event, even forwarded ones, keeps later moves and the release
        // coming to this view.
        invalidate();
        return true;
    }

    /**
     * Rebuilds every mesh vertex from touchX, touchY and delayOffsetX, then draws the bitmap
     * through the mesh, with vertex colours when newApiFlag is set and through shadowMask
     * otherwise.
     */
    @Override
    public void onDraw(Canvas canvas) {
        int index = 0;
        int x = 0;
        int y = 0;
        float ratio = (float) touchX / (float) width;
        int tempAlpha = 0;
        // 计算处理网格中各顶点的坐标和颜色值
        for (y = 0; y <= bitmapHeight; y++) {
            // Integer division before the multiply: height 100 puts rows at 0, 20, 40 up to 100.
            float fy = height / bitmapHeight * y;
            // Distance from touchY to the farther edge, so longRatio stays within 0 to 1.
            float longDisSide=touchY>height-touchY?touchY:height-touchY;
            float longRatio=Math.abs(fy-touchY)/longDisSide;
            longRatio=interpolator.getInterpolation(longRatio);
            // The row at touchY reaches touchX, and other rows stop short by the eased lag: touchX
            // 300 with delayOffsetX 200 ends a row at longRatio 1 at 200, and one at 0.5 at 275.
            float realWidth = (touchX - delayOffsetX) * longRatio;
            for (x = 0; x <= bitmapWidth; x++) {
                // Columns are spread evenly from 0 to that row's end, x running from 0 to 40.
                verts[(index * 2 + 0)] = (width * ratio - realWidth)
                        / bitmapWidth * x;
                
                float gap = insDistance * (1 - ratio);
                // A column loses gap * (1 + sin x): with gap 30, a column where sin x is 1 loses
                // 60 pixels and one where it is -1 loses none.
                float realHeight = height - (gap + (float) Math.sin((float) x * 2 * 0.5f) * gap);
                float offsetY = realHeight / bitmapHeight * y;
                // Adding half the lost height keeps each shortened column vertically centred.
                verts[(index * 2 + 1)] = offsetY + (height - realHeight) / 2;


                int tempPx = (int) verts[index * 2 + 0];
                int tempPy = (int) verts[index * 2 + 1];

                if (tempPx < 0)
                    tempPx = 0;
                if (tempPy < 0)
                    tempPy = 0;
                if (tempPx > bitmap.getWidth()) {
                    tempPx = bitmap.getWidth();
                }
                if (tempPy > bitmap.getHeight()) {
                    tempPy = bitmap.getHeight();
                }

                int color = 255;

                // Shade darkens by twice the lost height, so losing 60 pixels gives 135.
                color -= (int) (height - realHeight) * 2;
                if (color < 255) {
                    // Only the value from the last vertex with a shade below 255 reaches the
                    // overlay; 135 gives (120/120 * 255) * 4 = 1020, which is clamped to 255
                    // later.
                    tempAlpha = (int) ((255 - color) / 120.0f * maxAlpha) * 4;
                }

                if (newApiFlag) {
                    //计算顶点的阴影值
                    if (color < 0)
                        color = 0;
                    if (color > 255)
                        color = 255;
                    // Stores an opaque grey of that shade as the vertex colour, which
                    // drawBitmapMesh multiplies with the bitmap.
                    color |= colors[index] = 0xff000000 | color << 16 | color << 8 | color;
                }
                index += 1;
            }
        }

        if (!newApiFlag) {
            // Each frame starts the mask from a fresh copy of the bitmap before the gradient is
            // laid over it at tempAlpha.
            maskCanvas.drawBitmap(bitmap, 0, 0, null);
            if (tempAlpha > 255) {
                tempAlpha = 255;
            }
            if (tempAlpha < 0) {
                tempAlpha = 0;
            }
            paint.setAlpha(tempAlpha);
            maskCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
            // isSetAlpha draws at alpha 208 of 255 here and in the vertex-colour branch below.
            if(isSetAlpha){
            	Paint paintTemp=new Paint(Paint.ANTI_ALIAS_FLAG);
            	paintTemp.setAlpha(208);
            	canvas.drawBitmapMesh(shadowMask,bitmapWidth, bitmapHeight, verts, 0, null, 0, paintTemp);
            }else{
            	 canvas.drawBitmapMesh(shadowMask,bitmapWidth, bitmapHeight, verts, 0, null, 0, null);
            }
        } else {
            // 按设定的网格和顶点颜色扭曲绘制图片
        	if(isSetAlpha){
        		Paint paintTemp=new Paint(Paint.ANTI_ALIAS_FLAG);
        		paintTemp.setAlpha(208);
        		canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0,
                        colors, 0, paintTemp);
        	} else {
        		 canvas.drawBitmapMesh(bitmap, bitmapWidth, bitmapHeight, verts, 0,
                         colors, 0, null);
        	}
           
        }

    }

    /**
     * Runs the press, drag and release logic of onTouchEvent with the x position supplied by the
     * caller; y still comes from the event. Unlike onTouchEvent it forwards no rejected events,
     * calls no startStatus or returnLocation, reports with second argument 1, and gives a cancel
     * no result.
     */
    public void setLocation(int location,MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN://按下屏幕
                if (location < currentLocation && location > 0) {// 如果X轴坐标在视图里的话
                    perTouchLocation = location;//perTouch就是按下的时候的X坐标
                    isPressUseLess = true;//将判断是否是有效触碰的属性置为true
                    viewIsMoving=true;
                    //取消定时滑动
                    if (timerTask != null) {
                        timerTask.isCancle = true;
                        timerTask.cancel();
                        timerTask = null;
                    }

                    if (mVelocityTracker == null) {//如果获取滑动速率的对象为空
                    	//Retrieve a new VelocityTracker object to watch the velocity of a motion.
                        mVelocityTracker = VelocityTracker.obtain();
                        //Add a user's movement to the tracker.
                        mVelocityTracker.addMovement(event);
                    }
                } else {
                    isPressUseLess = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPressUseLess) {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    // Same clamping as onTouchEvent, with location in place of the event's x.
                    if (currentLocation + location - perTouchLocation < MIN_LOCATION) {
                        currentLocation = MIN_LOCATION;
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        perTouchLocation = currentLocation;
                    } else if (currentLocation + location - perTouchLocation > (int) (width / 1.5)) {
                        currentLocation = (int) (width / 1.5);
                        touchX = currentLocation;
                        touchY = (int) event.getY();
                        perTouchLocation = location;
                    } else {
                        touchX = currentLocation + location - perTouchLocation;
                        touchY = (int) event.getY();
                        currentLocation = touchX;
                        perTouchLocation = location;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            	viewIsMoving=false;
                if (isPressUseLess) {
                    int velocityTracker = 0;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocityTracker = (int) mVelocityTracker.getXVelocity();
                    }
                    if (velocityTracker < -SNAP_VELOCITY) {// 移动关闭
                        currentLocation = MIN_LOCATION;
                        touchY = (int) event.getY();
                        new Thread(touchXMinus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(0, 1);
                    } else if (velocityTracker > SNAP_VELOCITY) {// 移动打开
                        currentLocation = (int) (width / 1.5);
                        touchY = (int) event.getY();
                        new Thread(touchXPlus).start();
                        perTouchLocation = currentLocation;
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(100, 1);
                    } else {
                        if (curtainViewInterface != null)
                            curtainViewInterface.returnTouchResult(currentLocation * 100 / (int) (width / 1.5), 1);
                    }
                    isPressUseLess = false;
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                viewIsMoving=false;
                isPressUseLess = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // postInvalidate works from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Runs on its own thread after a closing fling, stepping touchX down one pixel at a time to
     * MIN_LOCATION with a redraw request per step and no pause; viewIsMoving stays set meanwhile.
     */
    Runnable touchXMinus = new Runnable() {
        @Override
        public void run() {
        	viewIsMoving=true;
            while (touchX > MIN_LOCATION) {
                touchX -= 1;
                postInvalidate();
            }
            viewIsMoving=false;
        }
    };

    /**
     * Opening counterpart, stepping up to width / 1.5, read once at the start.
     */
    Runnable touchXPlus = new Runnable() {
        @Override
        public void run() {
            int maxLocation = (int) (width / 1.5);
            viewIsMoving=true;
            while (touchX < maxLocation) {
                touchX += 1;
                postInvalidate();
            }
            viewIsMoving=false;
        }
    };

    /**
     * Fling threshold in pixels per second for VelocityTracker results.
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * 根据定时滑动指定距离
     */
    private MyTimerTask createTimerTask(int locationTemp) {
        return new MyTimerTask(locationTemp);
    }

    /**
     * Walks currentLocation, and touchX with it, one pixel every 20 ms toward location, so 0 to
     * 200 takes about 4 seconds; touchY is 0, so the lag is measured from the top row. isCancle is
     * volatile so a cancel from another thread is seen by a loop already running.
     */
    private class MyTimerTask extends TimerTask {
        public volatile boolean isCancle = false;
        private int location;

        public MyTimerTask(int locationTemp) {
            location = locationTemp;
        }


        @Override
        public void run() {
            // At most one of the two loops moves, depending on which side of the target
            // currentLocation starts.
            while (currentLocation < location && !isCancle) {
                currentLocation++;
                touchX = currentLocation;
                touchY = 0;
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while (currentLocation > location && !isCancle) {
                currentLocation--;
                touchX = currentLocation;
                touchY = 0;
                postInvalidate();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Animates the edge to a percentage of the open position: with width / 1.5 at 400, 50 gives
     * 200, and results below MIN_LOCATION are raised to it. The new task starts after 100 ms and
     * replaces any running one; each later 1 ms rerun of it walks toward the same target. While
     * viewIsMoving is set the request is dropped.
     */
    public void setLocation(int location) {
        int locationTemp = (int) (width / 1.5) * location / 100;

        if (locationTemp < MIN_LOCATION) {
            locationTemp = MIN_LOCATION;
        }

        if(!viewIsMoving){//如果view没有正在滑动就执行命令，否则什么都不做，等待更新currentLocation
            //取消定时
            if (timerTask != null) {
                timerTask.isCancle = true;
                timerTask.cancel();
                timerTask = null;
            }
            if (timer == null) {
                // Timer(true) runs its thread as a daemon.
                timer = new Timer(true);
            }
            if (timer != null && timerTask == null) {
                timerTask = createTimerTask(locationTemp);
                timer.schedule(timerTask, 100, 1);
            }
        }

        GLog.v("LZP", "currentLocation:" + currentLocation + " locationTemp:" + locationTemp);
    }

    /**
     * Restores what onDetachedFromWindow released: decodes the bitmap again if it was recycled,
     * plus a matching shadowMask on older platforms, then restarts the redraw loop;
     * removeCallbacks first keeps a single loop, since the constructor already posted one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
            if (!newApiFlag) {
                shadowMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(shadowMask);
            }
        }
        handler.removeCallbacks(delayRunnable);
        handler.post(delayRunnable);
    }

    /**
     * Flags the timer task before cancelling the timer thread, recycles both bitmaps and the
     * tracker, and removes the redraw loop; the bitmaps come back on attach, the timer on the next
     * setLocation(int) and the tracker on the next accepted press.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GLog.v("LZP", "onDetachedFromWindow");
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

}
