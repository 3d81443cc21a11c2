/*
 * Defines twenty-two string-keyed constants, each pairing an int code from 0 to 21 with its exact
 * lower-case text, and maps text back to the shared instance. Class initialization builds the
 * constants in declaration order, then init() stores each one under its text in a Hashtable.
 * valueOf() reads that table, toString() returns the text, and enumerate() walks the table's
 * values. The private constructor and readResolve(), which routes deserialized copies through
 * valueOf(), give callers one instance per text, so identity comparison is enough. The table field
 * must stay below the constants because init() reads them.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Equality is reference identity inherited from Object. Serialization carries stringValue and
 * type, and readResolve() swaps the incoming copy for the constant.
 */
public class HydroMeteoFunctionEnumStringType implements Serializable {

    /**
     * Codes run from 0 to 21 in declaration order without gaps. getType() returns them, for
     * example 0 for this first constant and 21 for the last.
     */
    public static final int SIMPLERATINGCURVE_TYPE = 0;
    public static final HydroMeteoFunctionEnumStringType SIMPLERATINGCURVE = new HydroMeteoFunctionEnumStringType(
                                                                                                                  HydroMeteoFunctionEnumStringType.SIMPLERATINGCURVE_TYPE,
                                                                                                                  "simpleratingcurve");
    public static final int PENMAN_TYPE = 1;
    public static final HydroMeteoFunctionEnumStringType PENMAN =
        new HydroMeteoFunctionEnumStringType(HydroMeteoFunctionEnumStringType.PENMAN_TYPE, "penman");
    public static final int PENMANNORTHEAST_TYPE = 2;
    public static final HydroMeteoFunctionEnumStringType PENMANNORTHEAST = new HydroMeteoFunctionEnumStringType(
                                                                                                                  HydroMeteoFunctionEnumStringType.PENMANNORTHEAST_TYPE,
                                                                                                                  "penmannortheast");
    public static final int QHRELATIONTABLE_TYPE = 3;
    public static final HydroMeteoFunctionEnumStringType QHRELATIONTABLE = new HydroMeteoFunctionEnumStringType(
                                                                                                                  HydroMeteoFunctionEnumStringType.QHRELATIONTABLE_TYPE,
                                                                                                                  "qhrelationtable");
    public static final int FLATVWEIR_TYPE = 4;
    public static final HydroMeteoFunctionEnumStringType FLATVWEIR =
        new HydroMeteoFunctionEnumStringType(HydroMeteoFunctionEnumStringType.FLATVWEIR_TYPE, "flatvweir");
    public static final int CRUMPWEIR_TYPE = 5;
    public static final HydroMeteoFunctionEnumStringType CRUMPWEIR =
        new HydroMeteoFunctionEnumStringType(HydroMeteoFunctionEnumStringType.CRUMPWEIR_TYPE, "crumpweir");
    public static final int MOVINGAVERAGE_TYPE = 6;
    /**
     * The three texts starting with "moving" (codes 6 to 8) and the three starting with "block"
     * (codes 9 to 11) are separate whole-string keys. valueOf("moving") throws rather than picking
     * one of them.
     */
    public static final HydroMeteoFunctionEnumStringType MOVINGAVERAGE = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.MOVINGAVERAGE_TYPE,
                                                                                                                "movingaverage");
    public static final int MOVINGMAXIMUM_TYPE = 7;
    public static final HydroMeteoFunctionEnumStringType MOVINGMAXIMUM = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.MOVINGMAXIMUM_TYPE,
                                                                                                                "movingmaximum");
    public static final int MOVINGMINIMUM_TYPE = 8;
    public static final HydroMeteoFunctionEnumStringType MOVINGMINIMUM = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.MOVINGMINIMUM_TYPE,
                                                                                                                "movingminimum");
    public static final int BLOCKAVERAGE_TYPE = 9;
    public static final HydroMeteoFunctionEnumStringType BLOCKAVERAGE = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.BLOCKAVERAGE_TYPE,
                                                                                                                "blockaverage");
    public static final int BLOCKMAXIMUM_TYPE = 10;
    public static final HydroMeteoFunctionEnumStringType BLOCKMAXIMUM = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.BLOCKMAXIMUM_TYPE,
                                                                                                                "blockmaximum");
    public static final int BLOCKMINIMUM_TYPE = 11;
    public static final HydroMeteoFunctionEnumStringType BLOCKMINIMUM = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.BLOCKMINIMUM_TYPE,
                                                                                                                "blockminimum");
    public static final int PERSISTENCE_TYPE = 12;
    /**
     * Three texts contain the word "persistence": "persistence" resolves to 12,
     * "originalandpersistence" to 13 and "movingaverageandpersistence" to 14. Exact lookup keeps
     * them apart.
     */
    public static final HydroMeteoFunctionEnumStringType PERSISTENCE = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.PERSISTENCE_TYPE,
                                                                                                                "persistence");
    public static final int ORIGINALANDPERSISTENCE_TYPE = 13;
    public static final HydroMeteoFunctionEnumStringType ORIGINALANDPERSISTENCE = new HydroMeteoFunctionEnumStringType(
                                                                                                                          HydroMeteoFunctionEnumStringType.ORIGINALANDPERSISTENCE_TYPE,
                                                                                                                          "originalandpersistence");
    public static final int MOVINGAVERAGEANDPERSISTENCE_TYPE = 14;
    public static final HydroMeteoFunctionEnumStringType MOVINGAVERAGEANDPERSISTENCE = new HydroMeteoFunctionEnumStringType(
                                                                                                                                HydroMeteoFunctionEnumStringType.MOVINGAVERAGEANDPERSISTENCE_TYPE,
                                                                                                                                "movingaverageandpersistence");
    public static final int ACCUMULATION_TYPE = 15;
    public static final HydroMeteoFunctionEnumStringType ACCUMULATION = new HydroMeteoFunctionEnumStringType(
                                                                                                                HydroMeteoFunctionEnumStringType.ACCUMULATION_TYPE,
                                                                                                                "accumulation");
    public static final int PERSISTENCETREND_TYPE = 16;
    /**
     * This text begins with "persistence" but is its own key with code 16. valueOf("persistence")
     * still returns code 12.
     */
    public static final HydroMeteoFunctionEnumStringType PERSISTENCETREND = new HydroMeteoFunctionEnumStringType(
                                                                                                                       HydroMeteoFunctionEnumStringType.PERSISTENCETREND_TYPE,
                                                                                                                       "persistencetrend");
    public static final int RAINFALLEVENT_TYPE = 17;
    public static final HydroMeteoFunctionEnumStringType RAINFALLEVENT = new HydroMeteoFunctionEnumStringType(
                                                                                                                    HydroMeteoFunctionEnumStringType.RAINFALLEVENT_TYPE,
                                                                                                                    "rainfallevent");
    public static final int RUNNINGMEANTREND_TYPE = 18;
    public static final HydroMeteoFunctionEnumStringType RUNNINGMEANTREND = new HydroMeteoFunctionEnumStringType(
                                                                                                                       HydroMeteoFunctionEnumStringType.RUNNINGMEANTREND_TYPE,
                                                                                                                       "runningmeantrend");
    public static final int MERGESYNOPTIC_TYPE = 19;
    public static final HydroMeteoFunctionEnumStringType MERGESYNOPTIC = new HydroMeteoFunctionEnumStringType(
                                                                                                                    HydroMeteoFunctionEnumStringType.MERGESYNOPTIC_TYPE,
                                                                                                                    "mergesynoptic");
    public static final int TRANSFORMATION_TYPE = 20;
    public static final HydroMeteoFunctionEnumStringType TRANSFORMATION = new HydroMeteoFunctionEnumStringType(
                                                                                                                     HydroMeteoFunctionEnumStringType.TRANSFORMATION_TYPE,
                                                                                                                     "transformation");
    public static final int TIPPINGBUCKET_TYPE = 21;
    /**
     * This is the last constant, at code 21. Adding another needs its code, its instance and an
     * init() entry, all placed above the table field.
     */
    public static final HydroMeteoFunctionEnumStringType TIPPINGBUCKET = new HydroMeteoFunctionEnumStringType(
                                                                                                                    HydroMeteoFunctionEnumStringType.TIPPINGBUCKET_TYPE,
                                                                                                                    "tippingbucket");

    /**
     * Declared after every constant so that init() sees them already built. If it were moved above
     * them, the constant fields would still be null, and Hashtable.put would throw
     * NullPointerException during class initialization.
     */
    private static Hashtable _memberTable = init();

    /**
     * Holds the text used as the table key and as the toString() result. readResolve() looks up
     * this field alone.
     */
    private String stringValue   = null;

    /**
     * The constructor replaces the -1 default with a code from 0 to 21. Deserialization sets the
     * field from the stream instead.
     */
    private int     type         = -1;

    /**
     * The constructor is private, so the shown code creates instances only in the static fields
     * above.
     */
    private HydroMeteoFunctionEnumStringType(final int type, final String value) {
        this.type = type;
        stringValue = value;
    }

    /**
     * Returns one value per table entry (twenty-two here) in Hashtable iteration order, which is
     * not declaration or code order. Sort by getType() if order matters.
     */
    public static Enumeration enumerate() {
        return HydroMeteoFunctionEnumStringType._memberTable.elements();
    }

    /**
     * Returns the code, for example 15 for the constant whose text is "accumulation".
     */
    public int getType() {
        return type;
    }

    /**
     * Maps a deserialized copy back to the matching constant.
     */
    private Object readResolve() {
        // The lookup uses only the text and ignores the deserialized code. If the stream holds
        // unknown text, valueOf() throws IllegalArgumentException, which propagates out of
        // deserialization.
        return HydroMeteoFunctionEnumStringType.valueOf(stringValue);
    }

    /**
     * Runs once during class initialization. Each key below matches its constant's constructor
     * text and appears once, so the table holds twenty-two entries.
     */
    private static Hashtable init() {
        final Hashtable members = new Hashtable();
        members.put("simpleratingcurve", HydroMeteoFunctionEnumStringType.SIMPLERATINGCURVE);
        members.put("penman", HydroMeteoFunctionEnumStringType.PENMAN);
        members.put("penmannortheast", HydroMeteoFunctionEnumStringType.PENMANNORTHEAST);
        members.put("qhrelationtable", HydroMeteoFunctionEnumStringType.QHRELATIONTABLE);
        members.put("flatvweir", HydroMeteoFunctionEnumStringType.FLATVWEIR);
        members.put("crumpweir", HydroMeteoFunctionEnumStringType.CRUMPWEIR);
        members.put("movingaverage", HydroMeteoFunctionEnumStringType.MOVINGAVERAGE);
        members.put("movingmaximum", HydroMeteoFunctionEnumStringType.MOVINGMAXIMUM);
        members.put("movingminimum", HydroMeteoFunctionEnumStringType.MOVINGMINIMUM);
        members.put("blockaverage", HydroMeteoFunctionEnumStringType.BLOCKAVERAGE);
        members.put("blockmaximum", HydroMeteoFunctionEnumStringType.BLOCKMAXIMUM);
        members.put("blockminimum", HydroMeteoFunctionEnumStringType.BLOCKMINIMUM);
        members.put("persistence", HydroMeteoFunctionEnumStringType.PERSISTENCE);
        members.put("originalandpersistence", HydroMeteoFunctionEnumStringType.ORIGINALANDPERSISTENCE);
        members.put("movingaverageandpersistence", HydroMeteoFunctionEnumStringType.MOVINGAVERAGEANDPERSISTENCE);
        members.put("accumulation", HydroMeteoFunctionEnumStringType.ACCUMULATION);
        members.put("persistencetrend", HydroMeteoFunctionEnumStringType.PERSISTENCETREND);
        members.put("rainfallevent", HydroMeteoFunctionEnumStringType.RAINFALLEVENT);
        members.put("runningmeantrend", HydroMeteoFunctionEnumStringType.RUNNINGMEANTREND);
        members.put("mergesynoptic", HydroMeteoFunctionEnumStringType.MERGESYNOPTIC);
        members.put("transformation", HydroMeteoFunctionEnumStringType.TRANSFORMATION);
        members.put("tippingbucket", HydroMeteoFunctionEnumStringType.TIPPINGBUCKET);
        return members;
    }

    /**
     * Returning the text means valueOf(c.toString()) == c for every constant here. For example,
     * TIPPINGBUCKET gives "tippingbucket", which resolves back to TIPPINGBUCKET.
     */
    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * Matching is exact and case-sensitive: "penman" returns PENMAN with code 1, while "Penman"
     * throws.
     */
    public static HydroMeteoFunctionEnumStringType valueOf(final String string) {
        Object obj = null;
        // Skipping the lookup for null avoids the NullPointerException that Hashtable.get(null)
        // would throw. A null argument falls through to the error below.
        if (string != null) {
            obj = HydroMeteoFunctionEnumStringType._memberTable.get(string);
        }
        // This branch is reached for null or unknown text. For example, valueOf("movingmedian")
        // throws IllegalArgumentException with the message 'movingmedian' is not a valid
        // HydroMeteoFunctionEnumStringType.
        if (obj == null) {
            final String err = "'" + string + "' is not a valid HydroMeteoFunctionEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast holds because init() puts only HydroMeteoFunctionEnumStringType values into the
        // table.
        return (HydroMeteoFunctionEnumStringType) obj;
    }
}
