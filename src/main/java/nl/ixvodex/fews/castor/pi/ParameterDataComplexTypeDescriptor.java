/*
 * Maps ParameterDataComplexType to XML as four child elements in the PI namespace: booleanData,
 * doubleData, intData and stringData. Each is single-valued and passes through the matching getter
 * and setter. The first three are nested objects created through constructor references, while
 * stringData is a plain String value. This constructor sets no compositor and no validators. The
 * overrides return fixed values for class, XML name and namespace, and null for access mode, base
 * class, identity and prefix.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for ParameterDataComplexType: one of boolean, double, int or string data.
 * Elements are in the namespace http://www.ixvodex.nl/fews/PI.
 */
public class ParameterDataComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public ParameterDataComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// Each wrapper type follows the same pattern: Java field name, XML element name, then a
		// handler built from the getter, the setter and the constructor reference.
		desc = new XMLFieldDescriptorImpl(BooleanData.class, "_booleanData", "booleanData", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ParameterDataComplexType::getBooleanData, ParameterDataComplexType::setBooleanData, BooleanData::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(DoubleData.class, "_doubleData", "doubleData", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ParameterDataComplexType::getDoubleData, ParameterDataComplexType::setDoubleData, DoubleData::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(IntData.class, "_intData", "intData", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ParameterDataComplexType::getIntData, ParameterDataComplexType::setIntData, IntData::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// A String needs no constructor reference: the handler passes the text value to
		// setStringData, and immutable marks it as replaced whole.
		desc = new XMLFieldDescriptorImpl(String.class, "_stringData", "stringData", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(ParameterDataComplexType::getStringData, ParameterDataComplexType::setStringData));
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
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
		return ParameterDataComplexType.class;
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
		return "ParameterDataComplexType";
	}
}
