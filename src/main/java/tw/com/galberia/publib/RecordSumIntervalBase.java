/*
 * Sums record values into consecutive calendar buckets of a day, week, month, quarter or year,
 * with subclasses supplying each record's time and value. getResult sorts the record list in place
 * by time, widens the span from the first to the last record into whole aligned buckets, builds
 * the empty half-open buckets, then sums records into them in one forward pass. The bucket list is
 * a field that is cleared and refilled on each call and returned directly, so callers share it.
 */
package tw.com.galberia.publib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 指定開始 week day Saturday, Sunday or Monday,Daily,weekly,monthly,quarterly,yearly interval Sum,
 */

public abstract class RecordSumIntervalBase
{
	/**
	 * 0=daily
	 * 1=weekly
	 * 2=monthly
	 * 3=quarterly
	 * 4=yearly
	 */
	private int mode;
	/** 1~3, 1=saturday start 2=sunday start,3=monday start**/
	private int weekStart;
	private Date execStartTime;
    private Date execEndTime;
    /**
     * Buckets in time order; each covers dateStart inclusive to dateEndExclude exclusive, and
     * consecutive buckets touch with no gap.
     */
    private List<Entry> entryList=new ArrayList<>();
    private List recordList;

	
	public static class Entry
	{
		public Date dateStart;
		public Date dateEndExclude;
		public double value=0;
	}
	
	protected abstract long getRecordTime(Object record);
	protected abstract double getRecordValue(Object record);
	
	

	/**
	 * @param weekStart 1=saturday,2=sunday,3=monday
	 */
	public RecordSumIntervalBase(int mode, List recordList, int weekStart)
	{
		super();
		// Only weekStart is range-checked here; mode is stored as given and is matched against
		// cases 0 to 4 below.
		if (weekStart<1 || weekStart>3)
		    throw new RuntimeException("weekStart range error:1~3");
		this.mode=mode;
		this.recordList=recordList;
		this.weekStart=weekStart;
	}
	
	public List<Entry> getResult()
	{
        // An empty list returns a new empty list and leaves the bucket field untouched, because
        // the steps below read the first and last records.
        if (recordList.size()==0)
        	return new ArrayList();
        // Sorting must come first: the alignment treats the first and last elements as earliest
        // and latest, and the value pass only moves forward.
        sortByTime();
        setExecStartEndTime();
        fillEntryListWithoutValue();
        fillEntryListValue();
        return entryList;
	}
	
	private void sortByTime() 
	{
		Collections.sort(recordList, (o1, o2) -> 
		                                 Long.compare(getRecordTime(o1), 
		                                		 	  getRecordTime(o2))
		        );		
	}

	private void setExecStartEndTime()
	{
		Calendar c=PubTool.getNoTime(new Date(getRecordTime(recordList.get(0))));
        Calendar c2=PubTool.getNoTime(new Date(getRecordTime(recordList.get(recordList.size()-1))));
        // Moving the last day forward one day makes the end exclusive, so records on the last day
        // still fall inside the range.
        c2.add(Calendar.DATE, 1);
        switch(mode)
        {
        case 0:
        	execStartTime=c.getTime();
        	execEndTime=c2.getTime();
        	break;
        case 1:
        	int weekStart_calField;
        	if (weekStart==1) weekStart_calField=Calendar.SATURDAY;//7
        	else if (weekStart==2) weekStart_calField=Calendar.SUNDAY;//1
        	else if (weekStart==3) weekStart_calField=Calendar.MONDAY;//2
        	else throw new RuntimeException("no such case!");
        	// Steps back one day at a time to the chosen week start; with weekStart 3 (Monday) and
        	// a first record on a Wednesday, c moves back two days.
        	while (true)
        	{
        		if (c.get(Calendar.DAY_OF_WEEK)==weekStart_calField)
        			break;
        		else
        			c.add(Calendar.DATE, -1);
        	}
        	execStartTime=c.getTime();
        	// Adds whole periods until reaching or passing the exclusive end, so the end is a
        	// bucket boundary; months, quarters and years use the same pattern.
        	while (true)
        	{
        		c.add(Calendar.DATE, 7);
        		if (c.getTime().getTime()>=c2.getTime().getTime())
        			break;
        	}
        	execEndTime=c.getTime();
        	break;
        case 2:
        	c.set(Calendar.DAY_OF_MONTH, 1);
        	execStartTime=c.getTime();
        	while (true)
        	{
        		c.add(Calendar.MONTH, 1);
        		if (c.getTime().getTime()>=c2.getTime().getTime())
        			break;
        	}
        	execEndTime=c.getTime();
        	break;
        case 3:
        	c.set(Calendar.DAY_OF_MONTH, 1);
        	// Calendar.MONTH is zero-based, so quarters start at months 0, 3, 6 and 9; a first
        	// record in May (4) steps back to April (3).
        	while (c.get(Calendar.MONTH)%3 != 0)
        		c.add(Calendar.MONTH, -1);
        	execStartTime=c.getTime();
        	while (true)
        	{
        		c.add(Calendar.MONTH, 3);
        		if (c.getTime().getTime()>=c2.getTime().getTime())
        			break;
        	}
        	execEndTime=c.getTime();
        	break;
        case 4:
        	c.set(Calendar.MONTH, Calendar.JANUARY);
        	c.set(Calendar.DAY_OF_MONTH, 1);
        	execStartTime=c.getTime();
        	while (true)
        	{
        		c.add(Calendar.YEAR, 1);
        		if (c.getTime().getTime()>=c2.getTime().getTime())
        			break;
        	}
        	execEndTime=c.getTime();
        	break;
        }
	}

	private void fillEntryListWithoutValue()
	{
		entryList.clear();
        
		Calendar c=Calendar.getInstance();
        c.setTime(execStartTime);
        Calendar c2=Calendar.getInstance();
        c2.setTime(execEndTime);
        
        switch(mode)
        {
        case 0:
        	// The do-while emits at least one bucket; in daily mode, records on day D and day D+2
        	// give three buckets, with D+1 summing to 0.
        	do {
            	Entry tmp=new Entry();
            	tmp.dateStart=c.getTime();
            	c.add(Calendar.DATE, 1);
            	tmp.dateEndExclude=c.getTime();
            	entryList.add(tmp);
        	} while (c.getTime().getTime()<c2.getTime().getTime());
        	break;
        case 1:
        	do {
            	Entry tmp=new Entry();
            	tmp.dateStart=c.getTime();
            	c.add(Calendar.DATE, 7);
            	tmp.dateEndExclude=c.getTime();
            	entryList.add(tmp);
        	} while (c.getTime().getTime()<c2.getTime().getTime());
        	break;
        case 2:
        	do {
            	Entry tmp=new Entry();
            	tmp.dateStart=c.getTime();
            	c.add(Calendar.MONTH, 1);
            	tmp.dateEndExclude=c.getTime();
            	entryList.add(tmp);
        	} while (c.getTime().getTime()<c2.getTime().getTime());
        	break;
        case 3:
        	do {
            	Entry tmp=new Entry();
            	tmp.dateStart=c.getTime();
            	c.add(Calendar.MONTH, 3);
            	tmp.dateEndExclude=c.getTime();
            	entryList.add(tmp);
        	} while (c.getTime().getTime()<c2.getTime().getTime());
        	break;
        case 4:
        	do {
            	Entry tmp=new Entry();
            	tmp.dateStart=c.getTime();
            	c.add(Calendar.YEAR, 1);
            	tmp.dateEndExclude=c.getTime();
            	entryList.add(tmp);
        	} while (c.getTime().getTime()<c2.getTime().getTime());
        	break;
        }
	}

	private void fillEntryListValue()
	{
		// Index of the first record not yet summed; since both lists are in time order, each
		// bucket resumes scanning here rather than from the start.
		int fromRecordListIndex=0;
        for (int i=0;i<entryList.size();i++)
        {
        	Entry entry=entryList.get(i);
        	entry.value=0;
        	for (int recordIndex=fromRecordListIndex;recordIndex<recordList.size();recordIndex++)
        	{
        		Object record=recordList.get(recordIndex);
        		if (getRecordTime(record)>=entry.dateStart.getTime())
        		{
        			if (getRecordTime(record)<entry.dateEndExclude.getTime())
        			{
            			entry.value+=getRecordValue(record);
            			continue;
        			}
        			else
        			{
        				//最後一筆以及 record已經無法再對映目前的 entry時recordIndex++的要往回退一格
        				fromRecordListIndex=recordIndex;
        				// The first record at or past this bucket's end belongs to a later bucket,
        				// so the scan stops and the next bucket starts from it.
        				break;
        			}
        		}
        		else
        		{
        			//record time<entry time,這種情況下的recordIndex++也要往回退一格
    				fromRecordListIndex=recordIndex;
    				// Reached when a later bucket rescans a record that an earlier bucket already
    				// summed, after the inner loop ran off the list's end; the bucket keeps value
    				// 0.
    				break;
        		}
        	}
        }
	}
	
}
