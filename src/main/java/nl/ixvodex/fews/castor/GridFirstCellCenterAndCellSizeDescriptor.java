/*
 * Tells Castor how a GridFirstCellCenterAndCellSize maps to XML in the fews namespace: a
 * firstCellCenter element followed by the contents of two choice groups. Each field descriptor
 * pairs the class's getter and setter with a factory, so Castor can create the child object while
 * reading. The two choice fields are containers whose own descriptors supply the member elements.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridFirstCellCenterAndCellSizeDescriptor: the XML form of GridFirstCellCenterAndCellSize: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridFirstCellCenterAndCellSizeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridFirstCellCenterAndCellSizeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("GridFirstCellCenterAndCellSize");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // required element order: firstCellCenter first, then the first choice's members, then the
        // second choice's.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _firstCellCenter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeoPointComplexType.class, "_firstCellCenter", "firstCellCenter", org.exolab.castor.xml.NodeType.Element);
        // The third argument builds an empty GeoPointComplexType when the element is read; Castor
        // fills it and hands it to the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridFirstCellCenterAndCellSize::getFirstCellCenter, GridFirstCellCenterAndCellSize::setFirstCellCenter, nl.ixvodex.fews.castor.GeoPointComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _gridFirstCellCenterAndCellSizeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice.class, "_gridFirstCellCenterAndCellSizeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridFirstCellCenterAndCellSize::getGridFirstCellCenterAndCellSizeChoice, GridFirstCellCenterAndCellSize::setGridFirstCellCenterAndCellSizeChoice, nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice::new));
        // As a container, the choice gets no wrapping element: its members appear directly inside
        // GridFirstCellCenterAndCellSize.
        desc.setContainer(true);
        // This nested descriptor defines which member elements the container field reads and
        // writes.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _gridFirstCellCenterAndCellSizeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2.class, "_gridFirstCellCenterAndCellSizeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridFirstCellCenterAndCellSize::getGridFirstCellCenterAndCellSizeChoice2, GridFirstCellCenterAndCellSize::setGridFirstCellCenterAndCellSizeChoice2, nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2Descriptor());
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
        return nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSize.class;
    }
}
