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

    private java.lang.String _peakVariable;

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
    public java.lang.String getPeakVariable(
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

}
