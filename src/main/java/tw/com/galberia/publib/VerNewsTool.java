/*
 * Shows a dialog listing the text a subclass supplies for each app version newer than the version
 * stored in a user setting, then stores the current version code so it is not shown again. The
 * setting is read and written only through the callback interfaces given to the constructor. An
 * empty stored value counts as a new install: no dialog appears and the current version is stored
 * at once.
 */
package tw.com.galberia.publib;

import android.app.AlertDialog;
import android.content.Context;

public class VerNewsTool
{
	protected Context context = null;
	private IGetSettingVersionNews iGetSettingVersionNews;
	private ISetSettingVersionNews iSetSettingVersionNews;
	private IGetBuildConfig_VERSION_CODE iGetBuildConfig_VERSION_CODE;
	private int icNewsResId = -1;

	public VerNewsTool(Context context, int icNewsResId,
			IGetBuildConfig_VERSION_CODE iGetBuildConfig_VERSION_CODE,
			IGetSettingVersionNews iGetSettingVersionNews,
			ISetSettingVersionNews iSetSettingVersionNews)
	{
		this.context = context;
		this.icNewsResId = icNewsResId;
		this.iGetBuildConfig_VERSION_CODE = iGetBuildConfig_VERSION_CODE;
		this.iGetSettingVersionNews = iGetSettingVersionNews;
		this.iSetSettingVersionNews = iSetSettingVersionNews;
	}

	public interface IGetBuildConfig_VERSION_CODE
	{
		public int getBuildConfig_VERSION_CODE();
	}

	public interface IGetSettingVersionNews 
	{
		public String getSettingVersionNews();
	}

	public interface ISetSettingVersionNews 
	{
		public void setSettingVersionNews(String value);
	}
	
	/**
	 * Treats a blank stored setting as a new install.
	 */
	private boolean checkCurrentIsNewInstUser()
	{
		String tmp = iGetSettingVersionNews.getSettingVersionNews();
		tmp=PubTool.GetEmptyStrIfNullOrOri(tmp);
		if (tmp.trim().length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * 新使用者不會有最新更新訊息,會回傳 "",不搭配 DB使用者設定,這樣安裝後可以對此函式判斷新舊使用者
	 */
	private String getCurrentVerNews()
	{

		if (checkCurrentIsNewInstUser() == true)
			return "";

		// The stored setting must hold a decimal version code; other text makes parseInt throw,
		// which checkThenTryShowVerNewsDiag passes to PubTool.handleException.
		int verUser = Integer.parseInt(iGetSettingVersionNews
				.getSettingVersionNews());
		int verProgram = iGetBuildConfig_VERSION_CODE
				.getBuildConfig_VERSION_CODE();
		int cnt = 0;
		StringBuilder strb = new StringBuilder();
		// Each nonblank text is prefixed by ＊ and followed by a blank line; blank texts are
		// skipped and not counted.
		if (verUser < verProgram)
		{
			// 例如 user 4,program 6,則要秀出 6,5的訊息
			while (verProgram > verUser)
			{
				String oneNews = onGetVersionNews(verProgram);
				// 要秀出來
				oneNews=PubTool.GetEmptyStrIfNullOrOri(oneNews).trim();
				if (oneNews.length()>0)
				{
					cnt++;
					strb.append("＊");
					strb.append(oneNews);
					strb.append("\n\n");
				}
				verProgram--;
			}
			// A single message needs no list marker, so its leading ＊ is removed.
			if (cnt==1)
			{
				if (strb.length()>1)
				{
					if (strb.charAt(0)=='＊')
						strb.replace(0, 1, "");
				}
			}
		}

		return strb.toString().trim();
	}

	/**
	 * 指出至目前版本已接收更新訊息
	 */
	private void setToCurrentVerNewsReadAndNoShowAgain()
	{
		String currentVerNewsStr = ((Integer) iGetBuildConfig_VERSION_CODE
				.getBuildConfig_VERSION_CODE()).toString();
		String userNewsStr = iGetSettingVersionNews.getSettingVersionNews();
		// The stored value is rewritten whenever its text differs from the build's version code,
		// including when it is higher.
		if (currentVerNewsStr.equals(userNewsStr) == false)
		{
			iSetSettingVersionNews
					.setSettingVersionNews(currentVerNewsStr);
		}

	}

	/**
	 * 判斷要秀出最新消息訊息版否,有點的話就指出已收取訊息
	 */
	public void checkThenTryShowVerNewsDiag()
	{
		try
		{
			String showStr = getCurrentVerNews();
			showStr = PubTool.GetEmptyStrIfNullOrOri(showStr).trim();
			if (showStr.length() > 0)
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(icNewsResId);
				builder.setTitle(R.string.whats_new);
				builder.setMessage(showStr);
				builder.setPositiveButton(
						R.string.got_it,
						(dialog, which)->
						/**
						 * 確認後指出已收取訊息
						 */
						{
							setToCurrentVerNewsReadAndNoShowAgain();
							dialog.dismiss();
						});
				// With no listener, this button only closes the dialog and leaves the setting
				// unchanged, so the same news appears on the next call.
				builder.setNegativeButton(
						R.string.show_again_later,
						null);
				builder.show();

			} else
			{
				// Nothing to show, whether for a new install, blank texts or an up-to-date
				// setting, still stores the current version for later comparisons.
				setToCurrentVerNewsReadAndNoShowAgain();
			}
		} catch (Exception ex)
		{
			PubTool.handleException(ex);
		}

	}
	
	
	/**
	 * 每次新增的版本都要對應顯示一個文字,擴充的方式是該 activity extend 此類別,override 此函數
	 * 
	 * @param index 1,2,3...
	 */
	protected String onGetVersionNews(int index)
	{
		//請復寫此函式
		return "";
	}

}
