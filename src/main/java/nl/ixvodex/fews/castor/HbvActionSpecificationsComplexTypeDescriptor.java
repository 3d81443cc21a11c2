/*
 * Tells Castor how HbvActionSpecificationsComplexType maps to XML: a single repeatable element
 * named action, whose text becomes HbvActionSpecificationEnumStringType values. The constructor
 * builds and registers that one field descriptor. The overrides supply the Java class, the
 * namespace URI and the XML type name, and return null for access mode, supertype, identity and
 * prefix.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.HbvActionSpecificationEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for HbvActionSpecificationsComplexType: the list of actions. Every element is
 * in the namespace http://www.ixvodex.nl/fews.
 */
public class HbvActionSpecificationsComplexTypeDescriptor extends XMLClassDescriptorImpl {

	public HbvActionSpecificationsComplexTypeDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// The Java field name _actionList and the element name action differ; Castor matches the
		// XML by the third argument, action, and reaches the object only through the handler
		// below.
		desc = new XMLFieldDescriptorImpl(HbvActionSpecificationEnumStringType.class, "_actionList", "action", NodeType.Element);
		// Builds the list handler from two method references: existing items are read through
		// getAction, and each item read from XML is appended through addAction.
		XmlListFieldHandler<HbvActionSpecificationsComplexType, HbvActionSpecificationEnumStringType> actionHandler = new XmlListFieldHandler<HbvActionSpecificationsComplexType, HbvActionSpecificationEnumStringType>(HbvActionSpecificationsComplexType::getAction, HbvActionSpecificationsComplexType::addAction);
		// The text of each element becomes a HbvActionSpecificationEnumStringType through its valueOf.
		desc.setHandler(new EnumFieldHandler(HbvActionSpecificationEnumStringType.class, actionHandler));
		// Marks the value type as immutable, so Castor builds each value from the element text
		// instead of creating an empty object and filling it.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		// Multivalued, so three action elements in a row produce three addAction calls and three
		// list items.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
	}

	@Override
	public AccessMode getAccessMode() {
		// Null means no access mode is declared for this class; the same holds for the other
		// null-returning overrides below.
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
		return HbvActionSpecificationsComplexType.class;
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
		return "HbvActionSpecificationsComplexType";
	}
}
