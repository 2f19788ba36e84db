/*
 * Shows the recurring records from DataAccess in a RecyclerView and sends adds and edits to
 * ActivityMaintainCycleRecord. The adapter is given the records list itself, and update() clears
 * and refills that same list. onResume calls update(), so anything saved on the maintain page
 * shows when the user comes back. Tapping a row opens an edit-or-delete menu, and delete asks for
 * confirmation before it runs. The auto-add switch stores its setting, then starts or stops the
 * timer on App before refreshing the list.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.CycleRecord;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.PubTool;

/**
 * Lists the recurring records, opens ActivityMaintainCycleRecord to add or edit one, deletes them,
 * and switches the automatic adding on and off.
 */
public class ActivityCycleRecordList extends AppCompatActivity {

    /**
     * The adapter holds this list object, so update() refills it in place rather than replacing
     * it.
     */
    private final List<CycleRecord> records = new ArrayList<>();
    private AdapterCycleRecord adapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_record_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.act_cycle_records);

        Switch swAutoAdd = findViewById(R.id.activity_cycle_record_list_sw_auto_add);
        tvNoData = findViewById(R.id.activity_cycle_record_list_tv_no_data);
        Button btnAdd = findViewById(R.id.activity_cycle_record_list_btn_add);
        RecyclerView rv = findViewById(R.id.activity_cycle_record_list_rv);
        Tool.addTextSizeForCfgMin8Max20(this, swAutoAdd, tvNoData, btnAdd);

        // The anonymous subclass keeps the adapter's own click handling through super and adds a
        // two-item menu. Index 0 means edit, and any other index means delete.
        adapter = new AdapterCycleRecord(this, records) {
            @Override
            public void OnItemClick(CycleRecord record) {
                super.OnItemClick(record);
                new AlertDialog.Builder(ActivityCycleRecordList.this)
                        .setItems(new String[]{getString(R.string.edit), getString(R.string.delete)}, (d, which) -> {
                            if (which == 0) {
                                startMaintain(1, record.getId());
                            } else {
                                confirmDelete(record);
                            }
                        })
                        .show();
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        btnAdd.setOnClickListener(v -> startMaintain(0, -1));

        // The stored value is set before the listener is attached, so this first setChecked writes
        // nothing back and leaves the timer alone.
        swAutoAdd.setChecked(DataAccess.getConfig_AUTO_ADD_ENABLE(this));
        swAutoAdd.setOnCheckedChangeListener((b, isChecked) -> {
            DataAccess.setConfig_AUTO_ADD_ENABLE(this, isChecked);
            if (isChecked) {
                // Adding starts from now: occurrences that fell while it was off are not
                // back-filled. The first run is done at once, so due records show below.
                DataAccess.updateCycleRecordAllCheckTimeToNow();
                App.getApp().restartTimerAutoAdd(true);
            } else {
                // This path leaves the records' check times as they are; they are reset to now
                // only when the switch is turned on again.
                App.getApp().stopTimerAutoAdd();
            }
            update();
        });
    }

    /**
     * Both extras are always sent. Adding uses mode 0 with id -1, and editing uses mode 1 with the
     * record's id.
     */
    private void startMaintain(int activityMode, long id) {
        Intent intent = new Intent(this, ActivityMaintainCycleRecord.class);
        intent.putExtra(ActivityMaintainCycleRecord.ACTIVITY_MODE, activityMode);
        intent.putExtra(ActivityMaintainCycleRecord.ID, id);
        startActivity(intent);
    }

    /**
     * Deletion is by id and needs the user's yes. The row then disappears because update() reloads
     * from the database, not because it is removed from records here.
     */
    private void confirmDelete(CycleRecord record) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setIcon(R.drawable.publib_ic_delete_can)
                .setMessage(getString(R.string.really_delete) + "\n【" + Tool.getItemName(this, record.getStype()) + "："
                        + PubTool.getMyDecimalFormats().df_4D_G.toStr(record.getVal()) + "】？")
                .setPositiveButton(android.R.string.yes, (d, w) -> {
                    DataAccess.deleteCycleRecord(record.getId());
                    update();
                    Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Reloads every record, refreshes the adapter's own cached data, then redraws. The empty-state
     * text shows only when the query returned nothing.
     */
    private void update() {
        records.clear();
        records.addAll(DataAccess.selectCycleRecord());
        adapter.updateRootUndefAndEnableMoneyAc();
        adapter.notifyDataSetChanged();
        tvNoData.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Ad setup and the reload share one try block, and any exception from either goes to
            // PubTool.handleException while the page stays open.
            PubTool.setAD(this, 3.0f, (ViewGroup) findViewById(R.id.activity_cycle_record_list_fl_adView),
                    DataAccess.getNoAdDeadline(this), true);
            // Also picks up what ActivityMaintainCycleRecord saved.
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
