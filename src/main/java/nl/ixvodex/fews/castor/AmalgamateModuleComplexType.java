/*
 * Holds an ordered list of AmalgamateTaskComplexType entries in a raw ArrayList. addTask appends,
 * and the getters read the list back as a copied array, by index or as a count. Nothing here
 * removes or replaces entries, so the list only grows.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AmalgamateModuleComplexType.
 * 
 * Bound through AmalgamateModuleComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class AmalgamateModuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _taskList.
     */
    private java.util.ArrayList _taskList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AmalgamateModuleComplexType() {
        super();
        // The list is created here so that add, get and count work on a new object; the count
        // starts at 0.
        this._taskList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTask(final AmalgamateTaskComplexType vTask) throws java.lang.IndexOutOfBoundsException {
        this._taskList.add(vTask);
    }

    public AmalgamateTaskComplexType[] getTask() {
        AmalgamateTaskComplexType[] array = new AmalgamateTaskComplexType[0];
        // toArray with a zero-length typed array allocates a new array of the list's size. Edits
        // to the returned array leave the list untouched, and an empty list gives an empty array.
        return (AmalgamateTaskComplexType[]) this._taskList.toArray(array);
    }

    public AmalgamateTaskComplexType getTask(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._taskList.size()) {
            // With 3 tasks, index 3 fails with "not in range [0..2]"; with no tasks every index
            // fails and the message reads [0..-1].
            throw new IndexOutOfBoundsException("getTask: Index value '" + index + "' not in range [0.." + (this._taskList.size() - 1) + "]");
        }
        return (AmalgamateTaskComplexType) _taskList.get(index);
    }

    public int getTaskCount() {
        return this._taskList.size();
    }

}
