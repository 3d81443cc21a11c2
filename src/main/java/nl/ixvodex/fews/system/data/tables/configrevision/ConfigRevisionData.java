/*
 * Holds one configuration revision's metadata: its id, creation time and user, comment, number of
 * changes and local-available time, with the times in milliseconds, all set once by the
 * constructor and read through getters.
 */
package nl.ixvodex.fews.system.data.tables.configrevision;

import java.util.Date;

public class ConfigRevisionData {
	private String mRevisionId;
	private long mCreationTime;
	private String mCreationUserId;
	private String mCommentText;
	private int mNumberOfChanges;
	private long mLocalAvailableTime;

	public ConfigRevisionData(String theRevisionId,
							  long theCreationTime,
							  String theCreationUserId,
							  String theCommentText,
							  int theNumberOfChanges,
							  long theLocalAvailableTime)
	{
		mRevisionId = theRevisionId;
		mCreationTime = theCreationTime;
		mCreationUserId = theCreationUserId;
		mCommentText = theCommentText;
		mNumberOfChanges = theNumberOfChanges;
		mLocalAvailableTime = theLocalAvailableTime;
	}

	public String getCommentText() {
		return mCommentText;
	}

	public long getCreationTime() {
		return mCreationTime;
	}

    public long getLocalAvailableTime() {
        return mLocalAvailableTime;
    }

	public String getCreationUserId() {
		return mCreationUserId;
	}

	public int getNumberOfChanges() {
		return mNumberOfChanges;
	}

	public String getRevisionId() {
		return mRevisionId;
	}

	/**
	 * Shows only the id, the creation time and the user. The creation time is formatted through
	 * java.util.Date, so the text depends on the default time zone.
	 */
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Revision: ").append(mRevisionId).append(", created at ").append(new Date(mCreationTime));
		buf.append(" by ").append(mCreationUserId).append(".");
		return buf.toString();
	}
}
