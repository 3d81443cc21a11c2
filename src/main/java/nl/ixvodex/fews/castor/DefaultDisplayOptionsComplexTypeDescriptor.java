/*
 * A Castor class descriptor that maps DefaultDisplayOptionsComplexType to the XML type of that
 * name in the fews namespace. The constructor registers a single field, the display options
 * sequence, and attaches its own descriptor and a validator to it. The overridden getters report
 * that the type has no base type, no identity field and no fixed prefix. The descriptor also
 * serves as its own TypeValidator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DefaultDisplayOptionsComplexTypeDescriptor extends XMLClassDescriptorImpl {
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "DefaultDisplayOptionsComplexType";
	private XMLFieldDescriptor identity;

	public DefaultDisplayOptionsComplexTypeDescriptor() {
		// Sequence compositor: child content is expected in schema order.
		setCompositorAsSequence();
		final Class attrTypeList = null;
		final Class attrTypeMapEntry = null;
		final Class attrType = null;
		final XMLFieldDescriptorImpl _displayOptionsSequenceDesc = new XMLFieldDescriptorImpl(DisplayOptionsSequence.class, "_displayOptionsSequence", "-error-if-this-is-used-", NodeType.Element);
		// During unmarshalling the factory builds a fresh DisplayOptionsSequence, and the setter
		// stores it on the parent.
		_displayOptionsSequenceDesc.setHandler(new XmlFieldGetterSetterNewInstance(DefaultDisplayOptionsComplexType::getDisplayOptionsSequence, DefaultDisplayOptionsComplexType::setDisplayOptionsSequence, DisplayOptionsSequence::new));
		// Container field: its child elements sit directly inside this type's element, with no
		// wrapper element of their own, so the placeholder XML name above is not written.
		_displayOptionsSequenceDesc.setContainer(true);
		// Castor uses this nested descriptor to read and write the contents of the sequence.
		_displayOptionsSequenceDesc.setClassDescriptor(new DisplayOptionsSequenceDescriptor());
		_displayOptionsSequenceDesc.setRequired(true);
		_displayOptionsSequenceDesc.setMultivalued(false);
		addFieldDescriptor(_displayOptionsSequenceDesc);
		// minOccurs 1 together with setRequired makes a null sequence a validation error.
		final FieldValidator _displayOptionsSequenceFV = new FieldValidator();
		_displayOptionsSequenceFV.setMinOccurs(1);
		_displayOptionsSequenceDesc.setValidator(_displayOptionsSequenceFV);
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
		// identity is never assigned here, so this returns null and the type has no identity
		// field.
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.DefaultDisplayOptionsComplexType.class;
	}

	@Override
	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so no fixed prefix is declared and only the namespace URI
		// identifies the type.
		return nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// XMLClassDescriptorImpl implements TypeValidator, so validating the type runs through the
		// field validators registered in the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
