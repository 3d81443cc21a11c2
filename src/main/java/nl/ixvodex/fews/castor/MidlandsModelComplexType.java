package nl.ixvodex.fews.castor;

/**
 * Class MidlandsModelComplexType.
 */
public class MidlandsModelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DodoComplexType _dodo;

    private nl.ixvodex.fews.castor.McrmComplexType _mcrm;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsModelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MidlandsModelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dodo'.
     * 
     * @return the value of field 'Dodo'.
     */
    public nl.ixvodex.fews.castor.DodoComplexType getDodo(
    ) {
        return this._dodo;
    }

    /**
     * Returns the value of field 'mcrm'.
     * 
     * @return the value of field 'Mcrm'.
     */
    public nl.ixvodex.fews.castor.McrmComplexType getMcrm(
    ) {
        return this._mcrm;
    }

    /**
     * Sets the value of field 'dodo'.
     * 
     * @param dodo the value of field 'dodo'.
     */
    public void setDodo(
            final nl.ixvodex.fews.castor.DodoComplexType dodo) {
        this._dodo = dodo;
    }

    /**
     * Sets the value of field 'mcrm'.
     * 
     * @param mcrm the value of field 'mcrm'.
     */
    public void setMcrm(
            final nl.ixvodex.fews.castor.McrmComplexType mcrm) {
        this._mcrm = mcrm;
    }

}
