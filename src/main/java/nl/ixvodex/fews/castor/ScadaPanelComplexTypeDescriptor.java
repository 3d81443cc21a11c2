/*
 * Describes to Castor the XML form of ScadaPanelComplexType. id and name are attributes, and
 * svgFile, nodeId and permission are string elements in sequence. A repeatable list of
 * ScadaPanelComplexTypeChoice values follows, with no element of its own. Each choice is read
 * through ScadaPanelComplexTypeChoiceDescriptor, which uses a choice compositor and one container
 * field holding a ScadaPanelComplexTypeChoiceItem. The item's content therefore sits directly
 * inside the panel element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScadaPanelComplexTypeDescriptor: the XML form of ScadaPanelComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ScadaPanelComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScadaPanelComplexTypeDescriptor() {
        super();
        // This namespace applies to the class element; below, only the element fields set it
        // again.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ScadaPanelComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // The attribute descriptors for id and name set no namespace URI, unlike the element
        // descriptors that follow.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaPanelComplexType::getId, ScadaPanelComplexType::setId));
        // Immutable String value: a change produces a new value passed to setId.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaPanelComplexType::getName, ScadaPanelComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _svgFile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_svgFile", "svgFile", org.exolab.castor.xml.NodeType.Element);
        // svgFile is the first child element in the sequence, after the two attributes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaPanelComplexType::getSvgFile, ScadaPanelComplexType::setSvgFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _nodeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_nodeId", "nodeId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaPanelComplexType::getNodeId, ScadaPanelComplexType::setNodeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _permission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_permission", "permission", org.exolab.castor.xml.NodeType.Element);
        // permission is the last plain string element, and the choice list must come after it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScadaPanelComplexType::getPermission, ScadaPanelComplexType::setPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scadaPanelComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice.class, "_scadaPanelComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The XML name is never written as an element, because the field is marked as a container
        // on the next line. Each entry is a ScadaPanelComplexTypeChoice passed to
        // addScadaPanelComplexTypeChoice and read back through getScadaPanelComplexTypeChoice.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ScadaPanelComplexType, nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice>(ScadaPanelComplexType::getScadaPanelComplexTypeChoice, ScadaPanelComplexType::addScadaPanelComplexTypeChoice, nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice::new));
        // As a container, each choice's content is written straight into the panel element, with
        // no wrapping element.
        desc.setContainer(true);
        // The choice descriptor is set explicitly on the field rather than looked up by Castor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoiceDescriptor());
        // Multivalued: the panel can hold any number of choices, one list entry each.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves no access mode set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links the descriptor to ScadaPanelComplexType, the bean it reads into and writes from.
        return nl.ixvodex.fews.castor.ScadaPanelComplexType.class;
    }
}
