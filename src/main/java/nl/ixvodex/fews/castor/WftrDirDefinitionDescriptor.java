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

/**
 * Class Descriptor for WftrDirDefinition
 */
public class WftrDirDefinitionDescriptor extends XMLClassDescriptorImpl {


	/**
	 * Never assigned, so no fixed namespace prefix is declared and only nsURI identifies the
	 * element.
	 */
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews";

	private String xmlName = "WftrDirDefinition";

	private XMLFieldDescriptor identity;


	public WftrDirDefinitionDescriptor() {
		super();

		FieldValidator fieldValidator;

		// -- _refName
		XMLFieldDescriptorImpl refNameField = new XMLFieldDescriptorImpl(java.lang.String.class, "_refName", "refName",
				NodeType.Attribute);
		// Marks the String value as immutable, so Castor replaces it through the setter instead of
		// changing it in place.
		refNameField.setImmutable(true);
		refNameField.setHandler(new XmlFieldGetterSetter(WftrDirDefinition::getRefName, WftrDirDefinition::setRefName));
		addFieldDescriptor(refNameField);
		// Validation code for: _refName
		fieldValidator = new FieldValidator();
		{
			StringValidator stringValidator = new StringValidator();
			// With whitespace preserved, refName is checked exactly as written, with no trimming
			// or collapsing.
			stringValidator.setWhiteSpace("preserve");
			fieldValidator.setValidator(stringValidator);
		}
		refNameField.setValidator(fieldValidator);
		// -- _dir
		XMLFieldDescriptorImpl dirField = new XMLFieldDescriptorImpl(java.lang.String.class, "_dir", "dir",
				NodeType.Attribute);
		dirField.setImmutable(true);
		dirField.setHandler(new XmlFieldGetterSetter(WftrDirDefinition::getDir,
				WftrDirDefinition::setDir));
		addFieldDescriptor(dirField);
		// Validation code for: _dir
		fieldValidator = new FieldValidator();
		{
			StringValidator stringValidator = new StringValidator();
			// Caps dir at 255 characters, so a 256-character directory string fails validation.
			stringValidator.setMaxLength(255);
			stringValidator.setWhiteSpace("preserve");
			// The pattern accepts one non-whitespace character, or text that begins and ends with
			// non-whitespace: "a" and "data dir" pass, while " data", "data " and the empty string
			// fail.
			stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
		fieldValidator.setValidator(stringValidator);
		}
		dirField.setValidator(fieldValidator);
	}


	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		// No parent descriptor, so the two attributes registered in the constructor are the whole
		// content model.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public Class<WftrDirDefinition> getJavaClass() {
		return WftrDirDefinition.class;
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
		// The descriptor itself serves as the type validator, checking each registered field
		// against its FieldValidator.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
