/*
 * Holds the content of one XML choice group for a mean-daily-discharge Q adjustment and binds it
 * to XML through Castor. The group has two branches: a reference to a coefficient group, or an
 * ordered list of coefficient sets. The list is a raw ArrayList, so only the typed add and set
 * methods guard the element type, and the getters cast elements on the way out. Both branches can
 * be filled at once through the setters. Any check of the content is left to the Castor Validator,
 * which validate and isValid run.
 */
package nl.ixvodex.fews.castor;

public class AdjustQUsingMeanDailyDischargeComplexTypeChoice implements java.io.Serializable {

    /**
     * Reference branch of the choice; null until setCoefficientReferenceGroup stores a value.
     */
    private CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * Created empty so the list methods never meet a null list; the array setter clears this list
     * rather than replacing it.
     */
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    public AdjustQUsingMeanDailyDischargeComplexTypeChoice() {
        super();
    }

    public void addCoefficientSet(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException 
    {
        // Appends at the end; ArrayList accepts a null argument and stores it as given.
        _coefficientSetList.add(vCoefficientSet);
    }

    public void addCoefficientSet(int index, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException 
    {
        // ArrayList.add accepts index 0 through size, where size appends; any other index throws
        // IndexOutOfBoundsException, e.g. index 3 on a two-element list.
        _coefficientSetList.add(index, vCoefficientSet);
    }

    public void clearCoefficientSet() 
    {
        _coefficientSetList.clear();
    }

    public java.util.Enumeration enumerateCoefficientSet() 
    {
        // Wraps a live iterator of the list, so adding or removing sets while enumerating makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
    }

    public CoefficientReferenceGroup getCoefficientReferenceGroup() 
    {
        return this._coefficientReferenceGroup;
    }

    public AdjustQUsingMeanDailyDischargeCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException 
    {
        // This check limits reads to 0 through size-1; for a list of two sets, index 2 or -1
        // throws here.
        if (index >= 0 && index < _coefficientSetList.size()) {
            return (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] getCoefficientSet() 
    {
        // Copies references into a fresh array on each call, so reordering the returned array
        // leaves the list as it is, while changes made to an element object are shared.
        int size = _coefficientSetList.size();
        AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] mArray = new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    }

    public int getCoefficientSetCount() 
    {
        return _coefficientSetList.size();
    }

    public boolean isValid() 
    {
        try {
            // Only ValidationException becomes false; any other exception raised during validation
            // propagates to the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vCoefficientSet) 
    {
        // Removes the first element equal to the argument by equals and reports whether one was
        // found; on false the list is unchanged.
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    }

    public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup) 
    {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(int index, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException 
    {
        // This check lets an index equal to size through, and ArrayList.set then throws its own
        // IndexOutOfBoundsException, so only existing positions 0 to size-1 are replaced and
        // nothing is appended.
        if (index >= 0 && index <= _coefficientSetList.size()) {
            _coefficientSetList.set(index, vCoefficientSet);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setCoefficientSet(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] coefficientSetArray) 
    {
        // Clears before copying, so a null array throws NullPointerException on length after the
        // old sets are already gone.
        _coefficientSetList.clear();
        for (int i = 0; i < coefficientSetArray.length; i++) {
            _coefficientSetList.add(coefficientSetArray[i]);
        }
    }

    public static AdjustQUsingMeanDailyDischargeComplexTypeChoice unmarshalAdjustQUsingMeanDailyDischargeComplexTypeChoice(java.io.Reader reader) 
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
    {
        // Castor builds the instance from the XML in the reader; the cast holds because this class
        // is passed as the target.
        return (AdjustQUsingMeanDailyDischargeComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexTypeChoice.class, reader);
    }

    public void validate() 
        throws org.exolab.castor.xml.ValidationException 
    {
        // Uses a new Validator on each call, and any failure surfaces as ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
