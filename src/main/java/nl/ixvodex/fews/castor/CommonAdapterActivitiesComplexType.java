/*
 * Holds two ordered lists of adapter activity objects, one for activities before the adapter and
 * one for after, filled by the add methods and read back as arrays. The descriptor in this package
 * maps each list to repeated XML elements, calling the array getters when marshalling and the add
 * methods when unmarshalling. Both lists are created in the constructor, so the getters return
 * empty arrays and never null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivitiesComplexType.
 */
public class CommonAdapterActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _preAdapterActivitiesList;

    private java.util.ArrayList _postAdapterActivitiesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterActivitiesComplexType() {
        super();
        // The lists are raw ArrayLists, so the element type is enforced only by the parameter
        // types of the add methods.
        this._preAdapterActivitiesList = new java.util.ArrayList();
        this._postAdapterActivitiesList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CommonAdapterActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPostAdapterActivities
     */
    public void addPostAdapterActivities(
            final nl.ixvodex.fews.castor.CommonAdapterActivityComplexType vPostAdapterActivities) {
        // Appends in call order; null and duplicate entries are kept as given.
        this._postAdapterActivitiesList.add(vPostAdapterActivities);
    }

    /**
     * 
     * 
     * @param vPreAdapterActivities
     */
    public void addPreAdapterActivities(
            final nl.ixvodex.fews.castor.CommonAdapterActivityComplexType vPreAdapterActivities) {
        this._preAdapterActivitiesList.add(vPreAdapterActivities);
    }

    /**
     * Method getPostAdapterActivities.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[] getPostAdapterActivities(
    ) {
        // Passing a zero-length array makes toArray allocate a new array of exact size and the
        // right component type, so the cast holds; for example, two added activities give a fresh
        // array of length 2, and changing it leaves the list untouched.
        nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[] array = new nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[0];
        return (nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[]) this._postAdapterActivitiesList.toArray(array);
    }

    /**
     * Method getPreAdapterActivities.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[] getPreAdapterActivities(
    ) {
        nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[] array = new nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[0];
        return (nl.ixvodex.fews.castor.CommonAdapterActivityComplexType[]) this._preAdapterActivitiesList.toArray(array);
    }

}
