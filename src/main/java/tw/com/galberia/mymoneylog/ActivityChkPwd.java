package tw.com.galberia.mymoneylog;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import tw.com.galberia.mymoneylog.model.PwdChecker;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;

/**
 * Password prompt that PwdChecker starts. The right password closes it; leaving it any other way
 * makes PwdChecker close the whole app, so the lock can't be passed by going back.
 */
public class ActivityChkPwd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chk_pwd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvHeader = findViewById(R.id.activity_chk_pwd_tv_header);
        EditText etPwd = findViewById(R.id.activity_chk_pwd_et_pwd);
        Button btnOk = findViewById(R.id.activity_chk_pwd_btn_ok);
        Button btnCancel = findViewById(R.id.activity_chk_pwd_btn_cancel);
        Tool.addTextSizeForCfgMin8Max20(this, tvHeader, etPwd, btnOk, btnCancel);

        // The stored password is trimmed, so the input is compared trimmed as well.
        btnOk.setOnClickListener(v -> {
            if (etPwd.getText().toString().trim().equals(DataAccess.getConfig_USER_PWD(this))) {
                finish();
            } else {
                // A wrong password clears the field, so the next try starts empty.
                etPwd.setText("");
                Toast.makeText(this, R.string.input_error, Toast.LENGTH_SHORT).show();
            }
        });
        btnCancel.setOnClickListener(v -> cancel());
    }

    /**
     * Every way out except the right password comes through here: the cancel button, back and the
     * up arrow. Each sets the flag that tells PwdChecker to end the app.
     */
    private void cancel() {
        PwdChecker.getInst(getApplication()).setNeedEndAppIfChkPwdCancel(true);
        finish();
    }

    /**
     * Back is sent to cancel() instead of the default finish, which would close the prompt without
     * setting the flag.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
