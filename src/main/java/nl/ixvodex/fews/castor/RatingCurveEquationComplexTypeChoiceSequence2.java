package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveEquationComplexTypeChoiceSequence2.
 */
public class RatingCurveEquationComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType> _coefficientList;

    private java.lang.String _inputVariable;

    private java.lang.String _reverseEquationInputVariable;

    private java.lang.String _reverseUserDefinedEquation;

    private java.lang.String _userDefinedEquation;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveEquationComplexTypeChoiceSequence2() {
        super();
        this._coefficientList = new java.util.ArrayList<nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType>();
    } //-- nl.ixvodex.fews.castor.RatingCurveEquationComplexTypeChoiceSequence2()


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
            final nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType vCoefficient)
    throws java.lang.IndexOutOfBoundsException {
        this._coefficientList.add(vCoefficient);
    }

    /**
     * Method getCoefficient.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType at the given index
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType getCoefficient(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._coefficientList.size()) {
            throw new IndexOutOfBoundsException("getCoefficient: Index value '" + index + "' not in range [0.." + (this._coefficientList.size() - 1) + "]");
        }

        return this._coefficientList.get(index);
    }

    /**
     * Method getCoefficient.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[] getCoefficient(
    ) {
        nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[] array = new nl.ixvodex.fews.castor.RatingCurveEquationCoefficientComplexType[0];
        return this._coefficientList.toArray(array);
    }

    /**
     * Method getCoefficientCount.
     * 
     * @return the size of this collection
     */
    public int getCoefficientCount(
    ) {
        return this._coefficientList.size();
    }

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public java.lang.String getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'reverseEquationInputVariable'.
     * 
     * @return the value of field 'ReverseEquationInputVariable'.
     */
    public java.lang.String getReverseEquationInputVariable(
    ) {
        return this._reverseEquationInputVariable;
    }

    /**
     * Returns the value of field 'reverseUserDefinedEquation'.
     * 
     * @return the value of field 'ReverseUserDefinedEquation'.
     */
    public java.lang.String getReverseUserDefinedEquation(
    ) {
        return this._reverseUserDefinedEquation;
    }

    /**
     * Returns the value of field 'userDefinedEquation'.
     * 
     * @return the value of field 'UserDefinedEquation'.
     */
    public java.lang.String getUserDefinedEquation(
    ) {
        return this._userDefinedEquation;
    }

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final java.lang.String inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'reverseEquationInputVariable'.
     * 
     * @param reverseEquationInputVariable the value of field 'reverseEquationInputVariable'.
     */
    public void setReverseEquationInputVariable(
            final java.lang.String reverseEquationInputVariable) {
        this._reverseEquationInputVariable = reverseEquationInputVariable;
    }

    /**
     * Sets the value of field 'reverseUserDefinedEquation'.
     * 
     * @param reverseUserDefinedEquation the value of field 'reverseUserDefinedEquation'.
     */
    public void setReverseUserDefinedEquation(
            final java.lang.String reverseUserDefinedEquation) {
        this._reverseUserDefinedEquation = reverseUserDefinedEquation;
    }

    /**
     * Sets the value of field 'userDefinedEquation'.
     * 
     * @param userDefinedEquation the value of field 'userDefinedEquation'.
     */
    public void setUserDefinedEquation(
            final java.lang.String userDefinedEquation) {
        this._userDefinedEquation = userDefinedEquation;
    }

}
