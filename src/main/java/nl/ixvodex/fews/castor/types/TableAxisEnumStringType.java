/*
 * Maps eight table axis names, such as "location", "date" or "allSeries", to single shared
 * instances that hold an int code from 0 to 7 and the name. The constants are built first during
 * class initialization, then init() loads them into a static Hashtable keyed by name. valueOf
 * turns text back into an instance through that table, and enumerate returns all its values.
 * toString returns the key, so valueOf(x.toString()) yields x.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class TableAxisEnumStringType implements Serializable {


    public static final int LOCATION_TYPE = 0;
    public static final TableAxisEnumStringType LOCATION = new TableAxisEnumStringType(LOCATION_TYPE, "location");

    public static final int TIME_TYPE = 1;
    public static final TableAxisEnumStringType TIME = new TableAxisEnumStringType(TIME_TYPE, "time");

    public static final int DATE_TYPE = 2;
    public static final TableAxisEnumStringType DATE = new TableAxisEnumStringType(DATE_TYPE, "date");

    public static final int LOCATIONCRITICAL_TYPE = 3;
    public static final TableAxisEnumStringType LOCATIONCRITICAL = new TableAxisEnumStringType(LOCATIONCRITICAL_TYPE, "locationcritical");

    public static final int PARAMETER_TYPE = 4;
    public static final TableAxisEnumStringType PARAMETER = new TableAxisEnumStringType(PARAMETER_TYPE, "parameter");

    public static final int PARAMETERS_TYPE = 5;
    public static final TableAxisEnumStringType PARAMETERS = new TableAxisEnumStringType(PARAMETERS_TYPE, "parameters");

    public static final int CHOICE_TYPE = 6;
    public static final TableAxisEnumStringType CHOICE = new TableAxisEnumStringType(CHOICE_TYPE, "choice");

    public static final int ALLSERIES_TYPE = 7;
    // Keep _memberTable declared below these constants: static initialization runs top to bottom,
    // and an earlier table would make init() hand null to Hashtable.put, which throws
    // NullPointerException.
    public static final TableAxisEnumStringType ALLSERIES = new TableAxisEnumStringType(ALLSERIES_TYPE, "allSeries");

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable
     */
    private static Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private String stringValue = null;


    //----------------/
    //- Constructors -/
    //----------------/

    private TableAxisEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.TableAxisEnumStringType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     *
     * @return an Enumeration over all possible elements of this
     *         enumeration
     */
    public static Enumeration enumerate() {
        // Values come out in hash order, not by code, so LOCATION is not guaranteed to be first.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     *
     * @return the type of this TableAxisEnumStringType
     */
    public int getType() {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     */
    private static Hashtable init() {
        // "parameter" and "parameters" are separate keys for codes 4 and 5. Because lookup is
        // exact, neither name ever resolves to the other.
        Hashtable members = new Hashtable();
        members.put("location", LOCATION);
        members.put("time", TIME);
        members.put("date", DATE);
        members.put("locationcritical", LOCATIONCRITICAL);
        members.put("parameter", PARAMETER);
        members.put("parameters", PARAMETERS);
        members.put("choice", CHOICE);
        members.put("allSeries", ALLSERIES);

        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     *
     * @return the String representation of this
     *         TableAxisEnumStringType
     */
    @Override
    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * @param string
     *
     * @return the TableAxisEnumStringType corresponding to the given
     *         String
     */
    public static TableAxisEnumStringType valueOf(String string) {
        Object obj = null;
        // Skipping the lookup for null avoids Hashtable.get's NullPointerException, so null falls
        // through to the IllegalArgumentException below.
        if (string != null) {
            obj = _memberTable.get(string);
        }
        // For example, "allSeries" returns ALLSERIES with code 7, but "allseries" reaches this
        // branch and throws with the message "'allseries' is not a valid TableAxisEnumStringType".
        if (obj == null) {
            String err = "'" + string + "' is not a valid TableAxisEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init() puts only this class's constants into the table.
        return (TableAxisEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.TableAxisEnumStringType valueOf(java.lang.String) 

}
