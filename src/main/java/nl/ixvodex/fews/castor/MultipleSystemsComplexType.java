package nl.ixvodex.fews.castor;

/**
 * Class MultipleSystemsComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class MultipleSystemsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _enabled.
     */
    private boolean _enabled;

    /**
     * Field _systemTimeFile.
     */
    private java.lang.String _systemTimeFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleSystemsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getEnabled() {
        return this._enabled;
    }

    public java.lang.String getSystemTimeFile() {
        return this._systemTimeFile;
    }

}
