/*
 * Holds a versioned collection of coefficient sets: a version string preset to "1.0", an optional
 * time-zone string, and an ordered list of coefficient-set objects of the sibling type. List
 * access follows that type's pattern of append or insert, indexed and whole-array get and set,
 * remove, clear, count and enumerate, all on one ArrayList. Castor reads an instance from a
 * Reader, marshal writes it out, and validate or isValid check its state.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TransformationCoefficientSetsComplexType
        implements java.io.Serializable
{
    private String _version;

    private String _timeZone;

    /**
     * Raw list in insertion order. The array getter and the enumeration return elements in this
     * order, and duplicates and null are accepted.
     */
    private ArrayList _coefficientSetList;


    public TransformationCoefficientSetsComplexType()
    {
        super();
        // The version is preset through its setter, so callers or unmarshalled input can overwrite
        // it. The time zone stays null until set.
        setVersion("1.0");
        _coefficientSetList = new ArrayList();
    }

    public void addCoefficientSet(
        TransformationCoefficientSetComplexType vCoefficientSet)
        throws java.lang.IndexOutOfBoundsException
    {
        _coefficientSetList.add(vCoefficientSet);
    }

    public void addCoefficientSet(
        int index,
        TransformationCoefficientSetComplexType vCoefficientSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts insert positions 0 through size. With 2 sets, index 2 appends and
        // index 3 throws IndexOutOfBoundsException.
        _coefficientSetList.add(index, vCoefficientSet);
    }

    public void clearCoefficientSet()
    {
        _coefficientSetList.clear();
    }

    public java.util.Enumeration enumerateCoefficientSet(
    )
    {
        // Wraps a live iterator, so changing the list before the enumeration finishes makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
    }

    public TransformationCoefficientSetComplexType getCoefficientSet(
        int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // An index equal to the size passes this guard and is then rejected by ArrayList.get. A
        // negative index throws from the else branch.
        if (index >= 0 && index <= _coefficientSetList.size()) {
            return (TransformationCoefficientSetComplexType)_coefficientSetList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    public TransformationCoefficientSetComplexType[] getCoefficientSet(
    )
    {
        // Returns a snapshot array of the current references, so later adds or removes do not
        // change it.
        int size = _coefficientSetList.size();
        TransformationCoefficientSetComplexType[] mArray
            = new TransformationCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TransformationCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    }

    public int getCoefficientSetCount(
    )
    {
        return _coefficientSetList.size();
    }

    public String getTimeZone(
    )
    {
        return _timeZone;
    }

    public String getVersion(
    )
    {
        return _version;
    }

    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false; other exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
        final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException,
               org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(
        final org.xml.sax.ContentHandler handler)
        throws java.io.IOException,
               org.exolab.castor.xml.MarshalException,
               org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(
        TransformationCoefficientSetComplexType vCoefficientSet)
    {
        // Removes the first element equal to the argument and reports whether one was found.
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    }

    public void setCoefficientSet(
        int index,
        TransformationCoefficientSetComplexType vCoefficientSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // The element is replaced in place. Index 0 through size minus 1 succeeds, and index equal
        // to size passes the guard but set throws.
        if (index >= 0 && index <= _coefficientSetList.size()) {
            _coefficientSetList.set(index, vCoefficientSet);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    public void setCoefficientSet(
        final TransformationCoefficientSetComplexType[] coefficientSetArray)
    {
        //-- copy array
        _coefficientSetList.clear();
        // A null array throws NullPointerException after the list has already been cleared.
        for (int i = 0; i < coefficientSetArray.length; i++) {
            _coefficientSetList.add(coefficientSetArray[i]);
        }
    }

    public void setTimeZone(
        String timeZone)
    {
        this._timeZone = timeZone;
    }

    public void setVersion(
        String version)
    {
        this._version = version;
    }

    public static TransformationCoefficientSetsComplexType unmarshalTransformationCoefficientSetsComplexType(
        final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException,
               org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the reader's XML, and the result is cast to this
        // class.
        return (TransformationCoefficientSetsComplexType)
            Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationCoefficientSetsComplexType.class, reader);
    }

    public void validate(
    )
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Each call creates a new Castor Validator, which throws ValidationException when this
        // object breaks its class's constraints.
        validator.validate(this);
    }

}
