/*
 * Builds, at construction, the castor mapping between ExplorerTaskComplexType and its
 * ExplorerTaskComplexType element in the fews namespace, with one field descriptor per bean
 * property. Each field is tied to the bean through method references, and the handler kind depends
 * on the field type. String fields use getter/setter pairs, and the menu field uses an
 * enum-converting wrapper. The primitive booleans use get, has, set and delete quads. The embedded
 * choice object uses a new-instance handler, and ExplorerTaskComplexTypeChoiceDescriptor supplies
 * its layout.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTaskComplexTypeDescriptor: the XML form of ExplorerTaskComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ExplorerTaskComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExplorerTaskComplexTypeDescriptor() {
        super();
        // Namespace and XML name here apply to the element as a whole; each element field below
        // sets the namespace again for itself.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ExplorerTaskComplexType");
        // With a sequence compositor the expected element order is the order of the
        // addFieldDescriptor calls. That order is iconFile, mnemonic, arguments, workDir, the
        // choice members, description, toolbarTask, menubarTask, menu, allowMultipleInstances,
        // accelerator, doubleClickLocationEnabled, permission, toolWindow and loadAtStartup.
        // Moving a block changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // name is the only attribute and, unlike the elements, gets no namespace call, so it stays
        // unqualified while the elements carry the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getName, ExplorerTaskComplexType::setName));
        // Immutable like every String and enum field here; the boolean fields and the choice field
        // are not marked so.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // Each field gets a fresh default FieldValidator with no occurrence limits set here, so
        // any bounds come from FieldValidator's own defaults.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _iconFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_iconFile", "iconFile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getIconFile, ExplorerTaskComplexType::setIconFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mnemonic
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_mnemonic", "mnemonic", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getMnemonic, ExplorerTaskComplexType::setMnemonic));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _arguments
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_arguments", "arguments", org.exolab.castor.xml.NodeType.Element);
        // These arguments and workDir strings belong to ExplorerTaskComplexType itself, separate
        // from the same-named fields of ExplorerTaskComplexTypeChoiceSequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getArguments, ExplorerTaskComplexType::setArguments));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workDir
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getWorkDir, ExplorerTaskComplexType::setWorkDir));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _explorerTaskComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoice.class, "_explorerTaskComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a factory. ExplorerTaskComplexTypeChoice::new can supply the
        // choice object before setExplorerTaskComplexTypeChoice stores it, so unmarshalling does
        // not depend on the bean already holding one.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExplorerTaskComplexType::getExplorerTaskComplexTypeChoice, ExplorerTaskComplexType::setExplorerTaskComplexTypeChoice, nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoice::new));
        // As a container field, the choice gets no wrapping element of its own. Its members
        // taskClass, taskExe and separator are matched as children of this element, so the XML
        // name given above serves only as a placeholder.
        desc.setContainer(true);
        // The nested descriptor supplies the choice compositor and the three element mappings used
        // inside this container.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getDescription, ExplorerTaskComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _toolbarTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_toolbarTask", "toolbarTask", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler also receives hasToolbarTask and
        // deleteToolbarTask to track whether a value is present apart from the value itself.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExplorerTaskComplexType::getToolbarTask, ExplorerTaskComplexType::hasToolbarTask, ExplorerTaskComplexType::setToolbarTask, ExplorerTaskComplexType::deleteToolbarTask));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _menubarTask
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_menubarTask", "menubarTask", org.exolab.castor.xml.NodeType.Element);
        // Same get/has/set/delete pattern as toolbarTask; allowMultipleInstances,
        // doubleClickLocationEnabled, toolWindow and loadAtStartup use it too.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExplorerTaskComplexType::getMenubarTask, ExplorerTaskComplexType::hasMenubarTask, ExplorerTaskComplexType::setMenubarTask, ExplorerTaskComplexType::deleteMenubarTask));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _menu
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.MenuEnumStringType.class, "_menu", "menu", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter/setter handler and converts between element text
        // and MenuEnumStringType, so the bean's getMenu and setMenu deal in the enum type.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.MenuEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getMenu, ExplorerTaskComplexType::setMenu)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _allowMultipleInstances
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_allowMultipleInstances", "allowMultipleInstances", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExplorerTaskComplexType::getAllowMultipleInstances, ExplorerTaskComplexType::hasAllowMultipleInstances, ExplorerTaskComplexType::setAllowMultipleInstances, ExplorerTaskComplexType::deleteAllowMultipleInstances));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _accelerator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_accelerator", "accelerator", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getAccelerator, ExplorerTaskComplexType::setAccelerator));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _doubleClickLocationEnabled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_doubleClickLocationEnabled", "doubleClickLocationEnabled", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExplorerTaskComplexType::getDoubleClickLocationEnabled, ExplorerTaskComplexType::hasDoubleClickLocationEnabled, ExplorerTaskComplexType::setDoubleClickLocationEnabled, ExplorerTaskComplexType::deleteDoubleClickLocationEnabled));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _permission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_permission", "permission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexType::getPermission, ExplorerTaskComplexType::setPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _toolWindow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_toolWindow", "toolWindow", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExplorerTaskComplexType::getToolWindow, ExplorerTaskComplexType::hasToolWindow, ExplorerTaskComplexType::setToolWindow, ExplorerTaskComplexType::deleteToolWindow));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _loadAtStartup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_loadAtStartup", "loadAtStartup", org.exolab.castor.xml.NodeType.Element);
        // Added last, so in the sequence loadAtStartup is the final element expected inside
        // ExplorerTaskComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExplorerTaskComplexType::getLoadAtStartup, ExplorerTaskComplexType::hasLoadAtStartup, ExplorerTaskComplexType::setLoadAtStartup, ExplorerTaskComplexType::deleteLoadAtStartup));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to ExplorerTaskComplexType, whose accessors every handler above
        // references.
        return nl.ixvodex.fews.castor.ExplorerTaskComplexType.class;
    }
}
