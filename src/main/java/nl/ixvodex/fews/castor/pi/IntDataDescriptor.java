/*
 * Tells Castor how IntData maps to XML: the int content becomes the element text and the four
 * optional values become attributes. The constructor registers one field descriptor per IntData
 * value, each with a handler built from IntData's own accessors, and the overridden getters name
 * the Java class, the XML name and the namespace URI.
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
 * Castor descriptor for IntData: the value as text with optional minVal, maxVal, stepSize and
 * allowAdjust attributes. Elements are in the namespace http://www.ixvodex.nl/fews/PI.
 */
public class IntDataDescriptor extends XMLClassDescriptorImpl {

	public IntDataDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// Integer.TYPE is the primitive int class, which matches the int field of IntData; the
		// PCDATA name with NodeType.Text binds the value to the element's character content, not
		// to a child element.
		desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_content", "PCDATA", NodeType.Text);
		desc.setHandler(new XmlFieldGetterSetter(IntData::getContent, IntData::setContent));
		desc.setImmutable(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_minVal", "minVal", NodeType.Attribute);
		// The handler gets hasMinVal and deleteMinVal as well as the getter and setter, because
		// the int field alone cannot tell a written 0 from an unset value; only the has flag in
		// IntData can. The same holds for maxVal, stepSize and allowAdjust below.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(IntData::getMinVal, IntData::hasMinVal, IntData::setMinVal, IntData::deleteMinVal));
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxVal", "maxVal", NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(IntData::getMaxVal, IntData::hasMaxVal, IntData::setMaxVal, IntData::deleteMaxVal));
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_stepSize", "stepSize", NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(IntData::getStepSize, IntData::hasStepSize, IntData::setStepSize, IntData::deleteStepSize));
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowAdjust", "allowAdjust", NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(IntData::getAllowAdjust, IntData::hasAllowAdjust, IntData::setAllowAdjust, IntData::deleteAllowAdjust));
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
		return IntData.class;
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
		return "IntData";
	}
}
