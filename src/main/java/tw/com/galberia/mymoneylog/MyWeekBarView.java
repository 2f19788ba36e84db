/*
 * Draws the weekday header row for the calendar library, using the inflated layout's child
 * TextViews as day labels. Whenever the week start changes, every child is relabelled and
 * recoloured. Labels and colours come from Sunday-first tables rotated by the same rule, so the
 * Sunday and Saturday colours stay with their days.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.haibin.calendarview.WeekBar;

public class MyWeekBarView extends WeekBar {

    /**
     * Sunday-first, like the string array: entries 0 and 6 use the sun and sat colour resources,
     * and the rest use the default dark text colour.
     */
    private static final int[] textColors = {
            R.color.sun_text_color,
            R.color.publib_text_color_default_dark,
            R.color.publib_text_color_default_dark,
            R.color.publib_text_color_default_dark,
            R.color.publib_text_color_default_dark,
            R.color.publib_text_color_default_dark,
            R.color.sat_text_color,
    };

    public MyWeekBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.myview_weekbar, this, true);
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        // Each child is cast to TextView and its index is used in tables of seven entries, so the
        // layout must hold at most seven TextViews.
        for(int i=0; i<getChildCount(); i++){
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekString(i, weekStart));
            tv.setTextColor(ContextCompat.getColor(getContext(), getTextColorResId(i, weekStart)) );
        }
    }

    // weekStart: 1 = 週日開始, 2 = 週一開始, 其他 = 週六開始
    private String getWeekString(int index, int weekStart){
        // With weekStart 2, index 0 maps to entry 1 and index 6 to entry 0; with any other value
        // except 1, index 0 maps to entry 6 and index 1 to entry 0.
        String[] weekStringArray = getContext().getResources().getStringArray(R.array.week_string_array);
        if(weekStart==1){
            return weekStringArray[index];
        }else if(weekStart==2){
            if(index==6){
                return weekStringArray[0];
            }else{
                return weekStringArray[index+1];
            }
        }else{
            if(index==0){
                return weekStringArray[6];
            }else{
                return weekStringArray[index-1];
            }
        }
    }

    /**
     * Uses the same rotation as getWeekString, so a label and its colour always come from the same
     * table position.
     */
    private int getTextColorResId(int index, int weekStart){
        if(weekStart==1){
            return textColors[index];
        }else if(weekStart==2){
            if(index==6){
                return textColors[0];
            }else{
                return textColors[index+1];
            }
        }else{
            if(index==0){
                return textColors[6];
            }else{
                return textColors[index-1];
            }
        }
    }
}
