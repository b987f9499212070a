/*
 * Holds string fields describing one sticker and an isShowAc flag that starts false; the second
 * constructor sets only name.
 */
package com.jaltavo.sticker;

public class StickerData {
	String identifier;
	String name;
	String display_name;
	String display_image;
	String price;
	String release_date;
	String is_new;
	String id;
	public StickerData()
	{
		
	}
	public StickerData(String name)
	{
		this.name = name;
	}
	boolean isShowAc = false;
}
