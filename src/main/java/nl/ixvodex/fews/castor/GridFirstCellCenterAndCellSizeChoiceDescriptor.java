/*
 * Maps GridFirstCellCenterAndCellSizeChoice to XML as a choice between two forms. One is a single
 * xCellSize value; the other is a list of columnWidth values, one per element. Both hold doubles
 * in the fews namespace. The class itself has no namespace set, and neither field is marked
 * required. The choice compositor is what keeps the two forms as alternatives.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridFirstCellCenterAndCellSizeChoiceDescriptor: the XML form of GridFirstCellCenterAndCellSizeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridFirstCellCenterAndCellSizeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridFirstCellCenterAndCellSizeChoiceDescriptor() {
        super();
        setXMLName("GridFirstCellCenterAndCellSizeChoice");
        // Choice compositor: an instance is expected to carry either xCellSize or the columnWidth
        // list, not both.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _xCellSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_xCellSize", "xCellSize", org.exolab.castor.xml.NodeType.Element);
        // xCellSize is a primitive double, so hasXCellSize lets the handler tell an unset value
        // from an explicit 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GridFirstCellCenterAndCellSizeChoice::getXCellSize, GridFirstCellCenterAndCellSizeChoice::hasXCellSize, GridFirstCellCenterAndCellSizeChoice::setXCellSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _columnWidthList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_columnWidthList", "columnWidth", org.exolab.castor.xml.NodeType.Element);
        // No constructor reference is passed here, because the values are boxed doubles rather
        // than nested objects that need to be created.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<GridFirstCellCenterAndCellSizeChoice, Double>(GridFirstCellCenterAndCellSizeChoice::getColumnWidth, GridFirstCellCenterAndCellSizeChoice::addColumnWidth));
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
        return nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice.class;
    }
}
