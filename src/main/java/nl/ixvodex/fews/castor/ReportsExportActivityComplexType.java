package nl.ixvodex.fews.castor;

/**
 * Class ReportsExportActivityComplexType.
 */
public class ReportsExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ReportExportActivityComplexType> _reportExportActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportsExportActivityComplexType() {
        super();
        this._reportExportActivityList = new java.util.ArrayList<nl.ixvodex.fews.castor.ReportExportActivityComplexType>();
    } //-- nl.ixvodex.fews.castor.ReportsExportActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addReportExportActivity.
     * 
     * @param vReportExportActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addReportExportActivity(
            final nl.ixvodex.fews.castor.ReportExportActivityComplexType vReportExportActivity)
    throws java.lang.IndexOutOfBoundsException {
        this._reportExportActivityList.add(vReportExportActivity);
    }

    /**
     * Method getReportExportActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ReportExportActivityComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ReportExportActivityComplexType getReportExportActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._reportExportActivityList.size()) {
            throw new IndexOutOfBoundsException("getReportExportActivity: Index value '" + index + "' not in range [0.." + (this._reportExportActivityList.size() - 1) + "]");
        }

        return this._reportExportActivityList.get(index);
    }

    /**
     * Method getReportExportActivity.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ReportExportActivityComplexType[] getReportExportActivity(
    ) {
        nl.ixvodex.fews.castor.ReportExportActivityComplexType[] array = new nl.ixvodex.fews.castor.ReportExportActivityComplexType[0];
        return this._reportExportActivityList.toArray(array);
    }

    /**
     * Method getReportExportActivityCount.
     * 
     * @return the size of this collection
     */
    public int getReportExportActivityCount(
    ) {
        return this._reportExportActivityList.size();
    }

}
