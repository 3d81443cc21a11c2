/*
 * Holds the single accepted metadata version label as one fixed instance with code 0. A lookup
 * table built at class load maps the label to it, so valueOf() accepts only that exact string and
 * enumerate() yields just this one value.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class MetaDataVersionType implements Serializable
{
    public static final int VALUE_0_TYPE = 0;

    public static final MetaDataVersionType VALUE_0 = new MetaDataVersionType(VALUE_0_TYPE,
                                                                              "2015.01");


    /**
     * Declared after VALUE_0 so that init() stores the constructed instance and not null, which
     * Hashtable.put would refuse.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private MetaDataVersionType(int type,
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
        members.put("2015.01", VALUE_0);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * The lookup is an exact string match with no parsing. Only the label stored in init()
     * resolves, and any other text or null throws IllegalArgumentException.
     */
    public static MetaDataVersionType valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid MetaDataVersionType";
            throw new IllegalArgumentException(err);
        }
        return (MetaDataVersionType) obj;
    }

}
