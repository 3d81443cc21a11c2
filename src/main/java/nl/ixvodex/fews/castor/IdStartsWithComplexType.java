package nl.ixvodex.fews.castor;

/**
 * Class IdStartsWithComplexType.
 */
public class IdStartsWithComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _prefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public IdStartsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.IdStartsWithComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'prefix'.
     * 
     * @return the value of field 'Prefix'.
     */
    public java.lang.String getPrefix(
    ) {
        return this._prefix;
    }

    /**
     * Sets the value of field 'prefix'.
     * 
     * @param prefix the value of field 'prefix'.
     */
    public void setPrefix(
            final java.lang.String prefix) {
        this._prefix = prefix;
    }

}
