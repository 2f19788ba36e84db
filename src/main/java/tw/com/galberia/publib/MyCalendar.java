package tw.com.galberia.publib;

/**
 * One writable calendar of the device, as listed by CalendarTool.getWritableCalendars.
 * toString is the label shown in the calendar spinner.
 */
public class MyCalendar {
    private final long calID;
    private final String displayName;
    private final String accountName;
    private final String ownerAccount;

    public MyCalendar(long calID, String displayName, String accountName, String ownerAccount) {
        this.calID = calID;
        this.displayName = displayName;
        this.accountName = accountName;
        this.ownerAccount = ownerAccount;
    }

    public long getCalID() {
        return calID;
    }

    /**
     * Display name, then the account in brackets when there is one.
     */
    @Override
    public String toString() {
        // Falls back to ownerAccount when accountName is empty. For example, "Work", "" and "x"
        // give "Work (x)", and "Work", "", "" give "Work". A null accountName, or a null
        // ownerAccount when it is used, throws NullPointerException.
        String account = accountName.length() > 0 ? accountName : ownerAccount;
        return account.length() > 0 ? displayName + " (" + account + ")" : displayName;
    }
}
