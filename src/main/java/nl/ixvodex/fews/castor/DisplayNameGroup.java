package nl.ixvodex.fews.castor;

/**
 * Class DisplayNameGroup.
 */
public class DisplayNameGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _displayGroupName;

    private java.lang.String _displayName;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayNameGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayNameGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayGroupName'.
     * 
     * @return the value of field 'DisplayGroupName'.
     */
    public java.lang.String getDisplayGroupName(
    ) {
        return this._displayGroupName;
    }

    /**
     * Returns the value of field 'displayName'.
     * 
     * @return the value of field 'DisplayName'.
     */
    public java.lang.String getDisplayName(
    ) {
        return this._displayName;
    }

    /**
     * Sets the value of field 'displayGroupName'.
     * 
     * @param displayGroupName the value of field 'displayGroupName'.
     */
    public void setDisplayGroupName(
            final java.lang.String displayGroupName) {
        this._displayGroupName = displayGroupName;
    }

    /**
     * Sets the value of field 'displayName'.
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(
            final java.lang.String displayName) {
        this._displayName = displayName;
    }

}
