package nl.ixvodex.fews.castor;

/**
 * The data in this element will be used to modify the module's parameter XML
 * file.
 * 
 */
public class ModuleParameterModifierComplexType extends ModifierBaseComplexType
		implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _filter
	 */
	private ParameterFilterComplexType _filter;

	/**
	 * Field _defaultValidTime
	 */
	private EmptyElement _defaultValidTime;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModuleParameterModifierComplexType() {
		// Both fields start as null. Fields inherited from the base are set up by its constructor.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'defaultValidTime'.
	 * 
	 * @return the value of field 'DefaultValidTime'.
	 */
	public EmptyElement getDefaultValidTime() {
		return this._defaultValidTime;
	}

	/**
	 * Returns the value of field 'filter'.
	 * 
	 * @return the value of field 'Filter'.
	 */
	public ParameterFilterComplexType getFilter() {
		return this._filter;
	}

	/**
	 * Method isValid
	 */
	@Override
	public boolean isValid() {
		// Catches only ValidationException and reports it as false. Other exceptions still reach
		// the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	@Override
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor looks up the descriptor for the runtime class, so a subclass instance is
		// marshalled with its own mapping.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'defaultValidTime'.
	 * 
	 * @param defaultValidTime
	 *            the value of field 'defaultValidTime'.
	 */
	public void setDefaultValidTime(final EmptyElement defaultValidTime) {
		this._defaultValidTime = defaultValidTime;
	}

	/**
	 * Sets the value of field 'filter'.
	 * 
	 * @param filter
	 *            the value of field 'filter'.
	 */
	public void setFilter(final ParameterFilterComplexType filter) {
		this._filter = filter;
	}

	/**
	 * Method unmarshalModuleParameterModifierComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ModuleParameterModifierComplexType unmarshalModuleParameterModifierComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Static, so it does not override the base class's unmarshal method. Call it on this class
		// to get a ModuleParameterModifierComplexType back.
		return (nl.ixvodex.fews.castor.ModuleParameterModifierComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ModuleParameterModifierComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validates against the descriptor of the runtime class, which also refers to the base
		// descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
