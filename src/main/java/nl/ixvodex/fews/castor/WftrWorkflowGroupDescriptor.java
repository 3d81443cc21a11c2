/*
 * Describes to Castor how a WftrWorkflowGroup maps to and from the XML element WftrWorkflowGroup
 * in the fews namespace. The constructor registers three child element descriptors in sequence
 * order: a required workflowId string, then the systemTime and warmStateSearchPeriod complex
 * elements. Each descriptor reaches the bean through its getter and setter references. The
 * remaining methods return fixed metadata that the marshaller reads back.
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

public class WftrWorkflowGroupDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WftrWorkflowGroup";
    private XMLFieldDescriptor identity;

	public WftrWorkflowGroupDescriptor() {
		// Sequence compositor: children are expected in the order their descriptors are added
		// below, so reordering the addFieldDescriptor calls changes the expected XML order.
		setCompositorAsSequence();

		{
			FieldValidator fieldValidator = null;
			XMLFieldDescriptorImpl desc;

			// -- initialize element descriptors

			// -- _workflowId
			desc = new XMLFieldDescriptorImpl(String.class, "_workflowId", "workflowId",
					NodeType.Element);
			desc.setImmutable(true);
			// The handler reads and writes the value through WftrWorkflowGroup's getter and setter
			// rather than touching the private field.
			desc.setHandler(new XmlFieldGetterSetter(WftrWorkflowGroup::getWorkflowId,
					WftrWorkflowGroup::setWorkflowId));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setRequired(true);
			desc.setMultivalued(false);
			addFieldDescriptor(desc);

			// -- validation code for: _workflowId
			fieldValidator = new FieldValidator();
			// minOccurs 1 together with setRequired makes workflowId mandatory, and its text must
			// be 1 to 64 characters: an empty id fails, and so does a 65-character id.
			fieldValidator.setMinOccurs(1);
			{ // -- local scope
				StringValidator typeValidator = new StringValidator();
				typeValidator.setMinLength(1);
				typeValidator.setMaxLength(64);
				// "preserve" keeps leading and trailing spaces as they are, so they count towards
				// the length limits.
				typeValidator.setWhiteSpace("preserve");
				fieldValidator.setValidator(typeValidator);
			}
			// The validator is attached after addFieldDescriptor and still applies, because desc
			// is the same object that was registered.
			desc.setValidator(fieldValidator);
		}
		{ // -- nl.ixvodex.fews.castor.DateTimeComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					DateTimeComplexType.class, "_systemTime", "systemTime",
					NodeType.Element);
			// The constructor reference lets the handler create a fresh DateTimeComplexType when a
			// systemTime element needs one.
			desc.setHandler(new XmlFieldGetterSetterNewInstance(WftrWorkflowGroup::getSystemTime,
					WftrWorkflowGroup::setSystemTime, DateTimeComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);
			// This element is not marked required, and its validator sets no minOccurs and no type
			// validator.
			desc.setValidator(new FieldValidator());
		}
		{ // -- nl.ixvodex.fews.castor.PeriodComplexType
			XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
					PeriodComplexType.class, "_warmStateSearchPeriod",
					"warmStateSearchPeriod", NodeType.Element);
			desc.setHandler(new XmlFieldGetterSetterNewInstance(WftrWorkflowGroup::getWarmStateSearchPeriod,
					WftrWorkflowGroup::setWarmStateSearchPeriod, PeriodComplexType::new));
			desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
			desc.setMultivalued(false);
			addFieldDescriptor(desc);
			desc.setValidator(new FieldValidator());
		}
	}

	public AccessMode getAccessMode() {
		// No access mode is defined for this descriptor, so null is returned.
		return null;
	}

	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.WftrWorkflowGroup.class;
	}

	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no prefix is reported.
		return nsPrefix;
	}

	public String getNameSpaceURI() {
		return nsURI;
	}

	public String getXMLName() {
		return xmlName;
	}

	public ClassDescriptor getExtends() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		// identity is never assigned, so no identity field is reported.
		return identity;
	}

	public TypeValidator getValidator() {
		// The descriptor itself serves as its type validator.
		return this;
	}

}
