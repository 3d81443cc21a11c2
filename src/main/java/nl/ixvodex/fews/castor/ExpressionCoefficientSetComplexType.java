package nl.ixvodex.fews.castor;

/**
 * Class ExpressionCoefficientSetComplexType.
 */
public class ExpressionCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _coefficientList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExpressionCoefficientSetComplexType() {
        super();
        this._coefficientList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType()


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
            final nl.ixvodex.fews.castor.ExpressionCoefficientComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(vCoefficient);
    }

    /**
     * Method getCoefficient.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExpressionCoefficientComplexType[] getCoefficient(
    ) {
        nl.ixvodex.fews.castor.ExpressionCoefficientComplexType[] array = new nl.ixvodex.fews.castor.ExpressionCoefficientComplexType[0];
        return (nl.ixvodex.fews.castor.ExpressionCoefficientComplexType[]) this._coefficientList.toArray(array);
    }

}
