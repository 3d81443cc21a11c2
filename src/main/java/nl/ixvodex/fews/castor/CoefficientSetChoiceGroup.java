package nl.ixvodex.fews.castor;

/**
 * Class CoefficientSetChoiceGroup.
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration", "ALL"})
public class CoefficientSetChoiceGroup
    implements java.io.Serializable
{

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType _adjust;

	// All eleven alternatives, including _adjust, start null; null means that alternative is not
	// set.
	private nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType _altitude;

	private nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType _filter;

	private nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType _generation;

	private nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType _lookup;

	private nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType _merge;

	private nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType _moisture;

	private nl.ixvodex.fews.castor.SelectionCoefficientSetChoiceComplexType _selection;

	private nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType _stageDischarge;

	private nl.ixvodex.fews.castor.StructureCoefficientSetChoiceComplexType _structure;

	private nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType _user;

	//----------------/
	//- Constructors -/
	//----------------/

	public CoefficientSetChoiceGroup() {
		// Each setter writes only its own field and never clears the others, so these setters do
		// not limit how many alternatives are set at once.
		super();
	}

	/**
	 * Returns the value of field 'adjust'.
	 *
	 * @return the value of field 'Adjust'.
	 */
	public nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType getAdjust(
	) {
		// Returns the stored reference, or null when the alternative is unset; the other getters
		// behave the same.
		return this._adjust;
	}

	/**
	 * Returns the value of field 'altitude'.
	 *
	 * @return the value of field 'Altitude'.
	 */
	public nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType getAltitude(
	) {
		return this._altitude;
	}

	/**
	 * Returns the value of field 'filter'.
	 *
	 * @return the value of field 'Filter'.
	 */
	public nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType getFilter(
	) {
		return this._filter;
	}

	/**
	 * Returns the value of field 'generation'.
	 *
	 * @return the value of field 'Generation'.
	 */
	public nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType getGeneration(
	) {
		return this._generation;
	}

	/**
	 * Returns the value of field 'lookup'.
	 *
	 * @return the value of field 'Lookup'.
	 */
	public nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType getLookup(
	) {
		return this._lookup;
	}

	/**
	 * Returns the value of field 'merge'.
	 *
	 * @return the value of field 'Merge'.
	 */
	public nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType getMerge(
	) {
		return this._merge;
	}

	/**
	 * Returns the value of field 'moisture'.
	 *
	 * @return the value of field 'Moisture'.
	 */
	public nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType getMoisture(
	) {
		return this._moisture;
	}

	/**
	 * Returns the value of field 'selection'.
	 *
	 * @return the value of field 'Selection'.
	 */
	public nl.ixvodex.fews.castor.SelectionCoefficientSetChoiceComplexType getSelection(
	) {
		return this._selection;
	}

	/**
	 * Returns the value of field 'stageDischarge'.
	 *
	 * @return the value of field 'StageDischarge'.
	 */
	public nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType getStageDischarge(
	) {
		return this._stageDischarge;
	}

	/**
	 * Returns the value of field 'structure'.
	 *
	 * @return the value of field 'Structure'.
	 */
	public nl.ixvodex.fews.castor.StructureCoefficientSetChoiceComplexType getStructure(
	) {
		return this._structure;
	}

	/**
	 * Returns the value of field 'user'.
	 *
	 * @return the value of field 'User'.
	 */
	public nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType getUser(
	) {
		return this._user;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid(
	) {
		// Any ValidationException becomes false and its message is lost; call validate() directly
		// to see why an instance fails.
		try {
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
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out
	) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor's Marshaller writes this object through its class descriptor; both overloads pass
		// this instance, so Writer and ContentHandler output follow the same rules.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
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
			final org.xml.sax.ContentHandler handler
	) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// This overload also declares IOException, which the Writer overload does not.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'adjust'.
	 *
	 * @param adjust the value of field 'adjust'.
	 */
	public void setAdjust(
			final nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType adjust
	) {
		// Stores the reference as given, without a copy; passing null unsets the alternative.
		// Every setter below works the same way.
		this._adjust = adjust;
	}

	/**
	 * Sets the value of field 'altitude'.
	 *
	 * @param altitude the value of field 'altitude'.
	 */
	public void setAltitude(
			final nl.ixvodex.fews.castor.AltitudeCoefficientSetChoiceComplexType altitude
	) {
		this._altitude = altitude;
	}

	/**
	 * Sets the value of field 'filter'.
	 *
	 * @param filter the value of field 'filter'.
	 */
	public void setFilter(
			final nl.ixvodex.fews.castor.FilterCoefficientSetChoiceComplexType filter
	) {
		this._filter = filter;
	}

	/**
	 * Sets the value of field 'generation'.
	 *
	 * @param generation the value of field 'generation'.
	 */
	public void setGeneration(
			final nl.ixvodex.fews.castor.GenerationCoefficientSetChoiceComplexType generation
	) {
		this._generation = generation;
	}

	/**
	 * Sets the value of field 'lookup'.
	 *
	 * @param lookup the value of field 'lookup'.
	 */
	public void setLookup(
			final nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType lookup
	) {
		this._lookup = lookup;
	}

	/**
	 * Sets the value of field 'merge'.
	 *
	 * @param merge the value of field 'merge'.
	 */
	public void setMerge(
			final nl.ixvodex.fews.castor.MergeCoefficientSetChoiceComplexType merge
	) {
		this._merge = merge;
	}

	/**
	 * Sets the value of field 'moisture'.
	 *
	 * @param moisture the value of field 'moisture'.
	 */
	public void setMoisture(
			final nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType moisture
	) {
		this._moisture = moisture;
	}

	/**
	 * Sets the value of field 'selection'.
	 *
	 * @param selection the value of field 'selection'.
	 */
	public void setSelection(
			final nl.ixvodex.fews.castor.SelectionCoefficientSetChoiceComplexType selection
	) {
		this._selection = selection;
	}

	/**
	 * Sets the value of field 'stageDischarge'.
	 *
	 * @param stageDischarge the value of field 'stageDischarge'.
	 */
	public void setStageDischarge(
			final nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType stageDischarge
	) {
		this._stageDischarge = stageDischarge;
	}

	/**
	 * Sets the value of field 'structure'.
	 *
	 * @param structure the value of field 'structure'.
	 */
	public void setStructure(
			final nl.ixvodex.fews.castor.StructureCoefficientSetChoiceComplexType structure
	) {
		this._structure = structure;
	}

	/**
	 * Sets the value of field 'user'.
	 *
	 * @param user the value of field 'user'.
	 */
	public void setUser(
			final nl.ixvodex.fews.castor.UserCoefficientSetChoiceComplexType user
	) {
		this._user = user;
	}

	/**
	 * Method unmarshalCoefficientSetChoiceGroup.
	 *
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.CoefficientSetChoiceGroup
	 */
	public static nl.ixvodex.fews.castor.CoefficientSetChoiceGroup unmarshalCoefficientSetChoiceGroup(
			final java.io.Reader reader
	) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because Unmarshaller is given this class as the target type.
		return (nl.ixvodex.fews.castor.CoefficientSetChoiceGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CoefficientSetChoiceGroup.class, reader);
	}

	/**
	 * Method validate.
	 *
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made per call, so no state is kept between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
