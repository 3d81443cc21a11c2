package nl.ixvodex.fews.castor;

/**
 * Class InfoComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class InfoComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _interpolation.
     */
    private java.lang.Object _interpolation;


      //----------------/
     //- Constructors -/
    //----------------/

    public InfoComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getInterpolation() {
        return this._interpolation;
    }

}
