/*
 * Lists the downloaded sticker sets, found as subdirectories of "ecu_stickers" on external
 * storage, in a horizontal strip led by a "CUSTOMTEXT" entry, and shows the selected set's images
 * in a grid. Picking a grid image, or getting a result back from the custom text screen, hands the
 * choice to the caller through setResult and finishes. The strip adapter and both click handlers
 * share sdata, and both handlers share the sticker file list, so positions in each list must stay
 * aligned with what the adapters show. onResume rebuilds sdata each time the screen returns, so
 * sets downloaded in the shop appear in the strip.
 */
package com.jaltavo.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;

import java.io.File;
import java.util.ArrayList;

public class StickerPageActivity extends Activity {
    /**
     * Request code for the custom text screen; onActivityResult compares against this same field,
     * so both sides always agree.
     */
    public int RESULT_TEXT = 0;
    private HListviewAdapter hadapter;
    private HorizontialListView mListView;
    private GridView mGridView;
    /**
     * Index 0 is always the "CUSTOMTEXT" entry and each later index is one directory under
     * ecu_stickers, which is why set lookups start at index 1.
     */
    private ArrayList<StickerData> sdata;
    /**
     * Name of the set whose strip entry is highlighted; onResume uses it to keep that highlight
     * after rebuilding sdata, and it stays empty while no set exists.
     */
    String current_identifier = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_layout);
        File sticker_dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "ecu_stickers");
        // mkdir creates only the last path level; if the directory is still missing, listFiles
        // returns null, which the loop below guards against.
        if (!sticker_dir.exists())
            sticker_dir.mkdir();
        sdata = new ArrayList<StickerData>();
        File[] dirList = sticker_dir.listFiles();
        sdata.add(new StickerData("CUSTOMTEXT"));
        for (int i = 0; dirList != null && i < dirList.length; i++) {
            sdata.add(new StickerData(dirList[i].getName()));
        }
        hadapter = new HListviewAdapter(this, sdata);

        // Final so both click handlers can reach it; the strip handler clears and refills this
        // same list when another set is chosen.
        final ArrayList<File> sticker = new ArrayList<File>();
        // A size above 1 means at least one set exists, and the first one (index 1) is shown and
        // highlighted by default, e.g. with sets "a" and "b" the grid opens on "a".
        if (sdata.size() > 1) {
            File stickerset_dir = new File(Environment
                    .getExternalStorageDirectory() + File.separator
                    + "ecu_stickers" + File.separator + sdata.get(1).name);
            sdata.get(1).isShowAc = true;
            current_identifier = sdata.get(1).name;
            hadapter.notifyDataSetChanged();
            File[] setList = stickerset_dir.listFiles();
            for (int i = 0; setList != null && i < setList.length; i++) {
                File f = new File(stickerset_dir + File.separator
                        + setList[i].getName());
                // the "<name>_01.png" file is the set's cover image, not a sticker
                if (!setList[i].getName().equals(sdata.get(1).name + "_01.png"))
                    sticker.add(f);
            }
        }

        mListView = (HorizontialListView) findViewById(R.id.hlist_stickerlist);
        mListView.setAdapter(hadapter);

        mGridView = (GridView) findViewById(R.id.gridSticker);
        StickerGridAdapter gridAdapter = new StickerGridAdapter(this, sticker);
        mGridView.setAdapter(gridAdapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long id) {
                Intent resultIntent = new Intent(StickerPageActivity.this,
                        MainActivity.class);
                resultIntent.putExtra("action", "sticker");
                // The grid position indexes straight into sticker because the grid adapter was
                // built from that list.
                resultIntent.putExtra("sticker", sticker.get(position)
                        .getAbsolutePath());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long id) {
                // Tapping a set clears every highlight before marking the tapped one, so exactly
                // one set is highlighted; tapping "CUSTOMTEXT" opens the text screen instead and
                // leaves the grid as it was.
                if (!sdata.get(position).name.equals("CUSTOMTEXT")) {
                    current_identifier = sdata.get(position).name;
                    sticker.clear();
                    for (int i = 0; i < sdata.size(); i++) {
                        sdata.get(i).isShowAc = false;
                    }
                    sdata.get(position).isShowAc = true;
                    hadapter.notifyDataSetChanged();

                    File stickerset_dir = new File(Environment
                            .getExternalStorageDirectory() + File.separator
                            + "ecu_stickers" + File.separator
                            + sdata.get(position).name);
                    File[] setList = stickerset_dir.listFiles();
                    for (int i = 0; setList != null && i < setList.length; i++) {
                        File f = new File(stickerset_dir + File.separator
                                + setList[i].getName());
                        if (!setList[i].getName().equals(
                                sdata.get(position).name + "_01.png"))
                            sticker.add(f);
                    }

                    // A new adapter is set so the grid redraws from the refilled list.
                    StickerGridAdapter gridAdapter = new StickerGridAdapter(
                            StickerPageActivity.this, sticker);
                    mGridView.setAdapter(gridAdapter);
                } else {
                    Intent i = new Intent(StickerPageActivity.this,
                            CustomTextActivity.class);
                    startActivityForResult(i, RESULT_TEXT);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_up);
                }
            }
        });

        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnGotoDL = (ImageButton) findViewById(R.id.btnGotoDL);
        btnGotoDL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StickerPageActivity.this,
                        StickerShopActivity.class);
                startActivity(intent);
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled text screen, or one that returns no data, leaves this screen open.
        if (requestCode == RESULT_TEXT && resultCode == RESULT_OK) {
            if (data != null) {
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra("action", "text");
                resultIntent.putExtra("text", data.getStringExtra("text"));
                // Missing extras fall back to font 0 and red, so the caller always receives both
                // values.
                resultIntent.putExtra("font", data.getIntExtra("font", 0));
                resultIntent.putExtra("color",
                        data.getIntExtra("color", Color.RED));
                setResult(RESULT_OK, resultIntent);
                StickerPageActivity.this.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        File sticker_dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "ecu_stickers");
        // onResume also runs right after onCreate, so on first start sdata is built twice; only
        // onCreate picks the set shown in the grid.
        sdata.clear();
        File[] dirList = sticker_dir.listFiles();
        sdata.add(new StickerData("CUSTOMTEXT"));
        Boolean isSet = false;
        for (int i = 0; dirList != null && i < dirList.length; i++) {
            sdata.add(new StickerData(dirList[i].getName()));
            if (current_identifier.equals(dirList[i].getName())) {
                // The offset is i + 1 because index 0 of sdata is the "CUSTOMTEXT" entry added
                // above, e.g. current_identifier "b" found at dirList[1] marks sdata[2].
                sdata.get(i + 1).isShowAc = true;
                isSet = true;
            }
        }
        // If the remembered set is no longer on disk, the highlight falls back to the first set;
        // the grid is not reloaded here, so it keeps the images it already showed.
        if (!isSet && sdata.size() > 1)
            sdata.get(1).isShowAc = true;
        hadapter.notifyDataSetChanged();
    }
}
