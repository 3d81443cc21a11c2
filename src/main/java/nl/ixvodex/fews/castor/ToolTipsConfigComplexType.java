package nl.ixvodex.fews.castor;

/**
 * Class ToolTipsConfigComplexType.
 */
public class ToolTipsConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType> _legendToolTipList;

    private nl.ixvodex.fews.castor.ToolTipPropertiesConfigComplexType _toolTipProperties;


      //----------------/
     //- Constructors -/
    //----------------/

    public ToolTipsConfigComplexType() {
        super();
        this._legendToolTipList = new java.util.ArrayList<nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType>();
    } //-- nl.ixvodex.fews.castor.ToolTipsConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLegendToolTip.
     * 
     * @param vLegendToolTip
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLegendToolTip(
            final nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType vLegendToolTip)
    throws java.lang.IndexOutOfBoundsException {
        this._legendToolTipList.add(vLegendToolTip);
    }

    /**
     * Method getLegendToolTip.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType at the given index
     */
    public nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType getLegendToolTip(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._legendToolTipList.size()) {
            throw new IndexOutOfBoundsException("getLegendToolTip: Index value '" + index + "' not in range [0.." + (this._legendToolTipList.size() - 1) + "]");
        }

        return this._legendToolTipList.get(index);
    }

    /**
     * Method getLegendToolTip.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType[] getLegendToolTip(
    ) {
        nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType[] array = new nl.ixvodex.fews.castor.LegendToolTipsConfigComplexType[0];
        return this._legendToolTipList.toArray(array);
    }

    /**
     * Method getLegendToolTipCount.
     * 
     * @return the size of this collection
     */
    public int getLegendToolTipCount(
    ) {
        return this._legendToolTipList.size();
    }

    /**
     * Returns the value of field 'toolTipProperties'.
     * 
     * @return the value of field 'ToolTipProperties'.
     */
    public nl.ixvodex.fews.castor.ToolTipPropertiesConfigComplexType getToolTipProperties(
    ) {
        return this._toolTipProperties;
    }

    /**
     * Sets the value of field 'toolTipProperties'.
     * 
     * @param toolTipProperties the value of field 'toolTipProperties'.
     */
    public void setToolTipProperties(
            final nl.ixvodex.fews.castor.ToolTipPropertiesConfigComplexType toolTipProperties) {
        this._toolTipProperties = toolTipProperties;
    }

}
