/*
 * Describes to Castor how RdbmsExportComplexType maps to XML, as a sequence of elements in the
 * package's namespace. Field descriptors are registered in sequence order: driver class,
 * connection string, user, the password choice, export time window, time zone, then repeated
 * moduleInstance and filter elements. String fields use plain getter and setter handlers. Nested
 * types use handlers that also receive the type's constructor. The two lists use handlers that
 * read the whole list and add one item at a time.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RdbmsExportComplexTypeDescriptor: the XML form of RdbmsExportComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RdbmsExportComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RdbmsExportComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("RdbmsExportComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order expected in the document, so inserting or moving a field changes the XML
        // layout.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _jdbcDriverClass
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_jdbcDriverClass", "jdbcDriverClass", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RdbmsExportComplexType::getJdbcDriverClass, RdbmsExportComplexType::setJdbcDriverClass));
        // Immutable because the String is replaced as a whole through setJdbcDriverClass; the
        // other string fields here follow the same rule.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _jdbcConnectionString
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_jdbcConnectionString", "jdbcConnectionString", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RdbmsExportComplexType::getJdbcConnectionString, RdbmsExportComplexType::setJdbcConnectionString));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _user
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_user", "user", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RdbmsExportComplexType::getUser, RdbmsExportComplexType::setUser));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rdbmsExportComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RdbmsExportComplexTypeChoice.class, "_rdbmsExportComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RdbmsExportComplexType::getRdbmsExportComplexTypeChoice, RdbmsExportComplexType::setRdbmsExportComplexTypeChoice, nl.ixvodex.fews.castor.RdbmsExportComplexTypeChoice::new));
        // As a container, the choice has no element of its own. Its password or encryptedPassword
        // element appears directly between user and exportTimeWindow, and the XML name given above
        // is not used for an element.
        desc.setContainer(true);
        // The nested descriptor supplies the two alternatives and their namespace, since this
        // field sets no namespace of its own.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RdbmsExportComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportTimeWindow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_exportTimeWindow", "exportTimeWindow", org.exolab.castor.xml.NodeType.Element);
        // Unlike the string fields, this one is not marked immutable, and its handler is given the
        // RelativePeriodComplexType constructor along with the getter and setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RdbmsExportComplexType::getExportTimeWindow, RdbmsExportComplexType::setExportTimeWindow, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportTimeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportTimeZone", "exportTimeZone", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RdbmsExportComplexType::getExportTimeZone, RdbmsExportComplexType::setExportTimeZone));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceIdComplexType.class, "_moduleInstanceList", "moduleInstance", org.exolab.castor.xml.NodeType.Element);
        // The handler reads the list through getModuleInstance and passes each parsed
        // moduleInstance element to addModuleInstance, so several elements of that name in a row
        // fill the list one by one.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RdbmsExportComplexType, nl.ixvodex.fews.castor.ModuleInstanceIdComplexType>(RdbmsExportComplexType::getModuleInstance, RdbmsExportComplexType::addModuleInstance, nl.ixvodex.fews.castor.ModuleInstanceIdComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets moduleInstance repeat; the filter field below is set up the same way
        // with getFilter and addFilter.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _filterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FilterIdComplexType.class, "_filterList", "filter", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<RdbmsExportComplexType, nl.ixvodex.fews.castor.FilterIdComplexType>(RdbmsExportComplexType::getFilter, RdbmsExportComplexType::addFilter, nl.ixvodex.fews.castor.FilterIdComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RdbmsExportComplexType.class;
    }
}
