package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType;
import nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Same shape as RateOfChangeValidationLimitComplexType, but the constant limit is a String and the
 * children are MonthLimitFunctionComplexType. There is no presence flag because null marks an
 * unset limit.
 */
public class RateOfChangeValidationLimitFunctionComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _constantLimit;

    private RateOfChangeValidationLimitFlagEnumStringType _validationFlag;

    private ValidationLabelEnumStringType _label;

    private java.lang.String _comment;

    private java.util.ArrayList _monthLimitList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeValidationLimitFunctionComplexType() {
        super();
        // Every new instance starts with the flag "unreliable". setValidationFlag replaces it.
        setValidationFlag(RateOfChangeValidationLimitFlagEnumStringType.valueOf("unreliable"));
        _monthLimitList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMonthLimit(final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
        throws IndexOutOfBoundsException {
        // The cap is checked before adding, so the thirteenth add throws and leaves the list
        // unchanged.
        if (_monthLimitList.size() >= 12) {
            throw new IndexOutOfBoundsException();
        }

        _monthLimitList.add(vMonthLimit);
    }

    /**
     * 
     * 
     * @param index
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMonthLimit(final int index, final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
        throws IndexOutOfBoundsException {
        // The cap is checked before the index, so a full list throws for any index. Below the cap,
        // ArrayList rejects an index outside 0 to size.
        if (_monthLimitList.size() >= 12) {
            throw new IndexOutOfBoundsException();
        }

        _monthLimitList.add(index, vMonthLimit);
    }

    public void clearMonthLimit() {
        _monthLimitList.clear();
    }

    /**
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateMonthLimit() {
        // Live enumeration. Changing the list meanwhile makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_monthLimitList.iterator());
    }

    /**
     * Returns the value of field 'comment'.
     * 
     * @return String
     * @return the value of field 'comment'.
     */
    public java.lang.String getComment() {
        return this._comment;
    }

    /**
     * Returns the value of field 'constantLimit'.
     * 
     * @return String
     * @return the value of field 'constantLimit'.
     */
    public java.lang.String getConstantLimit() {
        // Returns null until setConstantLimit is called with a non-null value.
        return this._constantLimit;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return ValidationLabelEnumStringType
     * @return the value of field 'label'.
     */
    public nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType getLabel() {
        return this._label;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return MonthLimitFunctionComplexType
     */
    public nl.ixvodex.fews.castor.MonthLimitFunctionComplexType getMonthLimit(final int index)
        throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
            || index > _monthLimitList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (MonthLimitFunctionComplexType) _monthLimitList.get(index);
    }

    /**
     * 
     * 
     * @return MonthLimitFunctionComplexType[]
     */
    public nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] getMonthLimit() {
        // Returns a new array holding the same child objects. An empty list gives a zero-length
        // array.
        int size = _monthLimitList.size();
        MonthLimitFunctionComplexType[] mArray = new MonthLimitFunctionComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (MonthLimitFunctionComplexType) _monthLimitList.get(index);
        }

        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getMonthLimitCount() {
        return this._monthLimitList.size();
    }

    /**
     * Returns the value of field 'validationFlag'.
     * 
     * @return RateOfChangeValidationLimitFlagEnumStringType
     * @return the value of field 'validationFlag'.
     */
    public nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType getValidationFlag() {
        return this._validationFlag;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid() {
        // Only ValidationException becomes false. Other exceptions from validate() propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vMonthLimit
     * @return boolean
     */
    public boolean removeMonthLimit(final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit) {
        // Removes only the first equal entry and returns false when none matches.
        boolean removed = _monthLimitList.remove(vMonthLimit);
        return removed;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(final java.lang.String comment) {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'constantLimit'.
     * 
     * @param constantLimit the value of field 'constantLimit'.
     */
    public void setConstantLimit(final java.lang.String constantLimit) {
        // Passing null returns the limit to the unset state, since nothing else tracks presence.
        this._constantLimit = constantLimit;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType label) {
        this._label = label;
    }

    /**
     * 
     * 
     * @param index
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMonthLimit(final int index, final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
        throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
            || index > _monthLimitList.size()) {
            throw new IndexOutOfBoundsException();
        }
        //-- check max length (array)
        if (index >= 12) {
            throw new IndexOutOfBoundsException();
        }


        // Indexes 12 and above are rejected before this point. set replaces in place and never
        // grows the list.
        _monthLimitList.set(index, vMonthLimit);
    }

    /**
     * 
     * 
     * @param vMonthLimitArray
     */
    public void setMonthLimit(final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] vMonthLimitArray) {
        //-- copy array
        _monthLimitList.clear();

        // Copies without the twelve-entry check that addMonthLimit applies. A null array throws
        // after the list is already cleared.
        for (int i = 0; i < vMonthLimitArray.length; i++) {
                this._monthLimitList.add(vMonthLimitArray[i]);
        }
    }

    /**
     * Sets the value of field 'validationFlag'.
     * 
     * @param validationFlag the value of field 'validationFlag'.
     */
    public void setValidationFlag(final nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType validationFlag) {
        this._validationFlag = validationFlag;
    }

    /**
     * Method unmarshalRateOfChangeValidationLimitFunctionComplexType
     * 
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return RateOfChangeValidationLimitFunctionComplexType
     */
    public static nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType unmarshalRateOfChangeValidationLimitFunctionComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        // Uses a new Validator per call against this class's descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
