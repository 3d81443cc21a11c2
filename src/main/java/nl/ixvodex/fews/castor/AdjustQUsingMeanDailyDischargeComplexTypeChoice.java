package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class AdjustQUsingMeanDailyDischargeComplexTypeChoice.
 */
public class AdjustQUsingMeanDailyDischargeComplexTypeChoice implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private CoefficientReferenceGroup _coefficientReferenceGroup;
    /**
     * Coefficient sets in document order. The list is untyped, so every read casts back to the set
     * type. The setters do not clear the reference group or the functions field, so nothing here
     * stops more than one alternative from being filled.
     */
    private java.util.ArrayList _coefficientSetList;
    private AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType _coefficientSetFunctions;
    //----------------/
    //- Constructors -/
    //----------------/
    public AdjustQUsingMeanDailyDischargeComplexTypeChoice() {
        super();
        // Created eagerly so the collection methods never meet a null list. A fresh instance has a
        // count of 0, and getCoefficientSet() returns an empty array.
        this._coefficientSetList = new ArrayList();
    }

    public void addCoefficientSet(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType) throws IndexOutOfBoundsException {
        _coefficientSetList.add(vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType);
    }

    /**
     * Inserts before index and shifts later sets up. An index equal to size appends; any index
     * outside 0..size throws IndexOutOfBoundsException from the list.
     */
    public void addCoefficientSet(int index, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType) throws IndexOutOfBoundsException {
        _coefficientSetList.add(index, vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType);
    }

    public void clearCoefficientSet() {
        _coefficientSetList.clear();
    }

    public Enumeration enumerateCoefficientSet() {
        // Wraps a live iterator over the list, so adding or removing sets while enumerating makes
        // the ArrayList iterator fail on its next step.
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

    public AdjustQUsingMeanDailyDischargeCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException {
        // Checked before the list is touched, so negative and too-large indexes both fail with a
        // plain IndexOutOfBoundsException that has no message.
        if (index < 0 || index >= _coefficientSetList.size()) throw new IndexOutOfBoundsException();
        return (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
    }

    public AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] getCoefficientSet() {
        int size = _coefficientSetList.size();
        // Returns a new array, so replacing its slots leaves the list alone, but the set objects
        // are shared. With three sets the array has length 3.
        AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] mArray = new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) _coefficientSetList.get(index);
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
    public AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
        return this._coefficientSetFunctions;
    }

    /**
     * Only ValidationException becomes false; any other exception from validate() still
     * propagates.
     */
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

    /**
     * Removes the first set equal to the argument by equals(). Returns false and changes nothing
     * when no such set is present.
     */
    public boolean removeCoefficientSet(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType) {
        return _coefficientSetList.remove(vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType);
    }

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     *
     * @param coefficientReferenceGroup the value of field 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(int index, AdjustQUsingMeanDailyDischargeCoefficientSetComplexType vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType) throws IndexOutOfBoundsException {
        if (index < 0 || index >= _coefficientSetList.size()) throw new IndexOutOfBoundsException();
        _coefficientSetList.set(index, vAdjustQUsingMeanDailyDischargeCoefficientSetComplexType);
    }

    public void setCoefficientSet(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[] vAdjustQUsingMeanDailyDischargeCoefficientSetComplexTypeArray) {
        //-- copy array
        _coefficientSetList.clear();
        // The list is already cleared here, so a null array empties the collection before the
        // NullPointerException. Elements are copied one by one, so later changes to the array do
        // not reach the list.
        for (int i = 0; i < vAdjustQUsingMeanDailyDischargeCoefficientSetComplexTypeArray.length; i++) {
            _coefficientSetList.add(vAdjustQUsingMeanDailyDischargeCoefficientSetComplexTypeArray[i]);
        }
    }

    /**
     * Sets the value of field 'coefficientSetFunctions'.
     *
     * @param coefficientSetFunctions the value of field 'coefficientSetFunctions'.
     */
    public void setCoefficientSetFunctions(AdjustQUsingMeanDailyDischargeCoefficientSetFunctionsComplexType coefficientSetFunctions) {
        this._coefficientSetFunctions = coefficientSetFunctions;
    }

    /**
     * Method unmarshalAdjustQUsingMeanDailyDischargeComplexTypeChoice
     *
     * @param reader
     * @return the unmarshaled AdjustQUsingMeanDailyDischargeComplexTypeChoice
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public static AdjustQUsingMeanDailyDischargeComplexTypeChoice unmarshalAdjustQUsingMeanDailyDischargeComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to Castor is this one. Each call builds a new
        // instance from the reader.
        return (AdjustQUsingMeanDailyDischargeComplexTypeChoice) Unmarshaller.unmarshal(AdjustQUsingMeanDailyDischargeComplexTypeChoice.class, reader);
    }

    /**
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


}
