/*
 * Fills a horizontal list of sticker packs from StickerData entries. The entry named CUSTOMTEXT
 * gets a built-in icon and no badge. Every other entry shows the first image of its pack from
 * external storage, and its badge view's visibility follows isShowAc.
 */
package com.jaltavo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public class HListviewAdapter extends ArrayAdapter<StickerData> {
    /**
     * The same list is passed to super; keeping it here lets getItem and getView read it directly.
     */
    private List<StickerData> items = null;
    
    public HListviewAdapter(Context context, List<StickerData> objects) {
        super(context, 0, objects);
        items = objects;
    }
       
    public StickerData getItem(int position) {
		
		return items.get(position);
		
	}
    
    public View getView(int position, View convertView, ViewGroup parent) {
  
        // Inflates a new row on every call; convertView is not reused.
        View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_hlist_item,null);          
        
        ImageView img_ac=(ImageView)retval.findViewById(R.id.img_sticker_icon_ac);
        ImageView img=(ImageView)retval.findViewById(R.id.img_sticker_icon);
        
        
        if(items.get(position).name.equals("CUSTOMTEXT")){
        	img.setImageResource(R.drawable.custom_text);
        	img.setPadding(10, 0, 10, 0);
        	img_ac.setVisibility(View.INVISIBLE);
        	
        }
        else{
        	
        	// For example, the name "cats" gives <external storage>/ecu_stickers/cats/cats_01.png.
        	File imgFile = new  File(Environment.getExternalStorageDirectory()+File.separator+
					"ecu_stickers"+File.separator+items.get(position).name+File.separator+items.get(position).name+"_01.png");
            
            // When the file is missing, the image view keeps whatever the row layout defines.
            if(imgFile.exists()){
            			    
		     	   Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		     	   img.setImageBitmap(bmp);
				}
            
            
            if(items.get(position).isShowAc)
            	img_ac.setVisibility(View.VISIBLE);
            else
            	img_ac.setVisibility(View.INVISIBLE);
            
        }
        
             
        
        return retval;
    }
}
