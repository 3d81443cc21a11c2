package nl.ixvodex.fews.castor;

/**
 * Class OptionsControllingLocationAttributeIdComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class OptionsControllingLocationAttributeIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _content.
     */
    private java.lang.String _content;

    /**
     * Field _type.
     */
    private nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionsControllingLocationAttributeIdComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getContent() {
        return this._content;
    }

    public nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType getType() {
        return this._type;
    }

    public void setContent(java.lang.String content) {
        this._content = content;
    }

    public void setType(nl.ixvodex.fews.castor.types.OptionsControllingLocationAttributeType type) {
        this._type = type;
    }

}
