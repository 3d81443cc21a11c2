package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * One lookup display entry: identifiers, a description, a workflow descriptor id, a
 * prefixwhatifScenarioDescriptorID value, ordered input variables, a single output variable, and
 * fields for a subdirectory and report file name.
 */
@SuppressWarnings("all") public class LookupDisplayDescriptorComplexType implements java.io.Serializable {

    /**
     * All string fields start null, and no setter checks or changes the value it is given.
     */
    private String _descriptorId;

    private String _description;

    private String _workflowDescriptorId;

    /**
     * The accessors keep the same capital ID spelling, unlike descriptorId and
     * workflowDescriptorId. Rename the field and its getter and setter together so they stay
     * matched.
     */
    private String _prefixwhatifScenarioDescriptorID;

    /**
     * Holds many inputs against one output field. Inputs keep the order in which they were added.
     */
    private ArrayList _inputVariableList;

    private VariableComplexType _outputVariable;

    private String _subDir;

    private String _reportFileName;


    public LookupDisplayDescriptorComplexType() {
        super();
        // The list is created here and is never null, so the input count starts at 0.
        _inputVariableList = new ArrayList();
    }


    /**
     *
     *
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(final VariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate variables are stored as given.
        _inputVariableList.add(vInputVariable);
    }

    /**
     *
     *
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(final int index, final VariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later variables up by one. An index below 0 or above size throws, and
        // an index equal to size appends.
        _inputVariableList.add(index, vInputVariable);
    }

    /**
     * Method clearInputVariable.
     */
    public void clearInputVariable() {
        _inputVariableList.clear();
    }

    /**
     * Method enumerateInputVariable.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateInputVariable() {
        // Walks the live list. Changing the list while enumerating makes its iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return String
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Returns the value of field 'descriptorId'.
     *
     * @return String
     */
    public String getDescriptorId() {
        return _descriptorId;
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return VariableComplexType
     */
    public VariableComplexType getInputVariable(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _inputVariableList.size()) {
            // This cast holds because only the typed add and set methods fill this list.
            return (VariableComplexType) _inputVariableList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getInputVariable.Returns the contents of the
     * collection in an Array.
     *
     * @return VariableComplexType[]
     */
    public VariableComplexType[] getInputVariable() {
        VariableComplexType[] array = new VariableComplexType[0];
        // Returns a new array, so changes to it do not reach the list. The variables are shared.
        return (VariableComplexType[]) _inputVariableList.toArray(array);
    }

    /**
     * Method getInputVariableCount.
     *
     * @return int
     */
    public int getInputVariableCount() {
        return _inputVariableList.size();
    }

    /**
     * Returns the value of field 'outputVariable'.
     *
     * @return VariableComplexType
     */
    public VariableComplexType getOutputVariable() {
        // Null until setOutputVariable is called. It is a single value, separate from the input
        // list.
        return _outputVariable;
    }

    /**
     * Returns the value of field 'prefixwhatifScenarioDescripto
     * rID'.
     *
     * @return String
     */
    public String getPrefixwhatifScenarioDescriptorID() {
        return _prefixwhatifScenarioDescriptorID;
    }

    /**
     * Returns the value of field 'reportFileName'.
     *
     * @return String
     */
    public String getReportFileName() {
        return _reportFileName;
    }

    /**
     * Returns the value of field 'subDir'.
     *
     * @return String
     */
    public String getSubDir() {
        return _subDir;
    }

    /**
     * Returns the value of field 'workflowDescriptorId'.
     *
     * @return String
     */
    public String getWorkflowDescriptorId() {
        return _workflowDescriptorId;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        try {
            // Returns false on failure and drops the message. Call validate() to see which rule
            // failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     *
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     *
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeInputVariable(final VariableComplexType vInputVariable) {
        // Removes only the first variable equal to the argument. Returns false with the list
        // unchanged when none matches.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
        _description = description;
    }

    /**
     * Sets the value of field 'descriptorId'.
     *
     * @param descriptorId the value of field 'descriptorId'.
     */
    public void setDescriptorId(final String descriptorId) {
        _descriptorId = descriptorId;
    }

    /**
     *
     *
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputVariable(final int index, final VariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index >= 0 && index <= _inputVariableList.size()) {
            // Replaces in place, so the number of inputs is unchanged.
            _inputVariableList.set(index, vInputVariable);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setInputVariable(final VariableComplexType[] vInputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        // The list is cleared before the array is read, so a null array leaves no inputs and then
        // throws NullPointerException. Entries are copied, so later changes to the array are not
        // seen.
        for (int i = 0; i < vInputVariableArray.length; i++) {
                _inputVariableList.add(vInputVariableArray[i]);
        }
    }

    /**
     * Sets the value of field 'outputVariable'.
     *
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(final VariableComplexType outputVariable) {
        _outputVariable = outputVariable;
    }

    /**
     * Sets the value of field 'prefixwhatifScenarioDescriptorID
     * '.
     *
     * @param prefixwhatifScenarioDescriptorID the value of field
     * 'prefixwhatifScenarioDescriptorID'.
     */
    public void setPrefixwhatifScenarioDescriptorID(final String prefixwhatifScenarioDescriptorID) {
        _prefixwhatifScenarioDescriptorID = prefixwhatifScenarioDescriptorID;
    }

    /**
     * Sets the value of field 'reportFileName'.
     *
     * @param reportFileName the value of field 'reportFileName'.
     */
    public void setReportFileName(final String reportFileName) {
        _reportFileName = reportFileName;
    }

    /**
     * Sets the value of field 'subDir'.
     *
     * @param subDir the value of field 'subDir'.
     */
    public void setSubDir(final String subDir) {
        _subDir = subDir;
    }

    /**
     * Sets the value of field 'workflowDescriptorId'.
     *
     * @param workflowDescriptorId the value of field
     * 'workflowDescriptorId'.
     */
    public void setWorkflowDescriptorId(final String workflowDescriptorId) {
        _workflowDescriptorId = workflowDescriptorId;
    }

    /**
     * Method unmarshalLookupDisplayDescriptorComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return LookupDisplayDescriptorComplexType
     */
    public static nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType unmarshalLookupDisplayDescriptorComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader rather than filling an existing one.
        return (nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType.class, reader);
    }

    /**
     *
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no state is kept between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
