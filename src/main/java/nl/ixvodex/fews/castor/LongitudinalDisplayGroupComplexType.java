/*
 * Models a named, described group of LongitudinalDisplayComplexType entries and reads and writes
 * it as XML through Castor. The name and description are plain settable strings. The displays sit
 * in one ArrayList created in the constructor and are reached by index, as a copied array, or
 * through an enumeration. validate checks the object with a Castor Validator and isValid wraps
 * that check as a boolean, while marshal and the static unmarshal method convert the object to and
 * from XML.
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

public class LongitudinalDisplayGroupComplexType implements Serializable
{
    private String _name;
    private String _description;
    /**
     * Never null after construction, so the list methods below use it without checks.
     */
    private java.util.ArrayList _displayList;

    public LongitudinalDisplayGroupComplexType()
    {
        super();
        _displayList = new ArrayList();
    }

    public void addDisplay(LongitudinalDisplayComplexType vDisplay)
            throws IndexOutOfBoundsException
    {
        _displayList.add(vDisplay);
    }

    public void addDisplay(int index, LongitudinalDisplayComplexType vDisplay)
            throws IndexOutOfBoundsException
    {
        // Later entries shift one place right; an index outside 0 to the current size makes
        // ArrayList throw IndexOutOfBoundsException.
        _displayList.add(index, vDisplay);
    }

    public void clearDisplay()
    {
        _displayList.clear();
    }

    public Enumeration enumerateDisplay()
    {
        // The enumeration is backed by the list itself, so entries added or removed while it runs
        // surface as ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayList.iterator());
    }

    public String getDescription()
    {
        return _description;
    }

    public LongitudinalDisplayComplexType getDisplay(int index)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _displayList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (LongitudinalDisplayComplexType) _displayList.get(index);
    }

    public LongitudinalDisplayComplexType[] getDisplay()
    {
        int size = _displayList.size();
        LongitudinalDisplayComplexType[] mArray = new LongitudinalDisplayComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (LongitudinalDisplayComplexType) _displayList.get(index);
        }

        return mArray;
    }

    public int getDisplayCount()
    {
        return _displayList.size();
    }

    public String getName()
    {
        return _name;
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            // The exception and its message are dropped; call validate directly to see what
            // failed.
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

    public boolean removeDisplay(LongitudinalDisplayComplexType vDisplay)
    {
        // Removes the first entry equal to the argument under its equals method and returns false
        // when none matches.
        boolean removed = _displayList.remove(vDisplay);

        return removed;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setDisplay(int index, LongitudinalDisplayComplexType vDisplay)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _displayList.size())) {
            throw new IndexOutOfBoundsException();
        }

        _displayList.set(index, vDisplay);
    }

    public void setDisplay(LongitudinalDisplayComplexType[] displayArray)
    {
        //-- copy array
        _displayList.clear();

        // Copies references in array order into the emptied list; null slots are added as they
        // are, and a null array throws after the clear.
        for (int i = 0; i < displayArray.length; i++) {
            _displayList.add(displayArray[i]);
        }
    }

    public void setName(String name)
    {
        _name = name;
    }

    public static LongitudinalDisplayGroupComplexType unmarshalLongitudinalDisplayGroupComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor builds the object from the Reader; a parse or validation problem surfaces as one
        // of the declared exceptions.
        return (LongitudinalDisplayGroupComplexType) Unmarshaller.unmarshal(
                LongitudinalDisplayGroupComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
