/*
 * Holds a one-member set of message kinds: the constant FORECASTERNOTES, with code 0 and label
 * "forecasterNotes", is filed in a lookup table so that valueOf() can map that label back to it
 * and enumerate() can list it.
 */
package nl.ixvodex.fews.castor.archive.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("unchecked")
public class ArchiveMessagesType implements Serializable
{
    public static final int FORECASTERNOTES_TYPE = 0;

    public static final ArchiveMessagesType FORECASTERNOTES = new ArchiveMessagesType(FORECASTERNOTES_TYPE,
                                                                                             "forecasterNotes");


    /**
     * Declared after the constant so that init() stores a fully built instance rather than null,
     * which Hashtable.put would reject with a NullPointerException.
     */
    private static Hashtable _memberTable = init();

    private int type = -1;
    private String stringValue = null;


    private ArchiveMessagesType(int type,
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
        members.put("forecasterNotes", FORECASTERNOTES);
        return members;
    }

    @Override
    public String toString()
    {
        return this.stringValue;
    }

    /**
     * Only the exact string "forecasterNotes" succeeds. "forecasternotes", null or any other input
     * throws IllegalArgumentException.
     */
    public static ArchiveMessagesType valueOf(String string)
    {
        Object obj = null;
        if (string != null)
            obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ArchiveMessagesType";
            throw new IllegalArgumentException(err);
        }
        return (ArchiveMessagesType) obj;
    }

}
