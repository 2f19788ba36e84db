/*
 * Lets RecordSumIntervalBase total Record objects: the base reads each element's time and value
 * through the two overrides, and each override casts the element to Record.
 */
package tw.com.galberia.mymoneylog.model;

import java.util.List;

import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.RecordSumIntervalBase;

public class RecordSumInterval extends RecordSumIntervalBase {

    /**
     * @param inInterval 間距
     * @param inRecords 紀錄
     * @param inBeginDayPerWeek 每週起始日
     */
    public RecordSumInterval(int inInterval, List inRecords, int inBeginDayPerWeek) {
        super(inInterval, inRecords, inBeginDayPerWeek);
    }

    @Override
    protected long getRecordTime(Object recordObj) {
        return ((Record)recordObj).getTime();
    }
    @Override
    protected double getRecordValue(Object recordObj) {
        return ((Record)recordObj).getVal();
    }
}
