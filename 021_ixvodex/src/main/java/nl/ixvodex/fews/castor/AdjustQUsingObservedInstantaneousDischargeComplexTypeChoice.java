/*
 * Holds the coefficient alternatives for the observed-instantaneous-discharge adjustment and binds
 * them to XML with Castor. The alternatives are a coefficient reference group, an ordered list of
 * coefficient sets, a module parameter file name and a coefficient-set-functions object. The list
 * is a raw ArrayList, so only the typed add and set methods guard the element type, and the
 * getters cast elements back. Any check that the filled fields form an acceptable choice is left
 * to the Castor Validator, which validate and isValid run. The marshal methods and the static
 * unmarshal method move the object to and from XML.
 */
package nl.ixvodex.fews.castor;

public class AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice
        implements java.io.Serializable {
    /**
     * Coefficient-set-functions branch; null until set through the accessors at the end of the
     * class.
     */
    private AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType _coefficientSetFunctions;


    private CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * Created empty so the list methods never see null; the array setter clears this list instead
     * of swapping it.
     */
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();

    /**
     * Module parameter file name kept as a plain string; it is not opened or checked here.
     */
    private String _moduleParameterFile;

    public AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice() {
        super();
    }

    public void addCoefficientSet(
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vCoefficientSet)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null entries are stored as given.
        _coefficientSetList.add(vCoefficientSet);
    }

    public void addCoefficientSet(
        int index,
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vCoefficientSet)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add allows index 0 through size, where size appends; for a three-element list,
        // index 4 throws IndexOutOfBoundsException.
        _coefficientSetList.add(index, vCoefficientSet);
    }

    public void clearCoefficientSet() {
        _coefficientSetList.clear();
    }

    public java.util.Enumeration enumerateCoefficientSet() {
        // Wraps a live iterator, so changing the list during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
    }

    public CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    }

    public AdjustQUsingInstantaneousDischargeCoefficientSetComplexType getCoefficientSet(int index)
            throws java.lang.IndexOutOfBoundsException {
        // The check admits an index equal to size, which then fails inside ArrayList.get with
        // IndexOutOfBoundsException, so the readable range is still 0 to size-1. For two elements,
        // index 2 throws from get and index -1 throws from the else branch.
        if (index >= 0 && index <= _coefficientSetList.size()) {
            return (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    public AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] getCoefficientSet() {
        int size = _coefficientSetList.size();
        // Builds a new array on each call holding the same element references; editing the array
        // does not touch the list.
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] mArray = new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    }

    public int getCoefficientSetCount() {
        return _coefficientSetList.size();
    }

    public String getModuleParameterFile() {
        return this._moduleParameterFile;
    }

    public boolean isValid() {
        try {
            // Only ValidationException becomes false; other exceptions raised during validation
            // reach the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vCoefficientSet) {
        // Removes the first element equal to the argument by equals; false means nothing matched
        // and the list is unchanged.
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    }

    public void setCoefficientReferenceGroup(
        CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(
        int index,
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vCoefficientSet)
            throws java.lang.IndexOutOfBoundsException {
        // As in the getter, an index equal to size passes the check and ArrayList.set throws, so
        // only existing positions can be replaced; addCoefficientSet is the way to append.
        if (index >= 0 && index <= _coefficientSetList.size()) {
            _coefficientSetList.set(index, vCoefficientSet);
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setCoefficientSet(
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] coefficientSetArray) {
        // Clears first, so a null array throws NullPointerException on length after the previous
        // sets are already removed.
        _coefficientSetList.clear();
        for (int i = 0; i < coefficientSetArray.length; i++) {
            _coefficientSetList.add(coefficientSetArray[i]);
        }
    }

    public void setModuleParameterFile(String moduleParameterFile) {
        this._moduleParameterFile = moduleParameterFile;
    }

    public static AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice unmarshalAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice(
        java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the reader, and the result is cast to this class, which was
        // passed as the target.
        return (AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice.class,
            reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Uses a new Validator on each call; failures arrive as ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Returns the value of field 'coefficientSetFunctions'.
     *
     * @return the value of field 'CoefficientSetFunctions'.
     */
    public AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
        return this._coefficientSetFunctions;
    }

    /**
     * Sets the value of field 'coefficientSetFunctions'.
     *
     * @param coefficientSetFunctions the value of field 'coefficientSetFunctions'.
     */
    public void setCoefficientSetFunctions(AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType coefficientSetFunctions) {
        this._coefficientSetFunctions = coefficientSetFunctions;
    }

}
