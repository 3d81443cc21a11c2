/*
 * Tells Castor how WhatIfScenarioEditorComplexType maps to XML in the package's fews namespace.
 * The constructor registers one field descriptor per bean property, in the order the child
 * elements appear, and pairs each XML name with a handler built from the bean's method references.
 * Every field is mapped as an element, whatever the class comment says about attributes. The eight
 * single-valued fields are marked immutable, and the two list fields are multivalued and filled
 * one item at a time through add methods.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioEditorComplexTypeDescriptor: the XML form of WhatIfScenarioEditorComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class WhatIfScenarioEditorComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * All mapping is set up here, so each new descriptor instance rebuilds the full field list.
     */
    public WhatIfScenarioEditorComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("WhatIfScenarioEditorComplexType");
        // With a sequence compositor the children follow the order of the addFieldDescriptor calls
        // below, so reordering those calls changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        // Castor calls getTitle when writing XML and setTitle with the element text when reading
        // it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getTitle, WhatIfScenarioEditorComplexType::setTitle));
        // Marks the value as replaced as a whole rather than changed in place, which fits a
        // String; the other single-valued fields below use the same setting.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getDescription, WhatIfScenarioEditorComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _deploymentMethod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.EditorDeploymentStringType.class, "_deploymentMethod", "deploymentMethod", org.exolab.castor.xml.NodeType.Element);
        // The EnumFieldHandler wraps the plain getter and setter, so the element text is converted
        // to and from EditorDeploymentStringType instead of being stored as a raw string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.EditorDeploymentStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getDeploymentMethod, WhatIfScenarioEditorComplexType::setDeploymentMethod)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _editScenarioPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editScenarioPermission", "editScenarioPermission", org.exolab.castor.xml.NodeType.Element);
        // The five permission fields that follow are mapped exactly like title: plain string
        // elements with direct getter and setter handlers.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getEditScenarioPermission, WhatIfScenarioEditorComplexType::setEditScenarioPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _createScenarioPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_createScenarioPermission", "createScenarioPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getCreateScenarioPermission, WhatIfScenarioEditorComplexType::setCreateScenarioPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _deleteScenarioPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_deleteScenarioPermission", "deleteScenarioPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getDeleteScenarioPermission, WhatIfScenarioEditorComplexType::setDeleteScenarioPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _persistScenarioPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_persistScenarioPermission", "persistScenarioPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getPersistScenarioPermission, WhatIfScenarioEditorComplexType::setPersistScenarioPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _runScenarioPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_runScenarioPermission", "runScenarioPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WhatIfScenarioEditorComplexType::getRunScenarioPermission, WhatIfScenarioEditorComplexType::setRunScenarioPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType.class, "_defaultsList", "defaults", org.exolab.castor.xml.NodeType.Element);
        // The Java field is _defaultsList but the element is named defaults. When writing, the
        // handler reads the whole list through getDefaults. When reading, it builds each item with
        // the EditorDisplayDefaultsComplexType constructor and hands it to addDefaults, so three
        // defaults elements yield three list entries.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WhatIfScenarioEditorComplexType, nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType>(WhatIfScenarioEditorComplexType::getDefaults, WhatIfScenarioEditorComplexType::addDefaults, nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType::new));
        // No immutable flag is set here, because the list is grown by adding items rather than
        // replaced.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the defaults element repeat instead of being limited to one occurrence.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _editorFiltersList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EditorFilterComplexType.class, "_editorFiltersList", "editorFilters", org.exolab.castor.xml.NodeType.Element);
        // Same list pattern as defaults: each editorFilters element becomes a new
        // EditorFilterComplexType passed to addEditorFilters.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<WhatIfScenarioEditorComplexType, nl.ixvodex.fews.castor.EditorFilterComplexType>(WhatIfScenarioEditorComplexType::getEditorFilters, WhatIfScenarioEditorComplexType::addEditorFilters, nl.ixvodex.fews.castor.EditorFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links the descriptor to the bean class it describes, which is the class Castor creates
        // and fills when reading this type.
        return nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType.class;
    }
}
