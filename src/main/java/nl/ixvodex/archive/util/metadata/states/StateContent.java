/*
 * Describes one archived state file. It always holds a relative path and, when that is known, a
 * module instance id, a creation time and an ensemble id. Long.MIN_VALUE in creationTime marks a
 * missing time. The NONE sentinel has no path at all. createFromStateZipFilePath splits a zip file
 * name into instance id and timestamp, and falls back to a path-only instance when it cannot.
 */
package nl.ixvodex.archive.util.metadata.states;

import java.util.Objects;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StateContent implements None {
    private static final Logger log = LogManager.getLogger();
    public static final Clasz<StateContent> clasz = Clasz.get(StateContent.class);
    /**
     * Sentinel built with the private constructor, with all fields null or Long.MIN_VALUE; isNone
     * recognises it by identity.
     */
    public static final StateContent NONE = new StateContent();

    private final String relativeFilePath;
    private final String moduleInstanceId;
    private final long creationTime;
    private final String ensembleId;

    private StateContent() {
        relativeFilePath = null;
        moduleInstanceId = null;
        // Long.MIN_VALUE stands for no creation time, and hasRelativePathOnly relies on that.
        creationTime = Long.MIN_VALUE;
        ensembleId = null;
    }

    /**
     * Path and module instance id must be non-null and non-empty, and creationTime must also pass
     * notEqualsMinMax; the ensemble id is not checked and may be null.
     */
    public StateContent(String relativeFilePath, String moduleInstanceId, long creationTime, String ensembleId) {
        Arguments.require
            .notNullAndNot(String::isEmpty, relativeFilePath)
            .notNullAndNot(String::isEmpty, moduleInstanceId)
            .notEqualsMinMax(creationTime);
        this.relativeFilePath = relativeFilePath;
        this.moduleInstanceId = moduleInstanceId;
        this.creationTime = creationTime;
        this.ensembleId = ensembleId;
    }

    /**
     * Path-only form: the other fields take their absent values, so hasRelativePathOnly returns
     * true for it.
     */
    public StateContent(String relativeFilePath) {
        Arguments.require.notNullAndNot(String::isEmpty, relativeFilePath);
        this.relativeFilePath = relativeFilePath;
        this.moduleInstanceId = null;
        this.creationTime = Long.MIN_VALUE;
        ensembleId = null;
    }

    /**
     * False for NONE, because its path is null, and false for any instance built with a module
     * instance id.
     */
    public boolean hasRelativePathOnly() {
        return relativeFilePath != null && moduleInstanceId == null && creationTime == Long.MIN_VALUE;
    }

    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    /**
     * The last L characters of the name without extension are parsed as the time, where L is the
     * length of ArchiveUtil's date-time pattern, and the rest becomes the instance id. With L=14,
     * a 20-character name yields a 6-character id. The ensemble id is always main.
     */
    public static StateContent createFromStateZipFilePath(String zipFilePath) {
        Arguments.require.notNullAndNot(String::isEmpty, zipFilePath);
        String nameWithoutExt = FileUtils.getNameWithoutExt(zipFilePath);
        int length = ArchiveUtil.getDateTimePattern().length();
        // At least one character must remain for the instance id, since an empty id would be
        // rejected by the four-argument constructor.
        if (nameWithoutExt.length() < length + 1) {
            log.warn("Cannot parse state start time and moduleInstanceId from the path "+ zipFilePath +
                ".  Expected format is: <path>\\<moduleInstanceId><yyyyMMddHHmmss>.zip");
            return new StateContent(zipFilePath);
        }
        String instanceId = TextUtils.left(nameWithoutExt, nameWithoutExt.length() - length);
        long startTime = ArchiveUtil.parseDateTimeFromString(TextUtils.right(nameWithoutExt, length));
        // parseDateTimeFromString signals failure with Long.MIN_VALUE; the result is then a
        // path-only instance rather than an exception.
        if (startTime == Long.MIN_VALUE) {
            log.warn("Cannot parse state start time and moduleInstanceId from the path "+ zipFilePath +
                ".  Expected format is: <path>\\<moduleInstanceId><yyyyMMddHHmmss>.zip");
            return new StateContent(zipFilePath);
        }
        return new StateContent(zipFilePath, instanceId, startTime, "main");
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StateContent that = (StateContent) o;
        return creationTime == that.creationTime &&
               Objects.equals(relativeFilePath, that.relativeFilePath) &&
               Objects.equals(moduleInstanceId, that.moduleInstanceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(relativeFilePath, moduleInstanceId, creationTime);
    }
}
