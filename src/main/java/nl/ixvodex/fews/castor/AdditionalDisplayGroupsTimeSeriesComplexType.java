package nl.ixvodex.fews.castor;

/**
 * Class AdditionalDisplayGroupsTimeSeriesComplexType.
 */
public class AdditionalDisplayGroupsTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals _locationFunctionEquals;

    private boolean _separateSubPlot;

    /**
     * keeps track of state for field: _separateSubPlot
     */
    private boolean _hasSeparateSubPlot;

    private java.util.ArrayList _additionalDisplayGroupsTimeSeriesComplexTypeSequenceList;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdditionalDisplayGroupsTimeSeriesComplexType() {
        super();
        this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAdditionalDisplayGroupsTimeSeriesComplexTypeSequence.
     * 
     * @param vAdditionalDisplayGroupsTimeSeriesComplexTypeSequence
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(
            final nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence vAdditionalDisplayGroupsTimeSeriesComplexTypeSequence)
    throws java.lang.IndexOutOfBoundsException {
        this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceList.add(vAdditionalDisplayGroupsTimeSeriesComplexTypeSequence);
    }

    /**
     */
    public void deleteSeparateSubPlot(
    ) {
        this._hasSeparateSubPlot= false;
    }

    /**
     * Method getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence at the given index
     */
    public nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceList.size()) {
            throw new IndexOutOfBoundsException("getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence: Index value '" + index + "' not in range [0.." + (this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence) _additionalDisplayGroupsTimeSeriesComplexTypeSequenceList.get(index);
    }

    /**
     * Method getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence[] getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(
    ) {
        nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence[] array = new nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence[0];
        return (nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence[]) this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceList.toArray(array);
    }

    /**
     * Method getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceCount.
     * 
     * @return the size of this collection
     */
    public int getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceCount(
    ) {
        return this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceList.size();
    }

    /**
     * Returns the value of field 'locationFunctionEquals'.
     * 
     * @return the value of field 'LocationFunctionEquals'.
     */
    public nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals getLocationFunctionEquals(
    ) {
        return this._locationFunctionEquals;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'separateSubPlot'.
     * 
     * @return the value of field 'SeparateSubPlot'.
     */
    public boolean getSeparateSubPlot(
    ) {
        return this._separateSubPlot;
    }

    /**
     * Method hasSeparateSubPlot.
     * 
     * @return true if at least one SeparateSubPlot has been added
     */
    public boolean hasSeparateSubPlot(
    ) {
        return this._hasSeparateSubPlot;
    }

    /**
     * Sets the value of field 'locationFunctionEquals'.
     * 
     * @param locationFunctionEquals the value of field 'locationFunctionEquals'.
     */
    public void setLocationFunctionEquals(
            final nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals locationFunctionEquals) {
        this._locationFunctionEquals = locationFunctionEquals;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'separateSubPlot'.
     * 
     * @param separateSubPlot the value of field 'separateSubPlot'.
     */
    public void setSeparateSubPlot(
            final boolean separateSubPlot) {
        this._separateSubPlot = separateSubPlot;
        this._hasSeparateSubPlot = true;
    }

}
