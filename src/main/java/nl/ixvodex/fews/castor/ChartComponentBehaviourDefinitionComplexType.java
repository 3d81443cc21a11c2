/*
 * Holds the settings of a chart component behaviour: a title, a DisplayPlotComplexType, a tooltip
 * and three primitive settings for axis labels, axis title and image scale factor. Object fields
 * use null for absent; each primitive has a paired flag that its setter raises and its delete
 * method lowers, so hasX tells whether the value was given. Getters return the stored field as is.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartComponentBehaviourDefinitionComplexType.
 * 
 * Bound through ChartComponentBehaviourDefinitionComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ChartComponentBehaviourDefinitionComplexType extends ComponentBehaviourDefinitionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _title.
     */
    private java.lang.String _title;

    /**
     * Field _display.
     */
    private DisplayPlotComplexType _display;

    /**
     * Field _axisLabels.
     */
    private boolean _axisLabels;

    /**
     * keeps track of state for field: _axisLabels
     */
    private boolean _has_axisLabels;

    /**
     * Field _axisTitle.
     */
    private boolean _axisTitle;

    /**
     * keeps track of state for field: _axisTitle
     */
    private boolean _has_axisTitle;

    /**
     * Field _imageScaleFactor.
     */
    private float _imageScaleFactor;

    /**
     * keeps track of state for field: _imageScaleFactor
     */
    private boolean _has_imageScaleFactor;

    /**
     * Field _toolTip.
     */
    private ScadaToolTipComplexType _toolTip;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartComponentBehaviourDefinitionComplexType() {
        // Runs the ComponentBehaviourDefinitionBaseComplexType constructor; every flag here starts
        // false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAxisLabels() {
        // Delete methods clear only the flag and leave the old value: after
        // setImageScaleFactor(2.0f) then deleteImageScaleFactor(), getImageScaleFactor() still
        // returns 2.0 while hasImageScaleFactor() is false, so read the has method first.
        this._has_axisLabels= false;
    }

    public void deleteAxisTitle() {
        this._has_axisTitle= false;
    }

    public void deleteImageScaleFactor() {
        this._has_imageScaleFactor= false;
    }

    public boolean getAxisLabels() {
        return this._axisLabels;
    }

    public boolean getAxisTitle() {
        return this._axisTitle;
    }

    public DisplayPlotComplexType getDisplay() {
        return this._display;
    }

    public float getImageScaleFactor() {
        return this._imageScaleFactor;
    }

    public java.lang.String getTitle() {
        return this._title;
    }

    public ScadaToolTipComplexType getToolTip() {
        return this._toolTip;
    }

    public boolean hasAxisLabels() {
        return this._has_axisLabels;
    }

    public boolean hasAxisTitle() {
        return this._has_axisTitle;
    }

    public boolean hasImageScaleFactor() {
        return this._has_imageScaleFactor;
    }

    /**
     * Setting a primitive always raises its flag, so setAxisLabels(false) counts as given, unlike
     * a never-set field that also reads false.
     */
    public void setAxisLabels(final boolean axisLabels) {
        this._axisLabels = axisLabels;
        this._has_axisLabels = true;
    }

    public void setAxisTitle(final boolean axisTitle) {
        this._axisTitle = axisTitle;
        this._has_axisTitle = true;
    }

    /**
     * Object setters store the reference passed and keep no flag; passing null makes the field
     * absent again.
     */
    public void setDisplay(final DisplayPlotComplexType display) {
        this._display = display;
    }

    public void setImageScaleFactor(final float imageScaleFactor) {
        this._imageScaleFactor = imageScaleFactor;
        this._has_imageScaleFactor = true;
    }

    public void setTitle(final java.lang.String title) {
        this._title = title;
    }

    public void setToolTip(final ScadaToolTipComplexType toolTip) {
        this._toolTip = toolTip;
    }

}
