package nl.ixvodex.fews.castor;

/**
 * Class CoefficientReferenceGroup.
 */
public class CoefficientReferenceGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _coefficientSetFile;

    private java.lang.String _coefficientSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public CoefficientReferenceGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coefficientSetFile'.
     * 
     * @return the value of field 'CoefficientSetFile'.
     */
    public java.lang.String getCoefficientSetFile(
    ) {
        return this._coefficientSetFile;
    }

    /**
     * Returns the value of field 'coefficientSetId'.
     * 
     * @return the value of field 'CoefficientSetId'.
     */
    public java.lang.String getCoefficientSetId(
    ) {
        return this._coefficientSetId;
    }

    /**
     * Sets the value of field 'coefficientSetFile'.
     * 
     * @param coefficientSetFile the value of field 'coefficientSetFile'.
     */
    public void setCoefficientSetFile(
            final java.lang.String coefficientSetFile) {
        this._coefficientSetFile = coefficientSetFile;
    }

    /**
     * Sets the value of field 'coefficientSetId'.
     * 
     * @param coefficientSetId the value of field 'coefficientSetId'.
     */
    public void setCoefficientSetId(
            final java.lang.String coefficientSetId) {
        this._coefficientSetId = coefficientSetId;
    }

}
