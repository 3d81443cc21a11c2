/*
 * Holds the content of a choice element for a location-dependent coefficient set: one
 * CoefficientSetChoiceGroup reference and an ordered list of
 * PeriodDependentCoefficientSetComplexType entries. The list sits in one raw ArrayList behind the
 * add, insert, get, set, remove, clear and enumerate methods. Instances are filled either through
 * those methods or by the static unmarshal method, which has Castor's Unmarshaller build one from
 * a Reader. marshal writes the object back out. validate and isValid hand the whole object to
 * Castor's Validator, so the rules they enforce come from the Castor descriptor for this class and
 * not from code in this file.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("unused")
public class LocationDependentCoefficientSetComplexTypeChoice implements Serializable
{
    /**
     * Single reference with no default; it stays null until set directly or filled in by
     * unmarshalling.
     */
    private CoefficientSetChoiceGroup _coefficientSetChoiceGroup;
    /**
     * Untyped list whose element type is kept only by the typed add and set parameters and
     * restored by casts on read; it starts empty rather than null, so a fresh instance reports a
     * count of 0 and an empty array.
     */
    private ArrayList _periodCoefficientSetList = new ArrayList();

    public LocationDependentCoefficientSetComplexTypeChoice()
    {
        super();
    }

    /**
     * Appends at the end; duplicates and null are accepted because ArrayList allows both.
     */
    public void addPeriodCoefficientSet(PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
            throws IndexOutOfBoundsException
    {
        _periodCoefficientSetList.add(vPeriodCoefficientSet);
    }

    /**
     * Inserts at index and shifts later entries one place right; ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the size, and an index equal to the
     * size appends.
     */
    public void addPeriodCoefficientSet(int index, PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
            throws IndexOutOfBoundsException
    {
        _periodCoefficientSetList.add(index, vPeriodCoefficientSet);
    }

    public void clearPeriodCoefficientSet()
    {
        _periodCoefficientSetList.clear();
    }

    /**
     * Wraps a live iterator over the list, so changing the list during enumeration makes
     * ArrayList's fail-fast iterator throw ConcurrentModificationException on the next step.
     */
    public Enumeration enumeratePeriodCoefficientSet()
    {
        return new IteratorEnumeration(_periodCoefficientSetList.iterator());
    }

    public CoefficientSetChoiceGroup getCoefficientSetChoiceGroup()
    {
        return _coefficientSetChoiceGroup;
    }

    public PeriodDependentCoefficientSetComplexType getPeriodCoefficientSet(int index)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _periodCoefficientSetList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (PeriodDependentCoefficientSetComplexType) _periodCoefficientSetList.get(index);
    }

    /**
     * Copies references into a new array one by one, so changing the returned array leaves the
     * list alone, while the element objects themselves stay shared.
     */
    public PeriodDependentCoefficientSetComplexType[] getPeriodCoefficientSet()
    {
        int size = _periodCoefficientSetList.size();
        PeriodDependentCoefficientSetComplexType[] mArray = new PeriodDependentCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (PeriodDependentCoefficientSetComplexType) _periodCoefficientSetList.get(index);
        }
        return mArray;
    }

    public int getPeriodCoefficientSetCount()
    {
        return _periodCoefficientSetList.size();
    }

    /**
     * Turns a ValidationException from validate into false; other runtime exceptions still
     * propagate.
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException
    {
        // Castor looks up the mapping for this object's class and writes the XML text to out.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        // Same path as the Writer variant, but the output goes to the handler as SAX events.
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry that matches by equals and reports whether one was found.
     */
    public boolean removePeriodCoefficientSet(PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
    {
        boolean removed = _periodCoefficientSetList.remove(vPeriodCoefficientSet);
        return removed;
    }

    public void setCoefficientSetChoiceGroup(CoefficientSetChoiceGroup coefficientSetChoiceGroup)
    {
        _coefficientSetChoiceGroup = coefficientSetChoiceGroup;
    }

    /**
     * Replaces the entry at index without changing the list size.
     */
    public void setPeriodCoefficientSet(int index, PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _periodCoefficientSetList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _periodCoefficientSetList.set(index, vPeriodCoefficientSet);
    }

    /**
     * Clears first, so afterwards the list holds exactly the array's elements in order; a null
     * array throws NullPointerException after the list has already been emptied.
     */
    public void setPeriodCoefficientSet(PeriodDependentCoefficientSetComplexType[] vPeriodCoefficientSetArray)
    {
        //-- copy array
        _periodCoefficientSetList.clear();
        for (int i = 0; i < vPeriodCoefficientSetArray.length; i++)
        {
            _periodCoefficientSetList.add(vPeriodCoefficientSetArray[i]);
        }
    }

    public static LocationDependentCoefficientSetComplexTypeChoice unmarshalLocationDependentCoefficientSetComplexTypeChoice(
            java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor reads XML from reader and builds a new instance; the cast depends on Unmarshaller
        // returning the requested class.
        return (LocationDependentCoefficientSetComplexTypeChoice) Unmarshaller.unmarshal(LocationDependentCoefficientSetComplexTypeChoice.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        // A new Validator on each call checks this object against its Castor descriptor and throws
        // ValidationException when a rule fails.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
