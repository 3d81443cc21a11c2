/*
 * Maps DisplayGroupsComplexType to XML as a version attribute, a description element, then
 * repeated plot elements followed by repeated displayGroup elements, all in the fews namespace.
 * Each repeated element becomes a new PlotComplexType or DisplayGroupComplexType through a
 * constructor reference and is handed to the matching add method. Marshalling reads them back
 * through the list getters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayGroupsComplexTypeDescriptor: the XML form of DisplayGroupsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayGroupsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayGroupsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayGroupsComplexType");
        // Element order follows the add order below: description, then all plot elements, then all
        // displayGroup elements. The version field, added between them, is an attribute and takes
        // no place in that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupsComplexType::getDescription, DisplayGroupsComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayGroupsComplexType::getVersion, DisplayGroupsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _plotList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PlotComplexType.class, "_plotList", "plot", org.exolab.castor.xml.NodeType.Element);
        // With zero plot elements addPlot is never called; each plot element that is present adds
        // one new PlotComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayGroupsComplexType, nl.ixvodex.fews.castor.PlotComplexType>(DisplayGroupsComplexType::getPlot, DisplayGroupsComplexType::addPlot, nl.ixvodex.fews.castor.PlotComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayGroupComplexType.class, "_displayGroupList", "displayGroup", org.exolab.castor.xml.NodeType.Element);
        // Each displayGroup is a full DisplayGroupComplexType, whose own entries may hold further
        // nested displayGroup elements.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayGroupsComplexType, nl.ixvodex.fews.castor.DisplayGroupComplexType>(DisplayGroupsComplexType::getDisplayGroup, DisplayGroupsComplexType::addDisplayGroup, nl.ixvodex.fews.castor.DisplayGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.DisplayGroupsComplexType.class;
    }
}
