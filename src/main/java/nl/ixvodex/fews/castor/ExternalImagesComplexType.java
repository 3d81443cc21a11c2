package nl.ixvodex.fews.castor;

/**
 * Class ExternalImagesComplexType.
 */
public class ExternalImagesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesFilterList;

    private nl.ixvodex.fews.castor.UrlTemplateComplexType _urlTemplate;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalImagesComplexType() {
        super();
        this._timeSeriesFilterList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ExternalImagesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesFilter.
     * 
     * @param vTimeSeriesFilter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesFilter(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeriesFilter)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesFilterList.add(vTimeSeriesFilter);
    }

    /**
     * Method getTimeSeriesFilter.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getTimeSeriesFilter(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[]) this._timeSeriesFilterList.toArray(array);
    }

    /**
     * Returns the value of field 'urlTemplate'.
     * 
     * @return the value of field 'UrlTemplate'.
     */
    public nl.ixvodex.fews.castor.UrlTemplateComplexType getUrlTemplate(
    ) {
        return this._urlTemplate;
    }

    /**
     * Sets the value of field 'urlTemplate'.
     * 
     * @param urlTemplate the value of field 'urlTemplate'.
     */
    public void setUrlTemplate(
            final nl.ixvodex.fews.castor.UrlTemplateComplexType urlTemplate) {
        this._urlTemplate = urlTemplate;
    }

}
