package nl.ixvodex.fews.castor;

/**
 * Class GridFirstCellCenterAndCellSizeChoice2Descriptor: the XML form of GridFirstCellCenterAndCellSizeChoice2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridFirstCellCenterAndCellSizeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridFirstCellCenterAndCellSizeChoice2Descriptor() {
        super();
        setXMLName("GridFirstCellCenterAndCellSizeChoice2");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _yCellSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_yCellSize", "yCellSize", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridFirstCellCenterAndCellSizeChoice2::getYCellSize, GridFirstCellCenterAndCellSizeChoice2::setYCellSize));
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
        return nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2.class;
    }
}
