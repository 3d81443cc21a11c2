package nl.ixvodex.fews.castor;

/**
 * Class LongitudinalDisplayComplexType.
 */
public class LongitudinalDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _timeSeriesSet;

    private java.lang.String _xaxis;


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
    public java.lang.String getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Returns the value of field 'xaxis'.
     * 
     * @return the value of field 'Xaxis'.
     */
    public java.lang.String getXaxis(
    ) {
        return this._xaxis;
    }

}
