/*
 * Keeps an ordered list of LookUpSetComplexType entries plus a version string, and moves the whole
 * object to and from XML with Castor. The entries live in one ArrayList that the instance creates
 * and owns. They go in through the add and set methods and come out by index, as a new array, or
 * through an enumeration over that same list. validate runs a Castor Validator and isValid reports
 * its outcome as a boolean, while marshal writes the XML and the static unmarshal method reads it.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class LookUpSetsComplexType implements Serializable
{

    private String _version = "1.1";
    private java.util.ArrayList _lookupSetList;

    public LookUpSetsComplexType()
    {
        super();
        // Repeats the field's "1.1", so a new instance reports 1.1 until setVersion changes it.
        setVersion("1.1");
        _lookupSetList = new ArrayList();
    }

    public void addLookupSet(LookUpSetComplexType vLookupSet)
            throws IndexOutOfBoundsException
    {
        _lookupSetList.add(vLookupSet);
    }

    public void addLookupSet(int index, LookUpSetComplexType vLookupSet)
            throws IndexOutOfBoundsException
    {
        // ArrayList accepts indexes from 0 to the current size here: with two entries, index 2
        // appends and index 3 throws IndexOutOfBoundsException.
        _lookupSetList.add(index, vLookupSet);
    }

    public void clearLookupSet()
    {
        _lookupSetList.clear();
    }

    public Enumeration enumerateLookupSet()
    {
        // Walks the live list, not a copy, so changing the list before the enumeration ends makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_lookupSetList.iterator());
    }

    public LookUpSetComplexType getLookupSet(int index)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _lookupSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (LookUpSetComplexType) _lookupSetList.get(index);
    }

    public LookUpSetComplexType[] getLookupSet()
    {
        int size = _lookupSetList.size();
        // Each call builds a new array, so changing its slots leaves the list alone, though the
        // entry objects themselves are shared with this instance.
        LookUpSetComplexType[] mArray = new LookUpSetComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (LookUpSetComplexType) _lookupSetList.get(index);
        }

        return mArray;
    }

    public int getLookupSetCount()
    {
        return _lookupSetList.size();
    }

    public String getVersion()
    {
        return _version;
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {

        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {

        Marshaller.marshal(this, handler);
    }

    public boolean removeLookupSet(LookUpSetComplexType vLookupSet)
    {
        // LookUpSetComplexType keeps Object's equals, so only the first occurrence of this exact
        // instance is removed, and false is returned when it is absent.
        boolean removed = _lookupSetList.remove(vLookupSet);
        return removed;
    }

    public void setLookupSet(int index, LookUpSetComplexType vLookupSet)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _lookupSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        _lookupSetList.set(index, vLookupSet);
    }

    public void setLookupSet(LookUpSetComplexType[] lookupSetArray)
    {
        //-- copy array
        _lookupSetList.clear();

        // Clearing comes first, so a null array throws NullPointerException after the list has
        // already been emptied.
        for (int i = 0; i < lookupSetArray.length; i++) {
            _lookupSetList.add(lookupSetArray[i]);
        }
    }

    public void setVersion(String version)
    {
        _version = version;
    }

    public static LookUpSetsComplexType unmarshalLookUpSetsComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        return (LookUpSetsComplexType) Unmarshaller.unmarshal(LookUpSetsComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
