package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ScenarioTemplateComplexType.
 */
@SuppressWarnings("serial")
public class ScenarioTemplateComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _basicScenarioTemplate
     */
    private nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType _basicScenarioTemplate;

    /**
     * Field _workflowSpecificScenarioTemplateList
     */
    private java.util.ArrayList _workflowSpecificScenarioTemplateList;


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addWorkflowSpecificScenarioTemplate.
     *
     * @param vWorkflowSpecificScenarioTemplate
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addWorkflowSpecificScenarioTemplate(nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType vWorkflowSpecificScenarioTemplate)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The raw list accepts null and the same template more than once.
        _workflowSpecificScenarioTemplateList.add(vWorkflowSpecificScenarioTemplate);
    }

    /**
     * Method addWorkflowSpecificScenarioTemplate.
     *
     * @param index
     * @param vWorkflowSpecificScenarioTemplate
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void addWorkflowSpecificScenarioTemplate(int index, nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType vWorkflowSpecificScenarioTemplate)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and moves later ones right. Index 0 on an empty
        // list works; index 1 on an empty list throws IndexOutOfBoundsException from ArrayList.
        _workflowSpecificScenarioTemplateList.add(index, vWorkflowSpecificScenarioTemplate);
    }

    /**
     * Method clearWorkflowSpecificScenarioTemplate.
     */
    public void clearWorkflowSpecificScenarioTemplate() {
        _workflowSpecificScenarioTemplateList.clear();
    }

    /**
     * Method enumerateWorkflowSpecificScenarioTemplate.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateWorkflowSpecificScenarioTemplate() {
        // Backed by the live list's iterator. Adding or removing templates during enumeration
        // fails fast with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowSpecificScenarioTemplateList.iterator());
    }

    /**
     * Returns the value of field 'basicScenarioTemplate'.
     *
     * @return the value of field 'BasicScenarioTemplate'.
     */
    public nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType getBasicScenarioTemplate() {
        // Null until set; this single template is independent of the workflow-specific list.
        return this._basicScenarioTemplate;
    }

    /**
     * Method getWorkflowSpecificScenarioTemplate.
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     * @return the value of the
     * WorkflowDependentScenarioTemplateComplexType at the given index
     */
    public nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType getWorkflowSpecificScenarioTemplate(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _workflowSpecificScenarioTemplateList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds only while every element entered through the typed add and set methods,
        // since the list itself is untyped.
        return (nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType) _workflowSpecificScenarioTemplateList.get(index);
    }

    /**
     * Method getWorkflowSpecificScenarioTemplate.Returns the
     * contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType[] getWorkflowSpecificScenarioTemplate() {
        // Returns a fresh array each call; writing into it leaves the list unchanged, but the
        // template objects are shared. Zero templates gives an empty array, not null.
        int size = _workflowSpecificScenarioTemplateList.size();
        nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType[] mArray = new nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType) _workflowSpecificScenarioTemplateList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWorkflowSpecificScenarioTemplateCount.
     *
     * @return the size of this collection
     */
    public int getWorkflowSpecificScenarioTemplateCount() {
        return _workflowSpecificScenarioTemplateList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; other exceptions from validate are not
            // caught.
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
        // Castor may validate this object before writing, which is why ValidationException can
        // arise while marshalling.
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
     * Method removeWorkflowSpecificScenarioTemplate.
     *
     * @param vWorkflowSpecificScenarioTemplate
     * @return true if the object was removed from the collection.
     */
    public boolean removeWorkflowSpecificScenarioTemplate(nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType vWorkflowSpecificScenarioTemplate) {
        // Matches by equals and removes only the first match. Returns false when no element is
        // equal to the argument.
        boolean removed = _workflowSpecificScenarioTemplateList.remove(vWorkflowSpecificScenarioTemplate);
        return removed;
    }

    /**
     * Sets the value of field 'basicScenarioTemplate'.
     *
     * @param basicScenarioTemplate the value of field
     *                              'basicScenarioTemplate'.
     */
    public void setBasicScenarioTemplate(nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType basicScenarioTemplate) {
        this._basicScenarioTemplate = basicScenarioTemplate;
    }

    /**
     * Method setWorkflowSpecificScenarioTemplate.
     *
     * @param index
     * @param vWorkflowSpecificScenarioTemplate
     * @throws IndexOutOfBoundsException if the index
     * &lt;code&gt;index&lt;/code&gt; is outside the bounds of the collection
     */
    public void setWorkflowSpecificScenarioTemplate(int index, nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType vWorkflowSpecificScenarioTemplate)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _workflowSpecificScenarioTemplateList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        _workflowSpecificScenarioTemplateList.set(index, vWorkflowSpecificScenarioTemplate);
    }

    /**
     * Replaces the contents of the collection with the given array.
     *
     * @param workflowSpecificScenarioTemplateArray
     */
    public void setWorkflowSpecificScenarioTemplate(nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType[] workflowSpecificScenarioTemplateArray) {
        //-- copy array
        _workflowSpecificScenarioTemplateList.clear();

        // Clearing happens before the copy. A null array therefore throws NullPointerException and
        // leaves no templates behind, and null entries in the array are copied as they are.
        for (int i = 0; i < workflowSpecificScenarioTemplateArray.length; i++) {
            _workflowSpecificScenarioTemplateList.add(workflowSpecificScenarioTemplateArray[i]);
        }
    }

    /**
     * Method unmarshalScenarioTemplateComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ScenarioTemplateComplexType
     */
    public static nl.ixvodex.fews.castor.ScenarioTemplateComplexType unmarshalScenarioTemplateComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed in decides the type Castor builds, so the cast matches what is
        // returned.
        return (nl.ixvodex.fews.castor.ScenarioTemplateComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScenarioTemplateComplexType.class, reader);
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
        // A fresh Validator is created on each call, applying the constraints held in this class's
        // descriptor.
        validator.validate(this);
    }

    //----------------/
//- Constructors -/
//----------------/

    public ScenarioTemplateComplexType() {
        super();
        // Created once and only ever cleared, never reassigned, so no method needs a null check on
        // the list.
        _workflowSpecificScenarioTemplateList = new ArrayList();
    }
}
