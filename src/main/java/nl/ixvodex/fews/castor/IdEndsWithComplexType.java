package nl.ixvodex.fews.castor;

/**
 * Class IdEndsWithComplexType.
 */
public class IdEndsWithComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _postfix;


      //----------------/
     //- Constructors -/
    //----------------/

    public IdEndsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.IdEndsWithComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'postfix'.
     * 
     * @return the value of field 'Postfix'.
     */
    public java.lang.String getPostfix(
    ) {
        return this._postfix;
    }

    /**
     * Sets the value of field 'postfix'.
     * 
     * @param postfix the value of field 'postfix'.
     */
    public void setPostfix(
            final java.lang.String postfix) {
        this._postfix = postfix;
    }

}
