package nl.ixvodex.fews.castor;

/**
 * Class ExportPiTablesActivityComplexType.
 */
public class ExportPiTablesActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    private java.util.ArrayList _timeSeriesSetsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportPiTablesActivityComplexType() {
        super();
        this._timeSeriesSetsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExportPiTablesActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSets.
     * 
     * @param vTimeSeriesSets
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSets(
            final nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType vTimeSeriesSets)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetsList.add(vTimeSeriesSets);
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'exportFile'.
     * 
     * @return the value of field 'ExportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Method getTimeSeriesSets.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] getTimeSeriesSets(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType[]) this._timeSeriesSetsList.toArray(array);
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'exportFile'.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

}
