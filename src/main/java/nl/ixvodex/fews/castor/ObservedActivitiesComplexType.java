package nl.ixvodex.fews.castor;

/**
 * Class ObservedActivitiesComplexType: the activities of an observed archive export.
 */
public class ObservedActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType _netcdfExportActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObservedActivitiesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ObservedActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'netcdfExportActivities'.
     * 
     * @return the value of field 'NetcdfExportActivities'.
     */
    public nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType getNetcdfExportActivities(
    ) {
        return this._netcdfExportActivities;
    }

    /**
     * Sets the value of field 'netcdfExportActivities'.
     * 
     * @param netcdfExportActivities the value of field
     * 'netcdfExportActivities'.
     */
    public void setNetcdfExportActivities(
            final nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType netcdfExportActivities) {
        this._netcdfExportActivities = netcdfExportActivities;
    }

}
