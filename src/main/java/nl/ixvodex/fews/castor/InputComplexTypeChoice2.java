package nl.ixvodex.fews.castor;

/**
 * Class InputComplexTypeChoice2.
 */
public class InputComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _asciiAxisFile;

    private java.lang.String _xmlAxisFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.InputComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'asciiAxisFile'.
     * 
     * @return the value of field 'AsciiAxisFile'.
     */
    public java.lang.String getAsciiAxisFile(
    ) {
        return this._asciiAxisFile;
    }

    /**
     * Returns the value of field 'xmlAxisFile'.
     * 
     * @return the value of field 'XmlAxisFile'.
     */
    public java.lang.String getXmlAxisFile(
    ) {
        return this._xmlAxisFile;
    }

    /**
     * Sets the value of field 'asciiAxisFile'.
     * 
     * @param asciiAxisFile the value of field 'asciiAxisFile'.
     */
    public void setAsciiAxisFile(
            final java.lang.String asciiAxisFile) {
        this._asciiAxisFile = asciiAxisFile;
    }

    /**
     * Sets the value of field 'xmlAxisFile'.
     * 
     * @param xmlAxisFile the value of field 'xmlAxisFile'.
     */
    public void setXmlAxisFile(
            final java.lang.String xmlAxisFile) {
        this._xmlAxisFile = xmlAxisFile;
    }

}
