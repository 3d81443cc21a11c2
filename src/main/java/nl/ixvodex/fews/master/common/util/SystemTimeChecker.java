/*
 * Checks whether the remote system clock agrees with the local one. It sends a time request
 * through a MsgRequester and compares the reply with local timestamps taken just before and after
 * the round trip. isSynchronised performs the exchange. getDiscrepancy and the getters report on
 * the most recent exchange, so they need a prior call to isSynchronised.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.Date;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

public class SystemTimeChecker
{
    private Date before, after;
    private Date replyTime;
    private long tolerance;
    private String messageClass = "Synch";
    private String messageName = "Time";
    private MsgRequester msgRequester;

    public SystemTimeChecker(MsgRequester msgRequester) throws MCException
    {
        this(msgRequester, 3);
    }

    public SystemTimeChecker(MsgRequester msgRequester, int tolerance) throws MCException
    {
        this.msgRequester = msgRequester;
        // Takes whole seconds and stores milliseconds, so the default 3 becomes 3000; setTolerance
        // and getTolerance work in milliseconds directly.
        this.tolerance = 1000L * tolerance;
    }

    private void check() throws MCException
    {
        Msg aTest = msgRequester.createMsg();
        aTest.setMessageName(messageClass, messageName);
        before = new Date();
        IncomingReply aReply = msgRequester.sendAndGetReply(aTest);
        after = new Date();
        // A reply that is not OK raises MCUnavailableException; before and after have already been
        // updated, but replyTime keeps its earlier value.
        if (aReply.isOK())
            replyTime = StringUtils.parseTime(aReply.getMessage().getStringProperty("Time"));
        else
            throw new MCUnavailableException("SystemTimeChecker could not obtain remote system time");
    }

    public boolean isSynchronised() throws MCException
    {
        check();
        // With before at 10:00:00.000, after at 10:00:00.200 and tolerance 3000, reply times
        // strictly between 09:59:57.000 and 10:00:03.200 pass.
        if ( (before.getTime() - tolerance < replyTime.getTime())
            && (replyTime.getTime() < after.getTime() + tolerance) )
        {
            return true;
        }
        return false;
    }

    public int getDiscrepancy()
    {
        // Ignores tolerance and truncates to whole seconds, so a reply 5.8 seconds before before
        // gives 5. A reply inside the round trip gives 0. Without a prior check, replyTime is null
        // and this throws NullPointerException.
        if ( replyTime.before(before) )
        {
            return (int)((before.getTime() - replyTime.getTime()) / 1000L);
        }
        else if ( replyTime.after(after) )
        {
            return (int)((replyTime.getTime() - after.getTime()) / 1000L);
        }
        return 0;
    }

    public Date getBefore()
    {
        return before;
    }

    public Date getAfter()
    {
        return after;
    }

    public long getTolerance()
    {
        return tolerance;
    }

    public void setTolerance(long tolerance)
    {
        this.tolerance = tolerance;
    }

    public Date getReplyTime()
    {
        return replyTime;
    }

    /**
     * The message class and name take effect on the next isSynchronised call.
     */
    public void setMessageClass(String messageClass)
    {
        this.messageClass = messageClass;
    }

    public void setMessageName(String messageName)
    {
        this.messageName = messageName;
    }
}
