package nl.ixvodex.fews.castor;

/**
 * Class ThresholdLabelTableComplexType.
 */
public class ThresholdLabelTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateFormatId;

    private java.lang.String _id;

    private boolean _includeLocationColumn;

    /**
     * keeps track of state for field: _includeLocationColumn
     */
    private boolean _has_includeLocationColumn;

    private java.util.List<java.lang.String> _inputVariableIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdLabelTableComplexType() {
        super();
        this._inputVariableIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ThresholdLabelTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInputVariableId.
     * 
     * @param vInputVariableId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariableId(
            final java.lang.String vInputVariableId)
    throws java.lang.IndexOutOfBoundsException {
        this._inputVariableIdList.add(vInputVariableId);
    }

    /**
     */
    public void deleteIncludeLocationColumn(
    ) {
        this._has_includeLocationColumn= false;
    }

    /**
     * Returns the value of field 'dateFormatId'.
     * 
     * @return the value of field 'DateFormatId'.
     */
    public java.lang.String getDateFormatId(
    ) {
        return this._dateFormatId;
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
     * Returns the value of field 'includeLocationColumn'.
     * 
     * @return the value of field 'IncludeLocationColumn'.
     */
    public boolean getIncludeLocationColumn(
    ) {
        return this._includeLocationColumn;
    }

    /**
     * Method getInputVariableId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getInputVariableId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._inputVariableIdList.size()) {
            throw new IndexOutOfBoundsException("getInputVariableId: Index value '" + index + "' not in range [0.." + (this._inputVariableIdList.size() - 1) + "]");
        }

        return this._inputVariableIdList.get(index);
    }

    /**
     * Method getInputVariableId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInputVariableId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._inputVariableIdList.toArray(array);
    }

    /**
     * Method getInputVariableIdCount.
     * 
     * @return the size of this collection
     */
    public int getInputVariableIdCount(
    ) {
        return this._inputVariableIdList.size();
    }

    /**
     * Method hasIncludeLocationColumn.
     * 
     * @return true if at least one IncludeLocationColumn has been added
     */
    public boolean hasIncludeLocationColumn(
    ) {
        return this._has_includeLocationColumn;
    }

    /**
     * Sets the value of field 'dateFormatId'.
     * 
     * @param dateFormatId the value of field 'dateFormatId'.
     */
    public void setDateFormatId(
            final java.lang.String dateFormatId) {
        this._dateFormatId = dateFormatId;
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
     * Sets the value of field 'includeLocationColumn'.
     * 
     * @param includeLocationColumn the value of field 'includeLocationColumn'.
     */
    public void setIncludeLocationColumn(
            final boolean includeLocationColumn) {
        this._includeLocationColumn = includeLocationColumn;
        this._has_includeLocationColumn = true;
    }

}
