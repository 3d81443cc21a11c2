package nl.ixvodex.fews.castor;

/**
 * Class ModifiableGroupComplexTypeChoice2.
 */
public class ModifiableGroupComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PanelLayoutComplexType _panelLayout;

    private nl.ixvodex.fews.castor.TabLayoutComplexType _tabularLayout;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiableGroupComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.ModifiableGroupComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panelLayout'.
     * 
     * @return the value of field 'PanelLayout'.
     */
    public nl.ixvodex.fews.castor.PanelLayoutComplexType getPanelLayout(
    ) {
        return this._panelLayout;
    }

    /**
     * Returns the value of field 'tabularLayout'.
     * 
     * @return the value of field 'TabularLayout'.
     */
    public nl.ixvodex.fews.castor.TabLayoutComplexType getTabularLayout(
    ) {
        return this._tabularLayout;
    }

    /**
     * Sets the value of field 'panelLayout'.
     * 
     * @param panelLayout the value of field 'panelLayout'.
     */
    public void setPanelLayout(
            final nl.ixvodex.fews.castor.PanelLayoutComplexType panelLayout) {
        this._panelLayout = panelLayout;
    }

    /**
     * Sets the value of field 'tabularLayout'.
     * 
     * @param tabularLayout the value of field 'tabularLayout'.
     */
    public void setTabularLayout(
            final nl.ixvodex.fews.castor.TabLayoutComplexType tabularLayout) {
        this._tabularLayout = tabularLayout;
    }

}
