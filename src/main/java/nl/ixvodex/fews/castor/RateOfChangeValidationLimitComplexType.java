package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType;
import nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Rate-of-change limit with a float constant limit, a validation flag, a label, a comment and a
 * list of month limits. The add methods cap that list at twelve entries.
 */
public class RateOfChangeValidationLimitComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _constantLimit;

    /**
     * keeps track of state for field: _constantLimit
     */
    private boolean _has_constantLimit;

    private RateOfChangeValidationLimitFlagEnumStringType _validationFlag;

    private ValidationLabelEnumStringType _label;

    private java.lang.String _comment;

    private java.util.ArrayList _monthLimitList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeValidationLimitComplexType() {
        super();
        // Every new instance starts with the flag "unreliable", so it carries that value when no
        // validationFlag is ever set. A later setValidationFlag call replaces it.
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
    public void addMonthLimit(final nl.ixvodex.fews.castor.MonthLimitComplexType vMonthLimit)
        throws IndexOutOfBoundsException {
        // The cap is checked before adding, so a thirteenth add throws and the list is left as it
        // was. The descriptor likewise requires exactly twelve monthLimit elements.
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
    public void addMonthLimit(final int index, final nl.ixvodex.fews.castor.MonthLimitComplexType vMonthLimit)
        throws IndexOutOfBoundsException {
        // The cap check runs before the index is used, so a full list throws even for a valid
        // index. Below the cap, ArrayList rejects an index outside 0 to size.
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
        // Enumerates the live list, so changing it during enumeration makes the next step throw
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
     * @return float
     * @return the value of field 'constantLimit'.
     */
    public float getConstantLimit() {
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
     * @return MonthLimitComplexType
     */
    public nl.ixvodex.fews.castor.MonthLimitComplexType getMonthLimit(final int index)
        throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0
            || index > _monthLimitList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (MonthLimitComplexType) _monthLimitList.get(index);
    }

    /**
     * 
     * 
     * @return MonthLimitComplexType[]
     */
    public nl.ixvodex.fews.castor.MonthLimitComplexType[] getMonthLimit() {
        // Returns a new array of the current entries. An empty list gives a zero-length array.
        int size = _monthLimitList.size();
        MonthLimitComplexType[] mArray = new MonthLimitComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (MonthLimitComplexType) _monthLimitList.get(index);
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
     * Method hasConstantLimit
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasConstantLimit() {
        // Tells an unset limit from one set to 0.0f, since the float field defaults to 0. The
        // descriptor's required handler relies on this to detect a missing attribute.
        return this._has_constantLimit;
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
    public boolean removeMonthLimit(final nl.ixvodex.fews.castor.MonthLimitComplexType vMonthLimit) {
        // Removes only the first entry equal to the argument and returns false when none matches.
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
    public void setConstantLimit(final float constantLimit) {
        // The presence flag is set together with the value. No method clears it, so once set it
        // stays true for the life of the object.
        this._constantLimit = constantLimit;
        this._has_constantLimit = true;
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
    public void setMonthLimit(final int index, final nl.ixvodex.fews.castor.MonthLimitComplexType vMonthLimit)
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


        _monthLimitList.set(index, vMonthLimit);
    }

    /**
     * 
     * 
     * @param vMonthLimitArray
     */
    public void setMonthLimit(final nl.ixvodex.fews.castor.MonthLimitComplexType[] vMonthLimitArray) {
        //-- copy array
        _monthLimitList.clear();

        // Copies every element without the twelve-entry check that addMonthLimit applies. The
        // count is checked only by validate(), through the descriptor's occurrence limits. A null
        // array throws after the list is cleared.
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
     * Method unmarshalRateOfChangeValidationLimitComplexType
     * 
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return RateOfChangeValidationLimitComplexType
     */
    public static nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType unmarshalRateOfChangeValidationLimitComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks the instance against RateOfChangeValidationLimitComplexTypeDescriptor, including
        // the required constantLimit and exactly twelve monthLimit elements.
        validator.validate(this);
    }

}
