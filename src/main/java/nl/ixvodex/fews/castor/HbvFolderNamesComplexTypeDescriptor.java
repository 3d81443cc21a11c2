/*
 * Tells Castor how HbvFolderNamesComplexType maps to XML: a required adapterDir String element and
 * an optional nested modelDirectories element. Both handlers are built from the bean's getters and
 * setters. The overrides give the Java class, namespace and XML type name, and return null for the
 * rest.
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
 * Castor descriptor for HbvFolderNamesComplexType: the adapter directory and the model
 * directories. Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class HbvFolderNamesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvFolderNamesComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;
		// Holds the validator that is created for the required adapterDir element.
		FieldValidator fieldValidator;

		desc = new XMLFieldDescriptorImpl(String.class, "_adapterDir", "adapterDir", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvFolderNamesComplexType::getAdapterDir, HbvFolderNamesComplexType::setAdapterDir));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		// setRequired together with a validator whose minimum is 1 makes validation reject an
		// instance in which adapterDir is missing.
		desc.setRequired(true);
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
		addFieldDescriptor(desc);

		// There is no required flag or validator on this descriptor, so modelDirectories may be
		// left out. When it is present, the constructor reference below lets the handler create a
		// new HbvModelDirectoriesCompexType.
		desc = new XMLFieldDescriptorImpl(HbvModelDirectoriesCompexType.class, "_modelDirectories", "modelDirectories", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(HbvFolderNamesComplexType::getModelDirectories, HbvFolderNamesComplexType::setModelDirectories, HbvModelDirectoriesCompexType::new));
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
		// The class whose getAdapterDir, setAdapterDir, getModelDirectories and
		// setModelDirectories the handlers call.
		return HbvFolderNamesComplexType.class;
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
		return "HbvFolderNamesComplexType";
	}
}
