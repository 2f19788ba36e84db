/*
 * Holds one calendar event's ID, title, begin value, all-day flag and begin time zone, set once
 * through the constructor.
 */
package tw.com.galberia.publib;

public class MyCalEvent{
    //--------------------
    private String title=null;
    private long eventID=0;
    private long beginVal=0;
    private boolean isAllDate=false;
    private String beginTimeZone="";
    //--------------------
    public MyCalEvent(long eventID,long beginVal,String title,boolean isAllDate,String beginTimeZone){
        this.title=title;
        this.eventID=eventID;
        this.beginVal=beginVal;
        this.isAllDate=isAllDate;
        this.beginTimeZone=beginTimeZone;
    }
    //--------------------
    public String getTitle(){return title;}
    public long getEventID(){return eventID;}
    public long getBeginVal(){return beginVal;}
    public boolean isAllDate(){return isAllDate;}
    public String getBeginTimeZone(){return beginTimeZone;}
    //--------------------
}
