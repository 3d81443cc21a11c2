package nl.ixvodex.fews.castor;

/**
 * Class Delft3DTimeSeriesComplexType.
 */
public class Delft3DTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _location;

    private java.lang.String _parameter;

    private java.lang.String _layer;

    private java.lang.String _fewsLocation;

    private java.lang.String _fewsParameter;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.Delft3DTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fewsLocation'.
     * 
     * @return the value of field 'FewsLocation'.
     */
    public java.lang.String getFewsLocation(
    ) {
        return this._fewsLocation;
    }

    /**
     * Returns the value of field 'fewsParameter'.
     * 
     * @return the value of field 'FewsParameter'.
     */
    public java.lang.String getFewsParameter(
    ) {
        return this._fewsParameter;
    }

    /**
     * Returns the value of field 'layer'.
     * 
     * @return the value of field 'Layer'.
     */
    public java.lang.String getLayer(
    ) {
        return this._layer;
    }

    /**
     * Returns the value of field 'location'.
     * 
     * @return the value of field 'Location'.
     */
    public java.lang.String getLocation(
    ) {
        return this._location;
    }

    /**
     * Returns the value of field 'parameter'.
     * 
     * @return the value of field 'Parameter'.
     */
    public java.lang.String getParameter(
    ) {
        return this._parameter;
    }

    public void setFewsLocation(final java.lang.String fewsLocation) {
        this._fewsLocation = fewsLocation;
    }

    public void setFewsParameter(final java.lang.String fewsParameter) {
        this._fewsParameter = fewsParameter;
    }

    public void setLayer(final java.lang.String layer) {
        this._layer = layer;
    }

    public void setLocation(final java.lang.String location) {
        this._location = location;
    }

    public void setParameter(final java.lang.String parameter) {
        this._parameter = parameter;
    }

}
