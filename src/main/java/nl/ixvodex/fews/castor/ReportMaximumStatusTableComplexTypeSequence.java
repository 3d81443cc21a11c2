package nl.ixvodex.fews.castor;

/**
 * Class ReportMaximumStatusTableComplexTypeSequence.
 */
public class ReportMaximumStatusTableComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _checkOnPartlyMissing;

    private java.lang.String _partlyMissingText;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMaximumStatusTableComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'checkOnPartlyMissing'.
     * 
     * @return the value of field 'CheckOnPartlyMissing'.
     */
    public boolean getCheckOnPartlyMissing(
    ) {
        return this._checkOnPartlyMissing;
    }

    /**
     * Returns the value of field 'partlyMissingText'.
     * 
     * @return the value of field 'PartlyMissingText'.
     */
    public java.lang.String getPartlyMissingText(
    ) {
        return this._partlyMissingText;
    }

    /**
     * Sets the value of field 'checkOnPartlyMissing'.
     * 
     * @param checkOnPartlyMissing the value of field 'checkOnPartlyMissing'.
     */
    public void setCheckOnPartlyMissing(
            final boolean checkOnPartlyMissing) {
        this._checkOnPartlyMissing = checkOnPartlyMissing;
    }

    /**
     * Sets the value of field 'partlyMissingText'.
     * 
     * @param partlyMissingText the value of field 'partlyMissingText'.
     */
    public void setPartlyMissingText(
            final java.lang.String partlyMissingText) {
        this._partlyMissingText = partlyMissingText;
    }

}
