package nl.ixvodex.fews.castor;

/**
 * Class EnsembleComplexType.
 */
public class EnsembleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ensembleId;

    private boolean _runInLoop;

    /**
     * keeps track of state for field: _runInLoop
     */
    private boolean _hasRunInLoop;

    private nl.ixvodex.fews.castor.EnsembleComplexTypeChoice _ensembleComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EnsembleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteRunInLoop(
    ) {
        this._hasRunInLoop= false;
    }

    /**
     * Returns the value of field 'ensembleComplexTypeChoice'.
     * 
     * @return the value of field 'EnsembleComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.EnsembleComplexTypeChoice getEnsembleComplexTypeChoice(
    ) {
        return this._ensembleComplexTypeChoice;
    }

    /**
     * Returns the value of field 'ensembleId'.
     * 
     * @return the value of field 'EnsembleId'.
     */
    public java.lang.String getEnsembleId(
    ) {
        return this._ensembleId;
    }

    /**
     * Returns the value of field 'runInLoop'.
     * 
     * @return the value of field 'RunInLoop'.
     */
    public boolean getRunInLoop(
    ) {
        return this._runInLoop;
    }

    /**
     * Method hasRunInLoop.
     * 
     * @return true if at least one RunInLoop has been added
     */
    public boolean hasRunInLoop(
    ) {
        return this._hasRunInLoop;
    }

    /**
     * Sets the value of field 'ensembleComplexTypeChoice'.
     * 
     * @param ensembleComplexTypeChoice the value of field 'ensembleComplexTypeChoice'.
     */
    public void setEnsembleComplexTypeChoice(
            final nl.ixvodex.fews.castor.EnsembleComplexTypeChoice ensembleComplexTypeChoice) {
        this._ensembleComplexTypeChoice = ensembleComplexTypeChoice;
    }

    /**
     * Sets the value of field 'ensembleId'.
     * 
     * @param ensembleId the value of field 'ensembleId'.
     */
    public void setEnsembleId(
            final java.lang.String ensembleId) {
        this._ensembleId = ensembleId;
    }

    /**
     * Sets the value of field 'runInLoop'.
     * 
     * @param runInLoop the value of field 'runInLoop'.
     */
    public void setRunInLoop(
            final boolean runInLoop) {
        this._runInLoop = runInLoop;
        this._hasRunInLoop = true;
    }

}
