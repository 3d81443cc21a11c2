package nl.ixvodex.fews.castor;

/**
 * Class ScaleRange.
 */
public class ScaleRange implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _maxScale;

    private java.lang.String _minScale;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScaleRange() {
        super();
    } //-- nl.ixvodex.fews.castor.ScaleRange()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'maxScale'.
     * 
     * @return the value of field 'MaxScale'.
     */
    public java.lang.String getMaxScale(
    ) {
        return this._maxScale;
    }

    /**
     * Returns the value of field 'minScale'.
     * 
     * @return the value of field 'MinScale'.
     */
    public java.lang.String getMinScale(
    ) {
        return this._minScale;
    }

    /**
     * Sets the value of field 'maxScale'.
     * 
     * @param maxScale the value of field 'maxScale'.
     */
    public void setMaxScale(
            final java.lang.String maxScale) {
        this._maxScale = maxScale;
    }

    /**
     * Sets the value of field 'minScale'.
     * 
     * @param minScale the value of field 'minScale'.
     */
    public void setMinScale(
            final java.lang.String minScale) {
        this._minScale = minScale;
    }

}
