package nl.ixvodex.fews.castor;

/**
 * Class PanelComplexType.
 */
public class PanelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _panelId;

    private nl.ixvodex.fews.castor.PanelLayoutGroupComplexType _panelLayoutGroupComplexType;

    private nl.ixvodex.fews.castor.Position _position;


      //----------------/
     //- Constructors -/
    //----------------/

    public PanelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PanelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'panelId'.
     * 
     * @return the value of field 'PanelId'.
     */
    public java.lang.String getPanelId(
    ) {
        return this._panelId;
    }

    /**
     * Returns the value of field 'panelLayoutGroupComplexType'.
     * 
     * @return the value of field 'PanelLayoutGroupComplexType'.
     */
    public nl.ixvodex.fews.castor.PanelLayoutGroupComplexType getPanelLayoutGroupComplexType(
    ) {
        return this._panelLayoutGroupComplexType;
    }

    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public nl.ixvodex.fews.castor.Position getPosition(
    ) {
        return this._position;
    }

    /**
     * Sets the value of field 'panelId'.
     * 
     * @param panelId the value of field 'panelId'.
     */
    public void setPanelId(
            final java.lang.String panelId) {
        this._panelId = panelId;
    }

    /**
     * Sets the value of field 'panelLayoutGroupComplexType'.
     * 
     * @param panelLayoutGroupComplexType the value of field 'panelLayoutGroupComplexType'.
     */
    public void setPanelLayoutGroupComplexType(
            final nl.ixvodex.fews.castor.PanelLayoutGroupComplexType panelLayoutGroupComplexType) {
        this._panelLayoutGroupComplexType = panelLayoutGroupComplexType;
    }

    /**
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(
            final nl.ixvodex.fews.castor.Position position) {
        this._position = position;
    }

}
