package nl.ixvodex.fews.castor;

/**
 * Class InterpolateSerie.
 */
public class InterpolateSerie implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private boolean _interpolate;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolateSerie() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolateSerie()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'interpolate'.
     * 
     * @return the value of field 'Interpolate'.
     */
    public boolean getInterpolate(
    ) {
        return this._interpolate;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

}
