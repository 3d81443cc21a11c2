package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Special version of the export to open database for export of external
 * forecasts.
 * 
 */
public class ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * General section of the exportExternalForecastToArchive
     * activity
     */
    private nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType _general;

    /**
     * List of activities in the export external forecast database
     * versions.
     */
    private java.util.ArrayList _activitiesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType() {
        super();
        // Only the list is initialised. _general stays null until it is set or unmarshalled, and
        // the descriptor marks it required, so validate() fails until then.
        this._activitiesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Adds an activity at the end of the list.
     * 
     * @param vActivities
     */
    public void addActivities(
            final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType vActivities)
    throws java.lang.IndexOutOfBoundsException {
        // The descriptor registers this method as the list adder, so unmarshalling appends
        // activities in document order. The declared exception does not come from this append.
        this._activitiesList.add(vActivities);
    }

    /**
     * Inserts an activity at the given index.
     * 
     * @param index
     * @param vActivities
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addActivities(
            final int index,
            final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType vActivities)
    throws java.lang.IndexOutOfBoundsException {
        // The index may range from 0 to size inclusive. For example, with 1 activity, index 1
        // appends and index 2 throws from ArrayList.
        this._activitiesList.add(index, vActivities);
    }

    /**
     * Method clearActivities.
     */
    public void clearActivities() {
        this._activitiesList.clear();
    }

    /**
     * Method enumerateActivities.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType
     * elements
     */
    public java.util.Enumeration enumerateActivities(
    ) {
        // The enumeration is backed by the live list. Changing the list while it is in use
        // triggers ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._activitiesList.iterator());
    }

    /**
     * Returns the value of field 'activities'. The field
     * 'activities' has the following description: List of
     * activities in the export external forecast database
     * versions.
     * 
     * @param index
     * @return the value of field 'Activities'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType getActivities(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._activitiesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast depends on the list holding only OpenDatabaseForecastExportActivityComplexType,
        // which only the typed add and set methods guarantee.
        return (nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType) _activitiesList.get(index);
    }

    /**
     * Returns the value of field 'activities'. The field
     * 'activities' has the following description: List of
     * activities in the export external forecast database
     * versions.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType[] getActivities(
    ) {
        final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType[] array = new nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType[0];
        // The descriptor's list handler reads through this getter. It returns a new array, length
        // 0 when there are no activities, so editing it does not change the list.
        return (nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType[]) this._activitiesList.toArray(array);
    }

    /**
     * Method getActivitiesCount.
     * 
     * @return the size of this collection
     */
    public int getActivitiesCount(
    ) {
        return this._activitiesList.size();
    }

    /**
     * Returns the value of field 'general'. The field 'general'
     * has the following description: General section of the
     * exportExternalForecastToArchive activity
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType getGeneral(
    ) {
        // Null until set. A null here makes validate() fail because the descriptor requires one
        // general element.
        return this._general;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Returns false when general is null or the activities list is empty, since the descriptor
        // gives both minOccurs 1.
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
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeActivities.
     * 
     * @param vActivities
     * @return true if the object was removed from the collection.
     */
    public boolean removeActivities(
            final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType vActivities) {
        // Removes the first equal element only, and returns false when nothing matches.
        boolean removed = _activitiesList.remove(vActivities);
        return removed;
    }

    /**
     * Replaces the activity at the given index.
     * 
     * @param index
     * @param vActivities
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setActivities(
            final int index,
            final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType vActivities)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._activitiesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place and leaves the list size unchanged.
        this._activitiesList.set(index, vActivities);
    }

    /**
     * Replaces all activities with the given ones.
     * 
     * @param vActivitiesArray
     */
    public void setActivities(
            final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType[] vActivitiesArray) {
        //-- copy array
        _activitiesList.clear();

        // The list was cleared before this loop. A null array throws NullPointerException and
        // leaves no activities, which then fails validation on minOccurs 1.
        for (int i = 0; i < vActivitiesArray.length; i++) {
                this._activitiesList.add(vActivitiesArray[i]);
        }
    }

    /**
     * Sets the value of field 'general'. The field 'general' has
     * the following description: General section of the
     * exportExternalForecastToArchive activity
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportExternalForecastToArchiveDatabaseSectionComplexType general) {
        // Setting null makes the object invalid again, because general is required.
        this._general = general;
    }

    /**
     * Method unmarshalExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType
     */
    public static nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType unmarshalExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance read from the reader. The cast matches the class handed to the
        // unmarshaller.
        return (nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportExternalForecastingTimeSeriesToArchiveDatabaseComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
