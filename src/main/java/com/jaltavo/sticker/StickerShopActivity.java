/*
 * Fetches a JSON array of sticker set records from the store service and lists them under one of
 * three tabs. Each tab button swaps the button images, records the tab in current_menu and sends
 * the same request again. jsonCallback then turns each record into a StickerData and filters by
 * the tab value it reads when the answer arrives. NEW keeps sets flagged new, HISTORY keeps sets
 * already present as directories under ecu_stickers, and SHOP keeps every set;
 * StickerShopListAdapter draws the rows and handles downloads.
 */
package com.jaltavo.sticker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerShopActivity extends Activity {
    ArrayList<StickerData> sticker_data;
    ListView shoplistview;
    AQuery aq;
    ProgressDialog pDialog;
    /**
     * Starts as NEW to match the request sent from onCreate before any tab is tapped.
     */
    int current_menu = NEW;
    static final int NEW = 0;
    static final int SHOP = 1;
    static final int HISTORY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickershop_layout);
        pDialog = new ProgressDialog(this);
        aq = new AQuery(this);
        // AQuery calls back the method named "jsonCallback" on this activity, so that method must
        // stay public with this exact name and parameter list.
        aq.ajax("http://www.sample-store.example/appsticker/api/stickerdata.php",
                JSONArray.class, this, "jsonCallback");
        shoplistview = (ListView) findViewById(R.id.listviewshop);
        final ImageButton btnNEW = (ImageButton) findViewById(R.id.btnNEW);
        final ImageButton btnSHOP = (ImageButton) findViewById(R.id.btnSHOP);
        final ImageButton btnHISTORY = (ImageButton) findViewById(R.id.btnHISTORY);

        btnNEW.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNEW.setBackgroundResource(R.drawable.download_new_ac);
                btnSHOP.setBackgroundResource(R.drawable.download_sticker);
                btnHISTORY.setBackgroundResource(R.drawable.download_history);
                // The tab is stored before the request goes out, and the filter reads whichever
                // tab is current when a response arrives, so a slow answer to an earlier tap is
                // filtered by the later tab.
                current_menu = NEW;
                aq.ajax("http://www.sample-store.example/appsticker/api/stickerdata.php",
                        JSONArray.class, StickerShopActivity.this, "jsonCallback");
            }
        });

        btnSHOP.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNEW.setBackgroundResource(R.drawable.download_new);
                btnSHOP.setBackgroundResource(R.drawable.download_sticker_ac);
                btnHISTORY.setBackgroundResource(R.drawable.download_history);
                current_menu = SHOP;
                aq.ajax("http://www.sample-store.example/appsticker/api/stickerdata.php",
                        JSONArray.class, StickerShopActivity.this, "jsonCallback");
            }
        });

        btnHISTORY.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNEW.setBackgroundResource(R.drawable.download_new);
                btnSHOP.setBackgroundResource(R.drawable.download_sticker);
                btnHISTORY.setBackgroundResource(R.drawable.download_history_ac);
                current_menu = HISTORY;
                aq.ajax("http://www.sample-store.example/appsticker/api/stickerdata.php",
                        JSONArray.class, StickerShopActivity.this, "jsonCallback");
            }
        });
        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void jsonCallback(String url, JSONArray json, AjaxStatus status) {
        // The dialog is shown and dismissed within this one call, so it only covers the parsing
        // and filtering below.
        pDialog.show();
        // A null array, such as after a failed request, leaves the previous list on screen.
        if (json != null) {
            sticker_data = new ArrayList<StickerData>();
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsobj = json.getJSONObject(i);
                    StickerData tmp = new StickerData();
                    tmp.id = jsobj.getString("sticker_id");
                    tmp.identifier = jsobj.getString("sticker_identifier");
                    tmp.name = jsobj.getString("sticker_name");
                    tmp.display_name = jsobj.getString("display_name");
                    tmp.display_image = jsobj.getString("display_image");
                    tmp.release_date = jsobj.getString("released_date");
                    tmp.price = jsobj.getString("price_tier_android");
                    // Prices arrive as strings: "0" becomes "Free" and any other value gets a
                    // currency suffix, e.g. "35" becomes "35 THB".
                    if (tmp.price.equals("0")) {
                        tmp.price = "Free";
                    } else {
                        tmp.price += " THB";
                    }
                    tmp.is_new = jsobj.getString("is_new");
                    if (current_menu == NEW) {
                        // The flag is compared as the string "1", so any other value means the set
                        // is left out of the NEW tab.
                        if (tmp.is_new.equals("1"))
                            sticker_data.add(tmp);
                    } else if (current_menu == HISTORY) {
                        // The directory is listed again for every record, and a set matches when a
                        // directory's name equals its identifier, which is the directory name
                        // StickerShopListAdapter downloads into.
                        File sticker_dir = new File(Environment
                                .getExternalStorageDirectory()
                                + File.separator + "ecu_stickers");
                        File[] dirList = sticker_dir.listFiles();
                        for (int j = 0; dirList != null && j < dirList.length; j++) {
                            if (tmp.identifier.equals(dirList[j].getName()))
                                sticker_data.add(tmp);
                        }
                    } else {
                        sticker_data.add(tmp);
                    }
                }
                // The adapter is built only when every record parsed; a missing key throws
                // JSONException, skips this step and keeps the old list.
                StickerShopListAdapter adapter = new StickerShopListAdapter(
                        StickerShopActivity.this, sticker_data);
                shoplistview.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pDialog.dismiss();
    }
}
