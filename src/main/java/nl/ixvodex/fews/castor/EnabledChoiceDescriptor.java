/*
 * Describes EnabledChoice to Castor as a choice between two elements: enable, which holds plain
 * text, and enabled, which holds an EnabledComplexType child. The constructor registers both
 * descriptors with their handlers and validators. The getters supply the class, namespace and XML
 * name that are used when reading and writing.
 */
package nl.ixvodex.fews.castor;

/**
 * Class descriptor for class nl.ixvodex.fews.castor.EnabledChoice
 */
public class EnabledChoiceDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public EnabledChoiceDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews";
		this.xmlName = "enabledChoice";
		// Choice compositor: the two descriptors below are alternatives, so an instance is
		// expected to carry enable or enabled, not both.
		setCompositorAsChoice();

		// -- initialize element descriptors

		// -- _enable
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descEnable = null;
		org.exolab.castor.mapping.FieldHandler handlerEnable = null;
		org.exolab.castor.xml.FieldValidator fvEnable = null;
		// -- initialize element descriptor for: enable
		descEnable = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				java.lang.String.class,
				"_enable", "enable",
				org.exolab.castor.xml.NodeType.Element);
		// A String cannot be filled in after creation, so the field is marked immutable and its
		// whole value is set from the element text.
		descEnable.setImmutable(true);
		// A plain getter and setter pair with no constructor reference, since the String value
		// comes straight from text.
		handlerEnable = new org.exolab.castor.xml.XmlFieldGetterSetter(
				EnabledChoice::getEnable, EnabledChoice::setEnable);
		descEnable.setHandler(handlerEnable);
		descEnable.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descEnable.setRequired(true);
		descEnable.setMultivalued(false);
		addFieldDescriptor(descEnable);

		// -- validation code for: _enable
		fvEnable = new org.exolab.castor.xml.FieldValidator();
		fvEnable.setMinOccurs(1);
		{ // -- local scope
			org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
			// The text of enable is validated with its whitespace unchanged; leading and trailing
			// spaces are neither trimmed nor collapsed.
			typeValidator.setWhiteSpace("preserve");
			fvEnable.setValidator(typeValidator);
		}
		descEnable.setValidator(fvEnable);
		// -- _enabled
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl descEnabled = null;
		org.exolab.castor.mapping.FieldHandler handlerEnabled = null;
		org.exolab.castor.xml.FieldValidator fvEnabled = null;
		// -- initialize element descriptor for: enabled
		descEnabled = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.EnabledComplexType.class,
				"_enabled", "enabled",
				org.exolab.castor.xml.NodeType.Element);
		// This is a complex child type, so the handler also gets EnabledComplexType::new, which it
		// can use to create the object for the enabled element.
		handlerEnabled = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				EnabledChoice::getEnabled, EnabledChoice::setEnabled,
				EnabledComplexType::new);
		descEnabled.setHandler(handlerEnabled);
		descEnabled.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descEnabled.setRequired(true);
		descEnabled.setMultivalued(false);
		addFieldDescriptor(descEnabled);

		// -- validation code for: _enabled
		fvEnabled = new org.exolab.castor.xml.FieldValidator();
		fvEnabled.setMinOccurs(1);
		descEnabled.setValidator(fvEnabled);
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.EnabledChoice.class;
	}

	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own validator, so the choice rule and both field validators
		// apply when an EnabledChoice is validated.
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

}
