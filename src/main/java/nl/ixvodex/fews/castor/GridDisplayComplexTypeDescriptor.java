/*
 * Maps GridDisplayComplexType to an element in the fews namespace as an ordered sequence. The
 * sequence is an optional title, an optional boolean flag, an optional export function string,
 * then any number of defaults elements, then any number of choice groups. None of the fields is
 * marked required, and no validator sets a minimum occurrence. The last field is a container
 * described by GridDisplayComplexTypeChoiceDescriptor, which in turn delegates to the item
 * descriptor. As a result, the chosen alternatives appear directly among this element's children,
 * with no wrapper element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridDisplayComplexTypeDescriptor: the XML form of GridDisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class GridDisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GridDisplayComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("GridDisplayComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridDisplayComplexType::getTitle, GridDisplayComplexType::setTitle));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _showPlotTreeHideAllToolWindows
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showPlotTreeHideAllToolWindows", "showPlotTreeHideAllToolWindows", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GridDisplayComplexType::getShowPlotTreeHideAllToolWindows, GridDisplayComplexType::hasShowPlotTreeHideAllToolWindows, GridDisplayComplexType::setShowPlotTreeHideAllToolWindows, GridDisplayComplexType::deleteShowPlotTreeHideAllToolWindows));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _exportShapeIdFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_exportShapeIdFunction", "exportShapeIdFunction", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridDisplayComplexType::getExportShapeIdFunction, GridDisplayComplexType::setExportShapeIdFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType.class, "_defaultsList", "defaults", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridDisplayComplexType, nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType>(GridDisplayComplexType::getDefaults, GridDisplayComplexType::addDefaults, nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _gridDisplayComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridDisplayComplexTypeChoice.class, "_gridDisplayComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridDisplayComplexType, nl.ixvodex.fews.castor.GridDisplayComplexTypeChoice>(GridDisplayComplexType::getGridDisplayComplexTypeChoice, GridDisplayComplexType::addGridDisplayComplexTypeChoice, nl.ixvodex.fews.castor.GridDisplayComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GridDisplayComplexTypeChoiceDescriptor());
        // Multivalued, so the choice group can repeat instead of appearing at most once.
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
        return nl.ixvodex.fews.castor.GridDisplayComplexType.class;
    }
}
