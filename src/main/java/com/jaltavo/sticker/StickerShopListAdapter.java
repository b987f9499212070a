/*
 * Draws one row per store sticker set and downloads a set when its button is tapped. A tap first
 * saves the set's display image as the "<identifier>_01.png" cover inside the set's directory
 * under ecu_stickers. It then asks the server for the list of the set's image addresses, and
 * contentCallback downloads each file into the same directory while a progress dialog counts
 * completions. Every path built from server data passes isWithin before anything is written. The
 * aq field is replaced on each getView call, and the tap handler and contentCallback use whichever
 * AQuery it holds at that moment.
 */
package com.jaltavo.sticker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StickerShopListAdapter extends ArrayAdapter<StickerData> {
    Context context;
    private ArrayList<StickerData> listData;
    AQuery aq;
    ProgressDialog pDialog;
    String identifier;
    /**
     * Count of finished downloads for the current set; it is reset to 0 on each contentCallback
     * and compared with the list length to detect completion.
     */
    int progress;

    public StickerShopListAdapter(Context context, ArrayList<StickerData> data) {
        super(context, R.layout.stickershoplist_item, data);
        this.listData = data;
        pDialog = new ProgressDialog(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View retval = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.stickershoplist_item, null);
        String url = listData.get(position).display_image;
        String name = listData.get(position).display_name;
        String price = listData.get(position).price;
        aq = new AQuery(retval);
        File sticker_dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "ecu_stickers" + File.separator
                + listData.get(position).identifier);
        // A set whose directory already exists counts as downloaded, so its download button is
        // hidden.
        if (sticker_dir.exists()) {
            aq.id(R.id.btnDLSticker).visibility(View.INVISIBLE);
        }
        aq.id(R.id.img_shopsticker).image(url);
        aq.id(R.id.txtStickerSetName).text(name);
        aq.id(R.id.txtStickerPrice).text(price);

        ImageButton btnDL = (ImageButton) retval.findViewById(R.id.btnDLSticker);
        btnDL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File stickers_base = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "ecu_stickers");
                File sticker_dir = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "ecu_stickers"
                        + File.separator + listData.get(position).identifier);
                // The cover file name "<identifier>_01.png" is the one StickerPageActivity leaves
                // out of the sticker grid.
                File target = new File(sticker_dir, listData.get(position).identifier + "_01.png");
                // Both checks run before mkdir, so an identifier such as "../x" that resolves
                // outside ecu_stickers creates and downloads nothing.
                if (!isWithin(stickers_base, sticker_dir)
                        || !isWithin(sticker_dir, target))
                    return;
                if (!sticker_dir.exists())
                    sticker_dir.mkdir();
                aq.download(listData.get(position).display_image, target, new AjaxCallback<File>(){
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        
                    }
                });

                // The identifier is placed after the only '=' in the address, and contentCallback
                // reads it back from there.
                String url = "http://www.sample-store.example/appsticker/api/stickercontent.php?identifier="
                        + listData.get(position).identifier;
                aq.ajax(url, JSONArray.class, StickerShopListAdapter.this,
                        "contentCallback");
            }
        });

        return retval;
    }

    private static boolean isWithin(File dir, File file) {
        try {
            // The trailing separator makes this a match on whole directory names, so
            // "ecu_stickers2/a" is not inside "ecu_stickers" and a directory is not inside itself.
            // Canonical paths resolve ".." and links first, and any IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void contentCallback(String url, JSONArray json, AjaxStatus status) {
        // the set this answer is for: another row's tap may have changed the field since
        identifier = url.substring(url.indexOf('=') + 1);
        File stickers_base = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + "ecu_stickers");
        if (!isWithin(stickers_base, new File(stickers_base, identifier)))
            return;
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setTitle("Sticker Download in progress ... ");
        pDialog.setCancelable(false);
        pDialog.show();
        progress = 0;
        if (json != null) {
            pDialog.setMessage("Sticker Download in progress ( 0 / "
                    + json.length() + " ) ");
            // The bar's maximum is the number of files, so each successful download advances it by
            // one.
            pDialog.setMax(json.length());
            for (int i = 0; i < json.length(); i++) {
                try {
                    File sticker_dir = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + "ecu_stickers"
                            + File.separator + identifier);
                    // Keeps the text after the last '/', e.g. "a/b/s1.png" gives "s1.png"; if
                    // there is no '/', the whole string is kept.
                    String fileName = json.getString(i).substring(
                            json.getString(i).lastIndexOf('/') + 1,
                            json.getString(i).length());
                    File target = new File(sticker_dir, File.separator
                            + fileName);
                    // A name such as ".." resolves to the set directory itself, fails this check
                    // and is skipped; skipped entries never add to progress.
                    if (!isWithin(sticker_dir, target)) {
                        pDialog.dismiss();
                        continue;
                    }
                    aq.download(json.getString(i), target, new AjaxCallback<File>() {
                        @Override
                        public void callback(String url, File file, AjaxStatus status) {
                            // Only successful downloads raise the count, so the completion branch
                            // runs only when every file arrived; a null file dismisses the dialog.
                            if (file != null) {
                                progress++;
                                pDialog.setProgress(progress);
                                pDialog.setMessage("Sticker Download in progress ( "
                                        + progress + " / " + json.length() + " ) ");
                                // Once all files have arrived the list is redrawn, and getView
                                // then hides this set's button because its directory now exists.
                                if (progress == json.length()) {
                                    aq.id(R.id.btnDLSticker).visibility(View.INVISIBLE);
                                    notifyDataSetChanged();
                                    pDialog.dismiss();
                                }
                            } else {
                                pDialog.dismiss();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null list, such as after a failed request, closes the dialog that was just shown.
            pDialog.dismiss();
        }
    }
}
