package nl.ixvodex.fews.castor;

/**
 * Class ExpressionCoefficientSetFunctionsComplexType.
 */
public class ExpressionCoefficientSetFunctionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _coefficientList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExpressionCoefficientSetFunctionsComplexType() {
        super();
        this._coefficientList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExpressionCoefficientSetFunctionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addCoefficient.
     * 
     * @param vCoefficient
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficient(
            final nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(vCoefficient);
    }

    /**
     * Method getCoefficient.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType[] getCoefficient(
    ) {
        nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType[] array = new nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType[0];
        return (nl.ixvodex.fews.castor.ExpressionCoefficientFunctionsComplexType[]) this._coefficientList.toArray(array);
    }

}
