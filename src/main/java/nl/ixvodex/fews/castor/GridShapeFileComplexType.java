package nl.ixvodex.fews.castor;

/**
 * Class GridShapeFileComplexType.
 */
public class GridShapeFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice _gridShapeFileComplexTypeChoice;

    private java.lang.String _file;

    private nl.ixvodex.fews.castor.GridFileXYSequence _gridFileXYSequence;

    private nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence _gridShapeFileComplexTypeSequence;

    private java.lang.String _area;

    private java.lang.String _z;

    private java.lang.String _label;

    private java.lang.String _geoDatum;

    private java.lang.String _gridFileZAreaLabelSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridShapeFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GridShapeFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'area'.
     * 
     * @return the value of field 'Area'.
     */
    public java.lang.String getArea(
    ) {
        return this._area;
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

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'gridFileXYSequence'.
     * 
     * @return the value of field 'GridFileXYSequence'.
     */
    public nl.ixvodex.fews.castor.GridFileXYSequence getGridFileXYSequence(
    ) {
        return this._gridFileXYSequence;
    }

    /**
     * Returns the value of field 'gridFileZAreaLabelSequence'.
     * 
     * @return the value of field 'GridFileZAreaLabelSequence'.
     */
    public java.lang.String getGridFileZAreaLabelSequence(
    ) {
        return this._gridFileZAreaLabelSequence;
    }

    /**
     * Returns the value of field 'gridShapeFileComplexTypeChoice'.
     * 
     * @return the value of field 'GridShapeFileComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice getGridShapeFileComplexTypeChoice(
    ) {
        return this._gridShapeFileComplexTypeChoice;
    }

    /**
     * Returns the value of field 'gridShapeFileComplexTypeSequence'.
     * 
     * @return the value of field 'GridShapeFileComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence getGridShapeFileComplexTypeSequence(
    ) {
        return this._gridShapeFileComplexTypeSequence;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'z'.
     * 
     * @return the value of field 'Z'.
     */
    public java.lang.String getZ(
    ) {
        return this._z;
    }

    /**
     * Sets the value of field 'area'.
     * 
     * @param area the value of field 'area'.
     */
    public void setArea(
            final java.lang.String area) {
        this._area = area;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'gridFileXYSequence'.
     * 
     * @param gridFileXYSequence the value of field 'gridFileXYSequence'.
     */
    public void setGridFileXYSequence(
            final nl.ixvodex.fews.castor.GridFileXYSequence gridFileXYSequence) {
        this._gridFileXYSequence = gridFileXYSequence;
    }

    /**
     * Sets the value of field 'gridFileZAreaLabelSequence'.
     * 
     * @param gridFileZAreaLabelSequence the value of field 'gridFileZAreaLabelSequence'.
     */
    public void setGridFileZAreaLabelSequence(
            final java.lang.String gridFileZAreaLabelSequence) {
        this._gridFileZAreaLabelSequence = gridFileZAreaLabelSequence;
    }

    /**
     * Sets the value of field 'gridShapeFileComplexTypeChoice'.
     * 
     * @param gridShapeFileComplexTypeChoice the value of field 'gridShapeFileComplexTypeChoice'.
     */
    public void setGridShapeFileComplexTypeChoice(
            final nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice gridShapeFileComplexTypeChoice) {
        this._gridShapeFileComplexTypeChoice = gridShapeFileComplexTypeChoice;
    }

    /**
     * Sets the value of field 'gridShapeFileComplexTypeSequence'.
     * 
     * @param gridShapeFileComplexTypeSequence the value of field 'gridShapeFileComplexTypeSequence'.
     */
    public void setGridShapeFileComplexTypeSequence(
            final nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence gridShapeFileComplexTypeSequence) {
        this._gridShapeFileComplexTypeSequence = gridShapeFileComplexTypeSequence;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'z'.
     * 
     * @param z the value of field 'z'.
     */
    public void setZ(
            final java.lang.String z) {
        this._z = z;
    }

}
