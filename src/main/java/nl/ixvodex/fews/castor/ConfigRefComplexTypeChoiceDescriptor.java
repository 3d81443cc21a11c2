/*
 * Tells Castor how a ConfigRefComplexTypeChoice maps to XML in the given namespace: as a choice
 * between a refFileNamesFolder string element and a nested ConfigRefComplexTypeChoiceSequence. The
 * constructor builds one field descriptor per alternative. Each descriptor pairs a getter and
 * setter handler with a validator. The nested sequence's own fields come from
 * ConfigRefComplexTypeChoiceSequenceDescriptor, attached below.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ConfigRefComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName;
	private XMLFieldDescriptor identity;

	public ConfigRefComplexTypeChoiceDescriptor() {
		// The fields added below are alternatives of one choice, not members of a sequence.
		setCompositorAsChoice();
		XMLFieldDescriptorImpl desc = null;
		FieldValidator validator = null;

		// -- _refFileNamesFolder
		desc = new XMLFieldDescriptorImpl(String.class, "_refFileNamesFolder", "refFileNamesFolder", // xml name
				NodeType.Element);
		// Castor sets the String as a whole value through the setter rather than changing it in
		// place.
		desc.setImmutable(true);
		desc.setHandler(new XmlFieldGetterSetter(ConfigRefComplexTypeChoice::getRefFileNamesFolder,
				ConfigRefComplexTypeChoice::setRefFileNamesFolder));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _refFileNamesFolder
		validator = new FieldValidator();
		// At least one occurrence is required when this alternative is validated.
		validator.setMinOccurs(1);
		{ // -- local scope
			StringValidator typeValidator = new StringValidator();
			// With "preserve", the element text is kept exactly as read, with no trimming or
			// collapsing of spaces.
			typeValidator.setWhiteSpace("preserve");
			validator.setValidator(typeValidator);
		}
		desc.setValidator(validator);

		// -- _configRefComplexTypeChoiceSequence
		desc = new XMLFieldDescriptorImpl(ConfigRefComplexTypeChoiceSequence.class, "_configRefComplexTypeChoiceSequence",
				"-error-if-this-is-used-", // xml name
				NodeType.Element);
		// The third argument lets Castor create an empty ConfigRefComplexTypeChoiceSequence when
		// it must fill one while unmarshalling.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigRefComplexTypeChoice::getConfigRefComplexTypeChoiceSequence,
				ConfigRefComplexTypeChoice::setConfigRefComplexTypeChoiceSequence, ConfigRefComplexTypeChoiceSequence::new));
		// As a container, the sequence has no element of its own, so its child elements appear
		// directly in the parent and the placeholder XML name above is not written.
		desc.setContainer(true);
		// Castor reads the sequence's three child fields from this descriptor.
		desc.setClassDescriptor(new ConfigRefComplexTypeChoiceSequenceDescriptor());
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _configRefComplexTypeChoiceSequence
		validator = new FieldValidator();
		validator.setMinOccurs(1);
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
		return nl.ixvodex.fews.castor.ConfigRefComplexTypeChoice.class;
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
		// The descriptor acts as its own type validator, checking instances against the field
		// validators set in the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}

}
