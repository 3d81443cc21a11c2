/*
 * Holds the settings of one rating-curve export activity: two strings, a boolean, a double and a
 * reference to a choice object. The boolean and the double are primitives, so each is paired with
 * a has-flag. Its setter stores the value and raises the flag, its delete method lowers only the
 * flag, and its getter returns the stored value whatever the flag says. So callers can tell "not
 * set" from false or 0.0 only through the has methods. The object fields carry no flag, and null
 * there means the value is absent.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportRatingCurveActivityComplexType.
 * 
 * Bound through ExportRatingCurveActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExportRatingCurveActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _exportFile.
     */
    private java.lang.String _exportFile;

    /**
     * Field _onlyLatestAvailable.
     */
    private boolean _onlyLatestAvailable;

    /**
     * keeps track of state for field: _onlyLatestAvailable
     */
    private boolean _has_onlyLatestAvailable;

    /**
     * Field _linearTableStageResolution.
     */
    private double _linearTableStageResolution;

    /**
     * keeps track of state for field: _linearTableStageResolution
     */
    private boolean _has_linearTableStageResolution;

    /**
     * Field _exportRatingCurveActivityComplexTypeChoice.
     */
    private ExportRatingCurveActivityComplexTypeChoice _exportRatingCurveActivityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportRatingCurveActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteLinearTableStageResolution() {
        // Only the flag is cleared, and the stored number stays, so getLinearTableStageResolution
        // still returns the last value set, or 0.0 if it was never set.
        this._has_linearTableStageResolution= false;
    }

    public void deleteOnlyLatestAvailable() {
        this._has_onlyLatestAvailable= false;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getExportFile() {
        return this._exportFile;
    }

    /**
     * Returns the held reference itself, so changes made to the returned choice object are seen
     * through this instance too.
     */
    public ExportRatingCurveActivityComplexTypeChoice getExportRatingCurveActivityComplexTypeChoice() {
        return this._exportRatingCurveActivityComplexTypeChoice;
    }

    /**
     * Does not check the flag. For example, setLinearTableStageResolution(0.5) followed by
     * deleteLinearTableStageResolution() leaves this returning 0.5 while
     * hasLinearTableStageResolution returns false.
     */
    public double getLinearTableStageResolution() {
        return this._linearTableStageResolution;
    }

    /**
     * Returns false both when false was set and when nothing was set; hasOnlyLatestAvailable
     * separates the two cases.
     */
    public boolean getOnlyLatestAvailable() {
        return this._onlyLatestAvailable;
    }

    public boolean hasLinearTableStageResolution() {
        return this._has_linearTableStageResolution;
    }

    public boolean hasOnlyLatestAvailable() {
        return this._has_onlyLatestAvailable;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setExportFile(final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

    public void setExportRatingCurveActivityComplexTypeChoice(final ExportRatingCurveActivityComplexTypeChoice exportRatingCurveActivityComplexTypeChoice) {
        this._exportRatingCurveActivityComplexTypeChoice = exportRatingCurveActivityComplexTypeChoice;
    }

    /**
     * Any double is accepted, including negative values, zero and NaN, and the flag is raised in
     * every case.
     */
    public void setLinearTableStageResolution(final double linearTableStageResolution) {
        this._linearTableStageResolution = linearTableStageResolution;
        this._has_linearTableStageResolution = true;
    }

    /**
     * Setting false still raises the flag, which is how an explicit false differs from an unset
     * value.
     */
    public void setOnlyLatestAvailable(final boolean onlyLatestAvailable) {
        this._onlyLatestAvailable = onlyLatestAvailable;
        this._has_onlyLatestAvailable = true;
    }

}
