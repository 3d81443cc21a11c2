package nl.ixvodex.fews.castor;

/**
 * Class ErrorBarComplexType.
 */
public class ErrorBarComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterID;

    private java.lang.String _qualifierID;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorBarComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ErrorBarComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parameterID'.
     * 
     * @return the value of field 'ParameterID'.
     */
    public java.lang.String getParameterID(
    ) {
        return this._parameterID;
    }

    /**
     * Returns the value of field 'qualifierID'.
     * 
     * @return the value of field 'QualifierID'.
     */
    public java.lang.String getQualifierID(
    ) {
        return this._qualifierID;
    }

}
