package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalProfileComplexType.
 */
public class LongitudinalProfileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _branchFile;

    private java.lang.String _profileFile;

    private java.lang.String _timeSeriesFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public LongitudinalProfileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LongitudinalProfileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'branchFile'.
     * 
     * @return the value of field 'BranchFile'.
     */
    public java.lang.String getBranchFile(
    ) {
        return this._branchFile;
    }

    /**
     * Returns the value of field 'profileFile'.
     * 
     * @return the value of field 'ProfileFile'.
     */
    public java.lang.String getProfileFile(
    ) {
        return this._profileFile;
    }

    /**
     * Returns the value of field 'timeSeriesFile'.
     * 
     * @return the value of field 'TimeSeriesFile'.
     */
    public java.lang.String getTimeSeriesFile(
    ) {
        return this._timeSeriesFile;
    }

    /**
     * Sets the value of field 'branchFile'.
     * 
     * @param branchFile the value of field 'branchFile'.
     */
    public void setBranchFile(
            final java.lang.String branchFile) {
        this._branchFile = branchFile;
    }

    /**
     * Sets the value of field 'profileFile'.
     * 
     * @param profileFile the value of field 'profileFile'.
     */
    public void setProfileFile(
            final java.lang.String profileFile) {
        this._profileFile = profileFile;
    }

    /**
     * Sets the value of field 'timeSeriesFile'.
     * 
     * @param timeSeriesFile the value of field 'timeSeriesFile'.
     */
    public void setTimeSeriesFile(
            final java.lang.String timeSeriesFile) {
        this._timeSeriesFile = timeSeriesFile;
    }

}
