package nl.ixvodex.fews.castor;

/**
 * Class AnnotationEnumerationsCsvFileComplexType.
 */
public class AnnotationEnumerationsCsvFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _file;

    private java.lang.String _charset;

    private nl.ixvodex.fews.castor.AnnotationEnumerationsResourceSequence _annotationEnumerationsResourceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnnotationEnumerationsCsvFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnnotationEnumerationsCsvFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'annotationEnumerationsResourceSequence'.
     * 
     * @return the value of field 'AnnotationEnumerationsResourceSequence'.
     */
    public nl.ixvodex.fews.castor.AnnotationEnumerationsResourceSequence getAnnotationEnumerationsResourceSequence(
    ) {
        return this._annotationEnumerationsResourceSequence;
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public java.lang.String getCharset(
    ) {
        return this._charset;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

}
