/*
 * Supplies the release-news text for this app to VerNewsTool. The constructor gives the base class
 * an icon and the current version from BuildConfig.VERSION_CODE. It also gives a read and write
 * pair for the last stored news version, kept in DataAccess config. onGetVersionNews maps a
 * version number to its string resource, and the fixed table of ids lives in the constants below.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.VerNewsTool;

class MyMoneyLogVerNewsTool extends VerNewsTool {

	/**
	 * Each constant holds a string resource id used by onGetVersionNews for the matching version
	 * number; only the versions listed here have news text.
	 */
	private final static int news_v20 = R.string.google_drive_automatic_backup_saves_your_manual_backup_time_and_even_if_you_use_multiple_different_devices_it___;
	private final static int news_v25 = R.string.my_moneylog_news_v25;
	private final static int news_v27 = R.string.my_moneylog_news_v27;
	private final static int news_v28 = R.string.my_moneylog_news_v28;
	private final static int news_v29 = R.string.my_moneylog_news_v29;
	private final static int news_v32 = R.string.my_moneylog_news_v32;
	private final static int news_v33 = R.string.my_moneylog_news_v33;
	private final static int news_v34 = R.string.my_moneylog_news_v34;
	private final static int news_v35 = R.string.my_moneylog_news_v35;
	private final static int news_v36 = R.string.my_moneylog_news_v36;
	private final static int news_v38 = R.string.my_moneylog_news_v38;
	private final static int news_v39 = R.string.my_moneylog_news_v39;
	private final static int news_v41 = R.string.my_moneylog_news_v41;
	private final static int news_v42 = R.string.my_moneylog_news_v42;
	private final static int news_v43 = R.string.my_moneylog_news_v43;

	MyMoneyLogVerNewsTool(Context context) {
		// The app's version code is the current news version passed to the base class. Stored and
		// saved versions go through the app's config.
		super(context, R.drawable.publib_ic_news,
				() -> BuildConfig.VERSION_CODE,
				() -> DataAccess.getConfig_VERSION_NEWS(context),
				(version) -> DataAccess.setConfig_VERSION_NEWS(context, version)
		);
	}

	@Override
	protected String onGetVersionNews(int version) {
		// res is final and is assigned exactly once on every branch, so each version number gives
		// a single result.
		final String res;
		if (version == 20) {
			// context is not declared in this class and comes from VerNewsTool.
			res = context.getString(news_v20);
		} else if (version == 25) {
			res = context.getString(news_v25);
		} else if (version == 27) {
			res = context.getString(news_v27);
		} else if (version == 28) {
			res = context.getString(news_v28);
		} else if (version == 29) {
			res = context.getString(news_v29);
		} else if (version == 32) {
			res = context.getString(news_v32);
		} else if (version == 33) {
			res = context.getString(news_v33);
		} else if (version == 34) {
			res = context.getString(news_v34);
		} else if (version == 35) {
			res = context.getString(news_v35);
		} else if (version == 36) {
			res = context.getString(news_v36);
		} else if (version == 38) {
			res = context.getString(news_v38);
		} else if (version == 39) {
			res = context.getString(news_v39);
		} else if (version == 41) {
			res = context.getString(news_v41);
		} else if (version == 42) {
			res = context.getString(news_v42);
		} else if (version == 43) {
			res = context.getString(news_v43);
		} else {
			// Any version not matched above, e.g. 30 or 31, gives the empty string.
			res = "";
		}
		return res;
	}

}
