package nl.ixvodex.fews.castor;

/**
 * Class Tagtype.
 */
public class Tagtype implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _tagid;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tagtype() {
        super();
    } //-- nl.ixvodex.fews.castor.Tagtype()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'tagid'.
     * 
     * @return the value of field 'Tagid'.
     */
    public java.lang.String getTagid(
    ) {
        return this._tagid;
    }

}
