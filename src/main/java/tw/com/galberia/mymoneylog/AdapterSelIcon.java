/*
 * Shows icon ids as a grid with four icons per RecyclerView row. The row count is the id count
 * divided by four, rounded up. Row n binds ids n*4 to n*4+3 and hides slots past the end. Each
 * slot stores its id in its tag. The holder gives all four slots one click listener, which reads
 * the tag and passes the id to the OnIconClick given at construction.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.publib.PubTool;

public class AdapterSelIcon extends RecyclerView.Adapter<AdapterSelIcon.MyViewHolder> {
    private final static View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.95f,0.95f);
    private List<Integer> listIconId;
    private OnIconClick mOnIconClick = null;
    private Context context;

    public interface OnIconClick{
        void onIconClick(int iconId);
    }
    AdapterSelIcon(Context context, List<Integer> listIconId,OnIconClick mOnIconClick) {
        this.context = context;
        this.listIconId = listIconId;
        this.mOnIconClick =mOnIconClick;
    }

    @Override
    public int getItemCount() {
        // Rounds up: 10 ids give 2 full rows plus 1, so 3 rows, and the last row shows two icons.
        return (listIconId.size() / 4) +  (listIconId.size()%4>0?1:0);
    }

    @Override
    public AdapterSelIcon.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_icon_each, parent, false);
        return new AdapterSelIcon.MyViewHolder(view, mOnIconClick);
    }

    @Override
    public void onBindViewHolder(AdapterSelIcon.MyViewHolder holder, int position) {
        // Turns the row into its first id index, so row 2 starts at id 8, and each setIcon call
        // moves one index on.
        position *= 4;
        setIcon(position++, holder.iv0);
        setIcon(position++, holder.iv1);
        setIcon(position++, holder.iv2);
        setIcon(position++, holder.iv3);
    }

    private void setIcon(int position, ImageView imageView) {
        if (position < listIconId.size()) {
            imageView.setVisibility(View.VISIBLE);
            int iconId = listIconId.get(position);
            // The click listener reads this tag to report the id.
            imageView.setTag(iconId);
            Tool.MyIcon myIcon = Tool.getIcon(context.getResources(), iconId, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            imageView.setImageDrawable(myIcon.mainImg);
            imageView.setBackgroundResource(myIcon.bgResId);
        } else {
            // A hidden slot cannot be tapped, and clearing its tag drops the id left by an earlier
            // bind.
            imageView.setVisibility(View.GONE);
            imageView.setTag(null);
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        OnIconClick onIconClick =null;
        ImageView iv0, iv1, iv2, iv3;

        MyViewHolder(View v,OnIconClick onIconClick) {
            super(v);
            this.onIconClick =onIconClick;
            iv0 = v.findViewById(R.id.sel_icon_each_iv_0);
            iv1 = v.findViewById(R.id.sel_icon_each_iv_1);
            iv2 = v.findViewById(R.id.sel_icon_each_iv_2);
            iv3 = v.findViewById(R.id.sel_icon_each_iv_3);

            // A null callback makes taps do nothing; the cast needs the tag set, which holds for
            // visible slots.
            View.OnClickListener onClick =(View v1)->{
                if(onIconClick!=null) {
                    onIconClick.onIconClick((int)v1.getTag());
                }
            };
            iv0.setOnClickListener(onClick);
            iv1.setOnClickListener(onClick);
            iv2.setOnClickListener(onClick);
            iv3.setOnClickListener(onClick);

            iv0.setOnTouchListener(_touch);
            iv1.setOnTouchListener(_touch);
            iv2.setOnTouchListener(_touch);
            iv3.setOnTouchListener(_touch);
        }
    }


}
