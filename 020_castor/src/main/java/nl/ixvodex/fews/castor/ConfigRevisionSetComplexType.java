/*
 * Holds one config revision set, a metadata object plus an ordered list of table-version entries,
 * and converts it to and from XML through Castor's Marshaller and Unmarshaller. The typed add,
 * insert, set, remove and clear methods edit one raw ArrayList in place. The array getter copies
 * that list out, and the enumeration walks it live. validate hands the whole object to a Castor
 * Validator, and isValid reports a ValidationException as false instead of throwing it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ConfigRevisionSetComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private ConfigRevisionSetMetaDataComplexType metaData;
    /**
     * Raw list whose elements are read back with a cast to
     * ConfigRevisionSetTableVersionComplexType; the casts hold because every mutator here takes
     * only that type. The constructor creates the list and nothing replaces it, so it is never
     * null.
     */
    private java.util.ArrayList tableVersionList;

    // ----------------/
    // - Constructors -
    // ----------------/
    public ConfigRevisionSetComplexType()
    {
        tableVersionList = new ArrayList();
    }

    // -----------/
    // - Methods -
    // -----------/
    public void addTableVersion(final ConfigRevisionSetTableVersionComplexType vTableVersion)
            throws java.lang.IndexOutOfBoundsException
    {
        tableVersionList.add(vTableVersion);
    }

    /**
     * Inserts and shifts later entries up. ArrayList accepts 0 through size, so an index equal to
     * the size appends, and any other index throws IndexOutOfBoundsException.
     */
    public void addTableVersion(final int index,
                                final ConfigRevisionSetTableVersionComplexType vTableVersion)
            throws java.lang.IndexOutOfBoundsException
    {
        tableVersionList.add(index, vTableVersion);
    }

    public void clearTableVersion()
    {
        tableVersionList.clear();
    }

    @SuppressWarnings({ "unchecked" })
    public Enumeration enumerateTableVersion()
    {
        // The enumeration walks the live list, so adding or removing entries while it is in use
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(tableVersionList.iterator());
    }

    public ConfigRevisionSetMetaDataComplexType getMetaData()
    {
        return (metaData);
    }

    public ConfigRevisionSetTableVersionComplexType getTableVersion(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes fail here. Any index at or past the size also ends in
        // IndexOutOfBoundsException, thrown either by this check or by ArrayList.get.
        if ((index < 0) || (index > tableVersionList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (ConfigRevisionSetTableVersionComplexType) tableVersionList.get(index);
    }

    /**
     * Copies the entries into a new array of the current size, so editing the array leaves the
     * list unchanged, though both share the same entry objects; an empty list gives a zero-length
     * array.
     */
    public ConfigRevisionSetTableVersionComplexType[] getTableVersion()
    {
        final int size = tableVersionList.size();
        final ConfigRevisionSetTableVersionComplexType[] mArray = new ConfigRevisionSetTableVersionComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (ConfigRevisionSetTableVersionComplexType) tableVersionList.get(index);
        }
        return mArray;
    }

    public int getTableVersionCount()
    {
        return tableVersionList.size();
    }

    public boolean isValid()
    {
        try
        {
            this.validate();
        }
        catch (final ValidationException vex)
        {
            return (false);
        }

        return (true);
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
                   org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Matches with equals, and this element type does not override equals, so only the very same
     * instance is removed, first occurrence only; returns false when nothing matched.
     */
    public boolean removeTableVersion(final ConfigRevisionSetTableVersionComplexType vTableVersion)
    {
        return tableVersionList.remove(vTableVersion);
    }

    public void setMetaData(final ConfigRevisionSetMetaDataComplexType metaData)
    {
        this.metaData = metaData;
    }

    public void setTableVersion(final int index,
                                final ConfigRevisionSetTableVersionComplexType vTableVersion)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > tableVersionList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one entry in place and leaves the count unchanged; ArrayList.set throws
        // IndexOutOfBoundsException for any index that is not below the size.
        tableVersionList.set(index, vTableVersion);
    }

    /**
     * Replaces the whole list with the array's contents, in order. The list is cleared first, so a
     * null array throws NullPointerException and leaves the list empty; null elements are stored
     * as given.
     */
    public void setTableVersion(final ConfigRevisionSetTableVersionComplexType[] vTableVersionArray)
    {
        // -- copy array
        tableVersionList.clear();

        for (int index = 0; index < vTableVersionArray.length; index++)
        {
            tableVersionList.add(vTableVersionArray[index]);
        }
    }

    public static ConfigRevisionSetComplexType unmarshalConfigRevisionSetComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Parses XML from the reader into a new instance and casts the result; parsing or mapping
        // errors surface as MarshalException or ValidationException.
        return (ConfigRevisionSetComplexType) Unmarshaller.unmarshal(
                ConfigRevisionSetComplexType.class,
                reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
