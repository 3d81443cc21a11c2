package nl.ixvodex.fews.castor;

/**
 * Class IdContainsComplexType.
 */
public class IdContainsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _contains;


      //----------------/
     //- Constructors -/
    //----------------/

    public IdContainsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.IdContainsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'contains'.
     * 
     * @return the value of field 'Contains'.
     */
    public java.lang.String getContains(
    ) {
        return this._contains;
    }

    /**
     * Sets the value of field 'contains'.
     * 
     * @param contains the value of field 'contains'.
     */
    public void setContains(
            final java.lang.String contains) {
        this._contains = contains;
    }

}
