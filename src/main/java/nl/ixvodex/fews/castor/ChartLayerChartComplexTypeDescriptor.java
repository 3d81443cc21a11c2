/*
 * Describes to Castor how a ChartLayerChartComplexType is read from and written to XML in the fews
 * namespace. It builds on the chart descriptor it extends, then adds five element fields:
 * locationId, the two pixel offsets, and the repeated inputVariable and filterId lists. Each field
 * is bound to the bean through getter and setter method references, which Castor calls when
 * marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartLayerChartComplexTypeDescriptor: the XML form of ChartLayerChartComplexType, the fields of a chart
 * (ChartComplexTypeDescriptor) and these: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartLayerChartComplexTypeDescriptor extends nl.ixvodex.fews.castor.ChartComplexTypeDescriptor {

    public ChartLayerChartComplexTypeDescriptor() {
        super();
        // These setters replace the namespace and XML name that the parent constructor set, so
        // this type gets its own element name.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ChartLayerChartComplexType");
        // With a sequence compositor, the elements added below are expected in the order they are
        // added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartLayerChartComplexType::getLocationId, ChartLayerChartComplexType::setLocationId));
        // Marked immutable because a String is replaced through setLocationId rather than changed
        // in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _xOffSetPixels
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_xOffSetPixels", "xOffSetPixels", org.exolab.castor.xml.NodeType.Element);
        // An int cannot be null, so hasXOffSetPixels reports whether a value was ever set. Unlike
        // the optional handler used for the opaqueness percentage, this handler gets no delete
        // method.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ChartLayerChartComplexType::getXOffSetPixels, ChartLayerChartComplexType::hasXOffSetPixels, ChartLayerChartComplexType::setXOffSetPixels));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _yOffSetPixels
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_yOffSetPixels", "yOffSetPixels", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(ChartLayerChartComplexType::getYOffSetPixels, ChartLayerChartComplexType::hasYOffSetPixels, ChartLayerChartComplexType::setYOffSetPixels));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets Castor create a fresh VariableComplexType for each
        // inputVariable element, fill it, and pass it to addInputVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ChartLayerChartComplexType, nl.ixvodex.fews.castor.VariableComplexType>(ChartLayerChartComplexType::getInputVariable, ChartLayerChartComplexType::addInputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so any number of inputVariable elements map onto the one list.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _filterIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_filterIdList", "filterId", org.exolab.castor.xml.NodeType.Element);
        // No factory is given here because each filterId element becomes a plain String.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ChartLayerChartComplexType, java.lang.String>(ChartLayerChartComplexType::getFilterId, ChartLayerChartComplexType::addFilterId));
        desc.setImmutable(true);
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
        // Without this override, the class reported would be whatever the parent descriptor
        // returns, not this subtype.
        return nl.ixvodex.fews.castor.ChartLayerChartComplexType.class;
    }
}
