/*
 * Holds one parameter definition as plain fields: strings, two enum values, a nested sequence
 * object, a growing list of AttributeChoice entries and two primitive values whose presence is
 * tracked separately. For the primitives, each setter stores the value and raises a has flag, and
 * each delete method only lowers that flag, so a caller reads a has method before trusting the get
 * method. Attribute choices are appended in arrival order and read back whole as an array, by
 * index, or as a count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterComplexType.
 * 
 * Bound through ParameterComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _shortName.
     */
    private java.lang.String _shortName;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _allowedValuesAttributeId.
     */
    private java.lang.String _allowedValuesAttributeId;

    /**
     * Field _simulatedHistoricalParameterId.
     */
    private java.lang.String _simulatedHistoricalParameterId;

    /**
     * Field _valueResolution.
     */
    private double _valueResolution;

    /**
     * keeps track of state for field: _valueResolution
     */
    private boolean _has_valueResolution;

    /**
     * Field _valueResolutionUnit.
     */
    private java.lang.String _valueResolutionUnit;

    /**
     * Field _allowMissing.
     */
    private boolean _allowMissing;

    /**
     * keeps track of state for field: _allowMissing
     */
    private boolean _has_allowMissing;

    /**
     * Field _parameterComplexTypeSequence.
     */
    private ParameterComplexTypeSequence _parameterComplexTypeSequence;

    /**
     * Field _cellMethod.
     */
    private nl.ixvodex.fews.castor.types.CellMethodEnumStringType _cellMethod;

    /**
     * Field _verticalPositiveDirection.
     */
    private nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType _verticalPositiveDirection;

    /**
     * Field _attributeChoiceList.
     */
    private java.util.ArrayList _attributeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterComplexType() {
        super();
        // The list is created here so that add, get and count never meet a null list; a new object
        // starts with zero choices.
        this._attributeChoiceList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAttributeChoice(final AttributeChoice vAttributeChoice) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping arrival order; nulls and duplicates are stored as given.
        this._attributeChoiceList.add(vAttributeChoice);
    }

    public void deleteAllowMissing() {
        // Only the flag is lowered; _allowMissing keeps its last value, so getAllowMissing may
        // still return true after this call.
        this._has_allowMissing= false;
    }

    public void deleteValueResolution() {
        // Only the flag is lowered: after setValueResolution(0.5) and this call,
        // hasValueResolution is false but getValueResolution still returns 0.5.
        this._has_valueResolution= false;
    }

    /**
     * Returns false both when the flag was set to false and when it was never set; hasAllowMissing
     * tells these apart.
     */
    public boolean getAllowMissing() {
        return this._allowMissing;
    }

    public java.lang.String getAllowedValuesAttributeId() {
        return this._allowedValuesAttributeId;
    }

    public AttributeChoice[] getAttributeChoice() {
        // With a zero-length array, toArray allocates a new array of the list's size, for example
        // length 3 for three choices or length 0 for none.
        AttributeChoice[] array = new AttributeChoice[0];
        // The returned array is a new array, so changing its slots does not change the list.
        return (AttributeChoice[]) this._attributeChoiceList.toArray(array);
    }

    public AttributeChoice getAttributeChoice(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._attributeChoiceList.size()) {
            // For index 2 on a list of two choices, the message reads "not in range [0..1]"; on an
            // empty list it shows [0..-1].
            throw new IndexOutOfBoundsException("getAttributeChoice: Index value '" + index + "' not in range [0.." + (this._attributeChoiceList.size() - 1) + "]");
        }
        // The list is filled only through addAttributeChoice, so each element is an
        // AttributeChoice and the cast holds.
        return (AttributeChoice) _attributeChoiceList.get(index);
    }

    public int getAttributeChoiceCount() {
        return this._attributeChoiceList.size();
    }

    public nl.ixvodex.fews.castor.types.CellMethodEnumStringType getCellMethod() {
        return this._cellMethod;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public ParameterComplexTypeSequence getParameterComplexTypeSequence() {
        return this._parameterComplexTypeSequence;
    }

    public java.lang.String getShortName() {
        return this._shortName;
    }

    public java.lang.String getSimulatedHistoricalParameterId() {
        return this._simulatedHistoricalParameterId;
    }

    /**
     * Returns 0.0 when no value was ever set; hasValueResolution tells this apart from a stored
     * 0.0.
     */
    public double getValueResolution() {
        return this._valueResolution;
    }

    public java.lang.String getValueResolutionUnit() {
        return this._valueResolutionUnit;
    }

    public nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType getVerticalPositiveDirection() {
        return this._verticalPositiveDirection;
    }

    public boolean hasAllowMissing() {
        return this._has_allowMissing;
    }

    public boolean hasValueResolution() {
        return this._has_valueResolution;
    }

    public void setAllowMissing(final boolean allowMissing) {
        this._allowMissing = allowMissing;
        // An explicit false still counts as present, unlike a flag that was never set.
        this._has_allowMissing = true;
    }

    public void setAllowedValuesAttributeId(final java.lang.String allowedValuesAttributeId) {
        this._allowedValuesAttributeId = allowedValuesAttributeId;
    }

    public void setCellMethod(final nl.ixvodex.fews.castor.types.CellMethodEnumStringType cellMethod) {
        this._cellMethod = cellMethod;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setParameterComplexTypeSequence(final ParameterComplexTypeSequence parameterComplexTypeSequence) {
        this._parameterComplexTypeSequence = parameterComplexTypeSequence;
    }

    public void setShortName(final java.lang.String shortName) {
        this._shortName = shortName;
    }

    public void setSimulatedHistoricalParameterId(final java.lang.String simulatedHistoricalParameterId) {
        this._simulatedHistoricalParameterId = simulatedHistoricalParameterId;
    }

    public void setValueResolution(final double valueResolution) {
        this._valueResolution = valueResolution;
        // Any value, including 0.0, marks the field present until deleteValueResolution is called.
        this._has_valueResolution = true;
    }

    public void setValueResolutionUnit(final java.lang.String valueResolutionUnit) {
        this._valueResolutionUnit = valueResolutionUnit;
    }

    public void setVerticalPositiveDirection(final nl.ixvodex.fews.castor.types.VerticalPositiveDirectionEnumStringType verticalPositiveDirection) {
        this._verticalPositiveDirection = verticalPositiveDirection;
    }

}
