/*
 * Maps ImportMapLayerFilesComplexType to XML in the PI namespace as one required importPath
 * element holding a string, bound through the bean's getter and setter. The constructor builds
 * this single field descriptor. The overrides return the stored name and URI, and the descriptor
 * acts as its own validator, checking the minimum occurrence set here.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ImportMapLayerFilesComplexTypeDescriptor: the importPath (a dbf file or a folder of dbf files) of
 * an importMapLayerFiles command.
 */
public class ImportMapLayerFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	private java.lang.String xmlName;

	/**
	 * No code here assigns nsPrefix or identity, so their getters return null.
	 */
	private java.lang.String nsPrefix;

	private java.lang.String nsURI;

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ImportMapLayerFilesComplexTypeDescriptor() {
		super();
		this.nsURI = "http://www.ixvodex.nl/fews/PI";
		this.xmlName = "ImportMapLayerFilesComplexType";
		this.setCompositorAsSequence();

		// This is an element rather than an attribute, qualified with the PI namespace set just
		// below.
		XMLFieldDescriptorImpl importPath = new XMLFieldDescriptorImpl(java.lang.String.class, "_importPath", "importPath", NodeType.Element);
		importPath.setImmutable(true);
		importPath.setHandler(new XmlFieldGetterSetter(ImportMapLayerFilesComplexType::getImportPath, ImportMapLayerFilesComplexType::setImportPath));
		importPath.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		importPath.setRequired(true);
		importPath.setMultivalued(false);
		addFieldDescriptor(importPath);
		FieldValidator fieldValidator = new FieldValidator();
		// With a minimum of one, an instance whose importPath element is missing fails validation.
		fieldValidator.setMinOccurs(1);
		importPath.setValidator(fieldValidator);
	}

	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		// There is no base descriptor, so importPath is the only field described.
		return null;
	}

	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return identity;
	}

	@Override
	public java.lang.Class getJavaClass() {
		return ImportMapLayerFilesComplexType.class;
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
	public TypeValidator getValidator() {
		return this;
	}

	@Override
	public java.lang.String getXMLName() {
		return this.xmlName;
	}
}
