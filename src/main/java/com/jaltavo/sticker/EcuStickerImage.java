/*
 * Draws one sticker, either a bitmap image or a line of text, and adds edit handles when it is
 * selected. Callers set type, msg, font and colour fields directly, then invalidate. onDraw places
 * the handles using the FrameLayout layout size and, for text, paints msg with the chosen typeface
 * and colour. opperate applies an absolute rotation and scale: images are redrawn rotated from the
 * stored original bitmap, while text stores the angle for onDraw. In both cases the layout is
 * resized to the base size times the ratio. The view must sit in a FrameLayout, because its layout
 * params are cast to that type.
 */
package com.jaltavo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class EcuStickerImage extends ImageView{
	
	
	public static final int TYPE_IMAGE=4;
	public static final int TYPE_TEXT=5;
	
	
	
	
	public  final int ACTION_DRAG=1;
	public  final int ACTION_RESIZE=2;
	public  final int ACTION_ROTATE=3;
	public  Bitmap closebt;
	public  Bitmap resizebt;
	public  Bitmap rotatebt;
	/**
	 * Unrotated source bitmap captured by setImageResource. opperate always rotates from this
	 * bitmap, so angles do not accumulate.
	 */
	public  Bitmap image;
	public  Bitmap bmpText;
	/**
	 * Base size that opperate's ratio multiplies; the ratio is never applied to the current size.
	 */
	public  int mHeight;
	public  int mWidth;
	public  int index;
	public  int x_cord,y_cord;
	public  boolean isSelected=false;
	public  int action;
	public  int startD;
	public  Matrix matrix=new Matrix();
	public  float scale=1f;
	public  int angle=0;
	public  int angleOffset=0;
	public  int startX=0;
	public  int startY=0;
	public  int startXX=0;
	public  int startYY=0;
	public  int type=TYPE_IMAGE;
	public  String msg="";
	/**
	 * Carried from one text draw to the next; the fitting step in onDraw rewrites it on every
	 * non-sample draw.
	 */
	public  int textsize=48;
	public  int text_angle=0;
	
	
	/**
	 * Index into font, so it must stay below that list's 14 entries.
	 */
	int current_font=0;
	/**
	 * An ARGB value, not an index.
	 */
	int current_color=Color.WHITE;
	
	boolean isSample=false;
	
	Paint paint;
	Rect bounds;
	Canvas txtCanvas;
	/**
	 * Same order as the font wheel on the custom text screen, since that wheel's index is used
	 * here directly.
	 */
	ArrayList<Typeface> font;
	
	
	EcuStickerImage(Context context) {
		super(context);
		init(context);
		
	}
	
	
	
	public EcuStickerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Loads the handle bitmaps and every typeface once per view, so drawing never reads assets.
	 */
	void init(Context context){
		
		closebt=BitmapFactory.decodeResource(context.getResources(),R.drawable.edit_close);
		resizebt=BitmapFactory.decodeResource(context.getResources(),R.drawable.edit_resize);
		rotatebt=BitmapFactory.decodeResource(context.getResources(),R.drawable.edit_rotate);
		bmpText=BitmapFactory.decodeResource(context.getResources(),R.drawable.ecu);
		
		paint=new Paint();
		bounds=new Rect();
		
		txtCanvas=new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		
		font = new ArrayList<Typeface>();
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/AAA-Watin Bold3D-Italic.ttf"));
		
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/BLK-BangLi-Ko-Sa-Na.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/BLK-Thai-Vi28.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/LayijiSarangheyo.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/Sarun's JackSparrow.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/Sarun's ResidentEvil.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/Sarun's Spiderman.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/Sarun's ThangLuang.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/TS-Country Shadow-NP-NP.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/TS-Country-EXTRA-NP.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/TS-Do Re Mi-NP.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/TS-Som tum-B-NP.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/TS-SOM TUM-np.ttf"));
		font.add(Typeface.createFromAsset(context.getAssets(),"fonts/ZoodPutorn3.1.ttf"));
		
		
		setDrawingCacheEnabled(true);
		
		
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The resource must decode to a BitmapDrawable, or this cast fails.
		image=((BitmapDrawable)getDrawable()).getBitmap();
		
	}
	
	public void select(){
		isSelected=true;
		// Only image stickers get a border; text stickers stay borderless when selected.
		if(type ==TYPE_IMAGE)
			setBackgroundResource(R.drawable.image_border);
		invalidate();
		
	}
	
	public void unselect(){
		isSelected=false;
			setBackgroundColor(Color.TRANSPARENT);
		
		invalidate();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		FrameLayout.LayoutParams layoutparam = (FrameLayout.LayoutParams) getLayoutParams();
        
		
		if(isSelected){
			
			// Handles are placed from the layout width and height: resize at bottom-right, rotate
			// at bottom-left, close at top-right.
			canvas.drawBitmap(resizebt,layoutparam.width-resizebt.getWidth(),layoutparam.height-resizebt.getHeight(),paint);
			canvas.drawBitmap(rotatebt,0,layoutparam.height-rotatebt.getHeight(),paint);
			canvas.drawBitmap(closebt,layoutparam.width-closebt.getWidth(),0,paint);
		
		}
		
		
		if(type==TYPE_TEXT){
			
				
			// Fills the canvas with transparent paint before the text is drawn.
			paint.setColor(Color.TRANSPARENT);
			setBackgroundColor(Color.TRANSPARENT);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPaint(paint);
			
			paint.setColor(current_color);
			paint.setTypeface(font.get(current_font));
				
			// Bounds are measured at the size the paint last held, which after a fitted draw is
			// the previous textsize.
			paint.getTextBounds(msg, 0, msg.length(), bounds);
			if(!isSample){					
			
				// scale the text so it spans about three quarters of the view width
				int w = bounds.width();
				// The integer division happens before the multiply by 0.75. For example, textsize
				// 48, canvas width 300 and text width 200 give 48*300/200 = 72, then 54.
				int fontsize=(int) (( (textsize *canvas.getWidth())/ w )*0.75);
				textsize=fontsize;
			
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(textsize);
				
				int xPos = (canvas.getWidth() / 2);
		        // ascent is negative, so subtracting half of descent+ascent moves the baseline
		        // down until the glyph box is centred vertically.
		        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
		        
				
				// Rotates the canvas about the text centre by the angle that opperate stored.
				canvas.rotate(text_angle,xPos,yPos);
				canvas.drawText(msg,xPos,yPos, paint);
			}
			else{
				paint.setTextSize(48);
				paint.setTextAlign(Paint.Align.CENTER);
				
				int xPos = (canvas.getWidth() / 2);
		        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
		        
				canvas.drawText(msg,xPos,yPos, paint);
				
				}
		}
		
		
		
	}
	
	void opperate(int angle,float ratio){
		
		Bitmap src=image;
		
		
		if(type==TYPE_IMAGE){
			// The new bitmap has the source's width and height, so rotated corners outside the
			// original box are cut off. FIT_XY then stretches the result to the layout size.
			Bitmap targetBitmap=Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
			Canvas canvas=new Canvas(targetBitmap);
			Matrix matrix=new Matrix();
			matrix.setRotate(angle, src.getWidth()/2,src.getHeight()/2);
			canvas.drawBitmap(src,matrix,new Paint());
			setImageBitmap(targetBitmap);
			setScaleType(ScaleType.FIT_XY);
		}
		else{
			
			text_angle=angle;
		}
		
		FrameLayout.LayoutParams layoutparam = (FrameLayout.LayoutParams) getLayoutParams();
        // For example, mWidth 200 and ratio 1.5 give a layout width of 300.
        layoutparam.width=(int) (mWidth*ratio);
        layoutparam.height=(int) (mHeight*ratio);
        setLayoutParams(layoutparam);
        invalidate();
		
	}
	
	
}
