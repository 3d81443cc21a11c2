package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingXmlSiteFigureComplexType.
 */
public class ThresholdCrossingXmlSiteFigureComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _alternativeText;

    private java.lang.String _fileName;

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _type;

    private nl.ixvodex.fews.castor.ViewPort _viewPort;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingXmlSiteFigureComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFigureComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alternativeText'.
     * 
     * @return the value of field 'AlternativeText'.
     */
    public java.lang.String getAlternativeText(
    ) {
        return this._alternativeText;
    }

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Returns the value of field 'viewPort'.
     * 
     * @return the value of field 'ViewPort'.
     */
    public nl.ixvodex.fews.castor.ViewPort getViewPort(
    ) {
        return this._viewPort;
    }

    /**
     * Sets the value of field 'alternativeText'.
     * 
     * @param alternativeText the value of field 'alternativeText'.
     */
    public void setAlternativeText(
            final java.lang.String alternativeText) {
        this._alternativeText = alternativeText;
    }

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

    /**
     * Sets the value of field 'viewPort'.
     * 
     * @param viewPort the value of field 'viewPort'.
     */
    public void setViewPort(
            final nl.ixvodex.fews.castor.ViewPort viewPort) {
        this._viewPort = viewPort;
    }

}
