/*
 * Lets the user build a text sticker and hand it back to the activity that started this one. A
 * preview view in sample mode shows the current text. The font wheel, the colour wheel and the
 * text field each write one preview field and then invalidate it, so onDraw repaints. The add
 * button packs the text, font index and colour value into a result intent and finishes. The close
 * button finishes without setting a result. Font indices only work if this screen's font list and
 * the preview's font list share the same order.
 */
package com.jaltavo.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CustomTextActivity extends Activity{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customtext_layout);
		
		// The layout must declare this view as an EcuStickerImage. Sample mode makes onDraw draw
		// centred text at a fixed size of 48, with no fitting and no rotation.
		final EcuStickerImage imgTxtPreview=(EcuStickerImage)findViewById(R.id.imagePreview);
		imgTxtPreview.type=EcuStickerImage.TYPE_TEXT;
		imgTxtPreview.msg="SAMPLE";
		imgTxtPreview.isSample=true;
		
		WheelView wheel_text = (WheelView)findViewById(R.id.wheel_font);
		wheel_text.setVisibleItems(5);
		// The wheel index is stored as it is and used by the preview to pick from its own font
		// list, so the order of fontUrl must match that list.
		wheel_text.setViewAdapter(new TextFontAdapter(CustomTextActivity.this));
		wheel_text.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				imgTxtPreview.current_font=newValue;
				imgTxtPreview.invalidate();	
				
			}
		});
		
		final TextColorAdapter cAdapter= new TextColorAdapter(this);
		
		WheelView wheel_color = (WheelView)findViewById(R.id.wheel_color);
		wheel_color.setVisibleItems(5);
		wheel_color.setViewAdapter(cAdapter);
		wheel_color.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Maps the wheel position to an ARGB int, so the preview and the result extra hold
				// a colour, not an index. For example, position 11 gives Color.rgb(255, 102, 0).
				imgTxtPreview.current_color=(cAdapter.color.get(newValue));
				imgTxtPreview.invalidate();
				
			}
		});
		
		final EditText input = (EditText)findViewById(R.id.edCustomText);
		input.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Only afterTextChanged does work; TextWatcher requires the other two callbacks.
			public void afterTextChanged(Editable s) {
				
				imgTxtPreview.msg=input.getText().toString();
				imgTxtPreview.invalidate();
				
			}
		});
		
		final ImageButton btnAddTxt=(ImageButton)findViewById(R.id.btnAddCustomText);
		btnAddTxt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				final Intent resultIntent = new Intent(CustomTextActivity.this,StickerPageActivity.class);
				resultIntent.putExtra("action","text");
				resultIntent.putExtra("text",input.getText().toString());
				resultIntent.putExtra("font",imgTxtPreview.current_font);
				// color is the colour value itself while font is a wheel index, so whoever reads
				// the result must treat the two differently.
				resultIntent.putExtra("color",imgTxtPreview.current_color);
				// Sets RESULT_OK before finish so the caller's result callback receives these
				// extras.
				setResult(RESULT_OK,resultIntent);
				finish();
				overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
				
				
			}
		});
		
		final ImageButton btnClose=(ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Finishing without setResult returns RESULT_CANCELED to the caller.
				finish();
				overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
				
				
			}
		});
		
	}
	
	/**
	 * Wheel adapter that shows the same sample string in each bundled font; its count and order
	 * come from fontUrl.
	 */
	private class TextFontAdapter extends AbstractWheelTextAdapter{
		
		
		String[] fontUrl= {"fonts/AAA-Watin Bold3D-Italic.ttf",
				"fonts/BLK-BangLi-Ko-Sa-Na.ttf",
				"fonts/BLK-Thai-Vi28.ttf",
				"fonts/LayijiSarangheyo.ttf",
				"fonts/Sarun's JackSparrow.ttf",
				"fonts/Sarun's ResidentEvil.ttf",
				"fonts/Sarun's Spiderman.ttf",
				"fonts/Sarun's ThangLuang.ttf",
				"fonts/TS-Country Shadow-NP-NP.ttf",
				"fonts/TS-Country-EXTRA-NP.ttf",
				"fonts/TS-Do Re Mi-NP.ttf",
				"fonts/TS-Som tum-B-NP.ttf",
				"fonts/TS-SOM TUM-np.ttf",
				"fonts/ZoodPutorn3.1.ttf"};

		protected TextFontAdapter(Context context) {
			super(context, R.layout.font_layout,0);
			setItemTextResource(R.id.txtfont);
			
			
		}
		
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			// Builds a new Typeface from assets each time an item view is produced.
			Typeface tf = Typeface.createFromAsset(getAssets(),fontUrl[index]);
			TextView tv=(TextView)view.findViewById(R.id.txtfont);
			tv.setTypeface(tf);
			// Replaces the path text set by the superclass with a fixed sample string, so every
			// row shows the same text in a different font.
			tv.setText("ข้อความ");
			
			return view;
		}
		
		public int getItemsCount() {
			
            return fontUrl.length;
            
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			
            // The path is only what the superclass writes first; getItem overwrites it.
            return fontUrl[index];
            
		}
		
	}
	
/**
 * Wheel adapter with one swatch per colour. colorname and color are parallel lists of 14 entries
 * each, and the count comes from colorname, so both must grow together.
 */
private class TextColorAdapter extends AbstractWheelTextAdapter{
		
	
	
		
		String[] colorname={"WHITE","BLACK","DKGRAY","GRAY","LTGRAY","RED","GREEN","BLUE","CYAN","YELLOW","MAGENTA","ORANGE","DKPURPLE","BROWN"};
		ArrayList<Integer> color = new ArrayList<Integer>();
		
		
		
		protected TextColorAdapter(Context context) {
			super(context, R.layout.color_item_layout, 0);			
			
			color.add(Color.WHITE);
			color.add(Color.BLACK);
			color.add(Color.DKGRAY);
			color.add(Color.GRAY);
			color.add(Color.LTGRAY);
			color.add(Color.RED);
			color.add(Color.GREEN);
			color.add(Color.BLUE);
			color.add(Color.CYAN);
			color.add(Color.YELLOW);
			color.add(Color.MAGENTA);
			color.add(Color.rgb(255, 102, 0));
			color.add(Color.rgb(153, 0, 204));
			color.add(Color.rgb(153, 102, 51));
			
						
		}
		
		public View getItem(int index, View convertView, ViewGroup parent) {
			
			
			View view = super.getItem(index, convertView, parent);
			FrameLayout fr=(FrameLayout) view.findViewById(R.id.colorframe);
			// Tints the swatch frame with the colour at the same index as the name.
			fr.setBackgroundColor(color.get(index));
			
			return view;
		}
		
		public int getItemsCount() {
			
            return colorname.length;
            
		}
		
		@Override
		protected CharSequence getItemText(int index) {

            return colorname[index];
            
		}
		
	}
	
}
