/*
 * Represents three time series kinds (observed, simulated, external forecast) as fixed instances
 * with codes 0 to 2. A Hashtable built at class load maps each label to its instance; valueOf()
 * reads it, and enumerate() lists its values.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class ArchiveTimeSeriesType implements Serializable
{
    public static final int OBSERVED_TYPE = 0;
    public static final int SIMULATED_TYPE = 1;
    public static final int EXTERNALFORECAST_TYPE = 2;

    public static final ArchiveTimeSeriesType OBSERVED = new ArchiveTimeSeriesType(OBSERVED_TYPE,
                                                                                           "observed");

    public static final ArchiveTimeSeriesType SIMULATED = new ArchiveTimeSeriesType(SIMULATED_TYPE,
                                                                                             "simulated");

    public static final ArchiveTimeSeriesType EXTERNALFORECAST = new ArchiveTimeSeriesType(EXTERNALFORECAST_TYPE,
                                                                                                     "externalForecast");


    /**
     * Placed after the three constants so that init() sees them already built; Hashtable.put would
     * throw on the null values otherwise.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private ArchiveTimeSeriesType(int type,
                                  String value)
    {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Enumarate methods are required for Castor Data Binding
     * 
     * @return enumeration
     */
    public static Enumeration enumerate()
    {
        // The three values come back in hash order, not in code order.
        return _memberTable.elements();
    }

    public int getType()
    {
        return this.type;
    }

    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        members.put("observed", OBSERVED);
        members.put("simulated", SIMULATED);
        members.put("externalForecast", EXTERNALFORECAST);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * Exact match only: "externalForecast" returns EXTERNALFORECAST with code 2, while
     * "externalforecast" throws. The same label maps to code 1 in NetcdfStorageTimeSeriesType, so
     * codes from the two classes must not be mixed.
     */
    public static ArchiveTimeSeriesType valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ArchiveTimeSeriesType";
            throw new IllegalArgumentException(err);
        }
        return (ArchiveTimeSeriesType) obj;
    }

}
