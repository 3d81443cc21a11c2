/*
 * Describes one table at one version, two strings, together with an ordered list of item entries,
 * and reads and writes it as XML via Castor. The item list works like the table-version list of
 * ConfigRevisionSetComplexType, which collects instances of this class. Typed add, insert, set,
 * remove and clear methods edit a raw ArrayList in place, an array getter copies it out, and an
 * enumeration walks it live. Each item holds a single entry string.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ConfigRevisionSetTableVersionComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private java.lang.String table;
    private java.lang.String version;
    /**
     * Raw list created in the constructor and never replaced. Reads cast each element to
     * ConfigRevisionSetTableVersionComplexTypeItem, which holds because the mutators add only that
     * type.
     */
    private java.util.ArrayList items;

    // ----------------/
    // - Constructors -
    // ----------------/
    public ConfigRevisionSetTableVersionComplexType()
    {
        items = new ArrayList();
    }

    // -----------/
    // - Methods -
    // -----------/
    public void addConfigRevisionSetTableVersionComplexTypeItem(final ConfigRevisionSetTableVersionComplexTypeItem vConfigRevisionSetTableVersionComplexTypeItem)
            throws java.lang.IndexOutOfBoundsException
    {
        items.add(vConfigRevisionSetTableVersionComplexTypeItem);
    }

    public void addConfigRevisionSetTableVersionComplexTypeItem(final int index,
                                                                final ConfigRevisionSetTableVersionComplexTypeItem vConfigRevisionSetTableVersionComplexTypeItem)
            throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts indexes 0 through size here: an index equal to the size appends, and
        // any other index throws IndexOutOfBoundsException.
        items.add(index, vConfigRevisionSetTableVersionComplexTypeItem);
    }

    public void clearConfigRevisionSetTableVersionComplexTypeItem()
    {
        items.clear();
    }

    @SuppressWarnings({ "unchecked" })
    public Enumeration enumerateConfigRevisionSetTableVersionComplexTypeItem()
    {
        // The enumeration is backed by the live list, so changing the items while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(items.iterator());
    }

    public ConfigRevisionSetTableVersionComplexTypeItem getConfigRevisionSetTableVersionComplexTypeItem(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes fail here; any index at or past the size also ends in
        // IndexOutOfBoundsException, thrown either by this check or by ArrayList.get.
        if ((index < 0) || (index > items.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (ConfigRevisionSetTableVersionComplexTypeItem) items.get(index);
    }

    public ConfigRevisionSetTableVersionComplexTypeItem[] getConfigRevisionSetTableVersionComplexTypeItem()
    {
        final int size = items.size();
        // The returned array is a new copy sized to the current count, so writing to it leaves the
        // list unchanged; the item objects themselves are shared.
        final ConfigRevisionSetTableVersionComplexTypeItem[] mArray = new ConfigRevisionSetTableVersionComplexTypeItem[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (ConfigRevisionSetTableVersionComplexTypeItem) items.get(index);
        }
        return mArray;
    }

    public int getConfigRevisionSetTableVersionComplexTypeItemCount()
    {
        return items.size();
    }

    public java.lang.String getTable()
    {
        return (table);
    }

    public java.lang.String getVersion()
    {
        return (version);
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

    public boolean removeConfigRevisionSetTableVersionComplexTypeItem(final ConfigRevisionSetTableVersionComplexTypeItem vConfigRevisionSetTableVersionComplexTypeItem)
    {
        // Uses equals, which the item class does not override. An item with the same entry text
        // but a different instance is therefore not removed, and false is returned.
        return items.remove(vConfigRevisionSetTableVersionComplexTypeItem);
    }

    public void setConfigRevisionSetTableVersionComplexTypeItem(final int index,
                                                                final ConfigRevisionSetTableVersionComplexTypeItem vConfigRevisionSetTableVersionComplexTypeItem)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > items.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set rejects any index not below the size and never changes the count.
        items.set(index, vConfigRevisionSetTableVersionComplexTypeItem);
    }

    /**
     * Clears the list before copying, so a null array throws NullPointerException after the old
     * items are already gone; null elements are stored as given.
     */
    public void setConfigRevisionSetTableVersionComplexTypeItem(final ConfigRevisionSetTableVersionComplexTypeItem[] vConfigRevisionSetTableVersionComplexTypeItemArray)
    {
        // -- copy array
        items.clear();

        for (int index = 0; index < vConfigRevisionSetTableVersionComplexTypeItemArray.length; index++)
        {
            items.add(vConfigRevisionSetTableVersionComplexTypeItemArray[index]);
        }
    }

    public void setTable(final java.lang.String table)
    {
        this.table = table;
    }

    public void setVersion(final java.lang.String version)
    {
        this.version = version;
    }

    public static ConfigRevisionSetTableVersionComplexType unmarshalConfigRevisionSetTableVersionComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Reads XML from the reader into a new instance and casts it; bad input raises
        // MarshalException or ValidationException.
        return (ConfigRevisionSetTableVersionComplexType) Unmarshaller.unmarshal(
                ConfigRevisionSetTableVersionComplexType.class,
                reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
