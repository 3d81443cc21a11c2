package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class CoefficientSetChoiceGroup.
**/
public class CoefficientSetChoiceGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Represents the static parameters for the Adjust module.
     * 
     */
    private nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType _adjust;

    /**
     * Represents the static parameters for the Altitude module.
     * 
     */
    private nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType _altitude;

    /**
     * Represents the static parameters for the filter module.
     * 
     */
    private nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType _filter;

    /**
     * Represents the static parameters for the Lookup module.
     * 
     */
    private nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType _lookup;

    /**
     * Represents the static parameters for the Merge module.
     * 
     */
    private nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType _merge;

    /**
     * Represents the static parameters for the Moisture, SAVAT and
     * SMS module.
     * 
     */
    private nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType _moisture;

    /**
     * Represents the static parameters for the StageDischarge
     * module.
     * 
     */
    private nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType _stageDischarge;

    /**
     * Represents the static parameters for the Structure module.
     * 
     */
    private nl.ixvodex.fews.castor.StructureCoefficientSetChoiceComplexType _structure;

    /**
     * Represents the static parameters for the User module.
     * 
     */
    private nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType _user;


      //----------------/
     //- Constructors -/
    //----------------/

    public CoefficientSetChoiceGroup() {
        // All nine module references start as null. Nothing in this class requires any of them to
        // be set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'adjust'. The field 'adjust' has
     * the following description: Represents the static parameters
     * for the Adjust module.
     * 
     * 
     * @return the value of field 'Adjust'.
    **/
    public nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType getAdjust()
    {
        // Null means no Adjust parameters are present. Callers test the getters in turn to find
        // which module is filled in.
        return this._adjust;
    }

    /**
     * Returns the value of field 'altitude'. The field 'altitude'
     * has the following description: Represents the static
     * parameters for the Altitude module.
     * 
     * 
     * @return the value of field 'Altitude'.
    **/
    public nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType getAltitude()
    {
        // Returns the stored object itself, so changes made through it change this group.
        return this._altitude;
    }

    /**
     * Returns the value of field 'filter'. The field 'filter' has
     * the following description: Represents the static parameters
     * for the filter module.
     * 
     * 
     * @return the value of field 'Filter'.
    **/
    public nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType getFilter()
    {
        // Null unless setFilter was called or a filter element was read.
        return this._filter;
    }

    /**
     * Returns the value of field 'lookup'. The field 'lookup' has
     * the following description: Represents the static parameters
     * for the Lookup module.
     * 
     * 
     * @return the value of field 'Lookup'.
    **/
    public nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType getLookup()
    {
        return this._lookup;
    }

    /**
     * Returns the value of field 'merge'. The field 'merge' has the
     * following description: Represents the static parameters for
     * the Merge module.
     * 
     * 
     * @return the value of field 'Merge'.
    **/
    public nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType getMerge()
    {
        // Null when no Merge parameters are present. It is not cleared when another module is set.
        return this._merge;
    }

    /**
     * Returns the value of field 'moisture'. The field 'moisture'
     * has the following description: Represents the static
     * parameters for the Moisture, SAVAT and SMS module.
     * 
     * 
     * @return the value of field 'Moisture'.
    **/
    public nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType getMoisture()
    {
        // One object covers the Moisture, SAVAT and SMS modules.
        return this._moisture;
    }

    /**
     * Returns the value of field 'stageDischarge'. The field
     * 'stageDischarge' has the following description: Represents
     * the static parameters for the StageDischarge module.
     * 
     * 
     * @return the value of field 'StageDischarge'.
    **/
    public nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType getStageDischarge()
    {
        return this._stageDischarge;
    }

    /**
     * Returns the value of field 'structure'. The field 'structure'
     * has the following description: Represents the static
     * parameters for the Structure module.
     * 
     * 
     * @return the value of field 'Structure'.
    **/
    public nl.ixvodex.fews.castor.StructureCoefficientSetChoiceComplexType getStructure()
    {
        return this._structure;
    }

    /**
     * Returns the value of field 'user'. The field 'user' has the
     * following description: Represents the static parameters for
     * the User module.
     * 
     * 
     * @return the value of field 'User'.
    **/
    public nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType getUser()
    {
        return this._user;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false and its message is lost. Use validate to get the
        // reason.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        // Writes whichever module references are non-null. Null ones produce no element.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'adjust'. The field 'adjust' has the
     * following description: Represents the static parameters for
     * the Adjust module.
     * 
     * 
     * @param adjust the value of field 'adjust'.
    **/
    public void setAdjust(nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType adjust)
    {
        // Stores the reference as given and leaves the other eight fields unchanged, so several
        // modules can end up set at once.
        this._adjust = adjust;
    }

    /**
     * Sets the value of field 'altitude'. The field 'altitude' has
     * the following description: Represents the static parameters
     * for the Altitude module.
     * 
     * 
     * @param altitude the value of field 'altitude'.
    **/
    public void setAltitude(nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType altitude)
    {
        // Passing null removes the Altitude parameters from this group.
        this._altitude = altitude;
    }

    /**
     * Sets the value of field 'filter'. The field 'filter' has the
     * following description: Represents the static parameters for
     * the filter module.
     * 
     * 
     * @param filter the value of field 'filter'.
    **/
    public void setFilter(nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType filter)
    {
        // Setting filter does not clear adjust, lookup or any other module field.
        this._filter = filter;
    }

    /**
     * Sets the value of field 'lookup'. The field 'lookup' has the
     * following description: Represents the static parameters for
     * the Lookup module.
     * 
     * 
     * @param lookup the value of field 'lookup'.
    **/
    public void setLookup(nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType lookup)
    {
        // Stores the reference, not a copy. Later changes to the argument show through this group.
        this._lookup = lookup;
    }

    /**
     * Sets the value of field 'merge'. The field 'merge' has the
     * following description: Represents the static parameters for
     * the Merge module.
     * 
     * 
     * @param merge the value of field 'merge'.
    **/
    public void setMerge(nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType merge)
    {
        this._merge = merge;
    }

    /**
     * Sets the value of field 'moisture'. The field 'moisture' has
     * the following description: Represents the static parameters
     * for the Moisture, SAVAT and SMS module.
     * 
     * 
     * @param moisture the value of field 'moisture'.
    **/
    public void setMoisture(nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType moisture)
    {
        // Passing null removes the Moisture parameters. The other fields keep their values.
        this._moisture = moisture;
    }

    /**
     * Sets the value of field 'stageDischarge'. The field
     * 'stageDischarge' has the following description: Represents
     * the static parameters for the StageDischarge module.
     * 
     * 
     * @param stageDischarge the value of field 'stageDischarge'.
    **/
    public void setStageDischarge(nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType stageDischarge)
    {
        // Replaces any earlier StageDischarge parameters without touching the other modules.
        this._stageDischarge = stageDischarge;
    }

    /**
     * Sets the value of field 'structure'. The field 'structure'
     * has the following description: Represents the static
     * parameters for the Structure module.
     * 
     * 
     * @param structure the value of field 'structure'.
    **/
    public void setStructure(nl.ixvodex.fews.castor.StructureCoefficientSetChoiceComplexType structure)
    {
        // Null clears Structure. Non-null leaves the other module references as they were.
        this._structure = structure;
    }

    /**
     * Sets the value of field 'user'. The field 'user' has the
     * following description: Represents the static parameters for
     * the User module.
     * 
     * 
     * @param user the value of field 'user'.
    **/
    public void setUser(nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType user)
    {
        // Stores the reference as given. The User parameters share the object with the caller.
        this._user = user;
    }

    /**
     * Method unmarshalCoefficientSetChoiceGroup
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.CoefficientSetChoiceGroup unmarshalCoefficientSetChoiceGroup(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        // Builds a new group from the reader. Bad or non-matching input throws MarshalException or
        // ValidationException rather than returning null.
        return (nl.ixvodex.fews.castor.CoefficientSetChoiceGroup) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CoefficientSetChoiceGroup.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        // Which fields are checked and how comes from this type's class descriptor, not from code
        // here.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
