package nl.ixvodex.fews.castor;

/**
 * Class AnimatedWmsLayerComplexType.
 */
public class AnimatedWmsLayerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WmsImageOptionsGroup _wmsImageOptionsGroup;

    private nl.ixvodex.fews.castor.WmsVendorParametersGroup _wmsVendorParametersGroup;

    private boolean _toolTipAvailable;

    /**
     * keeps track of state for field: _toolTipAvailable
     */
    private boolean _hasToolTipAvailable;

    private nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup _animatedWmsTimeParametersGroup;

    private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;

    private nl.ixvodex.fews.castor.WmsVersionOptionsGroup _wmsVersionOptionsGroup;

    private java.lang.String _url;

    private java.util.List<java.lang.String> _wmsLayerNameList = new java.util.ArrayList<java.lang.String>();


      //----------------/
     //- Constructors -/
    //----------------/

    public AnimatedWmsLayerComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AnimatedWmsLayerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteToolTipAvailable(
    ) {
        this._hasToolTipAvailable= false;
    }

    /**
     * Returns the value of field 'animatedWmsTimeParametersGroup'.
     * 
     * @return the value of field 'AnimatedWmsTimeParametersGroup'.
     */
    public nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup getAnimatedWmsTimeParametersGroup(
    ) {
        return this._animatedWmsTimeParametersGroup;
    }

    /**
     * Returns the value of field 'toolTipAvailable'.
     * 
     * @return the value of field 'ToolTipAvailable'.
     */
    public boolean getToolTipAvailable(
    ) {
        return this._toolTipAvailable;
    }

    /**
     * Returns the value of field 'url'.
     * 
     * @return the value of field 'Url'.
     */
    public java.lang.String getUrl(
    ) {
        return this._url;
    }

    /**
     * Returns the value of field 'userAndPassword'.
     * 
     * @return the value of field 'UserAndPassword'.
     */
    public nl.ixvodex.fews.castor.UserAndPassword getUserAndPassword(
    ) {
        return this._userAndPassword;
    }

    /**
     * Returns the value of field 'wmsImageOptionsGroup'.
     * 
     * @return the value of field 'WmsImageOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.WmsImageOptionsGroup getWmsImageOptionsGroup(
    ) {
        return this._wmsImageOptionsGroup;
    }

    /**
     * Returns the value of field 'wmsLayerName'.
     * 
     * @return the value of field 'WmsLayerName'.
     */
    public java.lang.String[] getWmsLayerName(
    ) {
        return this._wmsLayerNameList.toArray(new java.lang.String[0]);
    }

    /**
     * Method addWmsLayerName.
     * 
     * @param vWmsLayerName
     */
    public void addWmsLayerName(
            final java.lang.String vWmsLayerName) {
        this._wmsLayerNameList.add(vWmsLayerName);
    }

    /**
     * Method getWmsLayerNameCount.
     * 
     * @return the size of this collection
     */
    public int getWmsLayerNameCount(
    ) {
        return this._wmsLayerNameList.size();
    }

    /**
     * Returns the value of field 'wmsVendorParametersGroup'.
     * 
     * @return the value of field 'WmsVendorParametersGroup'.
     */
    public nl.ixvodex.fews.castor.WmsVendorParametersGroup getWmsVendorParametersGroup(
    ) {
        return this._wmsVendorParametersGroup;
    }

    /**
     * Returns the value of field 'wmsVersionOptionsGroup'.
     * 
     * @return the value of field 'WmsVersionOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.WmsVersionOptionsGroup getWmsVersionOptionsGroup(
    ) {
        return this._wmsVersionOptionsGroup;
    }

    /**
     * Method hasToolTipAvailable.
     * 
     * @return true if at least one ToolTipAvailable has been added
     */
    public boolean hasToolTipAvailable(
    ) {
        return this._hasToolTipAvailable;
    }

    /**
     * Sets the value of field 'animatedWmsTimeParametersGroup'.
     * 
     * @param animatedWmsTimeParametersGroup the value of field 'animatedWmsTimeParametersGroup'.
     */
    public void setAnimatedWmsTimeParametersGroup(
            final nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup animatedWmsTimeParametersGroup) {
        this._animatedWmsTimeParametersGroup = animatedWmsTimeParametersGroup;
    }

    /**
     * Sets the value of field 'toolTipAvailable'.
     * 
     * @param toolTipAvailable the value of field 'toolTipAvailable'.
     */
    public void setToolTipAvailable(
            final boolean toolTipAvailable) {
        this._toolTipAvailable = toolTipAvailable;
        this._hasToolTipAvailable = true;
    }

    /**
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(
            final java.lang.String url) {
        this._url = url;
    }

    /**
     * Sets the value of field 'userAndPassword'.
     * 
     * @param userAndPassword the value of field 'userAndPassword'.
     */
    public void setUserAndPassword(
            final nl.ixvodex.fews.castor.UserAndPassword userAndPassword) {
        this._userAndPassword = userAndPassword;
    }

    /**
     * Sets the value of field 'wmsImageOptionsGroup'.
     * 
     * @param wmsImageOptionsGroup the value of field 'wmsImageOptionsGroup'.
     */
    public void setWmsImageOptionsGroup(
            final nl.ixvodex.fews.castor.WmsImageOptionsGroup wmsImageOptionsGroup) {
        this._wmsImageOptionsGroup = wmsImageOptionsGroup;
    }

    /**
     * Sets the value of field 'wmsLayerName'.
     * 
     * @param wmsLayerName the value of field 'wmsLayerName'.
     */
    public void setWmsLayerName(
            final java.lang.String[] wmsLayerNameArray) {
        this._wmsLayerNameList.clear();
        for (java.lang.String name : wmsLayerNameArray) this._wmsLayerNameList.add(name);
    }

    /**
     * Sets the value of field 'wmsVendorParametersGroup'.
     * 
     * @param wmsVendorParametersGroup the value of field 'wmsVendorParametersGroup'.
     */
    public void setWmsVendorParametersGroup(
            final nl.ixvodex.fews.castor.WmsVendorParametersGroup wmsVendorParametersGroup) {
        this._wmsVendorParametersGroup = wmsVendorParametersGroup;
    }

    /**
     * Sets the value of field 'wmsVersionOptionsGroup'.
     * 
     * @param wmsVersionOptionsGroup the value of field 'wmsVersionOptionsGroup'.
     */
    public void setWmsVersionOptionsGroup(
            final nl.ixvodex.fews.castor.WmsVersionOptionsGroup wmsVersionOptionsGroup) {
        this._wmsVersionOptionsGroup = wmsVersionOptionsGroup;
    }

}
