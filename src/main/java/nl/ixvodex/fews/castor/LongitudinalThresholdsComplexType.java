/*
 * Holds an ordered set of LongitudinalThresholdComplexType entries with a description and
 * serialises it as XML with Castor. The thresholds sit in one ArrayList owned by the instance.
 * They are added or inserted, replaced singly or all at once from an array, and read by index, as
 * a new array, or through an enumeration over the live list. validate and isValid check the object
 * with a Castor Validator, marshal writes it to a Writer or SAX handler, and the static unmarshal
 * method reads one from a Reader.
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

public class LongitudinalThresholdsComplexType implements Serializable
{

    private String _description;
    private java.util.ArrayList _thresholdList;

    public LongitudinalThresholdsComplexType()
    {
        super();
        _thresholdList = new ArrayList();
    }

    public void addThreshold(LongitudinalThresholdComplexType vThreshold)
            throws IndexOutOfBoundsException
    {
        // Appends at the end; ArrayList accepts null, so a null threshold is stored like any
        // other.
        _thresholdList.add(vThreshold);
    }

    public void addThreshold(int index, LongitudinalThresholdComplexType vThreshold)
            throws IndexOutOfBoundsException
    {
        // With an empty list only index 0 is accepted; any other value makes ArrayList throw
        // IndexOutOfBoundsException.
        _thresholdList.add(index, vThreshold);
    }

    public void clearThreshold()
    {
        _thresholdList.clear();
    }

    public Enumeration enumerateThreshold()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdList.iterator());
    }

    public String getDescription()
    {
        return _description;
    }

    public LongitudinalThresholdComplexType getThreshold(int index)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (LongitudinalThresholdComplexType) _thresholdList.get(index);
    }

    public LongitudinalThresholdComplexType[] getThreshold()
    {
        int size = _thresholdList.size();
        LongitudinalThresholdComplexType[] mArray = new LongitudinalThresholdComplexType[size];

        for (int index = 0; index < size; index++) {
            // The cast holds because only the typed add and set methods in this class put objects
            // into the private list.
            mArray[index] = (LongitudinalThresholdComplexType) _thresholdList.get(index);
        }

        return mArray;
    }

    public int getThresholdCount()
    {
        return _thresholdList.size();
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            // Turns the thrown ValidationException into false, losing its message.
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

    public boolean removeThreshold(LongitudinalThresholdComplexType vThreshold)
    {
        // Uses the element's equals to find the first match; the list is unchanged and false is
        // returned when nothing matches.
        boolean removed = _thresholdList.remove(vThreshold);

        return removed;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setThreshold(int index, LongitudinalThresholdComplexType vThreshold)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _thresholdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        _thresholdList.set(index, vThreshold);
    }

    public void setThreshold(LongitudinalThresholdComplexType[] thresholdArray)
    {
        //-- copy array
        _thresholdList.clear();

        // Order follows the array, so thresholdArray[0] becomes index 0; a null array throws after
        // the list has been cleared.
        for (int i = 0; i < thresholdArray.length; i++) {
            _thresholdList.add(thresholdArray[i]);
        }
    }

    public static LongitudinalThresholdsComplexType unmarshalLongitudinalThresholdsComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        return (LongitudinalThresholdsComplexType) Unmarshaller.unmarshal(
                LongitudinalThresholdsComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        // A fresh Validator is made per call and throws ValidationException when the object breaks
        // its Castor constraints.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
