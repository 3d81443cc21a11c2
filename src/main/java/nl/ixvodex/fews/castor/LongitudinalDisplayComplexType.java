package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayComplexType.
 */
public class LongitudinalDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType _xaxis;


      //----------------/
     //- Constructors -/
    //----------------/

    public LongitudinalDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LongitudinalDisplayComplexType()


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
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Returns the value of field 'xaxis'.
     * 
     * @return the value of field 'Xaxis'.
     */
    public nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType getXaxis(
    ) {
        return this._xaxis;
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
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * Sets the value of field 'xaxis'.
     * 
     * @param xaxis the value of field 'xaxis'.
     */
    public void setXaxis(
            final nl.ixvodex.fews.castor.LongitudinalDisplayXaxisComplexType xaxis) {
        this._xaxis = xaxis;
    }

}
