/*
 * Maps DoubleData to XML in the PI namespace: the primitive double content becomes element text,
 * and minVal, maxVal, stepSize and allowAdjust become attributes. The constructor registers the
 * five field descriptors. The overrides return fixed values rather than stored fields. No
 * validators are attached here, and getValidator is not overridden.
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
 * Castor descriptor for DoubleData: the value as text with optional minVal, maxVal, stepSize and
 * allowAdjust attributes. Elements are in the namespace http://www.ixvodex.nl/fews/PI.
 */
public class DoubleDataDescriptor extends XMLClassDescriptorImpl {

	public DoubleDataDescriptor() {
		super();
		XMLFieldDescriptorImpl desc;

		// This is a text node of primitive double type. Its handler receives only getContent and
		// setContent, so hasContent is not among the references passed.
		desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_content", "PCDATA", NodeType.Text);
		desc.setHandler(new XmlFieldGetterSetter(DoubleData::getContent, DoubleData::setContent));
		desc.setImmutable(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_minVal", "minVal", NodeType.Attribute);
		// This handler also receives hasMinVal and deleteMinVal. In DoubleData the has flag is
		// false until the setter runs, and false again after delete, so a stored 0.0 and an absent
		// value are separate states. The three fields below follow the same pattern.
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(DoubleData::getMinVal, DoubleData::hasMinVal, DoubleData::setMinVal, DoubleData::deleteMinVal));
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_maxVal", "maxVal", NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(DoubleData::getMaxVal, DoubleData::hasMaxVal, DoubleData::setMaxVal, DoubleData::deleteMaxVal));
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		desc = new XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_stepSize", "stepSize", NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(DoubleData::getStepSize, DoubleData::hasStepSize, DoubleData::setStepSize, DoubleData::deleteStepSize));
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// Boolean.TYPE makes this a primitive boolean, handled with the same four-reference
		// pattern.
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowAdjust", "allowAdjust", NodeType.Attribute);
		desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(DoubleData::getAllowAdjust, DoubleData::hasAllowAdjust, DoubleData::setAllowAdjust, DoubleData::deleteAllowAdjust));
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
		return DoubleData.class;
	}

	@Override
	public String getNameSpacePrefix() {
		// The prefix is null; only the namespace URI is fixed.
		return null;
	}

	@Override
	public String getNameSpaceURI() {
		return "http://www.ixvodex.nl/fews/PI";
	}

	@Override
	public String getXMLName() {
		return "DoubleData";
	}
}
