/*
 * Holds a fixed set of metadata values passed once to the constructor and read back through
 * getters; nothing is checked or defaulted, so null strings and zero numbers pass through
 * unchanged. The fields are package-private and not final, so classes in this package can read or
 * overwrite them directly, bypassing the getters.
 */
package nl.ixvodex.fews.common.mc;

public final class CmConfigFileData {
    long modificationTime;
    String mcId;
    String buildType;
    String implementationVersion;
    int buildNumber;
    String creationUserId;
    String commentText;

    public CmConfigFileData(long modificationTime, String mcId, String buildType, String implementationVersion,
                            int buildNumber, String creationUserId, String commentText) {
        this.modificationTime = modificationTime;
        this.mcId = mcId;
        this.buildType = buildType;
        this.implementationVersion = implementationVersion;
        this.buildNumber = buildNumber;
        this.creationUserId = creationUserId;
        this.commentText = commentText;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public String getMcId() {
        return mcId;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getImplementationVersion() {
        return implementationVersion;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getCreationUserId() {
        return creationUserId;
    }

    public String getCommentText() {
        return commentText;
    }
}
