package nl.ixvodex.fews.castor;

/**
 * Class BulletinBoard.
 */
public class BulletinBoard implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _tabMnemonic;

    private java.lang.String _tabName;


      //----------------/
     //- Constructors -/
    //----------------/

    public BulletinBoard() {
        super();
    } //-- nl.ixvodex.fews.castor.BulletinBoard()


      //-----------/
     //- Methods -/
    //-----------/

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
