/*
 * A Castor descriptor for DefaultTimeThresholdComplexType that maps its list of time thresholds to
 * repeated timeThreshold elements in the fews namespace. The constructor sets a sequence
 * compositor and registers one multivalued field with a list handler and a minimum-occurrence
 * validator. The remaining overrides report no base type, no identity, no prefix, and the
 * descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DefaultTimeThresholdComplexTypeDescriptor extends XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "DefaultTimeThresholdComplexType";
	private XMLFieldDescriptor identity;

	public DefaultTimeThresholdComplexTypeDescriptor() {
		setCompositorAsSequence();
		final Class attrTypeList = null;
		final Class attrTypeMapEntry = null;
		final Class attrType = null;
		// The Java field is the list _timeThresholdList, but each entry is read and written as a
		// timeThreshold element.
		final XMLFieldDescriptorImpl _timeThresholdListDesc = new XMLFieldDescriptorImpl(TimeThresholdComplexType.class, "_timeThresholdList", "timeThreshold", NodeType.Element);
		// For each timeThreshold element read, the factory creates a new TimeThresholdComplexType,
		// and addTimeThreshold appends it to the parent. The getter supplies the values when
		// marshalling.
		_timeThresholdListDesc.setHandler(new XmlListFieldHandler<DefaultTimeThresholdComplexType, TimeThresholdComplexType>(DefaultTimeThresholdComplexType::getTimeThreshold, DefaultTimeThresholdComplexType::addTimeThreshold, TimeThresholdComplexType::new));
		_timeThresholdListDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
		_timeThresholdListDesc.setRequired(true);
		// Multivalued: the element may repeat, and each occurrence maps to one list entry.
		_timeThresholdListDesc.setMultivalued(true);
		addFieldDescriptor(_timeThresholdListDesc);
		final FieldValidator _timeThresholdListFV = new FieldValidator();
		// minOccurs 1 makes an empty list a validation error. No maximum is set here.
		_timeThresholdListFV.setMinOccurs(1);
		_timeThresholdListDesc.setValidator(_timeThresholdListFV);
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
		// identity is never assigned, so this returns null.
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.DefaultTimeThresholdComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// The descriptor serves as its own type validator, so validation applies the minOccurs
		// rule on the list.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
