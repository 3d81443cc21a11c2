/*
 * Tells Castor how HbvModelPropertiesFilesComplexType maps to XML: four single-valued String
 * elements, infoFile, ptqwFile, seqFile and damFile, each bound through the bean's getter and
 * setter. HbvAdapterFilesComplexTypeDescriptor reaches this type through its propertiesFile
 * element. No element is marked required. The overrides give the Java class, the namespace URI and
 * the XML type name, and return null for the rest.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for HbvModelPropertiesFilesComplexType: the names of the info, ptqw, seq and
 * dam property files. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class HbvModelPropertiesFilesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvModelPropertiesFilesComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// Each file name element is built the same way: a getter/setter handler, an immutable
		// String value, the shared namespace and a single value.
		desc = new XMLFieldDescriptorImpl(String.class, "_infoFile", "infoFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelPropertiesFilesComplexType::getInfoFile, HbvModelPropertiesFilesComplexType::setInfoFile));
		// As an immutable String, the value is taken from the element text rather than from an
		// object that Castor creates and fills.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_ptqwFile", "ptqwFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelPropertiesFilesComplexType::getPtqwFile, HbvModelPropertiesFilesComplexType::setPtqwFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_seqFile", "seqFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelPropertiesFilesComplexType::getSeqFile, HbvModelPropertiesFilesComplexType::setSeqFile));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// damFile is added last and, like the other three, has no validator, so leaving it out
		// does not cause a validation error.
		desc = new XMLFieldDescriptorImpl(String.class, "_damFile", "damFile", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelPropertiesFilesComplexType::getDamFile, HbvModelPropertiesFilesComplexType::setDamFile));
		desc.setImmutable(true);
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
		return HbvModelPropertiesFilesComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		// Returns the same namespace URI that is set on each field descriptor in the constructor.
		return "http://www.ixvodex.nl/fews";
	}

	@Override
	public String getXMLName() {
		return "HbvModelPropertiesFilesComplexType";
	}
}
