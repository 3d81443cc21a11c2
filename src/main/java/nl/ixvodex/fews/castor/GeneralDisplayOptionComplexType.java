package nl.ixvodex.fews.castor;

/**
 * General display options.
**/
public class GeneralDisplayOptionComplexType implements java.io.Serializable { 
    
    
    /**
     * Each numeric and boolean option starts at a default and has a matching _has_ flag. The flag
     * records only whether a setter was called, not whether the value differs from the default.
     */
    private int _legendFontSize = 11;

    /**
     * keeps track of state for field: _legendFontSize
     * 
    **/
    private boolean _has_legendFontSize;
    
    /**
     * String and enum options have no _has_ flag; for these, null means the option is absent.
     */
    private java.lang.String _legendTextFunction;
    
    private boolean _showLocationInLegendWithSingleLocation = false;

    /**
     * keeps track of state for field: _showLocationInLegendWithSingleLocation
     * 
    **/
    private boolean _has_showLocationInLegendWithSingleLocation;
    
    private int _axisTitleFontSize = 10;

    /**
     * keeps track of state for field: _axisTitleFontSize
     * 
    **/
    private boolean _has_axisTitleFontSize;
    
    private int _tickLabelFontSize = 9;

    /**
     * keeps track of state for field: _tickLabelFontSize
     * 
    **/
    private boolean _has_tickLabelFontSize;
    
    private int _thresholdLabelFontSize = 9;

    /**
     * keeps track of state for field: _thresholdLabelFontSize
     * 
    **/
    private boolean _has_thresholdLabelFontSize;
    
    private int _barMarginPercentage = 0;

    /**
     * keeps track of state for field: _barMarginPercentage
     * 
    **/
    private boolean _has_barMarginPercentage;
    
    private int _toolTipMargin = 30;

    /**
     * keeps track of state for field: _toolTipMargin
     * 
    **/
    private boolean _has_toolTipMargin;
    
    private int _valueColumnWidth = 90;

    /**
     * keeps track of state for field: _valueColumnWidth
     * 
    **/
    private boolean _has_valueColumnWidth;
    
    private boolean _convertDatum = false;

    /**
     * keeps track of state for field: _convertDatum
     * 
    **/
    private boolean _has_convertDatum;
    
    private boolean _autoScaleForAllThresholds = false;

    /**
     * keeps track of state for field: _autoScaleForAllThresholds
     * 
    **/
    private boolean _has_autoScaleForAllThresholds;
    
    private boolean _onlyShowThresholdsSharedByAllSeries = false;

    /**
     * keeps track of state for field: _onlyShowThresholdsSharedByAllSeries
     * 
    **/
    private boolean _has_onlyShowThresholdsSharedByAllSeries;
    
    /**
     * Unlike the other boolean options, this one defaults to true, so an unset flag still reads as
     * visible.
     */
    private boolean _unreliablesVisibleInChart = true;

    /**
     * keeps track of state for field: _unreliablesVisibleInChart
     * 
    **/
    private boolean _has_unreliablesVisibleInChart;
    
    private int _maximumInterpolationGap = 100;

    /**
     * keeps track of state for field: _maximumInterpolationGap
     * 
    **/
    private boolean _has_maximumInterpolationGap;
    
    private java.lang.String _valueEditorPermission;
    
    private java.lang.String _labelEditorPermission;
    
    private java.lang.String _commentEditorPermission;
    
    private nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType _chainageUnit;
    
    /**
     * Holds the header lines in insertion order. It is never null after construction, and it
     * accepts null and duplicate entries.
     */
    private java.util.ArrayList _headerLineList;

    
      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralDisplayOptionComplexType(
     ) {
        super();
        // The list is created here so that the header-line methods never see null.
        this._headerLineList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Appends a header line.
     * 
     * @param vHeaderLine
    **/
    public void addHeaderLine(
            final java.lang.String vHeaderLine)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; the declared IndexOutOfBoundsException cannot arise from this form.
        this._headerLineList.add(vHeaderLine);
    }

    /**
     * Inserts a header line at the given index.
     * 
     * @param index
     * @param vHeaderLine
    **/
    public void addHeaderLine(
            final int index,
            final java.lang.String vHeaderLine)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to the current count; using the count appends, and any other
        // value makes the list throw.
        this._headerLineList.add(index, vHeaderLine);
    }

    /**
     * Method clearHeaderLine.
    **/
    public void clearHeaderLine(
    ) {
        // Empties the list in place; arrays already returned by getHeaderLine() keep their
        // contents.
        this._headerLineList.clear();
    }

    /**
     * Method deleteAutoScaleForAllThresholds.
    **/
    public void deleteAutoScaleForAllThresholds(
    ) {
        // All delete methods only clear the _has_ flag. The field keeps its last set value, so the
        // getter does not fall back to the default; for example, after setAxisTitleFontSize(14)
        // and deleteAxisTitleFontSize(), the getter still returns 14.
        this._has_autoScaleForAllThresholds= false;
    }

    /**
     * Method deleteAxisTitleFontSize.
    **/
    public void deleteAxisTitleFontSize(
    ) {
        this._has_axisTitleFontSize= false;
    }

    /**
     * Method deleteBarMarginPercentage.
    **/
    public void deleteBarMarginPercentage(
    ) {
        this._has_barMarginPercentage= false;
    }

    /**
     * Method deleteConvertDatum.
    **/
    public void deleteConvertDatum(
    ) {
        this._has_convertDatum= false;
    }

    /**
     * Method deleteLegendFontSize.
    **/
    public void deleteLegendFontSize(
    ) {
        this._has_legendFontSize= false;
    }

    /**
     * Method deleteMaximumInterpolationGap.
    **/
    public void deleteMaximumInterpolationGap(
    ) {
        this._has_maximumInterpolationGap= false;
    }

    /**
     * Method deleteOnlyShowThresholdsSharedByAllSeries.
    **/
    public void deleteOnlyShowThresholdsSharedByAllSeries(
    ) {
        this._has_onlyShowThresholdsSharedByAllSeries= false;
    }

    /**
     * Method deleteShowLocationInLegendWithSingleLocation.
    **/
    public void deleteShowLocationInLegendWithSingleLocation(
    ) {
        this._has_showLocationInLegendWithSingleLocation= false;
    }

    /**
     * Method deleteThresholdLabelFontSize.
    **/
    public void deleteThresholdLabelFontSize(
    ) {
        this._has_thresholdLabelFontSize= false;
    }

    /**
     * Method deleteTickLabelFontSize.
    **/
    public void deleteTickLabelFontSize(
    ) {
        this._has_tickLabelFontSize= false;
    }

    /**
     * Method deleteToolTipMargin.
    **/
    public void deleteToolTipMargin(
    ) {
        this._has_toolTipMargin= false;
    }

    /**
     * Method deleteUnreliablesVisibleInChart.
    **/
    public void deleteUnreliablesVisibleInChart(
    ) {
        this._has_unreliablesVisibleInChart= false;
    }

    /**
     * Method deleteValueColumnWidth.
    **/
    public void deleteValueColumnWidth(
    ) {
        this._has_valueColumnWidth= false;
    }

    /**
     * Method enumerateHeaderLine.
     * 
     * @return an Enumeration over all java.lang.String elements
    **/
    public java.util.Enumeration enumerateHeaderLine(
    ) {
        // Wraps a live iterator over the list, so changing the header lines while enumerating
        // makes the list's fail-fast iterator throw.
        return new org.exolab.castor.util.IteratorEnumeration(this._headerLineList.iterator());
    }

    /**
     * Returns the value of field 'autoScaleForAllThresholds'.
     * 
     * @return the value of field 'autoScaleForAllThresholds'.
    **/
    public boolean getAutoScaleForAllThresholds(
    ) {
        // Getters return the stored value whether or not it was set, so use the matching has
        // method to tell an explicit value from the default.
        return this._autoScaleForAllThresholds;
    }

    /**
     * Returns the value of field 'axisTitleFontSize'.
     * 
     * @return the value of field 'axisTitleFontSize'.
    **/
    public int getAxisTitleFontSize(
    ) {
        return this._axisTitleFontSize;
    }

    /**
     * Returns the value of field 'barMarginPercentage'.
     * 
     * @return the value of field 'barMarginPercentage'.
    **/
    public int getBarMarginPercentage(
    ) {
        return this._barMarginPercentage;
    }

    /**
     * Returns the value of field 'chainageUnit'.
     * 
     * @return the value of field 'chainageUnit'.
    **/
    public nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType getChainageUnit(
    ) {
        return this._chainageUnit;
    }

    /**
     * Returns the value of field 'commentEditorPermission'.
     * 
     * @return the value of field 'commentEditorPermission'.
    **/
    public java.lang.String getCommentEditorPermission(
    ) {
        return this._commentEditorPermission;
    }

    /**
     * Returns the value of field 'convertDatum'.
     * 
     * @return the value of field 'convertDatum'.
    **/
    public boolean getConvertDatum(
    ) {
        return this._convertDatum;
    }

    /**
     * Returns the header line at the given index.
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
    **/
    public java.lang.String getHeaderLine(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._headerLineList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Indexes from 0 up to the count pass the check above; the list itself still rejects an
        // index equal to the count.
        return (java.lang.String) _headerLineList.get(index);
    }

    /**
     * Returns the value of field 'headerLine'.
     * 
     * @return the value of field 'headerLine'.
    **/
    public java.lang.String[] getHeaderLine(
    ) {
        // Returns a new array each time, so changes to it do not reach the list; an empty list
        // gives an array of length 0.
        int size = this._headerLineList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._headerLineList.get(index);
        }
        return mArray;
    }

    /**
     * Method getHeaderLineCount.
     * 
     * @return the size of this collection
    **/
    public int getHeaderLineCount(
    ) {
        return this._headerLineList.size();
    }

    /**
     * Returns the value of field 'labelEditorPermission'.
     * 
     * @return the value of field 'labelEditorPermission'.
    **/
    public java.lang.String getLabelEditorPermission(
    ) {
        return this._labelEditorPermission;
    }

    /**
     * Returns the value of field 'legendFontSize'.
     * 
     * @return the value of field 'legendFontSize'.
    **/
    public int getLegendFontSize(
    ) {
        return this._legendFontSize;
    }

    /**
     * Returns the value of field 'legendTextFunction'.
     * 
     * @return the value of field 'legendTextFunction'.
    **/
    public java.lang.String getLegendTextFunction(
    ) {
        return this._legendTextFunction;
    }

    /**
     * Returns the value of field 'maximumInterpolationGap'.
     * 
     * @return the value of field 'maximumInterpolationGap'.
    **/
    public int getMaximumInterpolationGap(
    ) {
        return this._maximumInterpolationGap;
    }

    /**
     * Returns the value of field
     * 'onlyShowThresholdsSharedByAllSeries'.
     * 
     * @return the value of field
     * 'onlyShowThresholdsSharedByAllSeries'.
    **/
    public boolean getOnlyShowThresholdsSharedByAllSeries(
    ) {
        return this._onlyShowThresholdsSharedByAllSeries;
    }

    /**
     * Returns the value of field
     * 'showLocationInLegendWithSingleLocation'.
     * 
     * @return the value of field
     * 'showLocationInLegendWithSingleLocation'.
    **/
    public boolean getShowLocationInLegendWithSingleLocation(
    ) {
        return this._showLocationInLegendWithSingleLocation;
    }

    /**
     * Returns the value of field 'thresholdLabelFontSize'.
     * 
     * @return the value of field 'thresholdLabelFontSize'.
    **/
    public int getThresholdLabelFontSize(
    ) {
        return this._thresholdLabelFontSize;
    }

    /**
     * Returns the value of field 'tickLabelFontSize'.
     * 
     * @return the value of field 'tickLabelFontSize'.
    **/
    public int getTickLabelFontSize(
    ) {
        return this._tickLabelFontSize;
    }

    /**
     * Returns the value of field 'toolTipMargin'.
     * 
     * @return the value of field 'toolTipMargin'.
    **/
    public int getToolTipMargin(
    ) {
        return this._toolTipMargin;
    }

    /**
     * Returns the value of field 'unreliablesVisibleInChart'.
     * 
     * @return the value of field 'unreliablesVisibleInChart'.
    **/
    public boolean getUnreliablesVisibleInChart(
    ) {
        return this._unreliablesVisibleInChart;
    }

    /**
     * Returns the value of field 'valueColumnWidth'.
     * 
     * @return the value of field 'valueColumnWidth'.
    **/
    public int getValueColumnWidth(
    ) {
        return this._valueColumnWidth;
    }

    /**
     * Returns the value of field 'valueEditorPermission'.
     * 
     * @return the value of field 'valueEditorPermission'.
    **/
    public java.lang.String getValueEditorPermission(
    ) {
        return this._valueEditorPermission;
    }

    /**
     * Method hasAutoScaleForAllThresholds.
     * 
     * @return true if field 'autoScaleForAllThresholds' has been
     * set
    **/
    public boolean hasAutoScaleForAllThresholds(
    ) {
        return this._has_autoScaleForAllThresholds;
    }

    /**
     * Method hasAxisTitleFontSize.
     * 
     * @return true if field 'axisTitleFontSize' has been set
    **/
    public boolean hasAxisTitleFontSize(
    ) {
        return this._has_axisTitleFontSize;
    }

    /**
     * Method hasBarMarginPercentage.
     * 
     * @return true if field 'barMarginPercentage' has been set
    **/
    public boolean hasBarMarginPercentage(
    ) {
        return this._has_barMarginPercentage;
    }

    /**
     * Method hasConvertDatum.
     * 
     * @return true if field 'convertDatum' has been set
    **/
    public boolean hasConvertDatum(
    ) {
        return this._has_convertDatum;
    }

    /**
     * Method hasLegendFontSize.
     * 
     * @return true if field 'legendFontSize' has been set
    **/
    public boolean hasLegendFontSize(
    ) {
        return this._has_legendFontSize;
    }

    /**
     * Method hasMaximumInterpolationGap.
     * 
     * @return true if field 'maximumInterpolationGap' has been set
    **/
    public boolean hasMaximumInterpolationGap(
    ) {
        return this._has_maximumInterpolationGap;
    }

    /**
     * Method hasOnlyShowThresholdsSharedByAllSeries.
     * 
     * @return true if field 'onlyShowThresholdsSharedByAllSeries'
     * has been set
    **/
    public boolean hasOnlyShowThresholdsSharedByAllSeries(
    ) {
        return this._has_onlyShowThresholdsSharedByAllSeries;
    }

    /**
     * Method hasShowLocationInLegendWithSingleLocation.
     * 
     * @return true if field
     * 'showLocationInLegendWithSingleLocation' has been set
    **/
    public boolean hasShowLocationInLegendWithSingleLocation(
    ) {
        return this._has_showLocationInLegendWithSingleLocation;
    }

    /**
     * Method hasThresholdLabelFontSize.
     * 
     * @return true if field 'thresholdLabelFontSize' has been set
    **/
    public boolean hasThresholdLabelFontSize(
    ) {
        return this._has_thresholdLabelFontSize;
    }

    /**
     * Method hasTickLabelFontSize.
     * 
     * @return true if field 'tickLabelFontSize' has been set
    **/
    public boolean hasTickLabelFontSize(
    ) {
        return this._has_tickLabelFontSize;
    }

    /**
     * Method hasToolTipMargin.
     * 
     * @return true if field 'toolTipMargin' has been set
    **/
    public boolean hasToolTipMargin(
    ) {
        return this._has_toolTipMargin;
    }

    /**
     * Method hasUnreliablesVisibleInChart.
     * 
     * @return true if field 'unreliablesVisibleInChart' has been
     * set
    **/
    public boolean hasUnreliablesVisibleInChart(
    ) {
        return this._has_unreliablesVisibleInChart;
    }

    /**
     * Method hasValueColumnWidth.
     * 
     * @return true if field 'valueColumnWidth' has been set
    **/
    public boolean hasValueColumnWidth(
    ) {
        return this._has_valueColumnWidth;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
    **/
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
    **/
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
    **/
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeHeaderLine.
     * 
     * @param vHeaderLine
     * @return true if the object was removed from the collection.
    **/
    public boolean removeHeaderLine(
            final java.lang.String vHeaderLine) {
        // Removes only the first equal entry and returns false when there is none.
        boolean removed = _headerLineList.remove(vHeaderLine);
        return removed;
    }

    /**
     * Sets the value of field 'autoScaleForAllThresholds'.
     * 
     * @param autoScaleForAllThresholds the value of field
     * 'autoScaleForAllThresholds'.
    **/
    public void setAutoScaleForAllThresholds(
            final boolean autoScaleForAllThresholds) {
        this._autoScaleForAllThresholds = autoScaleForAllThresholds;
        // Any call to a setter marks the option as set, even when the value passed equals the
        // default.
        this._has_autoScaleForAllThresholds = true;
    }

    /**
     * Sets the value of field 'axisTitleFontSize'.
     * 
     * @param axisTitleFontSize the value of field
     * 'axisTitleFontSize'.
    **/
    public void setAxisTitleFontSize(
            final int axisTitleFontSize) {
        this._axisTitleFontSize = axisTitleFontSize;
        this._has_axisTitleFontSize = true;
    }

    /**
     * Sets the value of field 'barMarginPercentage'.
     * 
     * @param barMarginPercentage the value of field
     * 'barMarginPercentage'.
    **/
    public void setBarMarginPercentage(
            final int barMarginPercentage) {
        this._barMarginPercentage = barMarginPercentage;
        this._has_barMarginPercentage = true;
    }

    /**
     * Sets the value of field 'chainageUnit'.
     * 
     * @param chainageUnit the value of field 'chainageUnit'.
    **/
    public void setChainageUnit(
            final nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType chainageUnit) {
        // Null is accepted and clears the option.
        this._chainageUnit = chainageUnit;
    }

    /**
     * Sets the value of field 'commentEditorPermission'.
     * 
     * @param commentEditorPermission the value of field
     * 'commentEditorPermission'.
    **/
    public void setCommentEditorPermission(
            final java.lang.String commentEditorPermission) {
        this._commentEditorPermission = commentEditorPermission;
    }

    /**
     * Sets the value of field 'convertDatum'.
     * 
     * @param convertDatum the value of field 'convertDatum'.
    **/
    public void setConvertDatum(
            final boolean convertDatum) {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    /**
     * Replaces the header line at the given index.
     * 
     * @param index
     * @param vHeaderLine
    **/
    public void setHeaderLine(
            final int index,
            final java.lang.String vHeaderLine)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._headerLineList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._headerLineList.set(index, vHeaderLine);
    }

    /**
     * Replaces all header lines with the given array.
     * 
     * @param headerLineArray
    **/
    public void setHeaderLine(
            final java.lang.String[] headerLineArray) {
        //-- copy array
        _headerLineList.clear();
        // The list is cleared before the array is read, so passing null empties the header lines
        // and then throws NullPointerException.
        for (int i = 0; i < headerLineArray.length; i++) {
            this._headerLineList.add(headerLineArray[i]);
        }
    }

    /**
     * Sets the value of field 'labelEditorPermission'.
     * 
     * @param labelEditorPermission the value of field
     * 'labelEditorPermission'.
    **/
    public void setLabelEditorPermission(
            final java.lang.String labelEditorPermission) {
        this._labelEditorPermission = labelEditorPermission;
    }

    /**
     * Sets the value of field 'legendFontSize'.
     * 
     * @param legendFontSize the value of field 'legendFontSize'.
    **/
    public void setLegendFontSize(
            final int legendFontSize) {
        this._legendFontSize = legendFontSize;
        this._has_legendFontSize = true;
    }

    /**
     * Sets the value of field 'legendTextFunction'.
     * 
     * @param legendTextFunction the value of field
     * 'legendTextFunction'.
    **/
    public void setLegendTextFunction(
            final java.lang.String legendTextFunction) {
        this._legendTextFunction = legendTextFunction;
    }

    /**
     * Sets the value of field 'maximumInterpolationGap'.
     * 
     * @param maximumInterpolationGap the value of field
     * 'maximumInterpolationGap'.
    **/
    public void setMaximumInterpolationGap(
            final int maximumInterpolationGap) {
        this._maximumInterpolationGap = maximumInterpolationGap;
        this._has_maximumInterpolationGap = true;
    }

    /**
     * Sets the value of field 'onlyShowThresholdsSharedByAllSeries'.
     * 
     * @param onlyShowThresholdsSharedByAllSeries the value of
     * field 'onlyShowThresholdsSharedByAllSeries'.
    **/
    public void setOnlyShowThresholdsSharedByAllSeries(
            final boolean onlyShowThresholdsSharedByAllSeries) {
        this._onlyShowThresholdsSharedByAllSeries = onlyShowThresholdsSharedByAllSeries;
        this._has_onlyShowThresholdsSharedByAllSeries = true;
    }

    /**
     * Sets the value of field 'showLocationInLegendWithSingleLocation'.
     * 
     * @param showLocationInLegendWithSingleLocation the value of
     * field 'showLocationInLegendWithSingleLocation'.
    **/
    public void setShowLocationInLegendWithSingleLocation(
            final boolean showLocationInLegendWithSingleLocation) {
        this._showLocationInLegendWithSingleLocation = showLocationInLegendWithSingleLocation;
        this._has_showLocationInLegendWithSingleLocation = true;
    }

    /**
     * Sets the value of field 'thresholdLabelFontSize'.
     * 
     * @param thresholdLabelFontSize the value of field
     * 'thresholdLabelFontSize'.
    **/
    public void setThresholdLabelFontSize(
            final int thresholdLabelFontSize) {
        this._thresholdLabelFontSize = thresholdLabelFontSize;
        this._has_thresholdLabelFontSize = true;
    }

    /**
     * Sets the value of field 'tickLabelFontSize'.
     * 
     * @param tickLabelFontSize the value of field
     * 'tickLabelFontSize'.
    **/
    public void setTickLabelFontSize(
            final int tickLabelFontSize) {
        this._tickLabelFontSize = tickLabelFontSize;
        this._has_tickLabelFontSize = true;
    }

    /**
     * Sets the value of field 'toolTipMargin'.
     * 
     * @param toolTipMargin the value of field 'toolTipMargin'.
    **/
    public void setToolTipMargin(
            final int toolTipMargin) {
        this._toolTipMargin = toolTipMargin;
        this._has_toolTipMargin = true;
    }

    /**
     * Sets the value of field 'unreliablesVisibleInChart'.
     * 
     * @param unreliablesVisibleInChart the value of field
     * 'unreliablesVisibleInChart'.
    **/
    public void setUnreliablesVisibleInChart(
            final boolean unreliablesVisibleInChart) {
        this._unreliablesVisibleInChart = unreliablesVisibleInChart;
        this._has_unreliablesVisibleInChart = true;
    }

    /**
     * Sets the value of field 'valueColumnWidth'.
     * 
     * @param valueColumnWidth the value of field 'valueColumnWidth'
     * .
    **/
    public void setValueColumnWidth(
            final int valueColumnWidth) {
        this._valueColumnWidth = valueColumnWidth;
        this._has_valueColumnWidth = true;
    }

    /**
     * Sets the value of field 'valueEditorPermission'.
     * 
     * @param valueEditorPermission the value of field
     * 'valueEditorPermission'.
    **/
    public void setValueEditorPermission(
            final java.lang.String valueEditorPermission) {
        this._valueEditorPermission = valueEditorPermission;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType
    **/
    public static nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType unmarshalGeneralDisplayOptionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a fresh instance; options missing from the XML keep their defaults with their
        // _has_ flags false.
        return (nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Checks the rules held by this type's descriptor; the setters themselves enforce no
        // ranges.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
