package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesButtonsPanelsComplexType.
 */
public class TimeSeriesButtonsPanelsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType> _panelList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesButtonsPanelsComplexType() {
        super();
        this._panelList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesButtonsPanelsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPanel.
     * 
     * @param vPanel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPanel(
            final nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType vPanel)
    throws java.lang.IndexOutOfBoundsException {
        this._panelList.add(vPanel);
    }

    /**
     * Method getPanel.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType getPanel(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._panelList.size()) {
            throw new IndexOutOfBoundsException("getPanel: Index value '" + index + "' not in range [0.." + (this._panelList.size() - 1) + "]");
        }

        return this._panelList.get(index);
    }

    /**
     * Method getPanel.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType[] getPanel(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesButtonsPanelComplexType[0];
        return this._panelList.toArray(array);
    }

    /**
     * Method getPanelCount.
     * 
     * @return the size of this collection
     */
    public int getPanelCount(
    ) {
        return this._panelList.size();
    }

}
