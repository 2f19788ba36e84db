/*
 * Shows a full-screen list of icons for picking one. It can also offer a radio option that stands
 * for no icon (-1), previews of a default icon and of the current icon, and a further button.
 * onCreate binds the views and builds the id list from the visible entries of Tool's sorted icon
 * info. It then hands that list to AdapterSelIcon, whose tap callback goes to onClick. onClick and
 * onClickChooseMy only dismiss in this class; the chosen id reaches onClick for an override to
 * use.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.IconOtherInfo;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.DialogShowImg;
import tw.com.galberia.publib.PubTool;

// single choose
public class DialogSelIcon extends Dialog {

	private Context context = null;
	private ImageView ivDefaultIcon, ivCurrentIcon;
	private View vCurrentIconUnderLine;
	private RadioButton rb = null;
	private RecyclerView rv = null;
	private ImageView ivClose = null;
	private Button btnChooseMy = null;
	private AdapterSelIcon adapter = null;
	/**
	 * Ids in the order the adapter shows them; setListIconIdContent fills this list in onCreate
	 * before the adapter receives this same list object.
	 */
	private List<Integer> listIconId = new ArrayList<>();
	/**
	 * The icon selected when the dialog opens; -1 means the radio option starts checked.
	 */
	private int icon = -1;
	private boolean showDefaultIcon = false;
	private int showDefaultIconId = -1;
	private boolean showCurrentIcon = false;
	private int showCurrentIconId = -1;
	private String rbString = "";

	public DialogSelIcon(Activity context, int icon, String rbString, boolean showDefaultIcon, int showDefaultIconId, boolean showCurrentIcon, int showCurrentIconId) {
		super(context);
		setOwnerActivity(context);
		this.context = context;
		this.showDefaultIcon = showDefaultIcon;
		this.showDefaultIconId = showDefaultIconId;
		this.showCurrentIcon = showCurrentIcon;
		this.showCurrentIconId = showCurrentIconId;
		this.icon = icon;
		this.rbString = rbString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sel_icon);

		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		PubTool.setAD(context, (ViewGroup) findViewById(R.id.myview_sel_icon_fl_adView), DataAccess.getNoAdDeadline(context), true);

		ivDefaultIcon = findViewById(R.id.myview_sel_icon_iv_default_icon);
		ivCurrentIcon = findViewById(R.id.myview_sel_icon_iv_current_icon);
		vCurrentIconUnderLine = findViewById(R.id.myview_sel_icon_v_current_icon_under_line);
		rb = findViewById(R.id.myview_sel_icon_rb);
		rv = findViewById(R.id.myview_sel_icon_rv);
		ivClose = findViewById(R.id.myview_sel_icon_iv_close);
		btnChooseMy = findViewById(R.id.myview_sel_icon_btn_choose_my);

		Tool.addTextSizeForCfgMin8Max20(context, rb, btnChooseMy);

		setListIconIdContent();

		// Each tap in the list reports its icon id to onClick.
		adapter = new AdapterSelIcon(context, listIconId, iconId -> onClick(iconId));

		rv.setAdapter(adapter);
		rv.setLayoutManager(new LinearLayoutManager(context));

		rb.setText(rbString);
		// The radio option starts checked only when the incoming icon is -1. The listener is
		// attached afterwards, so this initial check does not call onClick.
		rb.setChecked(icon == -1);
		rb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				// Choosing the radio option is reported as icon id -1, which is kept separate
				// from the ids of the icons in the list.
				onClick(-1);
			}
		});

		if (showDefaultIcon) {
			ivDefaultIcon.setVisibility(View.VISIBLE);
			// The preview is sized to the ImageView's layout width and height; myIcon supplies
			// both the picture and its background resource.
			Tool.MyIcon myIcon = Tool.getIcon(context.getResources(), showDefaultIconId, ivDefaultIcon.getLayoutParams().width, ivDefaultIcon.getLayoutParams().height);
			ivDefaultIcon.setImageDrawable(myIcon.mainImg);
			ivDefaultIcon.setBackgroundResource(myIcon.bgResId);
		} else {
			ivDefaultIcon.setVisibility(View.GONE);
		}

		if (showCurrentIcon) {
			ivCurrentIcon.setVisibility(View.VISIBLE);
			vCurrentIconUnderLine.setVisibility(View.VISIBLE);
			Tool.MyIcon myIcon = Tool.getIcon(context.getResources(), showCurrentIconId, ivCurrentIcon.getLayoutParams().width, ivCurrentIcon.getLayoutParams().height);
			ivCurrentIcon.setImageDrawable(myIcon.mainImg);
			ivCurrentIcon.setBackgroundResource(myIcon.bgResId);
			ivCurrentIcon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.95f, 0.95f));
			ivCurrentIcon.setOnClickListener(v -> {
				// Tapping the current icon opens it in DialogShowImg, fetched with -1 for both
				// sizes instead of the small preview's layout size.
				Tool.MyIcon previewIcon = Tool.getIcon(context.getResources(), showCurrentIconId, -1, -1);
				DialogShowImg dialogShowImg = new DialogShowImg(context, previewIcon.mainImg, previewIcon.bgResId);
				dialogShowImg.show();
			});
		} else {
			ivCurrentIcon.setVisibility(View.GONE);
			vCurrentIconUnderLine.setVisibility(View.GONE);
		}
		
		ivClose.setOnClickListener(v -> {
            dismiss();
        });
        btnChooseMy.setOnClickListener(v -> onClickChooseMy());
	}

    /**
     * iconId is the id of the chosen icon, or -1 for the radio option.
     */
    public void onClick(int iconId) {
    	dismiss();
    }
	
    public void onClickChooseMy() {
    	dismiss();
    }

	/**
	 * Rebuilds listIconId from scratch, clearing it first so a second call does not duplicate ids.
	 * Only entries with isVisibleRegion set are kept, in the order sortIconOtherInfoList leaves
	 * them.
	 */
	private void setListIconIdContent() {
		List<IconOtherInfo> iconOtherInfoList = Tool.getCompleteIconOtherInfoList(context);
		Tool.sortIconOtherInfoList(iconOtherInfoList);
		listIconId.clear();
		for (IconOtherInfo iconOtherInfo : iconOtherInfoList) {
			if (iconOtherInfo.isVisibleRegion) {
				listIconId.add(iconOtherInfo.iconId);
			}
		}
	}

}
