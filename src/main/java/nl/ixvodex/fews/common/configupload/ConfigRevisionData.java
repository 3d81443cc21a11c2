/*
 * Immutable record of one committed configuration revision: its id, its creation time in
 * milliseconds as passed to DateUtils, its creating user, its comment and its count of changed
 * files.
 */
package nl.ixvodex.fews.common.configupload;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;

public final class ConfigRevisionData {
    /**
     * Shared Clasz handle for this type, obtained once through Clasz.get.
     */
    public static final Clasz<ConfigRevisionData> clasz = Clasz.get(ConfigRevisionData.class);

    private final String revisionId;
    private final long creationTime;
    private final String creationUserId;
    private final String commentText;
    private final int numberOfChanges;

    public ConfigRevisionData(String revisionId, long creationTime, String creationUserId, String commentText, int numberOfChanges) {
        this.revisionId = revisionId;
        this.creationTime = creationTime;
        this.creationUserId = creationUserId;
        this.commentText = commentText;
        this.numberOfChanges = numberOfChanges;
    }

    public String getCommentText() {
        return commentText;
    }

    public long getCreationTime() {
        return creationTime;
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

    @Override
    public String toString() {
        // Leaves out the comment and the change count, and formats the time through DateUtils.
        return "Revision: " + revisionId + ", created at " + DateUtils.toString(creationTime) + " by " + creationUserId;
    }

}
