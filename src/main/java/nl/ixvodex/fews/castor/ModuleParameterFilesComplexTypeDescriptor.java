/*
 * Describes to Castor how ModuleParameterFilesComplexType maps to the XML type of the same name in
 * the fews namespace. The constructor registers a single element field, the repeated
 * moduleParameterFile child holding ConfigFileComplexType items. That field gets a validator that
 * demands at least one occurrence. The overridden getters give Castor the fixed class, XML name
 * and namespace. The descriptor returns itself as the type validator, so validating an instance
 * applies the field rule set up here.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ModuleParameterFilesComplexTypeDescriptor.
 *
 */
public class ModuleParameterFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "ModuleParameterFilesComplexType";
	private XMLFieldDescriptor identity;

	/**
	 * Constructor ModuleParameterFilesComplexTypeDescriptor.
	 *
	 */
	public ModuleParameterFilesComplexTypeDescriptor() {
		super();
		// Child elements are expected in the order their field descriptors are added; here there
		// is only one.
		setCompositorAsSequence();

		// Initialize element descriptors
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// _moduleParameterFileList
		desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigFileComplexType.class, "_moduleParameterFileList", "moduleParameterFile", NodeType.Element);
		// The list handler is built from the owner's getter, its per-item adder and the
		// ConfigFileComplexType constructor used to create new items.
		handler = new XmlListFieldHandler<ModuleParameterFilesComplexType, nl.ixvodex.fews.castor.ConfigFileComplexType>(
				ModuleParameterFilesComplexType::getModuleParameterFile,
				ModuleParameterFilesComplexType::addModuleParameterFile,
				ConfigFileComplexType::new);
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Required together with multivalued means the element must appear, and it may repeat.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// validation code for: _moduleParameterFileList
		fieldValidator = new FieldValidator();
		// With minOccurs 1, an instance whose list is empty fails validation; one or more
		// moduleParameterFile items pass.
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
		return nl.ixvodex.fews.castor.ModuleParameterFilesComplexType.class;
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
		// Returning this makes the descriptor, with the field validator registered in the
		// constructor, the validator for instances of the mapped class.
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
