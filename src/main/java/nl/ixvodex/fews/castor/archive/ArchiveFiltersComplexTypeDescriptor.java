/*
 * Describes to Castor how ArchiveFiltersComplexType maps to XML: its list becomes a repeating
 * archiveFilter child element in the archive namespace, required at least once. The other
 * accessors return the fixed class, namespace and XML name, and the descriptor acts as its own
 * validator.
 */
package nl.ixvodex.fews.castor.archive;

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

public class ArchiveFiltersComplexTypeDescriptor extends XMLClassDescriptorImpl {
	private XMLFieldDescriptor identity;
	private String nsPrefix;
	private String nsURI = "http://www.ixvodex.nl/fews/archive";
	private String xmlName = "ArchiveFiltersComplexType";

	public ArchiveFiltersComplexTypeDescriptor() {
		// Child elements are read and written as an ordered sequence, matching the list order kept
		// by the bean.
		setCompositorAsSequence();

		final XMLFieldDescriptorImpl fieldDescriptorArchiveFilterList =
			new XMLFieldDescriptorImpl(
				ArchiveFilterComplexType.class,
				"_archiveFilterList",
				"archiveFilter",
				NodeType.Element);
		// The list handler is given the bean's array getter, its appending adder and the
		// no-argument constructor of the item type, so each archiveFilter element can be created
		// and appended in document order.
		final XmlListFieldHandler iteratingHandler = new XmlListFieldHandler<ArchiveFiltersComplexType, ArchiveFilterComplexType>(
			ArchiveFiltersComplexType::getArchiveFilter,
			ArchiveFiltersComplexType::addArchiveFilter,
			ArchiveFilterComplexType::new);
		fieldDescriptorArchiveFilterList.setHandler(iteratingHandler);
		fieldDescriptorArchiveFilterList.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		fieldDescriptorArchiveFilterList.setRequired(true);
		fieldDescriptorArchiveFilterList.setMultivalued(true);
		addFieldDescriptor(fieldDescriptorArchiveFilterList);
		final FieldValidator fieldValidatorArchiveFilterList = new FieldValidator();
		// With minOccurs 1, validating a bean whose list is empty fails; two or more entries pass
		// because no maximum is set.
		fieldValidatorArchiveFilterList.setMinOccurs(1);
		fieldDescriptorArchiveFilterList.setValidator(fieldValidatorArchiveFilterList);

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
		return identity;
	}

	@Override
	public Class getJavaClass() {
		return ArchiveFiltersComplexType.class;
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
		return this;
	}

	@Override
	public String getXMLName() {
		return xmlName;
	}
}
