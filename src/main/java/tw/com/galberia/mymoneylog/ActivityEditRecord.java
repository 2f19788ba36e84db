package tw.com.galberia.mymoneylog;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

/**
 * Shows MyViewEditRecord as a dialog-like page over the record lists: edit or copy a record
 * (extras recordId, updOrCpy) or add one (extras stypeId, addTime). A save closes the page.
 */
public class ActivityEditRecord extends AppCompatActivity {
    // Request codes handed to the form for speech, icon crop and photos.
    private static final int REQ_SPEAK = 0, REQ_IMG = 6, REQ_PHOTO = 10;

    private MyViewEditRecord myView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_record);

        myView = new MyViewEditRecord(this, MyViewEditRecord.class.getName(),
                () -> REQ_SPEAK, () -> REQ_IMG, () -> REQ_PHOTO, true) {
            @Override
            protected boolean OnDataAccessWorkOK(MyViewEditRecord myViewEditRecord) {
                // The form is not reset for another entry; the page closes instead.
                finish();
                return false;
            }
        };
        ((ViewGroup) findViewById(R.id.activity_edit_record_fl)).addView(myView);

        Intent intent = getIntent();
        // Without recordId the page adds a record. With it, updOrCpy true edits and false or
        // missing copies.
        boolean isAdd = !intent.hasExtra("recordId");
        boolean isEdit = intent.getBooleanExtra("updOrCpy", false);
        myView.setTitleForDialog(getString(isAdd ? R.string.add : (isEdit ? R.string.edit : R.string.copy)));
        // A restored state takes precedence over the extras, so input survives recreation of the
        // page.
        if (savedInstanceState != null) {
            myView.setState(savedInstanceState.getBundle("myView"));
        } else if (isAdd) {
            // No account extra is sent, so the new record starts without one.
            myView.setSelectForAdd(intent.getLongExtra("stypeId", -1),
                    new Date(intent.getLongExtra("addTime", System.currentTimeMillis())), -1);
        } else if (isEdit) {
            myView.setSelectForEdit(intent.getLongExtra("recordId", -1));
        } else {
            myView.setSelectForCopy(intent.getLongExtra("recordId", -1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("myView", myView.getState());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also re-reads the staged photos after ActivityMaintainPhoto returns.
        myView.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on. The form picks out its own request codes: speech, icon crop
        // and photos.
        myView.passActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Staged photos of this session are dropped once the page is left for good; after a save
        // they have already been copied to the record.
        if (isFinishing()) {
            myView.clearRecordPicTempForDialog();
        }
        super.onDestroy();
    }
}
