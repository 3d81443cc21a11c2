package nl.ixvodex.fews.castor;

/**
 * Class LocationSetTableSequence1ChoiceSequence2.
 */
public class LocationSetTableSequence1ChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _visibilityStartTime;

    private nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType _visibilityEndTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetTableSequence1ChoiceSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationSetTableSequence1ChoiceSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'visibilityEndTime'.
     * 
     * @return the value of field 'VisibilityEndTime'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getVisibilityEndTime(
    ) {
        return this._visibilityEndTime;
    }

    /**
     * Returns the value of field 'visibilityStartTime'.
     * 
     * @return the value of field 'VisibilityStartTime'.
     */
    public nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType getVisibilityStartTime(
    ) {
        return this._visibilityStartTime;
    }

    /**
     * Sets the value of field 'visibilityEndTime'.
     * 
     * @param visibilityEndTime the value of field 'visibilityEndTime'.
     */
    public void setVisibilityEndTime(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType visibilityEndTime) {
        this._visibilityEndTime = visibilityEndTime;
    }

    /**
     * Sets the value of field 'visibilityStartTime'.
     * 
     * @param visibilityStartTime the value of field 'visibilityStartTime'.
     */
    public void setVisibilityStartTime(
            final nl.ixvodex.fews.castor.ColumnDisplayNameAnnotatedIdType visibilityStartTime) {
        this._visibilityStartTime = visibilityStartTime;
    }

}
