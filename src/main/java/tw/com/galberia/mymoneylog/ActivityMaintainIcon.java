/*
 * Gets the full icon placement list from Tool, sorts it, and splits it into an in-use list and a
 * hidden list, each shown by its own RecyclerView adapter. Each move, add or remove edits those
 * lists in memory, writes both back as one config string through save(), then rebuilds them
 * through update(). The stored string therefore decides the order shown. A picture from the
 * cropper arrives in onActivityResult. It is scaled to the limit set by the quality choice,
 * compressed to JPEG, and either stored as a new icon or used to replace editIconId.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.galberia.mymoneylog.model.IconOtherInfo;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.PubTool;

/**
 * Maintains the icon set: the icons in use (shown in the icon picker, in this order) and the
 * hidden ones, plus own icons cropped from a picture, which can be replaced or deleted. The
 * placement is stored in the ICONS_OTHER_INFO config as "id,visible,sort;...".
 */
public class ActivityMaintainIcon extends AppCompatActivity {
    /**
     * Tells onActivityResult whether the cropped picture becomes a new icon or replaces the one in
     * editIconId.
     */
    private static final int REQ_CROP_ADD = 0, REQ_CROP_EDIT = 1;
    /**
     * Longest side of a saved own icon for each CUST_ICON_QUALITY setting (Tool.getCustIconSaveMaxWH).
     */
    private static final int[] CUST_ICON_MAX_WH = {128, 256, 512, 1024};

    /**
     * update() rebuilds both lists in place, and the adapters hold them by reference and redraw
     * after notifyDataSetChanged.
     */
    private final List<Integer> listInUse = new ArrayList<>();
    private final List<Integer> listHidden = new ArrayList<>();
    private AdapterMaintainIcon adapterInUse, adapterHidden;
    private TextView tvQuality;
    /**
     * Own icon whose picture is being replaced through the cropper.
     */
    private int editIconId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.act_maintain_icons);

        TextView tvInUseHeader = findViewById(R.id.activity_maintain_icon_tv_in_use_header);
        TextView tvHiddenHeader = findViewById(R.id.activity_maintain_icon_tv_hidden_header);
        tvQuality = findViewById(R.id.activity_maintain_icon_tv_quality);
        Button btnAdd = findViewById(R.id.activity_maintain_icon_btn_add);
        RecyclerView rvInUse = findViewById(R.id.activity_maintain_icon_rv_in_use);
        RecyclerView rvHidden = findViewById(R.id.activity_maintain_icon_rv_hidden);
        Tool.addTextSizeForCfgMin8Max20(this, tvInUseHeader, tvHiddenHeader, tvQuality, btnAdd);

        adapterInUse = new AdapterMaintainIcon(this, listInUse, true, this::onIconClick);
        rvInUse.setLayoutManager(new LinearLayoutManager(this));
        rvInUse.setAdapter(adapterInUse);
        adapterHidden = new AdapterMaintainIcon(this, listHidden, false, this::onIconClick);
        rvHidden.setLayoutManager(new LinearLayoutManager(this));
        rvHidden.setAdapter(adapterHidden);

        btnAdd.setOnClickListener(v -> startActivityForResult(Tool.getCropImageIntent(this), REQ_CROP_ADD));

        // The dialog marks the stored quality. Choosing one saves it, refreshes the label and
        // closes. Icons already stored are not rescaled here.
        tvQuality.setOnClickListener(v -> {
            String[] items = new String[CUST_ICON_MAX_WH.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = getQualityText(i);
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.act_cust_icon_quality)
                    .setSingleChoiceItems(items, DataAccess.getConfig_CUST_ICON_QUALITY(this), (d, which) -> {
                        DataAccess.setConfig_CUST_ICON_QUALITY(this, which);
                        update();
                        d.dismiss();
                    })
                    .show();
        });
    }

    /**
     * The index must be 0 to 3, the array's range. For example, 0 gives "128×128" followed by the
     * default label, and 2 gives "512×512".
     */
    private String getQualityText(int quality) {
        String text = CUST_ICON_MAX_WH[quality] + "×" + CUST_ICON_MAX_WH[quality];
        return quality == 0 ? text + "（" + getString(R.string.default_1) + "）" : text;
    }

    /**
     * @param clickType as in AdapterMaintainIcon.OnClick: 1 up, 2 down, 3 add, 4 remove, 5 delete,
     *                  6 edit
     */
    private void onIconClick(int position, int iconId, int clickType) {
        // Up swaps with position - 1 and down with position + 1, so up at position 3 moves the
        // icon to 2. The position must have that neighbour in listInUse.
        if (clickType == 1) {
            Collections.swap(listInUse, position, position - 1);
        } else if (clickType == 2) {
            Collections.swap(listInUse, position, position + 1);
        } else if (clickType == 3) {
            // The Integer cast makes remove() match by value, not by index. An added icon goes to
            // the end of the in-use list, and a removed one goes to the end of the hidden list.
            listHidden.remove((Integer) iconId);
            listInUse.add(iconId);
        } else if (clickType == 4) {
            listInUse.remove((Integer) iconId);
            listHidden.add(iconId);
        } else if (clickType == 5) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setIcon(R.drawable.publib_ic_delete_can)
                    .setMessage(R.string.really_delete)
                    .setPositiveButton(android.R.string.yes, (d, w) -> {
                        // Records and types using it fall back to their default icon.
                        DataAccess.deleteCustomIcon(iconId);
                        // The icon is taken out of whichever list holds it, so the saved string no
                        // longer names it.
                        listInUse.remove((Integer) iconId);
                        listHidden.remove((Integer) iconId);
                        save();
                        Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return;
        } else if (clickType == 6) {
            // Nothing is saved yet. The new picture is stored in onActivityResult under this
            // remembered id.
            editIconId = iconId;
            startActivityForResult(Tool.getCropImageIntent(this), REQ_CROP_EDIT);
            return;
        }
        save();
    }

    /**
     * Stores the icons in use with their position as sort number, the hidden ones without one,
     * then reloads both lists.
     */
    private void save() {
        // For example, in use [7, 3] and hidden [5] give "7,1,0;3,1,1;5,0,-1;". Sort numbers are
        // renumbered from 0 on every save.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listInUse.size(); i++) {
            sb.append(listInUse.get(i)).append(",1,").append(i).append(";");
        }
        for (Integer iconId : listHidden) {
            sb.append(iconId).append(",0,-1;");
        }
        DataAccess.putDbConfig_ICONS_OTHER_INFO(sb.toString());
        update();
    }

    private void update() {
        // After sorting, only the visible flag decides which list an icon joins, and the sorted
        // order is kept within each list.
        List<IconOtherInfo> infos = Tool.getCompleteIconOtherInfoList(this);
        Tool.sortIconOtherInfoList(infos);
        listInUse.clear();
        listHidden.clear();
        for (IconOtherInfo info : infos) {
            (info.isVisibleRegion ? listInUse : listHidden).add(info.iconId);
        }
        adapterInUse.notifyDataSetChanged();
        adapterHidden.notifyDataSetChanged();
        tvQuality.setText(getString(R.string.act_cust_icon_quality) + "：" + getQualityText(DataAccess.getConfig_CUST_ICON_QUALITY(this)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CROP_ADD && requestCode != REQ_CROP_EDIT) {
            return;
        }
        try {
            // The crop result is read from the returned intent; with no intent it stays null.
            CropImage.ActivityResult result = data == null ? null : data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUriContent();
                Bitmap bitmapBig = PubTool.decodeMyBitmap(this, uri);
                int maxWH = Tool.getCustIconSaveMaxWH(this);
                // Each side is capped at maxWH on its own. With maxWH 256, a 2000×1000 crop
                // becomes 256×256, while 200×100 stays unchanged.
                Bitmap bm = Bitmap.createScaledBitmap(bitmapBig, Math.min(bitmapBig.getWidth(), maxWH),
                        Math.min(bitmapBig.getHeight(), maxWH), true);
                byte[] img = PubTool.myJpegCompress(bm, s -> {});
                if (requestCode == REQ_CROP_ADD) {
                    DataAccess.insertCustomIcon(img);
                } else {
                    DataAccess.updateCustomIcon(editIconId, img);
                }
                // The bitmaps are recycled only after the JPEG bytes are stored, and then the
                // cropper's files behind the uri are deleted.
                bm.recycle();
                bitmapBig.recycle();
                Log.d("SuperBear", "For CropImage: deleted files count: " + PubTool.deleteFilesForUri(this, uri));
                Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, getString(R.string.error) + ":" + result.getError(), Toast.LENGTH_SHORT).show();
                PubTool.handleException(result.getError());
            }
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
            Toast.makeText(this, getString(R.string.error) + ":" + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps editIconId across recreation while the cropper is open, so REQ_CROP_EDIT still
        // updates the right icon.
        outState.putInt("editIconId", editIconId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editIconId = savedInstanceState.getInt("editIconId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onActivityResult runs before onResume, so this update() also shows an icon that was
            // just added or replaced.
            PubTool.setAD(this, 3.0f, (ViewGroup) findViewById(R.id.activity_maintain_icon_fl_adView),
                    DataAccess.getNoAdDeadline(this), true);
            update();
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
