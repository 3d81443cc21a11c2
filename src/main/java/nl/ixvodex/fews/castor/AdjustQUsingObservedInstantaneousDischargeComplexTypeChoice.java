package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice.
 */
public class AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private CoefficientReferenceGroup _coefficientReferenceGroup;
    /**
     * Coefficient sets in document order, held untyped, so reads cast back to
     * AdjustQUsingInstantaneousDischargeCoefficientSetComplexType. The setters for the reference
     * group, sets, functions and module parameter file do not clear one another, so nothing here
     * stops several alternatives from being filled.
     */
    private java.util.ArrayList _coefficientSetList;
    private AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType _coefficientSetFunctions;
    /**
     * Stored exactly as given. It is null when never set or after setModuleParameterFile(null).
     */
    private java.lang.String _moduleParameterFile;
    //----------------/
    //- Constructors -/
    //----------------/
    public AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice() {
        super();
        // Created eagerly so every collection method can use the list directly. A new instance has
        // a count of 0 and yields an empty array.
        this._coefficientSetList = new ArrayList();
    }

    public void addCoefficientSet(AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType) throws IndexOutOfBoundsException {
        _coefficientSetList.add(vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType);
    }

    public void addCoefficientSet(int index, AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType) throws IndexOutOfBoundsException {
        // An index equal to size appends. An index below 0 or above size throws
        // IndexOutOfBoundsException from the list, and nothing is inserted.
        _coefficientSetList.add(index, vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType);
    }

    public void clearCoefficientSet() {
        _coefficientSetList.clear();
    }

    public java.util.Enumeration enumerateCoefficientSet() {
        // The enumeration reads the live list. Changing the sets while it is in use makes the
        // underlying ArrayList iterator fail on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
    }

    /**
     * Returns the value of field 'coefficientReferenceGroup'.
     *
     * @return the value of field 'CoefficientReferenceGroup'.
     */
    public CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    }

    public AdjustQUsingInstantaneousDischargeCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException {
        // This explicit check gives the same IndexOutOfBoundsException, without a message, for
        // negative and too-large indexes.
        if (index < 0 || index >= _coefficientSetList.size()) throw new IndexOutOfBoundsException();
        return (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
    }

    public AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] getCoefficientSet() {
        int size = _coefficientSetList.size();
        // Builds a new array on every call. Two sets give a length-2 copy whose slots can be
        // replaced without touching the list, though the set objects are shared.
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] mArray = new AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    }

    public int getCoefficientSetCount() {
        return _coefficientSetList.size();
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
     * Returns the value of field 'moduleParameterFile'.
     *
     * @return the value of field 'ModuleParameterFile'.
     */
    public java.lang.String getModuleParameterFile() {
        return this._moduleParameterFile;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType) {
        // Matches by equals() and removes only the first hit. Returns false when the set is not
        // present.
        return _coefficientSetList.remove(vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType);
    }

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     *
     * @param coefficientReferenceGroup the value of field 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(int index, AdjustQUsingInstantaneousDischargeCoefficientSetComplexType vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType) throws IndexOutOfBoundsException {
        if (index < 0 || index >= _coefficientSetList.size()) throw new IndexOutOfBoundsException();
        _coefficientSetList.set(index, vAdjustQUsingInstantaneousDischargeCoefficientSetComplexType);
    }

    public void setCoefficientSet(AdjustQUsingInstantaneousDischargeCoefficientSetComplexType[] vAdjustQUsingInstantaneousDischargeCoefficientSetComplexTypeArray) {
        //-- copy array
        _coefficientSetList.clear();
        // The list is cleared before the length is read, so a null array leaves it empty and then
        // throws NullPointerException. A null element is copied in as null.
        for (int i = 0; i < vAdjustQUsingInstantaneousDischargeCoefficientSetComplexTypeArray.length; i++) {
            _coefficientSetList.add(vAdjustQUsingInstantaneousDischargeCoefficientSetComplexTypeArray[i]);
        }
    }

    /**
     * Sets the value of field 'coefficientSetFunctions'.
     *
     * @param coefficientSetFunctions the value of field 'coefficientSetFunctions'.
     */
    public void setCoefficientSetFunctions(AdjustQUsingInstantaneousDischargeCoefficientSetFunctionsComplexType coefficientSetFunctions) {
        this._coefficientSetFunctions = coefficientSetFunctions;
    }

    /**
     * Sets the value of field 'moduleParameterFile'.
     *
     * @param moduleParameterFile the value of field 'moduleParameterFile'
     */
    public void setModuleParameterFile(java.lang.String moduleParameterFile) {
        this._moduleParameterFile = moduleParameterFile;
    }

    /**
     * Method unmarshalAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice
     *
     * @param reader
     * @return the unmarshaled AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public static AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice unmarshalAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is the target passed to Castor. Each call returns a
        // fresh instance.
        return (AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice) Unmarshaller.unmarshal(AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice.class, reader);
    }

    /**
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


}
