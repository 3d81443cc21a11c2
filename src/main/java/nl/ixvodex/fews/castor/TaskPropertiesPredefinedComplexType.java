package nl.ixvodex.fews.castor;

/**
 * Class TaskPropertiesPredefinedComplexType.
 */
public class TaskPropertiesPredefinedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem> _taskPropertiesPredefinedComplexTypeItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskPropertiesPredefinedComplexType() {
        super();
        this._taskPropertiesPredefinedComplexTypeItemList = new java.util.ArrayList<nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem>();
    } //-- nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTaskPropertiesPredefinedComplexTypeItem.
     * 
     * @param vTaskPropertiesPredefinedComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTaskPropertiesPredefinedComplexTypeItem(
            final nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem vTaskPropertiesPredefinedComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        this._taskPropertiesPredefinedComplexTypeItemList.add(vTaskPropertiesPredefinedComplexTypeItem);
    }

    /**
     * Method enumerateTaskPropertiesPredefinedComplexTypeItem.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem> enumerateTaskPropertiesPredefinedComplexTypeItem(
    ) {
        return java.util.Collections.enumeration(this._taskPropertiesPredefinedComplexTypeItemList);
    }

    /**
     * Method getTaskPropertiesPredefinedComplexTypeItem.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem[] getTaskPropertiesPredefinedComplexTypeItem(
    ) {
        nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem[] array = new nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem[0];
        return this._taskPropertiesPredefinedComplexTypeItemList.toArray(array);
    }

}
