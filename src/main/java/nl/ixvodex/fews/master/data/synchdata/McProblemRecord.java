package nl.ixvodex.fews.master.data.synchdata;

import java.io.Serializable;

import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.ThrowableUtils;

/**
 * An instance of this class represents a problem while dealing with a record for syncing
 * between MasterControllers.
 */
public class McProblemRecord implements Serializable {

    /** Serial version UID for serialization compatibility.
     * This value must be identical for versions of this class that use the same serialization form.
     */
    private static final long serialVersionUID = -4326687614806825075L;
    private final String[] primaryKeyStrings;
    private final String errorMessage;
    private final String recordType;

    /**
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        return "Error " + errorMessage + ", for RecordType " +
                recordType +
                " using Primary Key(s) [" + StringUtils.join(primaryKeyStrings, ", ") + "] ";
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the internal array, so changes made by a caller alter this record.
     */
    public String[] getPrimaryKeyStrings() {
        return primaryKeyStrings;
    }

    /**
     * Constructor
     * @param recordType type of the record
     * @param primaryKeys the keys of the object
     * @param cause the throwable that caused a failure while dealing with the record
     */
    public McProblemRecord(final String recordType, final Object[] primaryKeys, final Throwable cause) {
        // Only the message derived from the cause is kept. The throwable itself is not stored in
        // the record.
        this(recordType, primaryKeys, ThrowableUtils.getBriefDeepestCauseMessage(cause));
    }

    /**
     * Constructor
     * @param recordType type of the record
     * @param primaryKeys the keys of the object
     * @param errorMessage the error message
     */
    public McProblemRecord(final String recordType, final Object[] primaryKeys, final String errorMessage) {
        this.recordType = recordType;
        // A String[] argument is stored as given, not copied, so later changes by the caller show
        // through here, in getPrimaryKeyStrings and in toString.
        if (primaryKeys instanceof String[]) {
            primaryKeyStrings = (String[]) primaryKeys;
        }
        else {
            primaryKeyStrings = new String[primaryKeys.length];
            for (int i = 0; i < primaryKeys.length; i++) {
                // String concatenation turns a null key into the text "null". A null primaryKeys
                // array fails here with a NullPointerException.
                primaryKeyStrings[i] = "" + primaryKeys[i];
            }
        }
        this.errorMessage = errorMessage;
    }
}
