package nl.ixvodex.fews.castor;

/**
 * Class DisplayPlotComplexTypeChoice.
 */
public class DisplayPlotComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _displayId;

    private nl.ixvodex.fews.castor.DisplayNameGroup _displayNameGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayPlotComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayPlotComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayId'.
     * 
     * @return the value of field 'DisplayId'.
     */
    public java.lang.String getDisplayId(
    ) {
        return this._displayId;
    }

    /**
     * Returns the value of field 'displayNameGroup'.
     * 
     * @return the value of field 'DisplayNameGroup'.
     */
    public nl.ixvodex.fews.castor.DisplayNameGroup getDisplayNameGroup(
    ) {
        return this._displayNameGroup;
    }

    /**
     * Sets the value of field 'displayId'.
     * 
     * @param displayId the value of field 'displayId'.
     */
    public void setDisplayId(
            final java.lang.String displayId) {
        this._displayId = displayId;
    }

    /**
     * Sets the value of field 'displayNameGroup'.
     * 
     * @param displayNameGroup the value of field 'displayNameGroup'.
     */
    public void setDisplayNameGroup(
            final nl.ixvodex.fews.castor.DisplayNameGroup displayNameGroup) {
        this._displayNameGroup = displayNameGroup;
    }

}
