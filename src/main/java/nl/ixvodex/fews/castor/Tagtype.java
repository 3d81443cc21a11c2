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

    /**
     * Sets the value of field 'tagid'.
     * 
     * @param tagid the value of field 'tagid'.
     */
    public void setTagid(
            final java.lang.String tagid) {
        this._tagid = tagid;
    }

}
