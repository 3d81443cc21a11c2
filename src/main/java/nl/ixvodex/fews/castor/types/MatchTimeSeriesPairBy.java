/*
 * Resolves the names "location", "parameter" and "timeSeriesOrder" to three shared constants with
 * codes 0 to 2. valueOf looks them up in a Hashtable built once by init, and toString gives back
 * the same name, so either form can be stored and restored.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class MatchTimeSeriesPairBy implements Serializable {
    private int type = -1;

    private String stringValue = null;

    public static final int LOCATION_TYPE = 0;

    public static final MatchTimeSeriesPairBy LOCATION
            = new MatchTimeSeriesPairBy(LOCATION_TYPE, "location");

    public static final int PARAMETER_TYPE = 1;

    public static final MatchTimeSeriesPairBy PARAMETER
            = new MatchTimeSeriesPairBy(PARAMETER_TYPE, "parameter");

    public static final int TIMESERIESORDER_TYPE = 2;

    public static final MatchTimeSeriesPairBy TIMESERIESORDER
            = new MatchTimeSeriesPairBy(TIMESERIESORDER_TYPE, "timeSeriesOrder");


    private MatchTimeSeriesPairBy(final int type, final String value) {
        this.type = type;
        this.stringValue = value;
    }

    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    public int getType() {
        return this.type;
    }

    public static MatchTimeSeriesPairBy valueOf(final String string) {
        Object obj = null;

        if (string != null) {
            // Hashtable.get would throw on null, so null falls through to the
            // IllegalArgumentException below instead. Keys are case-sensitive, e.g.
            // "timeseriesorder" is rejected.
            obj = _memberTable.get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid MatchTimeSeriesPairBy";
            throw new IllegalArgumentException(err);
        }

        return ((MatchTimeSeriesPairBy)obj);
    }

    public String toString() {
        return this.stringValue;
    }

    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();

        members.put("location", LOCATION);

        members.put("parameter", PARAMETER);

        members.put("timeSeriesOrder", TIMESERIESORDER);

        return members;
    }

    /**
     * Initialized last so that init sees the already-built constants rather than nulls, which
     * Hashtable.put would refuse.
     */
    private static java.util.Hashtable _memberTable = init();

}
