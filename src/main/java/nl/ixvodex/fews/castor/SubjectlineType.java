package nl.ixvodex.fews.castor;

/**
 * Class SubjectlineType.
 */
public class SubjectlineType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubjectlineType() {
        super();
    } //-- nl.ixvodex.fews.castor.SubjectlineType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

}
