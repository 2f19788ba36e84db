/*
 * A RecyclerView adapter listing main types (Mtype), each row holding a nested RecyclerView of
 * that type's defined sub types through AdapterTypeStype. Every bind reloads the row's sub types
 * from DataAccess and passes the cached root undefined Stypes to the nested adapter. Behaviour
 * comes from empty public hooks that a subclass overrides; the nested adapter forwards its events
 * to the matching hooks here and takes its sort-button visibility from OnGetShowSort. The up and
 * down buttons swap a row with its neighbour, found by view tag, then reorder the list, rewrite
 * every sort index, save them and call OnNeedUpdateSelf.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

/**
 * 主選單 RV 的顯示項目。
 */
public class AdapterType extends RecyclerView.Adapter<AdapterType.ViewHolder> {
    /**
     * Held by reference and reordered in place by doSort, so the caller's list changes with it.
     */
    private final List<Mtype> mtypes;
    private final Context context;

    /**
     * One static listener serves every icon in every instance, since it holds no per-row state.
     */
    private static final View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.95F, 0.95F); // 加一個點擊動畫 for ivIcon。

    /*
        為效能優化，先紀錄根 stype，如果編輯狀態就會更新。
        ps. root ，因為無論如何都會顯示根 stype 的圖示。
    */
    private Stype rootUndefIn = null, rootUndefOut = null;

    public AdapterType(Context context, List<Mtype> mtypesList) {
        this.context = context;
        this.mtypes = mtypesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_type, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 更新 root
     */
    public void updateRootUndef() {
        // onBindViewHolder only loads the roots while they are null, so call this after types are
        // edited; each later bind passes the new values to the nested adapters.
        this.rootUndefIn = DataAccess.selectUndef(true);
        this.rootUndefOut = DataAccess.selectUndef(false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag lets a sort click find the neighbouring row with findViewWithTag; the "m" prefix
        // keeps it apart from the nested rows' "sort_num_s_" tags.
        holder.view.setTag("sort_num_m_" + position);

        Mtype mtype = this.mtypes.get(position);
        holder.mtype = mtype;
        holder.tvMtype.setText(mtype.getName());

        // 效能優化，更新 root 資料
        if (this.rootUndefIn == null) {
            this.rootUndefIn = DataAccess.selectUndef(true);
        }
        if (this.rootUndefOut == null) {
            this.rootUndefOut = DataAccess.selectUndef(false);
        }

        // 圖示
        // 初始賦值
        int tmpIconId = mtype.getIcon() != -1 ? mtype.getIcon() : Tool.findShouldShowIconId(mtype, (mtype.getIn() ? this.rootUndefIn : this.rootUndefOut));
        // An explicit icon is used unless it is -1; otherwise it is derived against the income or
        // expense root chosen by mtype.getIn().
        Tool.MyIcon tmpMyIcon = Tool.getIcon(context.getResources(), tmpIconId, holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);
        holder.ivIcon.setImageDrawable(tmpMyIcon.mainImg);
        holder.ivIcon.setBackgroundResource(tmpMyIcon.bgResId);

        // holder.stypes is the same list the nested adapter was built with, so refilling it in
        // place swaps that adapter's data; undefined sub types are left out.
        holder.stypes.clear();// 不要判斷，直接全部清掉再全部撈出來顯示。
        List<Stype> tmpStypes = DataAccess.selectStypeByMtypeId(mtype.getId());
        for (Stype stype : tmpStypes) {
            if (!stype.getUndef()) {
                holder.stypes.add(stype);
            }
        }
        // 利用 rv 嵌套 rv
        ((AdapterTypeStype) holder.rv.getAdapter()).updateRootUndef(this.rootUndefIn, this.rootUndefOut);// 先更新內部的 root undef
        // Roots are handed down first so the nested rows bind with this adapter's values rather
        // than fetching their own.
        holder.rv.getAdapter().notifyDataSetChanged();

        // 向上移動
        holder.ivSortUp.setVisibility(position == 0 || !OnGetShowSort() ? View.GONE : View.VISIBLE);
        // 向下移動
        holder.ivSortDown.setVisibility(position == this.mtypes.size() - 1 || !OnGetShowSort() ? View.GONE : View.VISIBLE);

        // 點擊該項目
        holder.view.setOnClickListener((View v) -> {
            // Each click only forwards to an overridable hook; this adapter takes no action
            // itself.
            OnItemClick(mtype);
        });

        // 刪除主選單
        holder.ivDel.setOnClickListener((View v) -> {
            OnBtnDelMtypeClick(mtype);
        });

        // 新增子選單
        holder.ivAdd.setOnClickListener((View v) -> {
            OnBtnAddStypeClick(mtype);
        });

        // 主選單 text 與 其圖示
        holder.tvMtype.setOnClickListener((View v) -> {
            OnMtypeTextAndIconClick(mtype);
        });
        holder.ivIcon.setOnTouchListener(_touch);
        holder.ivIcon.setOnClickListener((View v) -> {
            OnMtypeTextAndIconClick(mtype);
        });

        // 向上移動
        holder.ivSortUp.setOnClickListener((View v) -> {
            try {
                // For position 2 the neighbour is the row tagged "sort_num_m_1". When that row is
                // found, the swap animates and the sort runs in the animation callback; when no
                // child carries the tag, the sort runs at once.
                View compareview = ((View) holder.view.getParent()).findViewWithTag("sort_num_m_" + (position - 1));
                if (compareview != null) {
                    PubTool.startTranslateAnimationSwitch(compareview, holder.view, () -> {
                        doSort(position, true);
                        OnNeedUpdateSelf();
                    }); // 平移效果
                } else {
                    doSort(position, true);
                    OnNeedUpdateSelf();
                }
            } catch (Exception ex) {
                // Exceptions thrown while starting the swap are passed to PubTool.handleException
                // and the sort is not started.
                PubTool.handleException("AppTag", ex);
            }
        });
        // 向下移動
        holder.ivSortDown.setOnClickListener((View v) -> {
            try {
                View compareview = ((View) holder.view.getParent()).findViewWithTag(("sort_num_m_" + (position + 1)));
                if (compareview != null) {
                    PubTool.startTranslateAnimationSwitch(holder.view, compareview, () -> {
                        doSort(position, false);
                        OnNeedUpdateSelf();
                    }); // 平移效果
                } else {
                    doSort(position, false);
                    OnNeedUpdateSelf();
                }
            } catch (Exception ex) {
                PubTool.handleException("AppTag", ex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mtypes.size();
    }

    /**
     * Removes the item and reinserts it one place up or down, e.g. [A, B, C] with position 2 and
     * isUp gives [A, C, B]; then every item's sort becomes its index 0..n-1 and the whole list is
     * saved. Up needs position ≥ 1 and down needs position ≤ size-2, which the sort buttons'
     * visibility rules keep.
     */
    private void doSort(int position, boolean isUp) {

        // 切換
        Mtype mtypeJustRemoved = this.mtypes.remove(position);
        this.mtypes.add(position + (isUp ? -1 : 1), mtypeJustRemoved);

        // 紀錄排序
        for (int i = 0; i < this.mtypes.size(); i++) {
            this.mtypes.get(i).setSort(i);
        }
        DataAccess.updateMtype(this.mtypes);
    }

    /**
     * 主選單項目的 ViewHolder，內含子選單的 RV
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder builds its own nested adapter once, and onBindViewHolder refills its list
         * for whichever Mtype is bound.
         */
        public final TextView tvMtype; // 大項目 text
        public final ImageView ivDel, ivAdd, ivSortUp, ivSortDown, ivIcon;
        public final View view;
        public Mtype mtype;
        public final RecyclerView rv;
        /**
         * Passed to the nested adapter below, which reads this same list instance.
         */
        public List<Stype> stypes = new ArrayList<>();

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.tvMtype = view.findViewById(R.id.adapter_type_tv_mtype);
            this.rv = view.findViewById(R.id.adapter_type_rv);
            this.ivDel = view.findViewById(R.id.adapter_type_iv_del);
            this.ivAdd = view.findViewById(R.id.adapter_type_iv_add);
            this.ivSortUp = view.findViewById(R.id.adapter_type_iv_sort_up);
            this.ivSortDown = view.findViewById(R.id.adapter_type_iv_sort_down);
            this.ivIcon = view.findViewById(R.id.adapter_type_iv_icon);

            // 加入 text size 的監聽
            Tool.addTextSizeForCfgMin8Max20(context, this.tvMtype);

            // 利用 rv 嵌套 rv，子選單的事件轉給外層處理。
            AdapterTypeStype adapter = new AdapterTypeStype(context, this.stypes) {
                // Each override runs the nested adapter's own hook and then the outer one, so a
                // subclass of AdapterType receives sub type events.
                @Override
                public void OnItemClick(Stype stype) {
                    super.OnItemClick(stype);
                    AdapterType.this.OnStypeItemClick(stype);
                }

                @Override
                public void OnStypeTextAndIconClick(Stype stype) {
                    super.OnStypeTextAndIconClick(stype);
                    AdapterType.this.OnStypeTextAndIconClick(stype);
                }

                @Override
                public void OnBtnDelStypeClick(Stype stype) {
                    super.OnBtnDelStypeClick(stype);
                    AdapterType.this.OnBtnDelStypeClick(stype);
                }


                @Override
                public void OnNeedUpdateSelf() {
                    super.OnNeedUpdateSelf();
                    AdapterType.this.OnNeedUpdateSelf();
                }

                @Override
                public boolean OnGetShowSort() {
                    // Sort mode is taken from the outer adapter, so both levels show or hide their
                    // sort buttons together.
                    return AdapterType.this.OnGetShowSort();
                }
            };
            // Each nested list gets its own LinearLayoutManager, since one manager cannot serve
            // two RecyclerViews.
            this.rv.setLayoutManager(new LinearLayoutManager(context));
            this.rv.setAdapter(adapter);
        }
    }

    // 這邊的方法是給繼承的自己去 Override。
    public void OnBtnDelMtypeClick(Mtype mtype) {
    }

    /**
     * Reached only through the nested adapter's forwarded delete click.
     */
    public void OnBtnDelStypeClick(Stype stype) {
    }

    public void OnBtnAddStypeClick(Mtype mtype) {
    }

    /**
     * With the default false, no sort buttons appear in either level.
     */
    public boolean OnGetShowSort() {
        return false;
    }

    /**
     * Called after a sort is saved, from this adapter and from every nested one.
     */
    public void OnNeedUpdateSelf() {

    }

    public void OnItemClick(Mtype mtype) {
    }

    public void OnStypeItemClick(Stype stype) {
    }

    public void OnMtypeTextAndIconClick(Mtype mtype) {
    }

    public void OnStypeTextAndIconClick(Stype stype) {
    }
}
