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

    private java.lang.String _position;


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
    public java.lang.String getPosition(
    ) {
        return this._position;
    }

}
