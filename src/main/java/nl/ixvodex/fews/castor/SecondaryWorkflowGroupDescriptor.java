/*
 * Tells Castor how a SecondaryWorkflowGroup maps to XML. The constructor registers one field
 * descriptor per element, each with a handler that reaches the object through its accessor methods
 * and a validator holding the element's rules. In registration order the elements are
 * secondaryWorkflowId, runSecondaryWorkflowAtServer,
 * runSecondaryWorkflowWithTaskRunPropertiesFromIFD and enableSecondaryWorkflow, all in the same
 * namespace as the root element. The overridden getters report the Java class, namespace and XML
 * name, and return this descriptor as its own type validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.EnableSecondaryWorkflowType;

import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;

public class SecondaryWorkflowGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private java.lang.String xmlName;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public SecondaryWorkflowGroupDescriptor()
	{
		super();
		// Root element name and namespace; each field below repeats the same namespace URI, so a
		// change here must be made there too.
		nsURI = "http://www.ixvodex.nl/fews";
		xmlName = "SecondaryWorkflowGroup";

		org.exolab.castor.xml.XMLFieldDescriptor desc   = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl  fieldDesc = null;
		org.exolab.castor.xml.FieldValidator              fieldValidator = null;

		// Sequence compositor: elements are expected in the order their descriptors are added
		// below, so reordering the additions changes the expected XML order.
		setCompositorAsSequence();

		desc = null;
		desc = null;
		desc = null;

		fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl( java.lang.String.class, "_secondaryWorkflowIdList", "secondaryWorkflowId", org.exolab.castor.xml.NodeType.Element);
		fieldDesc.setImmutable(true);
		// Gives the handler the no-argument getter, which returns a copied array, and the
		// one-argument add, which appends a single id.
		fieldDesc.setHandler( new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.SecondaryWorkflowGroup, java.lang.String>(nl.ixvodex.fews.castor.SecondaryWorkflowGroup::getSecondaryWorkflowId, nl.ixvodex.fews.castor.SecondaryWorkflowGroup::addSecondaryWorkflowId));
		fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required and multivalued, backed by minOccurs 1 below, so a group without any id fails
		// validation.
		fieldDesc.setRequired(true);
		fieldDesc.setMultivalued(true);
		addFieldDescriptor(fieldDesc);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		{ //-- local scope
			// Each id must be 1 to 64 characters with whitespace preserved, so spaces count
			// towards the length; an empty string or a 65-character id fails.
			org.exolab.castor.xml.validators.StringValidator textStringValidator = new org.exolab.castor.xml.validators.StringValidator();
			textStringValidator.setMinLength(1);
			textStringValidator.setMaxLength(64);
			textStringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(textStringValidator);
		}
		fieldDesc.setValidator(fieldValidator);

		// -- _runSecondaryWorkflowAtServer
		{
			fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_runSecondaryWorkflowAtServer", "runSecondaryWorkflowAtServer", org.exolab.castor.xml.NodeType.Element);
			// Passes has and delete alongside get and set, giving the handler the presence flag
			// that a primitive boolean cannot carry by itself.
			XmlOptionalPrimitiveFieldGetterSetter handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::getRunSecondaryWorkflowAtServer,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::hasRunSecondaryWorkflowAtServer,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::setRunSecondaryWorkflowAtServer,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::deleteRunSecondaryWorkflowAtServer
			);
			fieldDesc.setHandler( handler );
			fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDesc.setMultivalued(false);
			addFieldDescriptor(fieldDesc);

			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			// Only a BooleanValidator is set and no minOccurs is given, unlike for the id list.
			fieldValidator.setValidator( new org.exolab.castor.xml.validators.BooleanValidator() );
			fieldDesc.setValidator(fieldValidator);
		}

		// -- _runSecondaryWorkflowWithTaskRunPropertiesFromIFD
		{
			fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_runSecondaryWorkflowWithTaskRunPropertiesFromIFD", "runSecondaryWorkflowWithTaskRunPropertiesFromIFD", org.exolab.castor.xml.NodeType.Element);
			XmlOptionalPrimitiveFieldGetterSetter handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::getRunSecondaryWorkflowWithTaskRunPropertiesFromIFD,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::hasRunSecondaryWorkflowWithTaskRunPropertiesFromIFD,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::setRunSecondaryWorkflowWithTaskRunPropertiesFromIFD,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::deleteRunSecondaryWorkflowWithTaskRunPropertiesFromIFD
			);
			fieldDesc.setHandler( handler );
			fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDesc.setMultivalued(false);
			addFieldDescriptor(fieldDesc);

			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldValidator.setValidator( new org.exolab.castor.xml.validators.BooleanValidator() );
			fieldDesc.setValidator(fieldValidator);
		}

		{
			fieldDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(EnableSecondaryWorkflowType.class, "_enableSecondaryWorkflow", "enableSecondaryWorkflow", org.exolab.castor.xml.NodeType.Element);
			org.exolab.castor.xml.XmlFieldGetterSetter handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::getEnableSecondaryWorkflow,
					nl.ixvodex.fews.castor.SecondaryWorkflowGroup::setEnableSecondaryWorkflow
			);
			// EnumFieldHandler wraps the plain getter and setter pair with the
			// EnableSecondaryWorkflowType class, so values pass between the enum and the element
			// text through it.
			fieldDesc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(EnableSecondaryWorkflowType.class, handler));
			fieldDesc.setImmutable(true);
			fieldDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			fieldDesc.setMultivalued(false);
			addFieldDescriptor(fieldDesc);


			// A validator with no value rules, so any value the enum handler accepts passes.
			fieldValidator = new org.exolab.castor.xml.FieldValidator();
			fieldDesc.setValidator(fieldValidator);
		}
	}

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.SecondaryWorkflowGroup.class;
	}

	@Override
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor serves as its own TypeValidator, so validating a SecondaryWorkflowGroup
		// runs the field validators registered in the constructor.
		return this;
	}

	@Override
	public java.lang.String getXMLName() {
		return xmlName;
	}

}
