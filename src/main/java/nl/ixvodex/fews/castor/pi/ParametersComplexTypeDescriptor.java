/*
 * Maps ParametersComplexType to XML: a description text element followed by any number of param
 * elements, each parsed into a ParameterComplexType. The param list is reached through getParam
 * and addParam, so the bound class must offer an array getter and a single-item adder. Fixed
 * overrides give the class, XML name and PI namespace, and null for prefix, base class and
 * identity.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for ParametersComplexType: the Parameters document: a description and the
 * parameters. Elements are in the namespace http://www.ixvodex.nl/fews/PI.
 */
public class ParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public ParametersComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// description is a single String element; nothing here marks it required or adds a
		// validator.
		desc = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(ParametersComplexType::getDescription, ParametersComplexType::setDescription));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(ParameterComplexType.class, "_paramList", "param", NodeType.Element);
		// Each param element is appended through addParam to a new ParameterComplexType made by
		// the constructor reference.
		desc.setHandler(new XmlListFieldHandler<ParametersComplexType, ParameterComplexType>(ParametersComplexType::getParam, ParametersComplexType::addParam, ParameterComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		// Multivalued allows any number of param elements, including none.
		desc.setMultivalued(true);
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
		return ParametersComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews/PI";
	}

	@Override
	public String getXMLName() {
		return "ParametersComplexType";
	}
}
