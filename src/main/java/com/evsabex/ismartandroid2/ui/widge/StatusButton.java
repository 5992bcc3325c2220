/*
 * Draws a square-ish button with a background rectangle, a main image chosen by touch and
 * highlight state, a name truncated to fit, and small status icons in the top corners. The setters
 * and touch handling flip bits in the single byte `status`, and onDraw reads those bits to pick
 * bitmaps from LruCacheManager under string keys. onMeasure must run before drawing, because
 * mWidth, mHeight and frame are set only there. While the loading bit is set, onDraw invalidates
 * itself each frame and drawLoadingIcon adds 5 degrees, so the spinner turns until
 * setIsLoading(false) clears the bit and resets the angle.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evsabex.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.utils.SystemUtil;
import com.zalnelin.ismartandroid2.R;

public class StatusButton extends View {		
	
	private int mPressedImg;
	private int mNormalImg;
	private int mOnImg;
	private int mRightImg;
	private int mLeftImg;
	private int mLoadingImg;
	private String mName="";
	private Context mContext;
	/**
	 * Bit flags read by the is/get methods: 0x80 pressed, 0x40 highlight, 0x20 right icon, 0x10
	 * left icon, 0x08 loading. Setting 0x80 makes the byte negative, but the getters still work
	 * because the sign-extended int keeps bit 0x80, so -128 & 0x80 is 128, which is greater than
	 * zero.
	 */
	private byte status;
	private Paint mTxtPaint;
	/**
	 * Rotation in degrees for the loading bitmap, advanced by drawLoadingIcon on each draw.
	 */
	private float mAngle=0;
	
	Matrix mMatrix = new Matrix();
	
	private int mWidth=-1;
	private int mHeight=-1;
	private float mTxtSize=12;
	private RectF frame = new RectF();
	
	public StatusButton(Context context) {
		this(context, null);
	}
	
	
	public StatusButton(Context ctx,AttributeSet attrs) {
		super(ctx,attrs);
		mContext = ctx;
		mTxtPaint = new Paint();
		mTxtPaint.setAntiAlias(true);
		// Converts the 12 text units to pixels with the screen density; at density 2.0 this gives
		// 12*2+0.5 = 24.5.
		float scale = getContext().getResources().getDisplayMetrics().density;
		mTxtSize = (mTxtSize*scale+0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		
		// Height is 0 only when the spec mode is neither AT_MOST nor EXACTLY, and the button is
		// then made an eighth taller than wide, e.g. width 400 gives height 450.
		if(height == 0){
			height = width+width/8;
		}
		
		mWidth = width;
		mHeight = height;
		setMeasuredDimension(width, height);
		
		int paddingleft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		
		// The background fill in onDraw is limited to this padded rectangle.
		frame.set(paddingleft,paddingTop,mWidth-paddingRight,mHeight-paddingBottom);
	}
	
	private int measureHeight(int measureSpec){
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if(specMode== MeasureSpec.AT_MOST){
			result = specSize;
		}else if(specMode== MeasureSpec.EXACTLY){
			result = specSize;
		}
		return result;
	}
	
	private int measureWidth(int measureSpec){
		// 500 is the width used when the spec gives no size (neither AT_MOST nor EXACTLY).
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if(specMode == MeasureSpec.AT_MOST){
			result = specSize;
		}else if(specMode== MeasureSpec.EXACTLY){
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas c) {
			mTxtPaint.setStyle(Paint.Style.FILL);
			mTxtPaint.setColor(getContext().getResources().getColor(R.color.background_color));
			c.drawRect(frame, mTxtPaint);
		drawMainImg(c);
		drawName(c);
		drawStatusIcon(c);
		
		// Invalidating from inside onDraw schedules another frame, which keeps the spinner moving
		// while loading is set.
		if(isLoading()){
			redraw();
		}
	}
	
	public void redraw(){
		invalidate();
	}

	/**
	 * Only changes the flag; callers must call redraw() before the new image appears, as
	 * onTouchEvent does.
	 */
	public void setPresseState(boolean isPressed) {
		if (isPressed) {
			status |= 0x80;
		} else {
			status &= 0x7f;
		}
	}
	
	public boolean getPressed(){
		return (status&0x80)>0;
	}
	
	public void setHighLight(boolean isHighLight){
		if (isHighLight) {
			status |= 0x40;
		} else {
			status &= 0xbf;
		}
	}
	
	public boolean isHightLight(){
		return (status&0x40)>0;
	}
	
	public void setRightIconShow(boolean right){
		if (right) {
			status |= 0x20;
		} else {
			status &= 0xdf;
		}
	}
	
	public boolean isRightIconShow(){
		return (status&0x20)>0;
	}
	
	public void setLeftIconShow(boolean left){
		if (left) {
			status |= 0x10;
		} else {
			status &= 0xef;
		}
	}
	
	public boolean isLeftIconShow(){
		return (status&0x10)>0;
	}
	
	public void setIsLoading(boolean loading){
		if (loading) {
			status |= 0x8;
		} else {
			// Clearing the bit also resets the angle, so the next loading run starts upright.
			status &= 0xf7;
			mAngle = 0;
		}
	}
	
	public boolean isLoading(){
		return (status&0x8)>0;
	}
	
	
	public int getPressedImg() {
		return mPressedImg;
	}

	public void setPressedImg(int pressedImg) {
		mPressedImg = pressedImg;
	}
	
	public int getNormalImg() {
		return mNormalImg;
	}

	public void setNormalImg(int normalImg) {
		mNormalImg = normalImg;
	}
	
	public int getOnImg() {
		return mOnImg;
	}
	
	public void setOnImg(int onImg) {
		mOnImg = onImg;
	}
	
	public int getRightImg() {
		return mRightImg;
	}
	
	public void setRightImg(int rightImg) {
		mRightImg = rightImg;
	}
	
	public int getLoadingImg() {
		return mLoadingImg;
	}

	public void setLoadingImg(int loadingImg) {
		mLoadingImg = loadingImg;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setLeftImg(int leftImg){
		mLeftImg = leftImg;
	}

	private void drawMainImg(Canvas c){
		// The image is inset by this gap on the left, top and right; for width 200 and a gap of
		// 20, bWith is 160 and the image fills the square (20,20)-(180,180).
		int gap = SystemUtil.dip2px(mContext, 10);
		int bWith = mWidth - gap*2;
		
		Bitmap bitmap = null;
		// Pressed wins over highlight, and highlight over normal. The cache key is the image id
		// plus "," plus the drawn width, so the cache must hold a bitmap under that key for the
		// current width.
		if (getPressed()) {
			bitmap = LruCacheManager.getInstance(mContext).get(mPressedImg+","+bWith);
		} else if (isHightLight()) {
			bitmap = LruCacheManager.getInstance(mContext).get(mOnImg+","+bWith);
		} else {
			bitmap = LruCacheManager.getInstance(mContext).get(mNormalImg+","+bWith);
		}
		
		Rect rect = new Rect(gap,gap,mWidth - gap ,bWith+gap);
		c.drawBitmap(bitmap,null,rect, null);
	}
	
	private void drawName(Canvas c) {
		mTxtPaint.setStyle(Paint.Style.FILL);
		mTxtPaint.setColor(getContext().getResources().getColor(R.color.text_color));
		mTxtPaint.setTextSize(mTxtSize);
		
		int gap = SystemUtil.dip2px(mContext, 10);
		// breakText returns how many characters fit in the width less one gap. If not all fit, one
		// more character is dropped to make room for "...", e.g. 20 characters with 15 fitting
		// shows the first 14 plus "...".
		int sub = mTxtPaint.breakText(mName, true, mWidth - gap, null);
		String txt = mName;
		if(sub<mName.length()){
			txt = mName.substring(0, sub - 1)+"...";
		}
		Rect rect = new Rect();
		mTxtPaint.getTextBounds(txt, 0, txt.length(), rect);
		// Text is centred horizontally, and its baseline sits one text-height above the bottom
		// edge.
		c.drawText(txt, (mWidth - rect.width()) / 2, mHeight - rect.height(), mTxtPaint);
	}

	private void drawStatusIcon(Canvas c){
		int gap = SystemUtil.dip2px(mContext, 5);
		// The loading spinner takes the top-left slot in place of the left icon. The right icon is
		// drawn on its own at the top-right, inset by the same gap. Both use the plain image id as
		// the cache key.
		if(isLoading()){
			drawLoadingIcon(c);
		}else if(isLeftIconShow()){
			Bitmap bitmap = LruCacheManager.getInstance(mContext).get(""+mLeftImg);
			c.drawBitmap(bitmap, gap, gap, null);
		}
		
		if(isRightIconShow()){
			Bitmap bitmap = LruCacheManager.getInstance(mContext).get(""+mRightImg);
			int w = bitmap.getWidth();
			c.drawBitmap(bitmap, mWidth-w-gap, gap, null);
		}
	}
	
	private void drawLoadingIcon(Canvas c){
		int gap = SystemUtil.dip2px(mContext, 5);
		Bitmap bm = LruCacheManager.getInstance(mContext).get(""+mLoadingImg);
		mMatrix.reset();
		// The bitmap is moved to the gap offset first, then rotated about its own centre at that
		// offset, so it spins in place. At 5 degrees per frame, one full turn takes 72 frames.
		mMatrix.postTranslate(gap, gap);
		mMatrix.postRotate(mAngle,bm.getWidth()/2+gap,bm.getHeight()/2+gap);
		mAngle +=5;
		c.drawBitmap(bm, mMatrix, null);
	}
	
	public boolean onTouchEvent(MotionEvent event){
		// Calling the superclass keeps View's own click and long-click handling for this gesture.
		super.onTouchEvent(event);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setPresseState(true);
			break;
			
		case MotionEvent.ACTION_UP:
			setPresseState(false);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			setPresseState(false);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			setPresseState(false);
			break;

		default:
			break;
		}
		redraw();
		// Returning true for every event keeps the later MOVE and UP events coming to this view
		// after DOWN.
		return true;
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}
}
