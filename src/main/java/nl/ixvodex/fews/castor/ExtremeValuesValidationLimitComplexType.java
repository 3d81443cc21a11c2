package nl.ixvodex.fews.castor;

/**
 * Class ExtremeValuesValidationLimitComplexType.
 */
public class ExtremeValuesValidationLimitComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _constantLimit;

    private java.lang.String _label;

    private java.lang.String _comment;

    private java.util.ArrayList _monthLimitList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtremeValuesValidationLimitComplexType() {
        super();
        this._monthLimitList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExtremeValuesValidationLimitComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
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
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Method getMonthLimit.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.MonthLimitComplexType at the given index
     */
    public nl.ixvodex.fews.castor.MonthLimitComplexType getMonthLimit(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._monthLimitList.size()) {
            throw new IndexOutOfBoundsException("getMonthLimit: Index value '" + index + "' not in range [0.." + (this._monthLimitList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.MonthLimitComplexType) _monthLimitList.get(index);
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
            final float constantLimit) {
        this._constantLimit = constantLimit;
    }

}
