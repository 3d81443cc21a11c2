/*
 * Tells Castor how the root HbvModelComplexType maps to XML. It has one version attribute and six
 * elements: description as text, plus five nested complex types, directories, adapterfiles,
 * modelFiles, variables and actionSpec. Each nested type is created through a constructor
 * reference and filled by its own descriptor. Three elements carry a required flag with a minimum
 * of 1: directories, adapterfiles and modelFiles. version, description, variables and actionSpec
 * may be absent. The overrides give the Java class, the namespace URI and the XML type name.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for HbvModelComplexType: the HBV adapter configuration: version attribute and
 * description, directories, adapter files, model files, variables and actions. Every element is in
 * the namespace http://www.ixvodex.nl/fews.
 */
public class HbvModelComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvModelComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;
		FieldValidator fieldValidator;

		// NodeType.Attribute makes version an attribute of the enclosing element rather than a
		// child element.
		desc = new XMLFieldDescriptorImpl(String.class, "_version", "version", NodeType.Attribute);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelComplexType::getVersion, HbvModelComplexType::setVersion));
		desc.setImmutable(true);
		// No namespace URI is set for this attribute, unlike every element descriptor in this
		// constructor.
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// An optional plain text element; it has no required flag and no validator.
		desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelComplexType::getDescription, HbvModelComplexType::setDescription));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(HbvFolderNamesComplexType.class, "_directories", "directories", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvModelComplexType::getDirectories, HbvModelComplexType::setDirectories, HbvFolderNamesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		// Each of the three required elements pairs setRequired(true) with a new FieldValidator
		// whose minimum is 1. A new validator is created each time rather than shared, so a change
		// to one element's limits does not affect the others.
		desc.setRequired(true);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		addFieldDescriptor(desc);

		// The Java field name _adapterfiles and the element name adapterfiles are written in lower
		// case, matching the bean methods getAdapterfiles and setAdapterfiles that the handler
		// calls.
		desc = new XMLFieldDescriptorImpl(HbvAdapterFilesComplexType.class, "_adapterfiles", "adapterfiles", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvModelComplexType::getAdapterfiles, HbvModelComplexType::setAdapterfiles, HbvAdapterFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		desc.setRequired(true);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(HbvModelFilesComplexType.class, "_modelFiles", "modelFiles", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvModelComplexType::getModelFiles, HbvModelComplexType::setModelFiles, HbvModelFilesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		desc.setRequired(true);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		addFieldDescriptor(desc);

		// variables is optional: there is no setRequired call and no validator.
		desc = new XMLFieldDescriptorImpl(HbvVariablesComplexType.class, "_variables", "variables", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvModelComplexType::getVariables, HbvModelComplexType::setVariables, HbvVariablesComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// actionSpec is also optional. Its content is read by
		// HbvActionSpecificationsComplexTypeDescriptor into a list of actions.
		desc = new XMLFieldDescriptorImpl(HbvActionSpecificationsComplexType.class, "_actionSpec", "actionSpec", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvModelComplexType::getActionSpec, HbvModelComplexType::setActionSpec, HbvActionSpecificationsComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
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
		return null;
	}

	@Override
	public Class getJavaClass() {
		// The root bean; the handlers above call its getters and setters.
		return HbvModelComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews";
	}

	@Override
	public String getXMLName() {
		return "HbvModelComplexType";
	}
}
