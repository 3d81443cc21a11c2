package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class McrmComplexType.
 */
@SuppressWarnings("serial")
public class McrmComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private MidlandsFolderNamesComplexType _directories;
    /**
     * All six child elements start as null and stay null until a setter or the unmarshaller fills
     * them. The class declares no serialVersionUID, so Java derives one from the class layout.
     * Adding, removing or retyping a field makes earlier serialized instances unreadable.
     */
    private MidlandsAdapterFileNamesComplextype _adapterfiles;
    private MidlandsModuleFileNamesComplexType _modulefiles;
    private MidlandsVariablesComplexType _variables;
    private McrmParametersComplexType _parameters;
    private McrmStateParametersComplexType _stateParameters;

    /**
     * Castor needs this public no-argument constructor to create an empty instance before it fills
     * the fields while unmarshalling.
     */
    public McrmComplexType() {
        super();
    }

    /**
     * Getters return the stored child object itself, not a copy, so changes made through it show
     * up in this object. An element that was never set comes back as null.
     */
    public MidlandsAdapterFileNamesComplextype getAdapterfiles() {
        return this._adapterfiles;
    }

    public MidlandsFolderNamesComplexType getDirectories() {
        return this._directories;
    }

    public MidlandsModuleFileNamesComplexType getModulefiles() {
        return this._modulefiles;
    }

    public McrmParametersComplexType getParameters() {
        return this._parameters;
    }

    public McrmStateParametersComplexType getStateParameters() {
        return this._stateParameters;
    }

    public MidlandsVariablesComplexType getVariables() {
        return this._variables;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other runtime exception raised during
        // validation still reaches the caller.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Marshaller.marshal uses the runtime class of this object, so a subclass instance is
        // written with its own fields.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'adapterfiles'.
     * 
     * @param adapterfiles the value of field 'adapterfiles'.
     */
    public void setAdapterfiles(final MidlandsAdapterFileNamesComplextype adapterfiles) {
        // Setters store the reference as given, with no copy and no null check. Passing null
        // removes the element from later output.
        this._adapterfiles = adapterfiles;
    }

    /**
     * Sets the value of field 'directories'.
     * 
     * @param directories the value of field 'directories'.
     */
    public void setDirectories(final MidlandsFolderNamesComplexType directories) {
        this._directories = directories;
    }

    /**
     * Sets the value of field 'modulefiles'.
     * 
     * @param modulefiles the value of field 'modulefiles'.
     */
    public void setModulefiles(final MidlandsModuleFileNamesComplexType modulefiles) {
        this._modulefiles = modulefiles;
    }

    /**
     * Sets the value of field 'parameters'.
     * 
     * @param parameters the value of field 'parameters'.
     */
    public void setParameters(final McrmParametersComplexType parameters) {
        this._parameters = parameters;
    }

    /**
     * Sets the value of field 'stateParameters'.
     * 
     * @param stateParameters the value of field 'stateParameters'.
     */
    public void setStateParameters(final McrmStateParametersComplexType stateParameters) {
        this._stateParameters = stateParameters;
    }

    /**
     * Sets the value of field 'variables'.
     * 
     * @param variables the value of field 'variables'.
     */
    public void setVariables(final MidlandsVariablesComplexType variables) {
        this._variables = variables;
    }

    /**
     * Method unmarshalMcrmComplexType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.McrmComplexType
     */
    public static McrmComplexType unmarshalMcrmComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Parse or mapping
        // failures surface as MarshalException or ValidationException instead.
        return (McrmComplexType) Unmarshaller.unmarshal(McrmComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is made on every call, so no validation state is shared between calls or
        // threads.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
