/*
 * Time picker for the end bound of DialogExtraFilter: the chosen hour and minute are stored in the
 * owner's time2 as milliseconds since midnight, and then the owner redraws its views.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;

import tw.com.galberia.publib.DialogChooseTime;

class DialogExtraFilterEndTime extends DialogChooseTime {

	final DialogExtraFilter owner;
	
	DialogExtraFilterEndTime(DialogExtraFilter owner, Context context, int startHour,
			int startMin, boolean minRound) {
		super(context, startHour, startMin, minRound);
		this.owner = owner;
	}
	@Override
	protected void OnTimeChoosed(int hour, int min) {
		super.OnTimeChoosed(hour, min);
		owner.time2 = hour * 60 * 60 * 1000 + min * 60 * 1000;
		owner.update();
	}
	
}
