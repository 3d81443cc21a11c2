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
    private java.lang.Object _content;

    /**
     * Field _type.
     */
    private java.lang.Object _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionsControllingLocationAttributeIdComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getContent() {
        return this._content;
    }

    public java.lang.Object getType() {
        return this._type;
    }

}
