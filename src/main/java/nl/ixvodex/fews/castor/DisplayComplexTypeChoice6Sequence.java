package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice6Sequence.
 */
public class DisplayComplexTypeChoice6Sequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _tickLabelFontSize;

    /**
     * keeps track of state for field: _tickLabelFontSize
     */
    private boolean _hasTickLabelFontSize;

    private int _axisTitleFontSize;

    /**
     * keeps track of state for field: _axisTitleFontSize
     */
    private boolean _hasAxisTitleFontSize;

    private int _legendFontSize;

    /**
     * keeps track of state for field: _legendFontSize
     */
    private boolean _hasLegendFontSize;

    private boolean _synchronizeParameterAxis;

    private java.util.ArrayList _subplotList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice6Sequence() {
        super();
        this._subplotList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Sequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'axisTitleFontSize'.
     * 
     * @return the value of field 'AxisTitleFontSize'.
     */
    public int getAxisTitleFontSize(
    ) {
        return this._axisTitleFontSize;
    }

    /**
     * Returns the value of field 'legendFontSize'.
     * 
     * @return the value of field 'LegendFontSize'.
     */
    public int getLegendFontSize(
    ) {
        return this._legendFontSize;
    }

    /**
     * Method getSubplot.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.SubPlotComplexType at the given index
     */
    public nl.ixvodex.fews.castor.SubPlotComplexType getSubplot(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._subplotList.size()) {
            throw new IndexOutOfBoundsException("getSubplot: Index value '" + index + "' not in range [0.." + (this._subplotList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.SubPlotComplexType) _subplotList.get(index);
    }

    /**
     * Method getSubplotCount.
     * 
     * @return the size of this collection
     */
    public int getSubplotCount(
    ) {
        return this._subplotList.size();
    }

    /**
     * Returns the value of field 'synchronizeParameterAxis'.
     * 
     * @return the value of field 'SynchronizeParameterAxis'.
     */
    public boolean getSynchronizeParameterAxis(
    ) {
        return this._synchronizeParameterAxis;
    }

    /**
     * Returns the value of field 'tickLabelFontSize'.
     * 
     * @return the value of field 'TickLabelFontSize'.
     */
    public int getTickLabelFontSize(
    ) {
        return this._tickLabelFontSize;
    }

    /**
     * Method hasAxisTitleFontSize.
     * 
     * @return true if at least one AxisTitleFontSize has been added
     */
    public boolean hasAxisTitleFontSize(
    ) {
        return this._hasAxisTitleFontSize;
    }

    /**
     * Method hasLegendFontSize.
     * 
     * @return true if at least one LegendFontSize has been added
     */
    public boolean hasLegendFontSize(
    ) {
        return this._hasLegendFontSize;
    }

    /**
     * Method hasTickLabelFontSize.
     * 
     * @return true if at least one TickLabelFontSize has been added
     */
    public boolean hasTickLabelFontSize(
    ) {
        return this._hasTickLabelFontSize;
    }

    /**
     * 
     * 
     * @param subplotArray
     */
    public void setSubplot(
            final nl.ixvodex.fews.castor.SubPlotComplexType[] subplotArray) {
        //-- copy array
        _subplotList.clear();

        for (int i = 0; i < subplotArray.length; i++) {
                this._subplotList.add(subplotArray[i]);
        }
    }

}
