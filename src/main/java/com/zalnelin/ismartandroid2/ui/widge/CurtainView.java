/*
 * Draws a curtain that closes from both edges toward the middle and opens back out, animated
 * through a Handler. The single value black_width is the width of each side panel. close() and
 * open() post ADD or SUB messages that step it by a twentieth of the view width every 50 ms until
 * it reaches half the width or zero. Each step calls invalidate() so onDraw repaints. onDraw also
 * refreshes the width, height and step size, so the step is zero until the view has drawn once;
 * setPause stops a running animation.
 */
package com.zalnelin.ismartandroid2.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.utils.GLog;

public class CurtainView extends View {

	private Paint paint = new Paint();
	/**
	 * Range of the animation; it starts at 600 for the first measure pass, then onDraw replaces it
	 * with the real view width.
	 */
	private int Max_Width = 600;
	private int view_height = 0;

	/**
	 * Width of each side panel in pixels, kept between 0 and Max_Width/2 by the handler and the
	 * step methods.
	 */
	private int black_width = 0;
	/**
	 * Step per tick, Max_Width/20; for a 600 px view it is 30, so a full close takes 10 ticks,
	 * about half a second.
	 */
	private int black_width_rate = 0;

	private int screen_width = 0;
	private int screen_height = 0;
	private boolean isPause = false ;

	private final static int ADD =1;
	private final static int SUB = 2;
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD:
				if(!isPause){
					// The bound is checked before stepping, so the last step can pass the
					// midpoint: at width 610 the step is 30 and the half is 305, so 300 becomes
					// 330 and the next tick clamps it to 305.
					if(black_width < Max_Width/2){
						invalidate();
						black_width += black_width_rate ;
						GLog.d("sky", "Add CurtainView isPause :" +isPause );
						// Rescheduling only while not paused keeps the loop to one pending
						// message; setPause also clears any queued message.
						if(!isPause){
							handler.sendEmptyMessageDelayed(ADD, 50);
						}
					}else{
						black_width = Max_Width/2 ;
						invalidate();
					}
				}
				break;
			case SUB:
				if(!isPause){
					if(black_width > 0){
						invalidate();
						black_width -= black_width_rate ;
						GLog.d("sky", "Sub CurtainView isPause :" +isPause );
						if(!isPause){
							handler.sendEmptyMessageDelayed(SUB, 50);
						}
					}else{
						black_width = 0 ;
						invalidate();
					}
				}
				break;
			}
		}
		
	};
	
	
	public CurtainView(Context context) {
		super(context);
	}
	
	public CurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}


	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);
		int[] postion = new int[2];
		
		// Sizes are re-read on every draw, so the animation range and step follow layout changes.
		Max_Width = getWidth();
		view_height = getHeight();
		black_width_rate = Max_Width / 20; 
		getLocationOnScreen(postion);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_white);
		Bitmap bitmap_black = BitmapFactory.decodeResource(getResources(), R.drawable.curtain_black);
		Bitmap redline = BitmapFactory.decodeResource(getResources(),R.drawable.curtain_redline);
		
		int srcX = 0 ,
		srcY = 0 ,
			x = 0, 
			y = 0 ;
		
		// The left panel shows the leftmost black_width columns of the dark image and the right
		// panel its rightmost columns, so the image seems to slide in from each edge.
		Rect leftsrc = new Rect(srcX, srcY, srcX+black_width, srcY+view_height);
		
		Rect rightsrc  = new Rect(bitmap_black.getWidth()+srcX-black_width, srcY, 
									bitmap_black.getWidth()+srcX, srcY+view_height);
		
		Rect left_des = new Rect(x, y, x+black_width, y+view_height); 
		
		Rect right_des = new Rect(Max_Width+x-black_width, y, Max_Width+x, y+view_height);

		
		
		canvas.drawBitmap(bitmap_black, leftsrc, left_des, paint );
		canvas.drawBitmap(bitmap_black, rightsrc, right_des, paint);
		
		// Gap between the panels; the light image is cut around its own centre, e.g. a 600 px view
		// with 150 px panels takes the 300 columns around the image's middle.
		int white_width = Max_Width - black_width*2 ;
		
		int imagewidth = bitmap.getWidth();
		
		Rect white_src = new Rect(imagewidth/2+srcX-white_width/2, srcY, imagewidth/2+srcX+white_width/2, srcY+view_height);
		
		Rect white_dec = new Rect(x+black_width, y, Max_Width+x-black_width, y+view_height);
		
		canvas.drawBitmap(bitmap, white_src, white_dec,paint);
		
		// A red line image is drawn just inside the gap on the inner edge of each panel.
		Rect Redline_src =  new Rect(srcX, srcY, srcX+redline.getWidth(), srcY+view_height) ;
		Rect redline_left = new  Rect(x+black_width, y, x+black_width+redline.getWidth(), y+view_height);
		Rect redline_right =new Rect(x+Max_Width-black_width-redline.getWidth(), y, x+Max_Width-black_width, y+view_height);
		
		canvas.drawBitmap(redline, Redline_src,redline_left, paint);
		canvas.drawBitmap(redline, Redline_src,redline_right, paint);
		
		// Bitmaps are decoded again on each draw and released here once drawn.
		bitmap.recycle();
		bitmap_black.recycle();
		redline.recycle();
	}
	
	
	/**
	 * Manual single step toward closed, clamped at half width before repainting.
	 */
	public void addBlackWidth(){
		black_width += black_width_rate ;
		if(black_width > Max_Width/2){
			black_width = Max_Width/2 ;
		}
		invalidate();
	}
	
	/**
	 * Manual single step toward open, clamped at zero.
	 */
	public void jianBlackWidth(){
		black_width -=black_width_rate;
		if(black_width < 0){
			black_width = 0 ;
		}
		invalidate();
	}
	
	public void setScreenParams(int width, int height){
		screen_height = height ;
		screen_width = width ;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	

	/**
	 * EXACTLY uses the given size; otherwise it asks for Max_Width plus horizontal padding, capped
	 * by the AT_MOST size.
	 */
	private int measureWidth(int measureSpec){
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        
        if(specMode == MeasureSpec.EXACTLY){
        	result = specSize ;
        }else{
           result = Max_Width + getPaddingLeft() + getPaddingRight();
           if (specMode == MeasureSpec.AT_MOST){
        	   result = Math.min(result, specSize);
           }
        }
        	
        return result;
    }

    /**
     * A non-exact height is based on the current width plus vertical padding, capped by AT_MOST;
     * getWidth() is 0 before the first layout.
     */
    private int measureHeight(int measureSpec){
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.EXACTLY){
        	result = specSize ;
        }else{
        	result = getWidth() + getPaddingTop() + getPaddingBottom();
        	if(specMode == MeasureSpec.AT_MOST){
        		result = Math.min(result, specSize);
        	}
        }
        	
        return result;
    }

    /**
     * Clears any pending ADD or SUB first so only one direction runs; the progress argument is not
     * read.
     */
    public void open(int progress){
    	isPause = false ;
    	handler.removeCallbacksAndMessages(null);
    	Message msg = handler.obtainMessage();
    	msg.what = SUB ;
    	handler.sendMessage(msg);
    }
    
	public void close(int progress){
		isPause = false ;
		handler.removeCallbacksAndMessages(null);
		Message msg = handler.obtainMessage();
		msg.what = ADD ;
		handler.sendMessage(msg);
	}
	
	/**
	 * Removing queued messages stops the loop; a later open() or close() clears the flag and
	 * resumes from the current width.
	 */
	public void setPause(boolean value){
		isPause = value ;
		handler.removeCallbacksAndMessages(null);
	}
	
}
