package nl.ixvodex.fews.castor;

/**
 * Class ValidationLimitFunctionComplexType.
 */
public class ValidationLimitFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _constantLimit;

    private java.util.List<nl.ixvodex.fews.castor.MonthLimitFunctionComplexType> _monthLimitList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationLimitFunctionComplexType() {
        super();
        this._monthLimitList = new java.util.ArrayList<nl.ixvodex.fews.castor.MonthLimitFunctionComplexType>();
    } //-- nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType()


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
            final nl.ixvodex.fews.castor.MonthLimitFunctionComplexType vMonthLimit)
    throws java.lang.IndexOutOfBoundsException {
        this._monthLimitList.add(vMonthLimit);
    }

    /**
     * Returns the value of field 'constantLimit'.
     * 
     * @return the value of field 'ConstantLimit'.
     */
    public java.lang.String getConstantLimit(
    ) {
        return this._constantLimit;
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
    public nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] getMonthLimit(
    ) {
        nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] array = new nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[0];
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
     * Sets the value of field 'constantLimit'.
     * 
     * @param constantLimit the value of field 'constantLimit'.
     */
    public void setConstantLimit(
            final java.lang.String constantLimit) {
        this._constantLimit = constantLimit;
    }

}
