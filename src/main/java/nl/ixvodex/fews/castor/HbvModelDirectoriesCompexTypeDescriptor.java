/*
 * Tells Castor how HbvModelDirectoriesCompexType maps to XML: four single-valued String elements,
 * rootDir, districtDir, keyDir and stateDir, each wired to the bean's getter and setter. None is
 * marked required or given a validator, so any of them may be absent and the matching field then
 * stays null. The overrides name the Java class, the namespace URI and the XML type name.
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
 * Castor descriptor for HbvModelDirectoriesCompexType: the model root, district, key and state
 * directories. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class HbvModelDirectoriesCompexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvModelDirectoriesCompexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// The second argument is the Java field name and the third is the XML element name; the
		// handler reaches the value only through getRootDir and setRootDir.
		desc = new XMLFieldDescriptorImpl(String.class, "_rootDir", "rootDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelDirectoriesCompexType::getRootDir, HbvModelDirectoriesCompexType::setRootDir));
		// Immutable String values are built straight from the element text.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_districtDir", "districtDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelDirectoriesCompexType::getDistrictDir, HbvModelDirectoriesCompexType::setDistrictDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_keyDir", "keyDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelDirectoriesCompexType::getKeyDir, HbvModelDirectoriesCompexType::setKeyDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// Added last, so it is the last of the four element descriptors.
		desc = new XMLFieldDescriptorImpl(String.class, "_stateDir", "stateDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvModelDirectoriesCompexType::getStateDir, HbvModelDirectoriesCompexType::setStateDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
	}

	/**
	 * Returns null, so no access mode is declared for this class.
	 */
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
		return HbvModelDirectoriesCompexType.class;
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
		// Returns the type name exactly as the class is spelled, HbvModelDirectoriesCompexType.
		return "HbvModelDirectoriesCompexType";
	}
}
