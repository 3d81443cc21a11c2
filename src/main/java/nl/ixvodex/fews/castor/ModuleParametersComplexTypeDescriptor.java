/*
 * Maps ModuleParametersComplexType to XML with a required id attribute, an optional description
 * element, and a required, repeated param element holding ModuleParameterComplexType items. The
 * constructor builds one field descriptor per field, hooks it to the bean's accessors, registers
 * it and then attaches its validator. The id attribute gets no namespace URI, while both elements
 * are placed in the fews namespace. The overridden getters report the mapped class, XML name and
 * namespace. The descriptor itself serves as the validator that enforces these field rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ModuleParametersComplexTypeDescriptor.
 *
 */
public class ModuleParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ModuleParametersComplexType";
	private XMLFieldDescriptor identity;

	/**
	 * Constructor ModuleParametersComplexTypeDescriptor.
	 *
	 */
	public ModuleParametersComplexTypeDescriptor() {
		super();
		// Only element fields take part in the sequence, so description must come before the param
		// elements; the id attribute is outside that order.
		setCompositorAsSequence();

		// Initialize element descriptors
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// _id
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModuleParametersComplexType::getId,
				ModuleParametersComplexType::setId);
		desc.setHandler(handler);
		desc.setRequired(true);
		addFieldDescriptor(desc);

		// validation code for: _id
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// The id must be 1 to 64 characters long, counted on the preserved text; for example,
			// a 64-character id passes and a 65-character id fails validation.
			typeValidator.setMinLength(1);
			typeValidator.setMaxLength(64);
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _description
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
		desc.setImmutable(true);
		handler = new XmlFieldGetterSetter(
				ModuleParametersComplexType::getDescription,
				ModuleParametersComplexType::setDescription);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// description has no setRequired and no minOccurs, so it may be left out; when it is
		// present, its text keeps its whitespace and has no length limit.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _description
		fieldValidator = new FieldValidator();
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		desc.setValidator(fieldValidator);
		// _paramList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleParameterComplexType.class, "_paramList", "param", NodeType.Element);
		// The handler combines the param getter, the appending addParam overload and the
		// ModuleParameterComplexType constructor; each item passed to addParam goes to the end of
		// _paramList.
		handler = new XmlListFieldHandler<ModuleParametersComplexType, nl.ixvodex.fews.castor.ModuleParameterComplexType>(
				ModuleParametersComplexType::getParam,
				ModuleParametersComplexType::addParam,
				ModuleParameterComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _paramList
		fieldValidator = new FieldValidator();
		// A new ModuleParametersComplexType starts with an empty list and a null id, so it fails
		// validation until an id is set and at least one param is added.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	/**
	 * Method getAccessMode.
	 *
	 */
	@Override
    public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 *
	 */
	@Override
    public ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 *
	 */
	@Override
    public FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 */
	@Override
    @SuppressWarnings("unchecked")
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ModuleParametersComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 */
	@Override
    public String getNameSpacePrefix() {
		// nsPrefix is never assigned in this class, so no prefix is supplied and this returns
		// null.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 *
	 */
	@Override
    public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 *
	 */
	@Override
    public TypeValidator getValidator() {
		// Returning this lets the descriptor run the field validators above whenever a
		// ModuleParametersComplexType is validated.
		return this;
	}

	/**
	 * Method getXMLName.
	 *
	 */
	@Override
    public String getXMLName() {
		return xmlName;
	}

}
