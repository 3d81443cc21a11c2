package nl.ixvodex.fews.castor;

/**
 * Class FileAssociationType.
 */
public class FileAssociationType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _extension;

    private java.lang.String _content;


      //----------------/
     //- Constructors -/
    //----------------/

    public FileAssociationType() {
        super();
    } //-- nl.ixvodex.fews.castor.FileAssociationType()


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
     * Returns the value of field 'extension'.
     * 
     * @return the value of field 'Extension'.
     */
    public java.lang.String getExtension(
    ) {
        return this._extension;
    }

}
