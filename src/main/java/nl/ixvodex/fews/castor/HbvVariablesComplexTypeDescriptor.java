/*
 * Tells Castor how HbvVariablesComplexType maps to XML: two optional, single-valued String
 * elements, damcheck and automaticCorrection, each bound through the bean's getter and setter. No
 * validator restricts their text. The overrides name the Java class, the namespace URI and the XML
 * type name.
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
 * Castor descriptor for HbvVariablesComplexType: the damcheck and automaticCorrection options.
 * Every element is in the namespace http://www.ixvodex.nl/fews.
 */
public class HbvVariablesComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvVariablesComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// The element text is passed unchanged to setDamcheck; no check on the allowed values
		// happens here.
		desc = new XMLFieldDescriptorImpl(String.class, "_damcheck", "damcheck", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvVariablesComplexType::getDamcheck, HbvVariablesComplexType::setDamcheck));
		// An immutable String value, built directly from the element text.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(String.class, "_automaticCorrection", "automaticCorrection", NodeType.Element);
		desc.setHandler(new XmlFieldGetterSetter(HbvVariablesComplexType::getAutomaticCorrection, HbvVariablesComplexType::setAutomaticCorrection));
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
		// The bean whose two setters receive the element text.
		return HbvVariablesComplexType.class;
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
		return "HbvVariablesComplexType";
	}
}
