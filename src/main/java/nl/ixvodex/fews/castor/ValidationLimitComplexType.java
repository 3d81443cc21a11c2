package nl.ixvodex.fews.castor;

/**
 * Class ValidationLimitComplexType.
 */
public class ValidationLimitComplexType extends nl.ixvodex.fews.castor.ExtremeValuesValidationLimitComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _constantLimit;

    /**
     * keeps track of state for field: _constantLimit
     */
    private boolean _has_constantLimit;

    private java.util.List<nl.ixvodex.fews.castor.MonthLimitComplexType> _monthLimitList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationLimitComplexType() {
        super();
        this._monthLimitList = new java.util.ArrayList<nl.ixvodex.fews.castor.MonthLimitComplexType>();
    } //-- nl.ixvodex.fews.castor.ValidationLimitComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMonthLimit.
     * 
     * @param vMonthLimit
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMonthLimit(
            final nl.ixvodex.fews.castor.MonthLimitComplexType vMonthLimit)
    throws java.lang.IndexOutOfBoundsException {
        this._monthLimitList.add(vMonthLimit);
    }

    /**
     */
    public void deleteConstantLimit(
    ) {
        this._has_constantLimit= false;
    }

    /**
     * Returns the value of field 'constantLimit'.
     * 
     * @return the value of field 'ConstantLimit'.
     */
    public float getConstantLimit(
    ) {
        return this._constantLimit;
    }

    /**
     * Method getMonthLimit.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.MonthLimitComplexType at the given index
     */
    public nl.ixvodex.fews.castor.MonthLimitComplexType getMonthLimit(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._monthLimitList.size()) {
            throw new IndexOutOfBoundsException("getMonthLimit: Index value '" + index + "' not in range [0.." + (this._monthLimitList.size() - 1) + "]");
        }

        return this._monthLimitList.get(index);
    }

    /**
     * Method getMonthLimit.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MonthLimitComplexType[] getMonthLimit(
    ) {
        nl.ixvodex.fews.castor.MonthLimitComplexType[] array = new nl.ixvodex.fews.castor.MonthLimitComplexType[0];
        return this._monthLimitList.toArray(array);
    }

    /**
     * Method getMonthLimitCount.
     * 
     * @return the size of this collection
     */
    public int getMonthLimitCount(
    ) {
        return this._monthLimitList.size();
    }

    /**
     * Method hasConstantLimit.
     * 
     * @return true if at least one ConstantLimit has been added
     */
    public boolean hasConstantLimit(
    ) {
        return this._has_constantLimit;
    }

    /**
     * Sets the value of field 'constantLimit'.
     * 
     * @param constantLimit the value of field 'constantLimit'.
     */
    public void setConstantLimit(
            final float constantLimit) {
        this._constantLimit = constantLimit;
        this._has_constantLimit = true;
    }

}
