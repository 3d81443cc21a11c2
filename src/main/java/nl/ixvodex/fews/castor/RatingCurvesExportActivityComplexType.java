/*
 * Holds the settings for one rating-curve export activity: a file name, an area id, an optional
 * stage resolution and a choice object, each with its own getter and setter. The resolution is a
 * primitive double, so a separate flag records whether it was set: setLinearTableStageResolution
 * raises the flag and deleteLinearTableStageResolution lowers it. Callers should ask
 * hasLinearTableStageResolution before trusting the value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurvesExportActivityComplexType.
 * 
 * Bound through RatingCurvesExportActivityComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class RatingCurvesExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _fileName.
     */
    private java.lang.String _fileName;

    /**
     * Field _areaId.
     */
    private java.lang.String _areaId;

    /**
     * Field _linearTableStageResolution.
     */
    private double _linearTableStageResolution;

    /**
     * keeps track of state for field: _linearTableStageResolution
     */
    private boolean _has_linearTableStageResolution;

    /**
     * Field _ratingCurvesExportActivityComplexTypeChoice.
     */
    private RatingCurvesExportActivityComplexTypeChoice _ratingCurvesExportActivityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurvesExportActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteLinearTableStageResolution() {
        // Only the flag is cleared. After setting 0.5 and then deleting,
        // hasLinearTableStageResolution is false, yet the getter still returns 0.5.
        this._has_linearTableStageResolution= false;
    }

    public java.lang.String getAreaId() {
        return this._areaId;
    }

    public java.lang.String getFileName() {
        return this._fileName;
    }

    public double getLinearTableStageResolution() {
        // On a new object this returns 0.0, which cannot be told apart from a real 0.0 without the
        // has flag.
        return this._linearTableStageResolution;
    }

    public RatingCurvesExportActivityComplexTypeChoice getRatingCurvesExportActivityComplexTypeChoice() {
        // Null until the setter is called, since the constructor creates no choice object.
        return this._ratingCurvesExportActivityComplexTypeChoice;
    }

    public boolean hasLinearTableStageResolution() {
        return this._has_linearTableStageResolution;
    }

    public void setAreaId(final java.lang.String areaId) {
        this._areaId = areaId;
    }

    public void setFileName(final java.lang.String fileName) {
        this._fileName = fileName;
    }

    public void setLinearTableStageResolution(final double linearTableStageResolution) {
        this._linearTableStageResolution = linearTableStageResolution;
        // The flag is raised on every call, so a stored 0.0 counts as set.
        this._has_linearTableStageResolution = true;
    }

    public void setRatingCurvesExportActivityComplexTypeChoice(final RatingCurvesExportActivityComplexTypeChoice ratingCurvesExportActivityComplexTypeChoice) {
        this._ratingCurvesExportActivityComplexTypeChoice = ratingCurvesExportActivityComplexTypeChoice;
    }

}
