package nl.ixvodex.fews.castor;

/**
 * Class Delft3DMapStackComplexType.
 * 
 * Bound through Delft3DMapStackComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class Delft3DMapStackComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _parameter.
     */
    private java.lang.String _parameter;

    /**
     * Field _layer.
     */
    private int _layer;

    /**
     * keeps track of state for field: _layer
     */
    private boolean _has_layer;

    /**
     * Field _fewsParameter.
     */
    private java.lang.String _fewsParameter;

    /**
     * Field _fewsLocation.
     */
    private java.lang.String _fewsLocation;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DMapStackComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getFewsLocation() {
        return this._fewsLocation;
    }

    public java.lang.String getFewsParameter() {
        return this._fewsParameter;
    }

    public int getLayer() {
        return this._layer;
    }

    public java.lang.String getParameter() {
        return this._parameter;
    }

    public boolean hasLayer() {
        return this._has_layer;
    }

    public void setFewsLocation(final java.lang.String fewsLocation) {
        this._fewsLocation = fewsLocation;
    }

    public void setFewsParameter(final java.lang.String fewsParameter) {
        this._fewsParameter = fewsParameter;
    }

    public void setLayer(final int layer) {
        this._layer = layer;
        this._has_layer = true;
    }

    public void setParameter(final java.lang.String parameter) {
        this._parameter = parameter;
    }

}
