package nl.ixvodex.fews.castor;

/**
 * Class ExtremeValuesValidationLimitFunctionComplexType.
 */
public class ExtremeValuesValidationLimitFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _label;

    private java.lang.String _comment;

    private java.util.ArrayList _monthLimitList;

    private java.lang.String _constantLimit;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtremeValuesValidationLimitFunctionComplexType() {
        super();
        this._monthLimitList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType()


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
    public java.lang.String getConstantLimit(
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
     * Method getMonthLimit.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] getMonthLimit(
    ) {
        nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[] array = new nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[0];
        return (nl.ixvodex.fews.castor.MonthLimitFunctionComplexType[]) this._monthLimitList.toArray(array);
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

}
