/*
 * Lists icon ids in a RecyclerView with per-row buttons for moving, adding, removing, editing and
 * deleting. isShowRegion switches between two layouts. In one, a row has up, down and remove
 * buttons; in the other it has only add. Each holder keeps the position and iconId from its latest
 * bind. A button press reports (position, iconId, tag) to the single OnClick passed to the
 * constructor. Up, down and remove run a row animation through Tool and hand the callback to it
 * rather than calling it at once.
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
import tw.com.galberia.publib.DialogShowImg;
import tw.com.galberia.publib.PubTool;

public class AdapterMaintainIcon extends RecyclerView.Adapter<AdapterMaintainIcon.MyViewHolder> {
	private Context context;
	private List<Integer> listIconId;
	private OnClick mOnClick = null;
	/**
	 * True shows the up, down and remove controls; false shows only the add control.
	 */
	private boolean isShowRegion = true;

	private static final View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.95f, 0.95f);
	
	static class MyViewHolder extends RecyclerView.ViewHolder {
		Context context = null;
		/**
		 * Position and iconId are rewritten on every bind and read when the listener fires, so a
		 * click reports the row's current values.
		 */
		int iconId = -1;
		int position = -1;
		OnClick onClick = null;
				
		ImageView ivIcon;
		ImageView ivEdit;
		ImageView ivDelete;
		ImageView ivUp;
		ImageView ivDown;
		ImageView ivAdd;
		ImageView ivRemove;
		
		MyViewHolder(Context context, View ll, OnClick onClick) {
			super(ll);
			
			this.context = context;
			this.onClick = onClick;
			
			this.ivIcon = ll.findViewById(R.id.maintain_icon_each_iv_icon);
			this.ivEdit = ll.findViewById(R.id.maintain_icon_each_iv_edit);
			this.ivDelete = ll.findViewById(R.id.maintain_icon_each_iv_delete);
			this.ivUp = ll.findViewById(R.id.maintain_icon_each_iv_up);
			this.ivDown = ll.findViewById(R.id.maintain_icon_each_iv_down);
			this.ivAdd = ll.findViewById(R.id.maintain_icon_each_iv_add);
			this.ivRemove = ll.findViewById(R.id.maintain_icon_each_iv_remove);
			
			// Each button's tag is the clickType delivered to OnClick, matching the numbering in
			// the interface's doc.
			this.ivUp.setTag(1);
			this.ivDown.setTag(2);
			this.ivAdd.setTag(3);
			this.ivRemove.setTag(4);
			this.ivDelete.setTag(5);
			this.ivEdit.setTag(6);
			
			View.OnClickListener onClicks = view -> {
				if (view == this.ivUp || view == this.ivDown) {
					boolean isUp = view == this.ivUp;
					Tool.startTranslateAnimationV(ll, isUp, () -> {
						if (onClick != null) { onClick.onClick(position, iconId, (Integer)view.getTag()); }
					});
					// The neighbour row is found by the "row:<position>" tag set in
					// onBindViewHolder; from position 3, up looks for "row:2". If that row isn't
					// on screen the lookup is null and only this row animates.
					View llOtherRow = ll.getRootView().findViewWithTag("row:" + (position + (view == this.ivUp ? -1 : 1)));
					if (llOtherRow != null) {
						// The neighbour slides the opposite way with no callback, so the move is
						// reported once.
						Tool.startTranslateAnimationV(llOtherRow, !isUp, null);
					}
				}
				else if (view == this.ivRemove) {
					Tool.startTranslateAnimationH(ll, false, () -> {
						if (onClick != null) { onClick.onClick(position, iconId, (Integer)view.getTag()); }
					});
				}
				else {
					if (onClick != null) { onClick.onClick(position, iconId, (Integer)view.getTag()); }
				}
			};
			
			this.ivUp.setOnClickListener(onClicks);
			this.ivDown.setOnClickListener(onClicks);
			this.ivAdd.setOnClickListener(onClicks);
			this.ivRemove.setOnClickListener(onClicks);
			this.ivDelete.setOnClickListener(onClicks);
			this.ivEdit.setOnClickListener(onClicks);
		}
	}
	
	AdapterMaintainIcon(Context context, List<Integer> listIconId, boolean isShowRegion, OnClick onClick) {
		this.context = context;
		this.listIconId = listIconId;
		this.isShowRegion = isShowRegion;
		this.mOnClick = onClick;
	}
	
	@Override
	public int getItemCount() {
		return this.listIconId.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maintain_icon_each, parent, false);
		return new MyViewHolder(this.context, view, this.mOnClick);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.position = position;
		// This tag lets a neighbouring holder find this row for the swap animation.
		holder.itemView.setTag("row:" + position);
		
		int iconId = this.listIconId.get(position);
		holder.iconId = iconId;
		
		Tool.MyIcon icon = Tool.getIcon(this.context.getResources(), iconId, holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);
		holder.ivIcon.setImageDrawable(icon.mainImg);
		holder.ivIcon.setBackgroundResource(icon.bgResId);
		
		if (this.isShowRegion) {
			// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned. In a
			// 3-item list, row 0 hides up and row 2 hides down.
			if (position == 0) {
				holder.ivUp.setVisibility(View.INVISIBLE);
			}
			else {
				holder.ivUp.setVisibility(View.VISIBLE);
			}
			
			if (position == this.listIconId.size() - 1) {
				holder.ivDown.setVisibility(View.INVISIBLE);
			}
			else {
				holder.ivDown.setVisibility(View.VISIBLE);
			}
		}
		else {
			holder.ivUp.setVisibility(View.GONE);
			holder.ivDown.setVisibility(View.GONE);
		}
		
		if (this.isShowRegion) {
			// A single remaining icon can't be removed, so the remove button is hidden when the
			// list holds one item or none.
			if (this.getItemCount() <= 1) {
				holder.ivRemove.setVisibility(View.GONE);
			}
			else {
				holder.ivRemove.setVisibility(View.VISIBLE);
			}
			holder.ivAdd.setVisibility(View.GONE);
		}
		else {
			holder.ivRemove.setVisibility(View.GONE);
			holder.ivAdd.setVisibility(View.VISIBLE);
		}

		// icon ids from 10000 up can be edited and deleted
		if (iconId >= 10000) {
			holder.ivDelete.setVisibility(View.VISIBLE);
			holder.ivEdit.setVisibility(View.VISIBLE);
		}
		else {
			holder.ivDelete.setVisibility(View.GONE);
			holder.ivEdit.setVisibility(View.GONE);
		}
		
		holder.ivIcon.setOnTouchListener(_touch);
		holder.ivIcon.setOnClickListener(view -> {
			// Passing -1 for width and height requests the icon without the row's thumbnail size
			// for the full-image dialog.
			Tool.MyIcon myIcon = Tool.getIcon(this.context.getResources(), iconId, -1, -1);
			new DialogShowImg(this.context, myIcon.mainImg, myIcon.bgResId).show();
		});
	}

	public interface OnClick {
		/**
		 * @param clickType 1:up; 2:down; 3:add; 4:remove; 5:delete; 6:edit
		 */
		void onClick(int position, int iconId, int clickType);
	}
}
