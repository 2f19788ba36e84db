/*
 * Time picker for the start bound of DialogExtraFilter: the chosen hour and minute become the
 * owner's time1 in milliseconds since midnight (e.g. 9:15 gives 33,300,000), and the owner then
 * redraws.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;

import tw.com.galberia.publib.DialogChooseTime;

class DialogExtraFilterStartTime extends DialogChooseTime {

	final DialogExtraFilter owner;
	
	DialogExtraFilterStartTime(DialogExtraFilter owner, Context context, int startHour,
			int startMin, boolean minRound) {
		super(context, startHour, startMin, minRound);
		this.owner = owner;
	}
	@Override
	protected void OnTimeChoosed(int hour, int min) {
		super.OnTimeChoosed(hour, min);
		owner.time1 = hour * 60 * 60 * 1000 + min * 60 * 1000;
		owner.update();
	}
	
}
