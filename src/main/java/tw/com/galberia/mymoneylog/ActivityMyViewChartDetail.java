package tw.com.galberia.mymoneylog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

/**
 * Hosts MyViewChartDetail for one of the chart icons of MyViewChart (extras mode, dateRangeS,
 * dateRangeE, isInOut, and mtype or interval for the modes that use them).
 */
public class ActivityMyViewChartDetail extends AppCompatActivity {

    private MyViewChartDetail myView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myView = new MyViewChartDetail(this, MyViewChartDetail.class.getName());
        setContentView(myView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.chart);

        // After re-creation the view's saved state is used instead of the extras, so changes made
        // on the page survive.
        if (savedInstanceState != null) {
            myView.setState(savedInstanceState.getBundle("myView"));
        } else {
            // The defaults match the fields of MyViewChartDetail.
            Intent intent = getIntent();
            // A missing date extra falls back to the current time.
            long now = System.currentTimeMillis();
            myView.setSelect(intent.getIntExtra("mode", 0),
                    new Date(intent.getLongExtra("dateRangeS", now)),
                    new Date(intent.getLongExtra("dateRangeE", now)),
                    intent.getBooleanExtra("isInOut", false),
                    intent.getLongExtra("mtype", -2),
                    intent.getIntExtra("interval", 2));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putBundle("myView", myView.getState());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // update() also sets up the page's ad.
        myView.update();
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
