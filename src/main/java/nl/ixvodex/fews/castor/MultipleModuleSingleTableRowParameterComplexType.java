package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleSingleTableRowParameterComplexType.
 */
public class MultipleModuleSingleTableRowParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _columnNameList;

    private java.lang.String _id;

    private boolean _switchAxis;

    /**
     * keeps track of state for field: _switchAxis
     */
    private boolean _has_switchAxis;

    private java.lang.String _xAxisTitle;

    private java.lang.String _yAxisTitle;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleSingleTableRowParameterComplexType() {
        super();
        this._columnNameList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.MultipleModuleSingleTableRowParameterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addColumnName.
     * 
     * @param vColumnName
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addColumnName(
            final java.lang.String vColumnName)
    throws java.lang.IndexOutOfBoundsException {
        this._columnNameList.add(vColumnName);
    }

    /**
     */
    public void deleteSwitchAxis(
    ) {
        this._has_switchAxis= false;
    }

    /**
     * Method getColumnName.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getColumnName(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._columnNameList.size()) {
            throw new IndexOutOfBoundsException("getColumnName: Index value '" + index + "' not in range [0.." + (this._columnNameList.size() - 1) + "]");
        }

        return this._columnNameList.get(index);
    }

    /**
     * Method getColumnName.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getColumnName(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._columnNameList.toArray(array);
    }

    /**
     * Method getColumnNameCount.
     * 
     * @return the size of this collection
     */
    public int getColumnNameCount(
    ) {
        return this._columnNameList.size();
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'switchAxis'.
     * 
     * @return the value of field 'SwitchAxis'.
     */
    public boolean getSwitchAxis(
    ) {
        return this._switchAxis;
    }

    /**
     * Returns the value of field 'xAxisTitle'.
     * 
     * @return the value of field 'XAxisTitle'.
     */
    public java.lang.String getXAxisTitle(
    ) {
        return this._xAxisTitle;
    }

    /**
     * Returns the value of field 'yAxisTitle'.
     * 
     * @return the value of field 'YAxisTitle'.
     */
    public java.lang.String getYAxisTitle(
    ) {
        return this._yAxisTitle;
    }

    /**
     * Method hasSwitchAxis.
     * 
     * @return true if at least one SwitchAxis has been added
     */
    public boolean hasSwitchAxis(
    ) {
        return this._has_switchAxis;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'switchAxis'.
     * 
     * @param switchAxis the value of field 'switchAxis'.
     */
    public void setSwitchAxis(
            final boolean switchAxis) {
        this._switchAxis = switchAxis;
        this._has_switchAxis = true;
    }

    /**
     * Sets the value of field 'xAxisTitle'.
     * 
     * @param xAxisTitle the value of field 'xAxisTitle'.
     */
    public void setXAxisTitle(
            final java.lang.String xAxisTitle) {
        this._xAxisTitle = xAxisTitle;
    }

    /**
     * Sets the value of field 'yAxisTitle'.
     * 
     * @param yAxisTitle the value of field 'yAxisTitle'.
     */
    public void setYAxisTitle(
            final java.lang.String yAxisTitle) {
        this._yAxisTitle = yAxisTitle;
    }

}
