/*
 * Defines the two time series kinds usable for NetCDF storage, observed (code 0) and
 * externalForecast (code 1), as fixed instances. init() registers both in a Hashtable keyed by
 * label; valueOf() reads that table and enumerate() returns its two values.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class NetcdfStorageTimeSeriesType implements Serializable
{
    public static final int OBSERVED_TYPE = 0;
    public static final int EXTERNALFORECAST_TYPE = 1;

    public static final NetcdfStorageTimeSeriesType OBSERVED = new NetcdfStorageTimeSeriesType(OBSERVED_TYPE,
                                                                                                       "observed");

    public static final NetcdfStorageTimeSeriesType EXTERNALFORECAST = new NetcdfStorageTimeSeriesType(EXTERNALFORECAST_TYPE,
                                                                                                                 "externalForecast");


    /**
     * Must stay below both constants, or init() would try to store nulls and Hashtable.put would
     * throw during class loading.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private NetcdfStorageTimeSeriesType(int type,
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
        members.put("externalForecast", EXTERNALFORECAST);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * "externalForecast" resolves to EXTERNALFORECAST with getType() 1, whereas
     * ArchiveTimeSeriesType gives 2 for the same label. "simulated" is not a key here and throws,
     * as do null and differently cased text.
     */
    public static NetcdfStorageTimeSeriesType valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid NetcdfStorageTimeSeriesType";
            throw new IllegalArgumentException(err);
        }
        return (NetcdfStorageTimeSeriesType) obj;
    }

}
