/*
 * Holds the two members of one XML choice group: a validation rules group and a primitive
 * includeMissingValues flag. A companion presence flag lets callers tell an omitted value from an
 * explicit false, since a boolean field cannot be null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialInverseDistanceComplexTypeChoice.
 * 
 * Bound through InterpolationSpatialInverseDistanceComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class InterpolationSpatialInverseDistanceComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _validationRulesGroup.
     */
    private ValidationRulesGroup _validationRulesGroup;

    /**
     * Field _includeMissingValues.
     */
    private boolean _includeMissingValues;

    /**
     * keeps track of state for field: _includeMissingValues
     */
    private boolean _has_includeMissingValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialInverseDistanceComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteIncludeMissingValues() {
        // Only the presence flag is cleared and the stored value is kept, so
        // getIncludeMissingValues can still return the last value set; check
        // hasIncludeMissingValues first.
        this._has_includeMissingValues= false;
    }

    public boolean getIncludeMissingValues() {
        return this._includeMissingValues;
    }

    public ValidationRulesGroup getValidationRulesGroup() {
        return this._validationRulesGroup;
    }

    public boolean hasIncludeMissingValues() {
        return this._has_includeMissingValues;
    }

    public void setIncludeMissingValues(final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
        // Marks the value as present even when false is passed, so a later hasIncludeMissingValues
        // returns true.
        this._has_includeMissingValues = true;
    }

    public void setValidationRulesGroup(final ValidationRulesGroup validationRulesGroup) {
        this._validationRulesGroup = validationRulesGroup;
    }

}
