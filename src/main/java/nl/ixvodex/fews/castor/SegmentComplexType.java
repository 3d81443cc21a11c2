package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.FunctionEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * class is used to store an additional segment, valid for a
 * location
 */
public class SegmentComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    //---- lower level of segment
    private float _limitLower;

    //---- keeps track of state for field: _limitLower
    private boolean _has_limitLower;

    //---- upper level of segment
    private float _limitUpper;

    //---- keeps track of state for field: _limitUpper
    private boolean _has_limitUpper;

    //---- location or location set choices
    private java.util.ArrayList _segmentComplexTypeChoiceList;

    //---- parent location or parent location set choices
    private java.util.ArrayList _segmentComplexTypeChoice2List;

    //---- this value specifies which function is used for this segment
    private FunctionEnumStringType _functionType;

    //---- user-defined function for a specific segment
    private java.lang.String _userDefinedFunction;

    //---- constant that is to be applied on the specific segment
    private float _constant;

    //---- keeps track of state for field: _constant
    private boolean _has_constant;

    //---- list of coefficients
    private java.util.ArrayList _coefficientList;

    //---- table column data
    private TableComplexType _tableColumnData;

    //---- id of the output variable
    private java.lang.String _outputVariableId;

    /**
     * Left null until setFlag is called; the descriptor maps it as an enumerated element.
     */
    private FlagEnumStringType _flag;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexType() {
        super();
        // The three lists are created once here and never replaced, so no list accessor ever sees
        // null. The array setters refill these same lists in place.
        _segmentComplexTypeChoiceList = new ArrayList();
        _segmentComplexTypeChoice2List = new ArrayList();
        _coefficientList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vCoefficient
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficient(
            final CoefficientComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null, so a null coefficient is stored as an
        // element.
        _coefficientList.add(vCoefficient);
    }

    /**
     * 
     * 
     * @param index
     * @param vCoefficient
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficient(
            final int index,
            final CoefficientComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later coefficients up by one; ArrayList accepts 0 through
        // the current count, and an index equal to the count appends.
        _coefficientList.add(index, vCoefficient);
    }

    /**
     * 
     * 
     * @param vSegmentComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSegmentComplexTypeChoice(
            final SegmentComplexTypeChoice vSegmentComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so elements keep the order they were added in.
        _segmentComplexTypeChoiceList.add(vSegmentComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vSegmentComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSegmentComplexTypeChoice(
            final int index,
            final SegmentComplexTypeChoice vSegmentComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later choices up by one.
        _segmentComplexTypeChoiceList.add(index, vSegmentComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param vSegmentComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSegmentComplexTypeChoice2(
            final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so elements keep the order they were added in.
        _segmentComplexTypeChoice2List.add(vSegmentComplexTypeChoice2);
    }

    /**
     * 
     * 
     * @param index
     * @param vSegmentComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSegmentComplexTypeChoice2(
            final int index,
            final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later choices up by one.
        _segmentComplexTypeChoice2List.add(index, vSegmentComplexTypeChoice2);
    }

    /**
     * Method clearCoefficient
     * 
     * 
     */
    public void clearCoefficient(
    ) {
        // Empties the list in place. Arrays already returned by getCoefficient() keep their
        // elements because they are separate copies.
        _coefficientList.clear();
    }

    /**
     * Method clearSegmentComplexTypeChoice
     * 
     * 
     */
    public void clearSegmentComplexTypeChoice(
    ) {
        _segmentComplexTypeChoiceList.clear();
    }

    /**
     * Method clearSegmentComplexTypeChoice2
     * 
     * 
     */
    public void clearSegmentComplexTypeChoice2(
    ) {
        _segmentComplexTypeChoice2List.clear();
    }

    public void deleteConstant(
    ) {
        // Marks the constant as absent but leaves _constant unchanged, so getConstant() still
        // returns the old value. Callers must check hasConstant() first.
        this._has_constant= false;
    }

    public void deleteLimitLower(
    ) {
        // Marks the lower limit as absent but leaves _limitLower unchanged; check hasLimitLower()
        // before reading it.
        this._has_limitLower= false;
    }

    public void deleteLimitUpper(
    ) {
        // Marks the upper limit as absent but leaves _limitUpper unchanged; check hasLimitUpper()
        // before reading it.
        this._has_limitUpper= false;
    }

    /**
     * Method enumerateCoefficient
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateCoefficient(
    ) {
        // The enumeration walks the live list. Adding or removing coefficients while it is in use
        // makes the iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_coefficientList.iterator());
    }

    /**
     * Method enumerateSegmentComplexTypeChoice
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSegmentComplexTypeChoice(
    ) {
        // Walks the live list; do not change the list while enumerating.
        return new IteratorEnumeration(_segmentComplexTypeChoiceList.iterator());
    }

    /**
     * Method enumerateSegmentComplexTypeChoice2
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSegmentComplexTypeChoice2(
    ) {
        // Walks the live list; do not change the list while enumerating.
        return new IteratorEnumeration(_segmentComplexTypeChoice2List.iterator());
    }

    /**
     * Returns the value of field 'coefficient'.
     * 
     * @param index
     * @return CoefficientComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public CoefficientComplexType getCoefficient(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _coefficientList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (CoefficientComplexType) _coefficientList.get(index);
    }

    /**
     * Returns the value of field 'coefficient'.
     * 
     * @return CoefficientComplexType
     */
    public CoefficientComplexType[] getCoefficient(
    ) {
        // The zero-length typed array lets toArray allocate a new array of the right runtime type,
        // so the cast succeeds. The caller gets a copy, and an empty list yields an empty array,
        // never null.
        CoefficientComplexType[] array = new CoefficientComplexType[0];
        return (CoefficientComplexType[]) this._coefficientList.toArray(array);
    }

    /**
     * Method getCoefficientCount
     * 
     * 
     * @return int
     */
    public int getCoefficientCount(
    ) {
        return this._coefficientList.size();
    }

    /**
     * Returns the value of field 'constant'.
     * 
     * @return float
     */
    public float getConstant(
    ) {
        // The value only counts while hasConstant() is true. Before any setConstant call it is
        // 0.0f.
        return this._constant;
    }

    /**
     * Returns the value of field 'flag'.
     * 
     * @return FlagEnumStringType
     */
    public FlagEnumStringType getFlag(
    ) {
        return this._flag;
    }

    /**
     * Returns the value of field 'functionType'.
     * 
     * @return FunctionEnumStringType
     */
    public FunctionEnumStringType getFunctionType(
    ) {
        return this._functionType;
    }

    /**
     * Returns the value of field 'limitLower'.
     * 
     * @return float
     */
    public float getLimitLower(
    ) {
        // The value only counts while hasLimitLower() is true. Before any setLimitLower call it is
        // 0.0f.
        return this._limitLower;
    }

    /**
     * Returns the value of field 'limitUpper'.
     * 
     * @return float
     */
    public float getLimitUpper(
    ) {
        // The value only counts while hasLimitUpper() is true. Before any setLimitUpper call it is
        // 0.0f.
        return this._limitUpper;
    }

    /**
     * Returns the value of field 'outputVariableId'.
     * 
     * @return String
     */
    public java.lang.String getOutputVariableId(
    ) {
        return this._outputVariableId;
    }

    /**
     * Returns the value of field 'segmentComplexTypeChoice'.
     * 
     * @param index
     * @return SegmentComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SegmentComplexTypeChoice getSegmentComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _segmentComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SegmentComplexTypeChoice) _segmentComplexTypeChoiceList.get(index);
    }

    /**
     * Returns the value of field 'segmentComplexTypeChoice'.
     * 
     * @return SegmentComplexTypeChoice
     */
    public SegmentComplexTypeChoice[] getSegmentComplexTypeChoice(
    ) {
        // A typed zero-length array gives a new copy of the right runtime type; an empty list
        // gives an empty array.
        SegmentComplexTypeChoice[] array = new SegmentComplexTypeChoice[0];
        return (SegmentComplexTypeChoice[]) this._segmentComplexTypeChoiceList.toArray(array);
    }

    /**
     * Returns the value of field 'segmentComplexTypeChoice2'.
     * 
     * @param index
     * @return SegmentComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SegmentComplexTypeChoice2 getSegmentComplexTypeChoice2(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _segmentComplexTypeChoice2List.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SegmentComplexTypeChoice2) _segmentComplexTypeChoice2List.get(index);
    }

    /**
     * Returns the value of field 'segmentComplexTypeChoice2'.
     * 
     * @return SegmentComplexTypeChoice2
     */
    public SegmentComplexTypeChoice2[] getSegmentComplexTypeChoice2(
    ) {
        // A typed zero-length array gives a new copy of the right runtime type; an empty list
        // gives an empty array.
        SegmentComplexTypeChoice2[] array = new SegmentComplexTypeChoice2[0];
        return (SegmentComplexTypeChoice2[]) this._segmentComplexTypeChoice2List.toArray(array);
    }

    /**
     * Method getSegmentComplexTypeChoice2Count
     * 
     * 
     * @return int
     */
    public int getSegmentComplexTypeChoice2Count(
    ) {
        return this._segmentComplexTypeChoice2List.size();
    }

    /**
     * Method getSegmentComplexTypeChoiceCount
     * 
     * 
     * @return int
     */
    public int getSegmentComplexTypeChoiceCount(
    ) {
        return this._segmentComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'tableColumnData'.
     * 
     * @return TableComplexType
     */
    public TableComplexType getTableColumnData(
    ) {
        return this._tableColumnData;
    }

    /**
     * Returns the value of field 'userDefinedFunction'.
     * 
     * @return String
     */
    public java.lang.String getUserDefinedFunction(
    ) {
        return this._userDefinedFunction;
    }

    /**
     * Method hasConstant
     * 
     * 
     * @return boolean
     */
    public boolean hasConstant(
    ) {
        return this._has_constant;
    }

    /**
     * Method hasLimitLower
     * 
     * 
     * @return boolean
     */
    public boolean hasLimitLower(
    ) {
        return this._has_limitLower;
    }

    /**
     * Method hasLimitUpper
     * 
     * 
     * @return boolean
     */
    public boolean hasLimitUpper(
    ) {
        return this._has_limitUpper;
    }

    /**
     * Method isValid
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false; any other exception from validate() still
        // propagates to the caller.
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
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object graph are not valid or if the object
     * causes a class cast exception during marshaling.
     * @throws org.exolab.castor.xml.ValidationException when object
     * to be marshaled isn't valid according to the Schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        // Castor's static Marshaller writes this object as XML to the given writer.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException when object
     * to be marshaled isn't valid according to the Schema
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the object graph are not valid or if the object
     * causes a class cast exception during marshaling.
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeCoefficient
     * 
     * 
     * @param vCoefficient
     * @return boolean true if the object was removed from the
     * collection.
     */
    public boolean removeCoefficient(
            final CoefficientComplexType vCoefficient) {
        // Removes only the first element that equals() the argument; later duplicates stay.
        // Returns false when no element matches.
        boolean removed = _coefficientList.remove(vCoefficient);
        return removed;
    }

    /**
     * Method removeSegmentComplexTypeChoice
     * 
     * 
     * @param vSegmentComplexTypeChoice
     * @return boolean true if the object was removed from the
     * collection.
     */
    public boolean removeSegmentComplexTypeChoice(
            final SegmentComplexTypeChoice vSegmentComplexTypeChoice) {
        // Removes only the first matching element; returns false when there is none.
        boolean removed = _segmentComplexTypeChoiceList.remove(vSegmentComplexTypeChoice);
        return removed;
    }

    /**
     * Method removeSegmentComplexTypeChoice2
     * 
     * 
     * @param vSegmentComplexTypeChoice2
     * @return boolean true if the object was removed from the
     * collection.
     */
    public boolean removeSegmentComplexTypeChoice2(
            final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2) {
        // Removes only the first matching element; returns false when there is none.
        boolean removed = _segmentComplexTypeChoice2List.remove(vSegmentComplexTypeChoice2);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vCoefficient
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setCoefficient(
            final int index,
            final CoefficientComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _coefficientList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _coefficientList.set(index, vCoefficient);
    }

    /**
     * 
     * 
     * @param vCoefficientArray
     */
    public void setCoefficient(
            final CoefficientComplexType[] vCoefficientArray) {
        //-- copy array
        _coefficientList.clear();

        // The list is cleared before the copy, so a null array throws NullPointerException after
        // the old coefficients are already gone. Null entries in the array are copied as they are.
        for (int i = 0; i < vCoefficientArray.length; i++) {
                _coefficientList.add(vCoefficientArray[i]);
        }
    }

    /**
     * Sets the value of field 'constant'.
     * 
     * @param constant the value of field 'constant'.
     */
    public void setConstant(
            final float constant) {
        this._constant = constant;
        // Every set also raises the presence flag, so even 0.0f is reported as present by
        // hasConstant().
        this._has_constant = true;
    }

    /**
     * Sets the value of field 'flag'.
     * 
     * @param flag the value of field 'flag'.
     */
    public void setFlag(
            final FlagEnumStringType flag) {
        this._flag = flag;
    }

    /**
     * Sets the value of field 'functionType'.
     * 
     * @param functionType the value of field 'functionType'.
     */
    public void setFunctionType(
            final FunctionEnumStringType functionType) {
        this._functionType = functionType;
    }

    /**
     * Sets the value of field 'limitLower'.
     * 
     * @param limitLower the value of field 'limitLower'.
     */
    public void setLimitLower(
            final float limitLower) {
        this._limitLower = limitLower;
        // Every set raises the presence flag, so 0.0f still counts as a given lower limit.
        this._has_limitLower = true;
    }

    /**
     * Sets the value of field 'limitUpper'.
     * 
     * @param limitUpper the value of field 'limitUpper'.
     */
    public void setLimitUpper(
            final float limitUpper) {
        this._limitUpper = limitUpper;
        // Every set raises the presence flag, so 0.0f still counts as a given upper limit.
        this._has_limitUpper = true;
    }

    /**
     * Sets the value of field 'outputVariableId'. 
     * 
     * @param outputVariableId the value of field
     * 'outputVariableId'.
     */
    public void setOutputVariableId(
            final java.lang.String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

    /**
     * 
     * 
     * @param index
     * @param vSegmentComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSegmentComplexTypeChoice(
            final int index,
            final SegmentComplexTypeChoice vSegmentComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _segmentComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _segmentComplexTypeChoiceList.set(index, vSegmentComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param vSegmentComplexTypeChoiceArray
     */
    public void setSegmentComplexTypeChoice(
            final SegmentComplexTypeChoice[] vSegmentComplexTypeChoiceArray) {
        //-- copy array
        _segmentComplexTypeChoiceList.clear();

        for (int i = 0; i < vSegmentComplexTypeChoiceArray.length; i++) {
                // Replaces the whole list with the array's elements, in order; a null array throws
                // after the list has been cleared.
                _segmentComplexTypeChoiceList.add(vSegmentComplexTypeChoiceArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vSegmentComplexTypeChoice2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSegmentComplexTypeChoice2(
            final int index,
            final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _segmentComplexTypeChoice2List.size()) {
            throw new IndexOutOfBoundsException();
        }
        _segmentComplexTypeChoice2List.set(index, vSegmentComplexTypeChoice2);
    }

    /**
     * 
     * 
     * @param vSegmentComplexTypeChoice2Array
     */
    public void setSegmentComplexTypeChoice2(
            final SegmentComplexTypeChoice2[] vSegmentComplexTypeChoice2Array) {
        //-- copy array
        _segmentComplexTypeChoice2List.clear();

        for (int i = 0; i < vSegmentComplexTypeChoice2Array.length; i++) {
                // Replaces the whole list with the array's elements, in order; a null array throws
                // after the list has been cleared.
                _segmentComplexTypeChoice2List.add(vSegmentComplexTypeChoice2Array[i]);
        }
    }

    /**
     * Sets the value of field 'tableColumnData'.
     * 
     * @param tableColumnData the value of field 'tableColumnData'
     */
    public void setTableColumnData(
            final TableComplexType tableColumnData) {
        this._tableColumnData = tableColumnData;
    }

    /**
     * Sets the value of field 'userDefinedFunction'.
     * 
     * @param userDefinedFunction the value of field
     * 'userDefinedFunction'.
     */
    public void setUserDefinedFunction(
            final java.lang.String userDefinedFunction) {
        this._userDefinedFunction = userDefinedFunction;
    }

    /**
     * Method unmarshalSegmentComplexType
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled SegmentComplexType
     */
    public static SegmentComplexType unmarshalSegmentComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because SegmentComplexType.class is passed as the target type.
        return (SegmentComplexType) Unmarshaller.unmarshal(SegmentComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is built on every call; any rule broken by this object or by its nested
        // values surfaces as ValidationException.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
