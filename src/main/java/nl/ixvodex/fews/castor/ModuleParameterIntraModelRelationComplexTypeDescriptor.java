/*
 * Maps ModuleParameterIntraModelRelationComplexType to XML as a sequence of two required, single
 * child elements in the fews namespace. The first, relatedModuleParameterId, is a string; the
 * second, relation, is a ModuleParameterRelationEnumStringType value. The constructor reuses the
 * desc, handler and fieldValidator locals for each field in turn. For each field it wires the
 * bean's getter and setter, registers the descriptor and attaches a minOccurs 1 validator. Castor
 * reads the class, XML name and namespace from the overridden getters and uses the descriptor
 * itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ModuleParameterIntraModelRelationComplexTypeDescriptor.
 *
 */
public class ModuleParameterIntraModelRelationComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ModuleParameterIntraModelRelationComplexType";
	private XMLFieldDescriptor identity;

	/**
	 * Constructor ModuleParameterIntraModelRelationComplexTypeDescriptor.
	 *
	 */
	public ModuleParameterIntraModelRelationComplexTypeDescriptor() {
		super();
		// Because the compositor is a sequence, relatedModuleParameterId is expected before
		// relation, which is the order in which the two descriptors are added below.
		setCompositorAsSequence();

		// Initialize element descriptors
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// _relatedModuleParameterId
		desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_relatedModuleParameterId", "relatedModuleParameterId", NodeType.Element);
		desc.setImmutable(true);
		// The getter/setter pair links this field to the bean's _relatedModuleParameterId through
		// its public accessors.
		handler = new XmlFieldGetterSetter(
				ModuleParameterIntraModelRelationComplexType::getRelatedModuleParameterId,
				ModuleParameterIntraModelRelationComplexType::setRelatedModuleParameterId);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _relatedModuleParameterId
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// With whitespace set to preserve, the text is checked exactly as written, with no
			// trimming or collapsing; no length bounds are set for this id.
			typeValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(typeValidator);
		}
		// desc still refers to the descriptor already added, so attaching the validator after
		// addFieldDescriptor still takes effect.
		desc.setValidator(fieldValidator);
		// _relation
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType.class, "_relation", "relation", NodeType.Element);
		handler = (new XmlFieldGetterSetter(
				ModuleParameterIntraModelRelationComplexType::getRelation,
				ModuleParameterIntraModelRelationComplexType::setRelation));
		// The plain getter/setter handler is wrapped in an EnumFieldHandler for
		// ModuleParameterRelationEnumStringType, so the element text is converted to and from that
		// enum type instead of being held as a String.
		desc.setHandler(new EnumFieldHandler(ModuleParameterRelationEnumStringType.class, handler));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// validation code for: _relation
		fieldValidator = new FieldValidator();
		// No type validator is attached here, so validating this field only checks that a relation
		// value is present.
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
		// No identity field is set up in this descriptor, so this returns null.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 *
	 */
	@Override
    @SuppressWarnings("unchecked")
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.ModuleParameterIntraModelRelationComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 *
	 */
	@Override
    public String getNameSpacePrefix() {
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
		// The descriptor doubles as the type validator and applies the two minOccurs rules above
		// when an instance is validated.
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
