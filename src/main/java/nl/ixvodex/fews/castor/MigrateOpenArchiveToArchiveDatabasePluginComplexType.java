package nl.ixvodex.fews.castor;

/**
 * Class MigrateOpenArchiveToArchiveDatabasePluginComplexType.
 */
public class MigrateOpenArchiveToArchiveDatabasePluginComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType> _activitiesList;

    private nl.ixvodex.fews.castor.GeneralArchiveDatabaseSectionComplexType _general;


      //----------------/
     //- Constructors -/
    //----------------/

    public MigrateOpenArchiveToArchiveDatabasePluginComplexType() {
        super();
        this._activitiesList = new java.util.ArrayList<nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType>();
    } //-- nl.ixvodex.fews.castor.MigrateOpenArchiveToArchiveDatabasePluginComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addActivities.
     * 
     * @param vActivities
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActivities(
            final nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType vActivities)
    throws java.lang.IndexOutOfBoundsException {
        this._activitiesList.add(vActivities);
    }

    /**
     * Method getActivities.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType[] getActivities(
    ) {
        nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType[] array = new nl.ixvodex.fews.castor.ArchiveDatabaseActivityComplexType[0];
        return this._activitiesList.toArray(array);
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralArchiveDatabaseSectionComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralArchiveDatabaseSectionComplexType general) {
        this._general = general;
    }

}
