package nl.ixvodex.fews.master.data.synchdata;

import java.io.Serializable;

import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.ThrowableUtils;

/**
 * A class that represents a triple containing the data:
 *
 *  1. the record type of an Operation or a RecordSet
 *  2. the primary key value of a record on which an exception was caught for, and a corresponding
 *  3. error description.
 *
 * It also poses as wrapper class for the Throwable in its methods getErrorMessage() and helper constructor
 * ProblemRecord(String, Object[], Throwable).
 */
public class ProblemRecord implements Serializable {

    @Override
	public String toString() {
        return "Error " + errorMessage + ", for RecordType " + recordType + " using Primary Key(s) ["
                + StringUtils.join(primaryKeyStrings, ", ") + "] ";
    }

    /** ID for serial version. */
    private static final long serialVersionUID = -4326687614806825075L;


    /** The primary key of the record that has caused the error. */
    private final String[] primaryKeyStrings;

    /** The message describing the error. */
    private final String errorMessage;

    /** The record type. */
    private final String recordType;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String[] getPrimaryKeyStrings() {
        return primaryKeyStrings;
    }

    /**
     * Constructor taking the error message from a Throwable.
     *
     * @param recordType the record type of the record that has generated the error
     * @param primaryKeyObjects the primary key of the record that has generated the error
     * @param t the Throwable that has caught the error for this record
     */
    public ProblemRecord(String recordType, Object[] primaryKeyObjects, Throwable t) {
        this(recordType, primaryKeyObjects, ThrowableUtils.getBriefDeepestCauseMessage(t));
    }

    /**
     * Simple constructor.
     *
     * @param recordType the record type of the record that has generated the error
     * @param primaryKeyObjects the primary key of the record that has generated the error
     * @param theMessage the error message describing the problem with the record
     */
    public ProblemRecord(String recordType, Object[] primaryKeyObjects, String theMessage) {
        this.recordType = recordType;
        if (primaryKeyObjects instanceof String[]) {
            primaryKeyStrings = (String[]) primaryKeyObjects;
        } else {
            primaryKeyStrings = new String[primaryKeyObjects.length];
            for (int i = 0 ; i < primaryKeyObjects.length ; i++) {
                primaryKeyStrings[i] = primaryKeyObjects[i] + "";
            }
        }
        errorMessage = theMessage;
    }





}
