package nl.ixvodex.fews.castor;

/**
 * Class SchematicStatusDisplayPanelAnimationComplexType.
 */
public class SchematicStatusDisplayPanelAnimationComplexType extends nl.ixvodex.fews.castor.SchematicStatusDisplayPanelReportComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileName;

    private java.lang.String _id;

    private int _movieFrameDurationMillis;

    /**
     * keeps track of state for field: _movieFrameDurationMillis
     */
    private boolean _has_movieFrameDurationMillis;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchematicStatusDisplayPanelAnimationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SchematicStatusDisplayPanelAnimationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMovieFrameDurationMillis(
    ) {
        this._has_movieFrameDurationMillis= false;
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
     * Returns the value of field 'movieFrameDurationMillis'.
     * 
     * @return the value of field 'MovieFrameDurationMillis'.
     */
    public int getMovieFrameDurationMillis(
    ) {
        return this._movieFrameDurationMillis;
    }

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        return this._relativePeriod;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Method hasMovieFrameDurationMillis.
     * 
     * @return true if at least one MovieFrameDurationMillis has been added
     */
    public boolean hasMovieFrameDurationMillis(
    ) {
        return this._has_movieFrameDurationMillis;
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
     * Sets the value of field 'movieFrameDurationMillis'.
     * 
     * @param movieFrameDurationMillis the value of field 'movieFrameDurationMillis'.
     */
    public void setMovieFrameDurationMillis(
            final int movieFrameDurationMillis) {
        this._movieFrameDurationMillis = movieFrameDurationMillis;
        this._has_movieFrameDurationMillis = true;
    }

    /**
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
