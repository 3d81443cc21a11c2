package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ScenarioComplexType.
 */
@SuppressWarnings("serial")
public class ScenarioComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _scenarioVariableList
     */
    private java.util.ArrayList _scenarioVariableList;


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addScenarioVariable.
     *
     * @param vScenarioVariable
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addScenarioVariable(nl.ixvodex.fews.castor.ScenarioVariableComplexType vScenarioVariable)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are accepted, since the raw list applies
        // no checks.
        _scenarioVariableList.add(vScenarioVariable);
    }

    /**
     * Method addScenarioVariable.
     *
     * @param index
     * @param vScenarioVariable
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addScenarioVariable(int index, nl.ixvodex.fews.castor.ScenarioVariableComplexType vScenarioVariable)
            throws java.lang.IndexOutOfBoundsException {
        // Shifts the element at index and all later ones one place right. An index equal to the
        // size appends; a negative or larger index makes ArrayList throw
        // IndexOutOfBoundsException.
        _scenarioVariableList.add(index, vScenarioVariable);
    }

    /**
     * Method clearScenarioVariable.
     */
    public void clearScenarioVariable() {
        _scenarioVariableList.clear();
    }

    /**
     * Method enumerateScenarioVariable.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateScenarioVariable() {
        // The enumeration walks the live list. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_scenarioVariableList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'id'.
     *
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     *
     * @return the value of field 'Name'.
     */
    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Method getScenarioVariable.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     * @return the value of the ScenarioVariableComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ScenarioVariableComplexType getScenarioVariable(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _scenarioVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on every element being a ScenarioVariableComplexType. The list is raw,
        // so only the typed add and set methods keep that true.
        return (nl.ixvodex.fews.castor.ScenarioVariableComplexType) _scenarioVariableList.get(index);
    }

    /**
     * Method getScenarioVariable.Returns the contents of the
     * collection in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScenarioVariableComplexType[] getScenarioVariable() {
        // Copies into a new array, so changing the array does not change the list, though the
        // elements themselves are shared. An empty list gives a zero-length array, never null.
        int size = _scenarioVariableList.size();
        nl.ixvodex.fews.castor.ScenarioVariableComplexType[] mArray = new nl.ixvodex.fews.castor.ScenarioVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ScenarioVariableComplexType) _scenarioVariableList.get(index);
        }
        return mArray;
    }

    /**
     * Method getScenarioVariableCount.
     *
     * @return the size of this collection
     */
    public int getScenarioVariableCount() {
        return _scenarioVariableList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false; any runtime exception from validate
            // still propagates.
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
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared because Castor can validate the object before writing it
        // as XML.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeScenarioVariable.
     *
     * @param vScenarioVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeScenarioVariable(nl.ixvodex.fews.castor.ScenarioVariableComplexType vScenarioVariable) {
        // Removes only the first element that is equal by equals; later duplicates stay in the
        // list.
        boolean removed = _scenarioVariableList.remove(vScenarioVariable);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name) {
        this._name = name;
    }

    /**
     * Method setScenarioVariable.
     *
     * @param index
     * @param vScenarioVariable
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void setScenarioVariable(int index, nl.ixvodex.fews.castor.ScenarioVariableComplexType vScenarioVariable)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _scenarioVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _scenarioVariableList.set(index, vScenarioVariable);
    }

    /**
     * Replaces the contents of the collection with the given array.
     *
     * @param scenarioVariableArray
     */
    public void setScenarioVariable(nl.ixvodex.fews.castor.ScenarioVariableComplexType[] scenarioVariableArray) {
        //-- copy array
        _scenarioVariableList.clear();

        // The list is cleared first. A null array therefore throws NullPointerException here and
        // leaves the list empty.
        for (int i = 0; i < scenarioVariableArray.length; i++) {
            _scenarioVariableList.add(scenarioVariableArray[i]);
        }
    }

    /**
     * Method unmarshalScenarioComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ScenarioComplexType
     */
    public static nl.ixvodex.fews.castor.ScenarioComplexType unmarshalScenarioComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the reader's XML. The cast holds because the target class
        // is passed in.
        return (nl.ixvodex.fews.castor.ScenarioComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScenarioComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made per call. It checks this object against the constraints in its
        // class descriptor.
        validator.validate(this);
    }

    //----------------/
//- Constructors -/
//----------------/

    public ScenarioComplexType() {
        super();
        // The list is created once here and never replaced, so the collection methods use it
        // without null checks.
        _scenarioVariableList = new ArrayList();
    }
}
