package nl.ixvodex.fews.castor.pi;

import java.io.IOException;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ModifierComplexType.
 */
@SuppressWarnings({"JavaDoc"})
public class ModifierComplexType implements Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private String _name;

    /**
     * Field _description
     */
    private String _description;

    /**
     * Field _userDefinedDescriptions
     */
    private PropertiesComplexType _userDefinedDescriptions;

    /**
     * Field _modifierType
     */
	private String _modifierType;

    /**
     * Field _modifierId
     */
    private int _modifierId;

    /**
     * keeps track of state for field: _modifierId
     */
    private boolean _has_modifierId;

    /**
     * Field _whatIfId
     */
    private String _whatIfId;

    /**
     * Field _systemActivityDescriptorId
     */
    private String _systemActivityDescriptorId;

    /**
     * Field _creationTime
     */
    private DateTimeComplexType _creationTime;

    /**
     * Field _startTime
     */
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _startTime;

    /**
     * Field _endTime
     */
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _endTime;

    /**
     * Field _validTime
     */
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _validTime;

    /**
     * Field _priority
     */
    private int _priority;

    /**
     * keeps track of state for field: _priority
     */
    private boolean _has_priority;

    /**
     * Field _userId
     */
    private String _userId;

    /**
     * Field _enabled
     */
    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    /**
     * Field _modifierComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice _modifierComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifierComplexType() {
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteEnabled
     *
     */
    public void deleteEnabled() {
        // Clears only the presence flag. _enabled keeps its last value, so getEnabled still
        // returns it; check hasEnabled before trusting getEnabled.
        this._has_enabled= false;
    }

    /**
     * Method deleteModifierId
     *
     */
    public void deleteModifierId() {
        // Clears only the presence flag. getModifierId keeps returning the last value set, so
        // callers must check hasModifierId first.
        this._has_modifierId= false;
    }

    /**
     * Method deletePriority
     *
     */
    public void deletePriority() {
        // Clears only the presence flag. getPriority keeps returning the last value set, so
        // callers must check hasPriority first.
        this._has_priority= false;
    }

    /**
     * Returns the value of field 'creationTime'.
     *
     * @return DateTimeComplexType
     */
    public DateTimeComplexType getCreationTime() {
        // Reference-typed fields have no presence flag: null means the value was never set or was
        // set to null.
        return this._creationTime;
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return String
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * Returns the value of field 'enabled'.
     *
     * @return boolean
     */
    public boolean getEnabled() {
        // Returns false when enabled was never set. Only hasEnabled tells that apart from an
        // explicit false.
        return this._enabled;
    }

    /**
     * Returns the value of field 'endTime'.
     *
     * @return DateTimeComplexType
     */
    public DateTimeComplexType getEndTime() {
        return this._endTime;
    }

    /**
     * Returns the value of field 'modifierComplexTypeChoice'.
     *
     * @return ModifierComplexTypeChoice
     */
    public ModifierComplexTypeChoice getModifierComplexTypeChoice() {
        // The setter stores the choice object by reference, so changes made to it later show
        // through this getter.
        return this._modifierComplexTypeChoice;
    }

    /**
     * Returns the value of field 'modifierId'.
     *
     * @return int
     */
    public int getModifierId() {
        // Returns 0 when no id was ever set, or the last value after deleteModifierId.
        // hasModifierId tells these apart.
        return this._modifierId;
    }

    /**
     * Returns the value of field 'modifierType'.
     *
     * @return String
     */
    public String getModifierType() {
        return this._modifierType;
    }

    /**
     * Returns the value of field 'name'.
     *
     * @return String
     */
    public String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'priority'.
     *
     * @return int
     */
    public int getPriority() {
        // Returns 0 when no priority was ever set, or the last value after deletePriority.
        // hasPriority tells these apart.
        return this._priority;
    }

    /**
     * Returns the value of field 'startTime'.
     *
     * @return DateTimeComplexType
     */
    public DateTimeComplexType getStartTime() {
        return this._startTime;
    }

    /**
     * Returns the value of field 'systemActivityDescriptorId'.
     *
     * @return String
     */
    public String getSystemActivityDescriptorId() {
        return this._systemActivityDescriptorId;
    }

    /**
     * Returns the value of field 'userDefinedDescriptions'.
     *
     * @return PropertiesComplexType
     */
    public PropertiesComplexType getUserDefinedDescriptions() {
        return this._userDefinedDescriptions;
    }

    /**
     * Returns the value of field 'userId'.
     *
     * @return String
     */
    public String getUserId() {
        return this._userId;
    }

    /**
     * Returns the value of field 'validTime'.
     *
     * @return DateTimeComplexType
     */
    public DateTimeComplexType getValidTime() {
        return this._validTime;
    }

    /**
     * Returns the value of field 'whatIfId'.
     *
     * @return String
     */
    public String getWhatIfId() {
        return this._whatIfId;
    }

    /**
     * Method hasEnabled
     *
     * @return boolean
     */
    public boolean hasEnabled() {
        return this._has_enabled;
    }

    /**
     * Method hasModifierId
     *
     * @return boolean
     */
    public boolean hasModifierId() {
        return this._has_modifierId;
    }

    /**
     * Method hasPriority
     *
     * @return boolean
     */
    public boolean hasPriority() {
        return this._has_priority;
    }

    /**
     * Method isValid
     *
     * @return boolean
     */
    public boolean isValid() {
        // Only ValidationException becomes false. Runtime exceptions thrown during validation
        // still reach the caller.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     * @throws MarshalException    if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
        throws MarshalException, ValidationException {
        // Castor may validate this object before writing it, so an instance that fails validation
        // is not written out.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     * @throws IOException         if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @throws MarshalException    if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
        throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'creationTime'.
     *
     * @param creationTime the value of field 'creationTime'.
     */
    public void setCreationTime(final DateTimeComplexType creationTime) {
        this._creationTime = creationTime;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'enabled'.
     *
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(final boolean enabled) {
        this._enabled = enabled;
        // The flag must be set together with the value. hasEnabled relies on it to tell an
        // explicit false apart from the primitive default.
        this._has_enabled = true;
    }

    /**
     * Sets the value of field 'endTime'.
     *
     * @param endTime the value of field 'endTime'.
     */
    public void setEndTime(final DateTimeComplexType endTime) {
        this._endTime = endTime;
    }

    /**
     * Sets the value of field 'modifierComplexTypeChoice'.
     *
     * @param choice the value of field 'modifierComplexTypeChoice'.
     */
    public void setModifierComplexTypeChoice(
            final ModifierComplexTypeChoice choice) {
        // No copy is made. The caller and this object share the same choice instance after this
        // call.
        this._modifierComplexTypeChoice = choice;
    }

    /**
     * Sets the value of field 'modifierId'.
     *
     * @param modifierId the value of field 'modifierId'.
     */
    public void setModifierId(final int modifierId) {
        this._modifierId = modifierId;
        // Setting the flag here lets hasModifierId tell an explicit 0 apart from a field that was
        // never set.
        this._has_modifierId = true;
    }

    /**
     * Sets the value of field 'modifierType'.
     *
     * @param modifierType the value of field 'modifierType'.
     */
    public void setModifierType(final String modifierType) {
        this._modifierType = modifierType;
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name the value of field 'name'.
     */
    public void setName(final String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'priority'.
     *
     * @param priority the value of field 'priority'.
     */
    public void setPriority(final int priority) {
        this._priority = priority;
        // Setting the flag here lets hasPriority tell an explicit 0 apart from a field that was
        // never set.
        this._has_priority = true;
    }

    /**
     * Sets the value of field 'startTime'.
     *
     * @param startTime the value of field 'startTime'.
     */
    public void setStartTime(final nl.ixvodex.fews.castor.pi.DateTimeComplexType startTime) {
        this._startTime = startTime;
    }

    /**
     * Sets the value of field 'systemActivityDescriptorId'.
     *
     * @param systemActivityDescriptorId the value of field
     * 'systemActivityDescriptorId'.
     */
    public void setSystemActivityDescriptorId(final String systemActivityDescriptorId) {
        this._systemActivityDescriptorId = systemActivityDescriptorId;
    }

    /**
     * Sets the value of field 'userDefinedDescriptions'.
     *
     * @param userDefinedDescriptions the value of field
     * 'userDefinedDescriptions'.
     */
    public void setUserDefinedDescriptions(
            final PropertiesComplexType userDefinedDescriptions) {
        this._userDefinedDescriptions = userDefinedDescriptions;
    }

    /**
     * Sets the value of field 'userId'.
     *
     * @param userId the value of field 'userId'.
     */
    public void setUserId(final String userId) {
        this._userId = userId;
    }

    /**
     * Sets the value of field 'validTime'.
     *
     * @param validTime the value of field 'validTime'.
     */
    public void setValidTime(final nl.ixvodex.fews.castor.pi.DateTimeComplexType validTime) {
        this._validTime = validTime;
    }

    /**
     * Sets the value of field 'whatIfId'.
     *
     * @param whatIfId the value of field 'whatIfId'.
     */
    public void setWhatIfId(final String whatIfId) {
        this._whatIfId = whatIfId;
    }

    /**
     * Method unmarshalModifierComplexType
     *
     * @param reader
     * @return ModifierComplexType
     * @throws MarshalException    if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    @SuppressWarnings("unchecked")
    public static nl.ixvodex.fews.castor.pi.ModifierComplexType unmarshalModifierComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because Castor is asked to build exactly this class from the reader.
        return (nl.ixvodex.fews.castor.pi.ModifierComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.ModifierComplexType.class, reader);
    }

    /**
     * Method validate
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate()
        throws ValidationException {
        // A new Validator is created on each call, so no validation state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }


}
