/*
 * A password is saved only when both trimmed entries are non-empty and equal. After saving or
 * clearing, the stored value is written through DataAccess, PwdChecker is told through
 * doOnSettingOnOff whether protection is now on, and update refreshes the page. update shows the
 * status, enables the clear button only while a password exists, and shows the delay label. The
 * delay is stored as an index into BUFFER_SEC, and convertToSec turns it into seconds for other
 * callers.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.galberia.mymoneylog.model.PwdChecker;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.PubTool;

/**
 * Sets, changes or clears the app password and chooses how long the app may stay in the
 * background before the password is asked again.
 */
public class ActivitySetPwd extends AppCompatActivity {

    /**
     * Re-lock delays in seconds; the stored setting (default 1) is an index into this array.
     * PwdChecker refreshes its pulse about every 5 s while the app is in front, so the shortest
     * delay stays above that and switching screens inside the app never locks it.
     */
    private static final int[] BUFFER_SEC = {10, 60, 300, 600, 1800};

    /**
     * These views are kept in fields because update rewrites them after each change.
     */
    private TextView tvStatus, tvBufferTime;
    private Button btnClear;

    /**
     * Seconds the app may stay in the background for the given PWD_PTCN_BUFFER_TIME setting.
     */
    public static int convertToSec(int bufferTimeSetting) {
        // The setting must be 0 to 4; the array is indexed without a range check, so any other
        // value throws ArrayIndexOutOfBoundsException.
        return BUFFER_SEC[bufferTimeSetting];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.act_password);

        tvStatus = findViewById(R.id.activity_set_pwd_tv_status);
        EditText etPwd = findViewById(R.id.activity_set_pwd_et_pwd);
        EditText etPwdConfirm = findViewById(R.id.activity_set_pwd_et_pwd_confirm);
        Button btnSave = findViewById(R.id.activity_set_pwd_btn_save);
        btnClear = findViewById(R.id.activity_set_pwd_btn_clear);
        TextView tvBufferTimeHeader = findViewById(R.id.activity_set_pwd_tv_buffer_time_header);
        tvBufferTime = findViewById(R.id.activity_set_pwd_tv_buffer_time);
        Tool.addTextSizeForCfgMin8Max20(this, tvStatus, etPwd, etPwdConfirm, btnSave, btnClear,
                tvBufferTimeHeader, tvBufferTime);

        btnSave.setOnClickListener(v -> {
            // Both entries are trimmed, so surrounding spaces are not part of the password and an
            // all-space entry counts as empty.
            String pwd = etPwd.getText().toString().trim();
            if (pwd.length() == 0 || !pwd.equals(etPwdConfirm.getText().toString().trim())) {
                Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
                return;
            }
            DataAccess.setConfig_USER_PWD(this, pwd);
            // PwdChecker is told that password protection is now on.
            PwdChecker.getInst(getApplication()).doOnSettingOnOff(true);
            // The entry fields are emptied so the new password is not left on screen.
            etPwd.setText("");
            etPwdConfirm.setText("");
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
            update();
        });

        // An empty stored string means "no password", which is the test update uses.
        btnClear.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(getString(R.string.act_clear_password) + "？")
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    DataAccess.setConfig_USER_PWD(this, "");
                    PwdChecker.getInst(getApplication()).doOnSettingOnOff(false);
                    Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
                    update();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show());

        // The picked index is stored directly and the label refreshed.
        tvBufferTime.setOnClickListener(v -> {
            String[] items = new String[BUFFER_SEC.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = getBufferTimeText(i);
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.act_relock_after)
                    .setSingleChoiceItems(items, DataAccess.getConfig_PWD_PTCN_BUFFER_TIME(this), (d, which) -> {
                        DataAccess.setConfig_PWD_PTCN_BUFFER_TIME(this, which);
                        update();
                        d.dismiss();
                    })
                    .show();
        });
    }

    /**
     * Values under a minute are shown in seconds and the rest in whole minutes: 10 gives "10" with
     * the seconds string, and 300 gives "5" with the minutes string. Setting 1 (60 s) also gets
     * the default marker.
     */
    private String getBufferTimeText(int bufferTimeSetting) {
        int sec = convertToSec(bufferTimeSetting);
        String text = sec < 60 ? sec + " " + getString(R.string.act_seconds)
                : (sec / 60) + " " + getString(R.string.act_minutes);
        return bufferTimeSetting == 1 ? text + "（" + getString(R.string.default_1) + "）" : text;
    }

    private void update() {
        // Empty means no password set, which also disables the clear button.
        boolean hasPwd = DataAccess.getConfig_USER_PWD(this).length() > 0;
        tvStatus.setText(hasPwd ? R.string.act_password_is_set : R.string.act_password_not_set);
        btnClear.setEnabled(hasPwd);
        tvBufferTime.setText(getBufferTimeText(DataAccess.getConfig_PWD_PTCN_BUFFER_TIME(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PubTool.setAD(this, 3.0f, (ViewGroup) findViewById(R.id.activity_set_pwd_fl_adView),
                    DataAccess.getNoAdDeadline(this), true);
            // The status and delay label are refreshed on every resume.
            update();
        } catch (Exception e) {
            // Failures in ad setup or update are logged and the page stays as it is.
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
