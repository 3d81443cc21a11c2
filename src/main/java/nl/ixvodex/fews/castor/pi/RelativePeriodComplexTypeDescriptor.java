package nl.ixvodex.fews.castor.pi;

/**
 * Class RelativePeriodComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("unchecked")
public class RelativePeriodComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {


	/**
	 * Field nsPrefix.
	 */
	private java.lang.String nsPrefix;

	/**
	 * Field nsURI.
	 */
	private java.lang.String nsURI;

	/**
	 * Field xmlName.
	 */
	private java.lang.String xmlName;

	/**
	 * Field identity.
	 */
	private org.exolab.castor.xml.XMLFieldDescriptor identity;


	/**
	 * start, end and unit are attributes and take no part in element order; only description is an
	 * element in the sequence.
	 */
	public RelativePeriodComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "RelativePeriodComplexType";

		// set compositor type
		setCompositorAsSequence();
		java.lang.Object temp = null;
		java.lang.Object _elementDefinitions = null;
		java.lang.Object _attributeDefinitions = null;

		// -- initialize attribute descriptors

		// -- _start
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_start", "start", org.exolab.castor.xml.NodeType.Attribute);
		// Marked immutable because String cannot change in place, so each value is replaced
		// through the setter.
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RelativePeriodComplexType::getStart, RelativePeriodComplexType::setStart));
		// No namespace URI is set for the attribute descriptors, so start, end and unit are read
		// and written unqualified.
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// -- validation code for: _start
		org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// Whitespace is kept as written, so a value with leading or trailing spaces is not
			// trimmed.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// -- _end
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_end", "end", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RelativePeriodComplexType::getEnd, RelativePeriodComplexType::setEnd));
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// -- validation code for: _end
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator2.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator2);
		}
		desc.setValidator(fieldValidator);
		// -- _unit
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RelativePeriodComplexType::getUnit, RelativePeriodComplexType::setUnit));
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// -- validation code for: _unit
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator3 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator3.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator3);
		}
		desc.setValidator(fieldValidator);
		// -- _description
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class, "_description", "description",
				org.exolab.castor.xml.NodeType.Element);
		// Neither setRequired nor setMinOccurs is called for description, so the element is
		// optional.
		desc.setImmutable(true);
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
				RelativePeriodComplexType::getDescription, RelativePeriodComplexType::setDescription));
		// Unlike the attributes, description is an element in the PI namespace.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _description
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator4 = new org.exolab.castor.xml.validators.StringValidator();
			typeValidator4.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator4);
		}
		desc.setValidator(fieldValidator);
	}


	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}


	/**
	 * Method getExtends.
	 * 
	 * @return the extended ClassDescriptor
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}


	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}


	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return nl.ixvodex.fews.castor.pi.RelativePeriodComplexType.class;
	}


	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}


	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 * unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}


	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 * ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor object itself acts as the TypeValidator for RelativePeriodComplexType.
		return this;
	}


	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}


}
