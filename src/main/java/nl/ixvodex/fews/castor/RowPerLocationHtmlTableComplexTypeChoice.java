/*
 * Holds two boolean options, each paired with a has-flag that records whether the option was set
 * explicitly, so a caller can tell an explicit false from an absent option. A setter stores the
 * value and raises its flag. A delete lowers only the flag and leaves the stored value untouched.
 * A getter returns the stored value whatever the flag says, so callers should check the has-method
 * first. Nothing here stops both options from being set together.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableComplexTypeChoice.
 * 
 * Bound through RowPerLocationHtmlTableComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class RowPerLocationHtmlTableComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _omitRowsWithOnlyMissingValues.
     */
    private boolean _omitRowsWithOnlyMissingValues;

    /**
     * keeps track of state for field: _omitRowsWithOnlyMissingValues
     */
    private boolean _has_omitRowsWithOnlyMissingValues;

    /**
     * Field _onlyWriteRowsWithCrossedThresholds.
     */
    private boolean _onlyWriteRowsWithCrossedThresholds;

    /**
     * keeps track of state for field: _onlyWriteRowsWithCrossedThresholds
     */
    private boolean _has_onlyWriteRowsWithCrossedThresholds;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationHtmlTableComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteOmitRowsWithOnlyMissingValues() {
        // Only the presence flag is cleared. For example, after
        // setOmitRowsWithOnlyMissingValues(true) then this call, hasOmitRowsWithOnlyMissingValues
        // returns false but getOmitRowsWithOnlyMissingValues still returns true.
        this._has_omitRowsWithOnlyMissingValues= false;
    }

    public void deleteOnlyWriteRowsWithCrossedThresholds() {
        this._has_onlyWriteRowsWithCrossedThresholds= false;
    }

    public boolean getOmitRowsWithOnlyMissingValues() {
        // A field that was never set returns false, the boolean default, which is the same as an
        // explicit false; hasOmitRowsWithOnlyMissingValues tells the two apart.
        return this._omitRowsWithOnlyMissingValues;
    }

    public boolean getOnlyWriteRowsWithCrossedThresholds() {
        return this._onlyWriteRowsWithCrossedThresholds;
    }

    public boolean hasOmitRowsWithOnlyMissingValues() {
        return this._has_omitRowsWithOnlyMissingValues;
    }

    public boolean hasOnlyWriteRowsWithCrossedThresholds() {
        return this._has_onlyWriteRowsWithCrossedThresholds;
    }

    public void setOmitRowsWithOnlyMissingValues(final boolean omitRowsWithOnlyMissingValues) {
        this._omitRowsWithOnlyMissingValues = omitRowsWithOnlyMissingValues;
        // The flag is raised even when the value is false, so an explicit false counts as present.
        this._has_omitRowsWithOnlyMissingValues = true;
    }

    public void setOnlyWriteRowsWithCrossedThresholds(final boolean onlyWriteRowsWithCrossedThresholds) {
        this._onlyWriteRowsWithCrossedThresholds = onlyWriteRowsWithCrossedThresholds;
        this._has_onlyWriteRowsWithCrossedThresholds = true;
    }

}
