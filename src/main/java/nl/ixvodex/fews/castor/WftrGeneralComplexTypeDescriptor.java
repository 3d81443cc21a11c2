/*
 * Describes to Castor how WftrGeneralComplexType maps to an element in the fews namespace with the
 * child sequence description, dirDefinition, systemTime and testReport. The constructor registers
 * one descriptor per property in that order. dirDefinition is the only repeated child, backed by a
 * list handler that creates each entry with WftrDirDefinition::new and appends it through
 * addDirDefinition. systemTime and testReport are single nested objects created through
 * constructor references, and none of the four children is required.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class Descriptor for WftrGeneralComplexType
 */
public class WftrGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {


	/**
	 * Left null, so no fixed prefix is declared and only nsURI identifies the element.
	 */
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews";

	private String xmlName = "WftrGeneralComplexType";

	private XMLFieldDescriptor identity;


	public WftrGeneralComplexTypeDescriptor() {
		super();
		// Makes the children a sequence, so the XML must follow the order of the
		// addFieldDescriptor calls below.
		setCompositorAsSequence();

		FieldValidator fieldValidator;

		// -- _description
		XMLFieldDescriptorImpl descriptionField = new XMLFieldDescriptorImpl(java.lang.String.class, "_description",
				"description", NodeType.Element);
		descriptionField.setImmutable(true);
		descriptionField.setHandler(new XmlFieldGetterSetter(WftrGeneralComplexType::getDescription,
				WftrGeneralComplexType::setDescription));
		descriptionField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		descriptionField.setMultivalued(false);
		addFieldDescriptor(descriptionField);
		// Validation code for: _description
		fieldValidator = new FieldValidator();
		{
			StringValidator stringValidator = new StringValidator();
			// description is optional and checked exactly as written, with no length or pattern
			// limit.
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		descriptionField.setValidator(fieldValidator);
		// -- _dirDefinitionList
		XMLFieldDescriptorImpl dirDefinitionListField = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.WftrDirDefinition.class, "_dirDefinitionList", "dirDefinition",
				NodeType.Element);
		// The XML name is the singular dirDefinition while the property is a list: each occurrence
		// becomes a new WftrDirDefinition appended by addDirDefinition, and getDirDefinition is
		// the read side.
		XmlListFieldHandler listFieldHandler =
				new XmlListFieldHandler<WftrGeneralComplexType, WftrDirDefinition>(WftrGeneralComplexType::getDirDefinition,
						WftrGeneralComplexType::addDirDefinition, WftrDirDefinition::new);

		dirDefinitionListField.setHandler(listFieldHandler);
		dirDefinitionListField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued with minOccurs 0, so the sequence may hold zero or more dirDefinition
		// elements; three in a row yield a list of three entries.
		dirDefinitionListField.setMultivalued(true);
		addFieldDescriptor(dirDefinitionListField);
		// Validation code for: _dirDefinitionList
		fieldValidator = new FieldValidator();
		{
			fieldValidator.setMinOccurs(0);
		}
		dirDefinitionListField.setValidator(fieldValidator);
		// -- _systemTime
		XMLFieldDescriptorImpl systemTimeField = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.DateTimeComplexType.class, "_systemTime", "systemTime", NodeType.Element);
		// The DateTimeComplexType constructor reference lets the handler create the nested
		// systemTime object while unmarshalling.
		XmlFieldGetterSetterNewInstance getterSetterHandler =
				new XmlFieldGetterSetterNewInstance(WftrGeneralComplexType::getSystemTime,
						WftrGeneralComplexType::setSystemTime, DateTimeComplexType::new);

		systemTimeField.setHandler(getterSetterHandler);
		systemTimeField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		systemTimeField.setMultivalued(false);
		addFieldDescriptor(systemTimeField);
		// Validation code for: _systemTime
		fieldValidator = new FieldValidator();
		// An empty FieldValidator sets no minOccurs, so systemTime may be absent.
		systemTimeField.setValidator(fieldValidator);
		// -- _testReport
		XMLFieldDescriptorImpl testReportField = new XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.WftrTestReport.class, "_testReport", "testReport", NodeType.Element);
		// Same pattern as systemTime: WftrTestReport::new supplies the nested object when a
		// testReport element is read.
		XmlFieldGetterSetterNewInstance getterSetterHandler2 =
				new XmlFieldGetterSetterNewInstance(WftrGeneralComplexType::getTestReport,
						WftrGeneralComplexType::setTestReport, WftrTestReport::new);

		testReportField.setHandler(getterSetterHandler2);
		testReportField.setNameSpaceURI("http://www.ixvodex.nl/fews");
		testReportField.setMultivalued(false);
		addFieldDescriptor(testReportField);
		// Validation code for: _testReport
		fieldValidator = new FieldValidator();
		// No minOccurs is set here either, so testReport is optional as well.
		testReportField.setValidator(fieldValidator);
	}


	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		// No parent descriptor, so these four children form the complete content model.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class<WftrGeneralComplexType> getJavaClass() {
		return WftrGeneralComplexType.class;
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
		// The descriptor itself acts as the type validator, checking each field, including every
		// list entry, against its FieldValidator.
		return this;

	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
