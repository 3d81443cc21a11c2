package nl.ixvodex.fews.castor;

/**
 * Class BulletinBoardPlus.
 */
public class BulletinBoardPlus implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ForecasterNotesElements _forecasterNotesElements;

    private java.lang.String _tabMnemonic;

    private java.lang.String _tabName;


      //----------------/
     //- Constructors -/
    //----------------/

    public BulletinBoardPlus() {
        super();
    } //-- nl.ixvodex.fews.castor.BulletinBoardPlus()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecasterNotesElements'.
     * 
     * @return the value of field 'ForecasterNotesElements'.
     */
    public nl.ixvodex.fews.castor.ForecasterNotesElements getForecasterNotesElements(
    ) {
        return this._forecasterNotesElements;
    }

    /**
     * Returns the value of field 'tabMnemonic'.
     * 
     * @return the value of field 'TabMnemonic'.
     */
    public java.lang.String getTabMnemonic(
    ) {
        return this._tabMnemonic;
    }

    /**
     * Returns the value of field 'tabName'.
     * 
     * @return the value of field 'TabName'.
     */
    public java.lang.String getTabName(
    ) {
        return this._tabName;
    }

    /**
     * Sets the value of field 'forecasterNotesElements'.
     * 
     * @param forecasterNotesElements the value of field 'forecasterNotesElements'.
     */
    public void setForecasterNotesElements(
            final nl.ixvodex.fews.castor.ForecasterNotesElements forecasterNotesElements) {
        this._forecasterNotesElements = forecasterNotesElements;
    }

    /**
     * Sets the value of field 'tabMnemonic'.
     * 
     * @param tabMnemonic the value of field 'tabMnemonic'.
     */
    public void setTabMnemonic(
            final java.lang.String tabMnemonic) {
        this._tabMnemonic = tabMnemonic;
    }

    /**
     * Sets the value of field 'tabName'.
     * 
     * @param tabName the value of field 'tabName'.
     */
    public void setTabName(
            final java.lang.String tabName) {
        this._tabName = tabName;
    }

}
