/*
 * Describes to Castor how a ReservoirOutflowComplexType maps to XML in its namespace. The
 * constructor builds one field descriptor per bean field (limitLower, limitUpper, outflow,
 * userDefinedFunction and the repeated coefficient element). Each descriptor is given a handler
 * that reads and writes through the bean's own accessors, and a validator for the element's
 * content. The overridden getters then report the class, namespace and element name to the Castor
 * framework.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReservoirOutflowComplexTypeDescriptor.
 */
@SuppressWarnings({ "all" })
public class ReservoirOutflowComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private java.lang.String _nsPrefix;
	private java.lang.String _nsURI;
	private java.lang.String _xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor _identity;

	// ---------------/
	// - Constructors -/
	// ---------------/

	public ReservoirOutflowComplexTypeDescriptor() {
		super();
		// These two values are what getNameSpaceURI and getXMLName return, so they must match the
		// schema's namespace and type name.
		_nsURI = "http://www.ixvodex.nl/fews";
		_xmlName = "ReservoirOutflowComplexType";
		// The children form a sequence, and the order of the addFieldDescriptor calls below is the
		// order in which the elements are declared.
		setCompositorAsSequence();
		// These locals are reused for every field. Because desc is reassigned per field, each
		// setValidator call must stay after its own descriptor is built and before the next one
		// replaces it.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc            = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  addDesc         = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  removeDesc      = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  removeAllDesc   = null;
		org.exolab.castor.xml.FieldValidator         fieldValidator   = null;
		org.exolab.castor.xml.TypeValidator          typeValidator    = null;

		//-- initialize element descriptors

		//-- _limitLower

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_limitLower", "limitLower", org.exolab.castor.xml.NodeType.Element);
		{ //-- local scope
			// A float cannot be null, so presence is tracked through the has/delete pair. For
			// example, setLimitLower(0f) sets the flag, so 0.0 counts as present, while a
			// never-set field also reads 0.0 but hasLimitLower is false.
			org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
				ReservoirOutflowComplexType::getLimitLower,
				ReservoirOutflowComplexType::hasLimitLower,
				ReservoirOutflowComplexType::setLimitLower,
				ReservoirOutflowComplexType::deleteLimitLower
			);
			desc.setHandler(handler);
		}
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _limitLower
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			// No bounds are set on the FloatValidator, so it checks only that the value has float
			// form.
			typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _limitUpper

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_limitUpper", "limitUpper", org.exolab.castor.xml.NodeType.Element);
		{ //-- local scope
			// Uses the same optional-primitive handling as limitLower, driven by the hasLimitUpper
			// and deleteLimitUpper flag methods.
			org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
				ReservoirOutflowComplexType::getLimitUpper,
				ReservoirOutflowComplexType::hasLimitUpper,
				ReservoirOutflowComplexType::setLimitUpper,
				ReservoirOutflowComplexType::deleteLimitUpper
			);
			desc.setHandler(handler);
		}
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _limitUpper
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _outflow

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ReservoirOutflowfunctionEnumStringType.class, "_outflow", "outflow", org.exolab.castor.xml.NodeType.Element);
		{ //-- local scope
			org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				ReservoirOutflowComplexType::getOutflow, ReservoirOutflowComplexType::setOutflow
			);
			// The plain getter/setter handler is wrapped in an EnumFieldHandler, so the element
			// text is converted to and from ReservoirOutflowfunctionEnumStringType values.
			desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ReservoirOutflowfunctionEnumStringType.class, handler));
			desc.setImmutable(true);
		}
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _outflow
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Only an empty FieldValidator is attached here, with no type validator; the enum
		// conversion in the handler is what constrains the value.
		desc.setValidator(fieldValidator);
		//-- _userDefinedFunction

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userDefinedFunction", "userDefinedFunction", org.exolab.castor.xml.NodeType.Element);
		// Marked immutable because String values are replaced through the setter rather than
		// changed in place.
		desc.setImmutable(true);
		{ //-- local scope
			org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
				ReservoirOutflowComplexType::getUserDefinedFunction,
				ReservoirOutflowComplexType::setUserDefinedFunction
			);
			desc.setHandler(handler);
		}
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _userDefinedFunction
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ //-- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			// With the "preserve" setting, whitespace in the function text is kept exactly as
			// written, with no collapsing or trimming.
			typeValidator2.setWhiteSpace("preserve");
			typeValidator = typeValidator2;
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		//-- _coefficientList

		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReservoirCoefficientComplexType.class, "_coefficientList", "coefficient", org.exolab.castor.xml.NodeType.Element);
		{ //-- local scope
			// Unmarshalling builds each coefficient element with
			// ReservoirCoefficientComplexType::new and appends it through addCoefficient, so list
			// order follows document order.
			org.exolab.castor.xml.XmlListFieldHandler handler = new org.exolab.castor.xml.XmlListFieldHandler<ReservoirOutflowComplexType, ReservoirCoefficientComplexType>(
				ReservoirOutflowComplexType::getCoefficient,
				ReservoirOutflowComplexType::addCoefficient,
				ReservoirCoefficientComplexType::new
			);
			desc.setHandler(handler);
		}
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Being multivalued lets repeated coefficient elements collect into _coefficientList
		// instead of overwriting a single value.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		//-- validation code for: _coefficientList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// A minimum of zero means an outflow with no coefficient elements validates. No maximum is
		// set.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// Returning null means this type has no base type descriptor to inherit fields from.
		return null;
	}

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return _identity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ReservoirOutflowComplexType.class;
	}

	@Override
	public java.lang.String getNameSpacePrefix() {
		return _nsPrefix;
	}

	@Override
	public java.lang.String getNameSpaceURI() {
		return _nsURI;
	}

	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor itself is handed back as the type validator for
		// ReservoirOutflowComplexType instances.
		return this;
	}

	@Override
	public java.lang.String getXMLName() {
		return _xmlName;
	}

}
