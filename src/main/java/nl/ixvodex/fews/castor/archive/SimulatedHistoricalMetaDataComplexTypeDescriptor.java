/*
 * Tells Castor how SimulatedHistoricalMetaDataComplexType maps to XML in the archive namespace.
 * The constructor registers one field descriptor per Java field, in the order the child elements
 * must appear. Each descriptor has a handler that reads and writes the field through the data
 * class's accessors, and a validator carrying its occurrence rules. The getters report the class,
 * namespace and element name that Castor needs when it marshals, unmarshals or validates the data
 * class.
 */
package nl.ixvodex.fews.castor.archive;

public class SimulatedHistoricalMetaDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SimulatedHistoricalMetaDataComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/archive";
        xmlName = "SimulatedHistoricalMetaDataComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // Makes the children a sequence, so the order of the addFieldDescriptor calls below is the
        // order in which elements are written and expected.
        setCompositorAsSequence();
        // As a container, this field puts the group's own child elements directly into the parent
        // rather than inside a wrapper element, so the XML name given here is not written as an
        // element.
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup",
                        "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        // The handler reads and writes through the accessors and supplies a new
        // SharedGeneralSettingsGroup when unmarshalling needs an instance to fill.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SimulatedHistoricalMetaDataComplexType::getSharedGeneralSettingsGroup, SimulatedHistoricalMetaDataComplexType::setSharedGeneralSettingsGroup, SharedGeneralSettingsGroup::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setContainer(true);
        // The nested descriptor supplies the group's own fields, which Castor handles in place of
        // a single element.
        fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroupDescriptor());
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        // No minOccurs is set on this validator, so the group is not checked for presence.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // -- creationTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DateTimeComplexType.class, "_creationTime", "creationTime",
                org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SimulatedHistoricalMetaDataComplexType::getCreationTime, SimulatedHistoricalMetaDataComplexType::setCreationTime, DateTimeComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Required plus minOccurs 1 below makes validation fail when creationTime is null.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // -- netcdf
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType.class,
                "_netcdfList", "netcdf", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor = desc;
        // When marshalling, the list handler reads the array from getNetcdf(). For each netcdf
        // element read, it creates a new entry and passes it to addNetcdf, so entries keep
        // document order.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<SimulatedHistoricalMetaDataComplexType, nl.ixvodex.fews.castor.archive.SimulatedHistoricalNetcdfComplexType>(SimulatedHistoricalMetaDataComplexType::getNetcdf, SimulatedHistoricalMetaDataComplexType::addNetcdf, SimulatedHistoricalNetcdfComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        fieldDescriptor.setRequired(true);
        // Multivalued lets any number of netcdf elements map to the list, and minOccurs 1 below
        // requires at least one.
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    /**
     * Null means no special access mode is declared for this type.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.SimulatedHistoricalMetaDataComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself is the type validator, so validation runs the field validators
     * registered in the constructor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
