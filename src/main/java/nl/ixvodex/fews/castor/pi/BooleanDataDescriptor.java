/*
 * Maps BooleanData to XML: the element text is the boolean value and allowAdjust is an optional
 * attribute. The name, namespace and other descriptor settings are given by overridden getters.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for BooleanData: the value as text with an optional allowAdjust attribute.
 * Elements are in the namespace http://www.ixvodex.nl/fews/PI.
 */
public class BooleanDataDescriptor extends XMLClassDescriptorImpl {

	public BooleanDataDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// Boolean.TYPE is the primitive boolean, read from and written as the element's text
		// content rather than as a child element.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_content", "PCDATA", NodeType.Text);
		desc.setHandler(new XmlFieldGetterSetter(BooleanData::getContent, BooleanData::setContent));
		desc.setImmutable(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowAdjust", "allowAdjust", NodeType.Attribute);
		// The optional-primitive handler also takes hasAllowAdjust and deleteAllowAdjust, so an
		// absent attribute can be told apart from false instead of reading as the boolean default.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(BooleanData::getAllowAdjust, BooleanData::hasAllowAdjust, BooleanData::setAllowAdjust, BooleanData::deleteAllowAdjust));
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
		return BooleanData.class;
	}

	@Override
	public String getNameSpacePrefix() {
		// Returns null, so no prefix is fixed and the marshaller chooses one for the namespace.
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews/PI";
	}

	@Override
	public String getXMLName() {
		return "BooleanData";
	}
}
