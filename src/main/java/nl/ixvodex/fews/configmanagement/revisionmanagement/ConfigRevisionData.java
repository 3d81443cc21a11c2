/*
 * Immutable value object describing one config revision: its id, who created it and when, the
 * comment, the number of changes and a local availability time. The constructor stores its
 * arguments unchecked, so null ids, user ids or comments pass straight through to the getters and
 * to toString.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.util.DateUtils;

public final class ConfigRevisionData {

    private final String revisionId;
    /**
     * Kept as a long and turned into text only in toString, through DateUtils.toString.
     */
    private final long creationTime;
    private final String creationUserId;
	private final String commentText;
    private final int numberOfChanges;
    /**
     * A second long time, independent of creationTime; it is stored and returned but not used in
     * toString.
     */
    private final long localAvailableTime;

    public ConfigRevisionData(String revisionId, long creationTime, String creationUserId, String commentText, int numberOfChanges, long localAvailableTime) {
        this.revisionId = revisionId;
        this.creationTime = creationTime;
        this.creationUserId = creationUserId;
        this.commentText = commentText;
        this.numberOfChanges = numberOfChanges;
        this.localAvailableTime = localAvailableTime;
    }

	public String getCommentText() {
		return commentText;
	}

	public long getCreationTime() {
		return creationTime;
	}

    public long getLocalAvailableTime() {
        return localAvailableTime;
    }

    public String getCreationUserId() {
		return creationUserId;
	}

	public int getNumberOfChanges() {
		return numberOfChanges;
	}

    public String getRevisionId() {
        return revisionId;
    }

    /**
     * Builds "Revision: " + id + ", created at " + formatted creationTime + " by " + user id, so
     * revision "r1" by "admin" reads "Revision: r1, created at <formatted time> by admin";
     * comment, change count and local time are omitted.
     */
    public String toString(){
        return "Revision: "
                +revisionId+", created at "
                + DateUtils.toString(creationTime)
                +" by "+creationUserId;
    }
}
