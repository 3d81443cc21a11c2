/*
 * Tells Castor how a ConfigRefComplexTypeChoiceSequence maps to XML: as an ordered sequence of
 * three required string elements, refConfig, refElement and refAttribute, in the given namespace.
 * Each field gets a handler that reads and writes the value through the class's getter and setter.
 * Each field also gets a validator that demands one occurrence and keeps whitespace as read.
 * ConfigRefComplexTypeChoiceDescriptor attaches an instance of this descriptor to its container
 * field, so these elements appear inline inside the parent choice.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ConfigRefComplexTypeChoiceSequenceDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName;
	private XMLFieldDescriptor identity;

	public ConfigRefComplexTypeChoiceSequenceDescriptor() {
		// In a sequence the elements must follow the order in which the field descriptors are
		// added: refConfig, then refElement, then refAttribute. Reordering the blocks below
		// changes the expected XML order.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldValidator validator = null;

		// -- _refConfig
		desc = new XMLFieldDescriptorImpl(String.class, "_refConfig", "refConfig", // xml name
				NodeType.Element);
		// The String is replaced as a whole through the setter, not modified in place.
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ConfigRefComplexTypeChoiceSequence::getRefConfig,
				ConfigRefComplexTypeChoiceSequence::setRefConfig));
		// Each element must carry this namespace URI to match this field.
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _refConfig
		validator = new FieldValidator();
		// A missing refConfig element makes validation fail.
		validator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// Text is kept exactly as written, so leading or trailing spaces stay part of the
			// value.
			typeValidator.setWhiteSpace("preserve");
			validator.setValidator(typeValidator);
		}
		desc.setValidator(validator);

		// -- _refElement
		desc = new XMLFieldDescriptorImpl(String.class, "_refElement", "refElement", // xml name
				NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ConfigRefComplexTypeChoiceSequence::getRefElement,
				ConfigRefComplexTypeChoiceSequence::setRefElement));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _refElement
		validator = new FieldValidator();
		// Like refConfig, refElement must occur at least once for the sequence to validate.
		validator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			validator.setValidator(typeValidator);
		}
		desc.setValidator(validator);

		// -- _refAttribute
		desc = new XMLFieldDescriptorImpl(String.class, "_refAttribute", "refAttribute", // xml name
				NodeType.Element);
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ConfigRefComplexTypeChoiceSequence::getRefAttribute,
				ConfigRefComplexTypeChoiceSequence::setRefAttribute));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// All three fields are required, so a sequence with any one of them null fails validation.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _refAttribute
		validator = new FieldValidator();
		validator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			typeValidator.setWhiteSpace("preserve");
			validator.setValidator(typeValidator);
		}
		desc.setValidator(validator);
	}

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		// Castor uses this class to instantiate and cast objects described here.
		return nl.ixvodex.fews.castor.ConfigRefComplexTypeChoiceSequence.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// The descriptor validates instances itself by applying the field validators registered in
		// the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}

}
