package nl.ixvodex.fews.castor;

/**
 * Class SiteComplexType.
 */
public class SiteComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.ObservedVariableComplexType _observedVariable;

    private nl.ixvodex.fews.castor.PeakVariable _peakVariable;

    private nl.ixvodex.fews.castor.RunningMeansComplexType _runningMeans;


      //----------------/
     //- Constructors -/
    //----------------/

    public SiteComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SiteComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'observedVariable'.
     * 
     * @return the value of field 'ObservedVariable'.
     */
    public nl.ixvodex.fews.castor.ObservedVariableComplexType getObservedVariable(
    ) {
        return this._observedVariable;
    }

    /**
     * Returns the value of field 'peakVariable'.
     * 
     * @return the value of field 'PeakVariable'.
     */
    public nl.ixvodex.fews.castor.PeakVariable getPeakVariable(
    ) {
        return this._peakVariable;
    }

    /**
     * Returns the value of field 'runningMeans'.
     * 
     * @return the value of field 'RunningMeans'.
     */
    public nl.ixvodex.fews.castor.RunningMeansComplexType getRunningMeans(
    ) {
        return this._runningMeans;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'observedVariable'.
     * 
     * @param observedVariable the value of field 'observedVariable'.
     */
    public void setObservedVariable(
            final nl.ixvodex.fews.castor.ObservedVariableComplexType observedVariable) {
        this._observedVariable = observedVariable;
    }

    /**
     * Sets the value of field 'peakVariable'.
     * 
     * @param peakVariable the value of field 'peakVariable'.
     */
    public void setPeakVariable(
            final nl.ixvodex.fews.castor.PeakVariable peakVariable) {
        this._peakVariable = peakVariable;
    }

    /**
     * Sets the value of field 'runningMeans'.
     * 
     * @param runningMeans the value of field 'runningMeans'.
     */
    public void setRunningMeans(
            final nl.ixvodex.fews.castor.RunningMeansComplexType runningMeans) {
        this._runningMeans = runningMeans;
    }

}
