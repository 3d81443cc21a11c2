package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.XmlFieldGetterSetter;

/**
 * Class NetcdfMetaDataComplexTypeDescriptor.
 * 
 * 
 */
public class NetcdfMetaDataComplexTypeDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {
	private String nsPrefix;

	private String nsURI = "http://www.ixvodex.nl/fews/archive";

	private String xmlName = "NetcdfMetaDataComplexType";

	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public NetcdfMetaDataComplexTypeDescriptor() {
		super();

		// Order of the descriptors below fixes the element order: version, then the shared group's
		// fields, then netcdf.
		this.setCompositorAsSequence();
		Object castorMemberField = null;
		Object castorEnumField = null;
		Object castorEnumFields = null;
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- _version */
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.archive.types.MetaDataVersionType.class, "_version",
				"version", org.exolab.castor.xml.NodeType.Element);

		XmlFieldGetterSetter versionGetterSetter = new org.exolab.castor.xml.XmlFieldGetterSetter(
				nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType::getVersion, nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType::setVersion);
		// Converts between element text and MetaDataVersionType constants through the getter and
		// setter above.
		desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.archive.types.MetaDataVersionType.class,
				versionGetterSetter));
		// Immutable: Castor sets a whole new value instead of filling in an existing object.
		desc.setImmutable(true);
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for: _version
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minimum is set, so version is optional.
		desc.setValidator(fieldValidator);
		// -- _sharedGeneralSettingsGroup */
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup.class,
				"_sharedGeneralSettingsGroup", "-error-if-this-is-used-",
				org.exolab.castor.xml.NodeType.Element);

		// A new SharedGeneralSettingsGroup is created with its no-argument constructor when none
		// is set yet.
		desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
				nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType::getSharedGeneralSettingsGroup,
				nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType::setSharedGeneralSettingsGroup,
				nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup::new));
		// As a container, the group is never written as its own element. Its placeholder XML name
		// therefore does not appear in documents.
		desc.setContainer(true);
		// Supplies the group's descriptor directly, so Castor knows which child fields belong to
		// the group.
		desc.setClassDescriptor(new nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroupDescriptor());
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		// -- validation code for:
		// -- _sharedGeneralSettingsGroup
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _netcdfList */
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				nl.ixvodex.fews.castor.archive.ObservedNetcdfComplexType.class, "_netcdfList",
				"netcdf", org.exolab.castor.xml.NodeType.Element);

		// Castor reads the list through the array getter, adds each unmarshalled netcdf entry
		// singly, and builds entries with the no-argument constructor.
		desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType, ObservedNetcdfComplexType>(
				nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType::getNetcdf,
				nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType::addNetcdf,
				nl.ixvodex.fews.castor.archive.ObservedNetcdfComplexType::new));
		desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for:
		// -- _netcdfList
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		{ // -- local scope
			// At least one netcdf element must be present for validation to pass.
			fieldValidator.setMinOccurs(1);
		}
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends.
	 * 
	 * @return the extends java.lang.Class value for this Class.
	 */
	@Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no
	 *         identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so null is returned.
		return identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public Class getJavaClass() {
		return nl.ixvodex.fews.castor.archive.NetcdfMetaDataComplexType.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as
	 *         XML.
	 */
	@Override
	public String getNameSpacePrefix() {
		// nsPrefix is never assigned, so only nsURI qualifies the elements.
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and
	 *         unmarshaling as XML.
	 */
	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by
	 *         this ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public String getXMLName() {
		return xmlName;
	}

}
