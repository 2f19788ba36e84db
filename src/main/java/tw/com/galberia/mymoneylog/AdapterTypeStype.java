/*
 * A RecyclerView adapter that lists the sub types (Stype) of one main type inside an AdapterType
 * row. Its list is the outer holder's stypes, refilled in place by the outer adapter before it
 * calls notifyDataSetChanged. Root undefined Stypes normally come from the outer adapter through
 * updateRootUndef, with a DataAccess lookup only while one is still null. Clicks go to empty hooks
 * that the outer adapter's anonymous subclass overrides, and sorting swaps neighbouring rows,
 * rewrites sort indexes and saves them with DataAccess.updateStype.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

/**
 * AdapterType 內層的顯示
 */
public class AdapterTypeStype extends RecyclerView.Adapter<AdapterTypeStype.ViewHolder> {
    /**
     * Shared by reference with the outer ViewHolder and reordered in place by doSort.
     */
    private final List<Stype> stypes;
    private final Context context;

    private static final View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.95F, 0.95F); // 加一個點擊動畫 for ivIcon。

    /*
        為效能優化，先紀錄根 stype，如果編輯狀態就會更新。
        ps. root ，因為無論如何都會顯示根 stype 的圖示。
    */
    private Stype rootUndefIn = null, rootUndefOut = null;

    public AdapterTypeStype(Context context, List<Stype> stypeList) {
        this.context = context;
        this.stypes = stypeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_type_stype, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 更新 root
     */
    public void updateRootUndef(Stype rootUndefIn, Stype rootUndefOut) {
        // Only stores the values; a null argument leads onBindViewHolder to fetch that root
        // itself.
        this.rootUndefIn = rootUndefIn;
        this.rootUndefOut = rootUndefOut;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // findViewWithTag runs on this row's parent, the nested RecyclerView, so the "s" tags are
        // matched only among one type's sub types.
        holder.view.setTag("sort_num_s_" + position);

        Stype stype = this.stypes.get(position);
        holder.stype = stype;
        holder.tv.setText(stype.getName());

        // 效能優化，更新 root 資料
        if (this.rootUndefIn == null) {
            this.rootUndefIn = DataAccess.selectUndef(true);
        }
        if (this.rootUndefOut == null) {
            this.rootUndefOut = DataAccess.selectUndef(false);
        }

        // 圖示
        // 初始賦值
        int tmpIconId = stype.getIcon() != -1 ? stype.getIcon() : Tool.findShouldShowIconId(stype, (stype.getMtype().getIn() ? this.rootUndefIn : this.rootUndefOut));
        // The income or expense root is chosen by the stype's own Mtype.getIn(); an explicit icon
        // other than -1 is used without it.
        Tool.MyIcon tmpMyIcon = Tool.getIcon(context.getResources(), tmpIconId, holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);
        holder.ivIcon.setImageDrawable(tmpMyIcon.mainImg);
        holder.ivIcon.setBackgroundResource(tmpMyIcon.bgResId);

        // 向上移動
        holder.ivSortUp.setVisibility(position == 0 || !OnGetShowSort() ? View.GONE : View.VISIBLE);
        // 向下移動
        holder.ivSortDown.setVisibility(position == this.stypes.size() - 1 || !OnGetShowSort() ? View.GONE : View.VISIBLE);

        // 點擊該項目
        holder.view.setOnClickListener((View v) -> {
            // Clicks only call hooks; the outer adapter's anonymous subclass passes them on to
            // AdapterType.
            OnItemClick(stype);
        });

        // 子選單 text 與 其圖示
        holder.tv.setOnClickListener((View v) -> {
            OnStypeTextAndIconClick(stype);
        });
        holder.ivIcon.setOnTouchListener(_touch);
        holder.ivIcon.setOnClickListener((View v) -> {
            OnStypeTextAndIconClick(stype);
        });

        // 刪除種類
        holder.ivDel.setOnClickListener((View v) -> {
            OnBtnDelStypeClick(stype);
        });

        // 向上移動
        holder.ivSortUp.setOnClickListener((View v) -> {
            try {
                // For position 3 the neighbour is the row tagged "sort_num_s_2"; the result goes
                // straight to the animation, and the sort and OnNeedUpdateSelf run in its
                // callback.
                View compareview = ((View) holder.view.getParent()).findViewWithTag("sort_num_s_" + (position - 1));
                PubTool.startTranslateAnimationSwitch(compareview, holder.view, () -> {
                    doSort(position, true);
                    OnNeedUpdateSelf();
                }); // 平移效果
            } catch (Exception ex) {
                PubTool.handleException("AppTag", ex);
            }
        });
        // 向下移動
        holder.ivSortDown.setOnClickListener((View v) -> {
            try {
                View compareview = ((View) holder.view.getParent()).findViewWithTag(("sort_num_s_" + (position + 1)));
                PubTool.startTranslateAnimationSwitch(holder.view, compareview, () -> {
                    doSort(position, false);
                    OnNeedUpdateSelf();
                }); // 平移效果
            } catch (Exception ex) {
                // Exceptions thrown while starting the swap are passed to PubTool.handleException
                // and no sort is started.
                PubTool.handleException("AppTag", ex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.stypes.size();
    }

    /**
     * Same swap as the outer doSort: [X, Y, Z] with position 0 and down gives [Y, X, Z], then
     * every sort becomes its index and the list is saved. Up needs position ≥ 1 and down needs
     * position ≤ size-2, as the button visibility keeps.
     */
    private void doSort(int position, boolean isUp) {

        // 切換
        Stype stypeJustRemoved = this.stypes.remove(position);
        this.stypes.add(position + (isUp ? -1 : 1), stypeJustRemoved);

        // 紀錄排序
        for (int i = 0; i < this.stypes.size(); i++) {
            this.stypes.get(i).setSort(i);
        }
        DataAccess.updateStype(this.stypes);
    }

    /**
     * 子選單項目的 ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the views looked up once per row; stype records which Stype is bound.
         */
        public final TextView tv; // text
        public final ImageView ivDel, ivSortUp, ivSortDown, ivIcon;
        public final View view;
        public Stype stype;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.tv = view.findViewById(R.id.adapter_type_stype_tv);
            this.ivDel = view.findViewById(R.id.adapter_type_stype_iv_del);
            this.ivSortUp = view.findViewById(R.id.adapter_type_stype_iv_sort_up);
            this.ivSortDown = view.findViewById(R.id.adapter_type_stype_iv_sort_down);
            this.ivIcon = view.findViewById(R.id.adapter_type_stype_iv_icon);

            // 加入 text size 的監聽
            Tool.addTextSizeForCfgMin8Max20(context, this.tv);
        }
    }

    // 這邊的方法是給繼承的自己去 Override。
    public void OnItemClick(Stype stype) {
    }

    /**
     * The outer adapter forwards this to AdapterType.OnBtnDelStypeClick.
     */
    public void OnBtnDelStypeClick(Stype stype) {
    }

    /**
     * Defaults to false; the outer adapter's subclass returns the outer sort mode.
     */
    public boolean OnGetShowSort() {
        return false;
    }

    /**
     * Called after a sort is saved; the outer subclass passes it on to
     * AdapterType.OnNeedUpdateSelf.
     */
    public void OnNeedUpdateSelf() {

    }

    public void OnStypeTextAndIconClick(Stype stype) {
    }
}
