/*
 * Feeds a RecyclerView with backup files, one row per File, showing its name and a line with the
 * last-modified time and size in megabytes. Which row is highlighted is asked of the listener on
 * every bind, so the host must notify the adapter after changing it. Row clicks go to the
 * OnItemClickListener with the row's layout position, and only the highlighted row shows its more
 * icon.
 */
package tw.com.galberia.publib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterDataBackup_F extends RecyclerView.Adapter<AdapterDataBackup_F.MyViewHolder> {

    private Context context;
    private List<File> list;
    private SimpleDateFormat sdf;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnGetHighlightPosListener {
        int getHighlightPos();
    }

    private OnGetHighlightPosListener mOnGetHighlightPosListener = null;
    private OnItemClickListener mOnItemClickListener = null;

    public AdapterDataBackup_F(Context context, List<File> list, OnGetHighlightPosListener listener) {
        this.context = context;
        this.list = list;
        this.mOnGetHighlightPosListener = listener;
        // The date pattern comes from a string resource and is parsed once here, then reused for
        // every row.
        sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_time_format_7));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.publib_data_backup_f_each, parent, false);
        // The listener is handed over when the holder is created and stored as final.
        // setOnItemClickListener must therefore be called before rows are created, or the existing
        // holders keep the old listener.
        return new MyViewHolder(view, this, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        File file = list.get(position);

        // 檔案名稱
        holder.tvName.setText(file.getName());

        // 檔案資訊敘述
        String mBytes;
        // Bytes are divided by 1048576, which is 2^20, to get MB. Sizes of 0.01 MB or more keep
        // two decimals and smaller ones keep three. For example, 1572864 bytes gives "1.5", and
        // 2000 bytes gives 0.00190… which formats as "0.002".
        double mega = file.length() / 1048576D;
        if (mega >= 0.01) mBytes = new DecimalFormat("0.##").format(mega);
        else              mBytes = new DecimalFormat("0.###").format(mega);
        String strFileInfo = sdf.format(new Date(file.lastModified())) + "，" + mBytes + " MB";
        holder.tvInfo.setText(strFileInfo);

        // 目前被選中的項目設定底色為 #ffff93，其餘為透明，且只有被選中的項目可見更多按鈕
        if (mOnGetHighlightPosListener.getHighlightPos() == position) {
            holder.vgOuter.setBackgroundColor(Color.parseColor("#ffff93"));
            holder.ivMore.setVisibility(View.VISIBLE);
        }
        else {
            holder.vgOuter.setBackgroundColor(Color.TRANSPARENT);
            holder.ivMore.setVisibility(View.GONE);
        }
    }

    /**
     * An empty hook called once for each new holder with its two text views. A subclass can
     * override it to resize the text.
     */
    public void onRequireEnlargeTextWhenInit(TextView... views) {

    }

    //---------------------------------------------------------<
    static class MyViewHolder extends RecyclerView.ViewHolder {

        AdapterDataBackup_F adapter;
        ViewGroup vgOuter;
        TextView tvName;
        TextView tvInfo;
        ImageView ivMore;

        private final OnItemClickListener mMyViewHolderClick;

        MyViewHolder(View view, AdapterDataBackup_F adapter, OnItemClickListener listener) {
            super(view);

            this.adapter = adapter;
            this.mMyViewHolderClick = listener;

            view.setOnClickListener(v -> {
                if (mMyViewHolderClick != null) {
                    mMyViewHolderClick.onItemClick(v, getLayoutPosition());
                }
            });

            vgOuter = view.findViewById(R.id.publib_data_backup_f_each_cv_outer);
            tvName = view.findViewById(R.id.publib_data_backup_f_each_tv_file_name);
            tvInfo = view.findViewById(R.id.publib_data_backup_f_each_tv_file_info);
            ivMore = view.findViewById(R.id.publib_data_backup_f_each_iv_more);

            adapter.onRequireEnlargeTextWhenInit(tvName, tvInfo);
        }
    }
    //---------------------------------------------------------/
}
