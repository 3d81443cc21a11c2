/*
 * Maps ParameterComplexType to the ParameterComplexType XML type in the PI namespace. id and name
 * are attributes, and data is a single child element holding a ParameterDataComplexType. The
 * overrides report the bound class, XML name and namespace directly, with no prefix, no base class
 * descriptor and no identity field.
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
 * Castor descriptor for ParameterComplexType: a parameter: id and name attributes and its data.
 * Elements are in the namespace http://www.ixvodex.nl/fews/PI.
 */
public class ParameterComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public ParameterComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// The attributes get no namespace URI here, unlike the data element below. They also get
		// no validator, and neither is marked required.
		desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
		desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getId, ParameterComplexType::setId));
		// Immutable: the String is replaced as a whole through setId; the same holds for name
		// below.
		desc.setImmutable(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
		desc.setHandler(new XmlFieldGetterSetter(ParameterComplexType::getName, ParameterComplexType::setName));
		desc.setImmutable(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(ParameterDataComplexType.class, "_data", "data", NodeType.Element);
		// The NewInstance handler also receives the ParameterDataComplexType constructor, which
		// gives it a way to create the nested data object while reading.
		desc.setHandler(new XmlFieldGetterSetterNewInstance(ParameterComplexType::getData, ParameterComplexType::setData, ParameterDataComplexType::new));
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
		return ParameterComplexType.class;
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
		return "ParameterComplexType";
	}
}
