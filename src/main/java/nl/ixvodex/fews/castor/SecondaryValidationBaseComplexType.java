package nl.ixvodex.fews.castor;

/**
 * Class SecondaryValidationBaseComplexType.
 */
public class SecondaryValidationBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _className;

    private java.util.List<java.lang.String> _inputVariableIdList;

    private int _numberOfPoints;

    /**
     * keeps track of state for field: _numberOfPoints
     */
    private boolean _has_numberOfPoints;

    private java.util.List<java.lang.String> _outputVariableIdList;

    private java.util.List<nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType> _variableDefinitionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SecondaryValidationBaseComplexType() {
        super();
        this._inputVariableIdList = new java.util.ArrayList<java.lang.String>();
        this._outputVariableIdList = new java.util.ArrayList<java.lang.String>();
        this._variableDefinitionList = new java.util.ArrayList<nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>();
    } //-- nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInputVariableId.
     * 
     * @param vInputVariableId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariableId(
            final java.lang.String vInputVariableId)
    throws java.lang.IndexOutOfBoundsException {
        this._inputVariableIdList.add(vInputVariableId);
    }

    /**
     * Method addOutputVariableId.
     * 
     * @param vOutputVariableId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutputVariableId(
            final java.lang.String vOutputVariableId)
    throws java.lang.IndexOutOfBoundsException {
        this._outputVariableIdList.add(vOutputVariableId);
    }

    /**
     * Method addVariableDefinition.
     * 
     * @param vVariableDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariableDefinition(
            final nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
    throws java.lang.IndexOutOfBoundsException {
        this._variableDefinitionList.add(vVariableDefinition);
    }

    /**
     */
    public void deleteNumberOfPoints(
    ) {
        this._has_numberOfPoints= false;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Method getInputVariableId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInputVariableId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._inputVariableIdList.toArray(array);
    }

    /**
     * Returns the value of field 'numberOfPoints'.
     * 
     * @return the value of field 'NumberOfPoints'.
     */
    public int getNumberOfPoints(
    ) {
        return this._numberOfPoints;
    }

    /**
     * Method getOutputVariableId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getOutputVariableId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._outputVariableIdList.toArray(array);
    }

    /**
     * Method getVariableDefinition.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] getVariableDefinition(
    ) {
        nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] array = new nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[0];
        return this._variableDefinitionList.toArray(array);
    }

    /**
     * Method hasNumberOfPoints.
     * 
     * @return true if at least one NumberOfPoints has been added
     */
    public boolean hasNumberOfPoints(
    ) {
        return this._has_numberOfPoints;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'numberOfPoints'.
     * 
     * @param numberOfPoints the value of field 'numberOfPoints'.
     */
    public void setNumberOfPoints(
            final int numberOfPoints) {
        this._numberOfPoints = numberOfPoints;
        this._has_numberOfPoints = true;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
