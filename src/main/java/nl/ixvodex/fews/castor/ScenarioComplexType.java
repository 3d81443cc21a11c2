package nl.ixvodex.fews.castor;

/**
 * Castor-bound scenario with an id, a name, a description and an ordered list of scenario
 * variables. The list is created in the constructor and never replaced, so it is never null.
 */
public class ScenarioComplexType implements java.io.Serializable {
    private String _id;
    private String _name;
    private String _description;
    private java.util.ArrayList _scenarioVariableList;
    
    public ScenarioComplexType() {
        super();
        this._scenarioVariableList = new java.util.ArrayList();
    }
    
    /**
     * 
     * 
     * @param vScenarioVariable
     */
    public void addScenarioVariable(ScenarioVariableComplexType vScenarioVariable) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted.
        this._scenarioVariableList.add(vScenarioVariable);
    }
    
    /**
     * 
     * 
     * @param index
     * @param vScenarioVariable
     */
    public void addScenarioVariable(int index, ScenarioVariableComplexType vScenarioVariable) throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element at index and shifts later elements right. An index equal to
        // the count appends; a larger one makes ArrayList throw IndexOutOfBoundsException.
        this._scenarioVariableList.add(index, vScenarioVariable);
    }
    
    /**
     * Method clearScenarioVariable.
     */
    public void clearScenarioVariable() {
        this._scenarioVariableList.clear();
    }
    
    /**
     * Method enumerateScenarioVariable.
     * 
     * @return an Enumeration over all
     *         ScenarioVariableComplexType elements
     */
    public java.util.Enumeration enumerateScenarioVariable() {
        // Enumerates the live list, not a copy. Changing the list while enumerating makes the
        // underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._scenarioVariableList.iterator());
    }
    
    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'description'.
     */
    public String getDescription() {
        return this._description;
    }
    
    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'id'.
     */
    public String getId() {
        return this._id;
    }
    
    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public String getName() {
        return this._name;
    }
    
    /**
     * Method getScenarioVariable.
     * 
     * @param index
     * @return the value of the
     *         ScenarioVariableComplexType at the given index
     */
    public ScenarioVariableComplexType getScenarioVariable(int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._scenarioVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ScenarioVariableComplexType) _scenarioVariableList.get(index);
    }
    
    /**
     * Method getScenarioVariable.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ScenarioVariableComplexType[] getScenarioVariable() {
        // Builds a new array on each call. Changes to the array do not affect the list, but its
        // elements are the same objects.
        int size = this._scenarioVariableList.size();
        ScenarioVariableComplexType[] mArray = new ScenarioVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ScenarioVariableComplexType) this._scenarioVariableList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getScenarioVariableCount.
     * 
     * @return the size of this collection
     */
    public int getScenarioVariableCount() {
        return this._scenarioVariableList.size();
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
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
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    
    /**
     * Method removeScenarioVariable.
     * 
     * @param vScenarioVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeScenarioVariable(ScenarioVariableComplexType vScenarioVariable) {
        // Removes only the first element equal to the argument. If none matches, it returns false
        // and leaves the list unchanged.
        boolean removed = _scenarioVariableList.remove(vScenarioVariable);
        return removed;
    }
    
    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description) {
        this._description = description;
    }
    
    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(String id) {
        this._id = id;
    }
    
    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name) {
        this._name = name;
    }
    
    /**
     * 
     * 
     * @param index
     * @param vScenarioVariable
     */
    public void setScenarioVariable(int index, ScenarioVariableComplexType vScenarioVariable) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._scenarioVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._scenarioVariableList.set(index, vScenarioVariable);
    }
    
    /**
     * 
     * 
     * @param vScenarioVariableArray
     */
    public void setScenarioVariable(ScenarioVariableComplexType[] vScenarioVariableArray) {
        //-- copy array
        _scenarioVariableList.clear();
        
        // The list has already been cleared at this point, so a null array throws
        // NullPointerException after the old contents are gone. Elements are copied in order, and
        // the array itself is not kept.
        for (int i = 0; i < vScenarioVariableArray.length; i++) {
            this._scenarioVariableList.add(vScenarioVariableArray[i]);
        }
    }
    
    /**
     * Method unmarshalScenarioComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ScenarioComplexType
     */
    public static ScenarioComplexType unmarshalScenarioComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads the XML from the reader into a new ScenarioComplexType through Castor's
        // Unmarshaller.
        return (ScenarioComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ScenarioComplexType.class, reader);
    }
    
    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
     *         according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
