/*
 * Holds totals for one category and direction over a date range and derives averages from them,
 * each returning 0 instead of dividing by a zero count.
 */
package tw.com.galberia.mymoneylog.model;

import java.util.Date;

import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Stype;

public class MoneyStatistics {

    public Mtype mtype = null;
    public Stype stype = null;
    public boolean isIn;
    public double totalAmount;
    public int totalDay;
    public int totalRecord;
    public Date startDate;
    public Date endDate;

    public double getAverageAmountPerRecord() {
        if (totalRecord == 0) {
            return 0;
        } else {
            return this.totalAmount / totalRecord;
        }
    }
    public double getAverageAmountPerDay() {
        if (totalDay == 0) {
            return 0;
        } else {
            return this.totalAmount / totalDay;
        }
    }
    /**
     * Days per record, so 30 days and 10 records give 3.0.
     */
    public double getAverageIntervalDays() {
        if (totalRecord == 0) {
            return 0;
        } else {
            return ((double) totalDay) / ((double) totalRecord);
        }
    }

}
