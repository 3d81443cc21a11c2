/*
 * Gathers LongitudinalDisplayGroupComplexType groups under one description and converts the
 * collection to and from XML with Castor. The groups are held in a single ArrayList that the
 * constructor creates. Callers append or insert groups, replace one by index or the whole list
 * from an array, and read them back by index, as a copied array, or by enumeration. Checking goes
 * through validate, which throws, or isValid, which returns false instead, and XML output and
 * input go through marshal and the static unmarshal method.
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

public class LongitudinalDisplayGroupsComplexType implements Serializable
{
    private String _description;
    private java.util.ArrayList _displayGroupList;

    public LongitudinalDisplayGroupsComplexType()
    {
        super();
        // Created once here; clearDisplayGroup and setDisplayGroup(array) empty it but never
        // replace it.
        _displayGroupList = new ArrayList();
    }

    public void addDisplayGroup(LongitudinalDisplayGroupComplexType vDisplayGroup)
            throws IndexOutOfBoundsException
    {
        _displayGroupList.add(vDisplayGroup);
    }

    public void addDisplayGroup(int index, LongitudinalDisplayGroupComplexType vDisplayGroup)
            throws IndexOutOfBoundsException
    {
        // Inserting at index 0 into a list of three gives four entries, with the old ones moved to
        // indexes 1 to 3.
        _displayGroupList.add(index, vDisplayGroup);
    }

    public void clearDisplayGroup()
    {
        _displayGroupList.clear();
    }

    public Enumeration enumerateDisplayGroup()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_displayGroupList.iterator());
    }

    public String getDescription()
    {
        return _description;
    }

    public LongitudinalDisplayGroupComplexType getDisplayGroup(int index)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _displayGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (LongitudinalDisplayGroupComplexType) _displayGroupList.get(index);
    }

    public LongitudinalDisplayGroupComplexType[] getDisplayGroup()
    {
        int size = _displayGroupList.size();
        // Sized from the list at call time, so a later add is not seen in an array already
        // returned.
        LongitudinalDisplayGroupComplexType[] mArray = new LongitudinalDisplayGroupComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (LongitudinalDisplayGroupComplexType) _displayGroupList.get(index);
        }

        return mArray;
    }

    public int getDisplayGroupCount()
    {
        return _displayGroupList.size();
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

        // Emits the object as SAX events to the given handler instead of writing text.
        Marshaller.marshal(this, handler);
    }

    public boolean removeDisplayGroup(LongitudinalDisplayGroupComplexType vDisplayGroup)
    {
        // LongitudinalDisplayGroupComplexType keeps Object's equals, so only an identical instance
        // matches, and only its first occurrence is removed.
        boolean removed = _displayGroupList.remove(vDisplayGroup);

        return removed;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setDisplayGroup(int index, LongitudinalDisplayGroupComplexType vDisplayGroup)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _displayGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The displaced group returned by ArrayList.set is discarded.
        _displayGroupList.set(index, vDisplayGroup);
    }

    public void setDisplayGroup(LongitudinalDisplayGroupComplexType[] displayGroupArray)
    {


        //-- copy array
        _displayGroupList.clear();

        // An empty array leaves the list empty; a null array throws NullPointerException once the
        // list has been cleared.
        for (int i = 0; i < displayGroupArray.length; i++) {
            _displayGroupList.add(displayGroupArray[i]);
        }
    }

    public static LongitudinalDisplayGroupsComplexType unmarshalLongitudinalDisplayGroupsComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        return (LongitudinalDisplayGroupsComplexType) Unmarshaller.unmarshal(
                LongitudinalDisplayGroupsComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
