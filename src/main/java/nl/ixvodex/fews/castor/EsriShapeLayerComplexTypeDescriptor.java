package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeLayerComplexTypeDescriptor: the XML form of EsriShapeLayerComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeLayerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EsriShapeLayerComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("EsriShapeLayerComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getId, EsriShapeLayerComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getName, EsriShapeLayerComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getDescription, EsriShapeLayerComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getFile, EsriShapeLayerComplexType::setFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _resourceId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_resourceId", "resourceId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getResourceId, EsriShapeLayerComplexType::setResourceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getGeoDatum, EsriShapeLayerComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _charset
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CharsetEnumStringType.class, "_charset", "charset", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.CharsetEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getCharset, EsriShapeLayerComplexType::setCharset)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _visible
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_visible", "visible", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EsriShapeLayerComplexType::getVisible, EsriShapeLayerComplexType::hasVisible, EsriShapeLayerComplexType::setVisible, EsriShapeLayerComplexType::deleteVisible));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _toolTip
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_toolTip", "toolTip", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getToolTip, EsriShapeLayerComplexType::setToolTip));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minScale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_minScale", "minScale", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getMinScale, EsriShapeLayerComplexType::setMinScale));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maxScale
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_maxScale", "maxScale", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getMaxScale, EsriShapeLayerComplexType::setMaxScale));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _esriShapeLayerComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice.class, "_esriShapeLayerComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeLayerComplexType::getEsriShapeLayerComplexTypeChoice, EsriShapeLayerComplexType::setEsriShapeLayerComplexTypeChoice, nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _esriShapeLayerComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice2.class, "_esriShapeLayerComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeLayerComplexType::getEsriShapeLayerComplexTypeChoice2, EsriShapeLayerComplexType::setEsriShapeLayerComplexTypeChoice2, nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _opaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_opaquenessPercentage", "opaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EsriShapeLayerComplexType::getOpaquenessPercentage, EsriShapeLayerComplexType::hasOpaquenessPercentage, EsriShapeLayerComplexType::setOpaquenessPercentage, EsriShapeLayerComplexType::deleteOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _linePattern
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LinePatternEnumStringType.class, "_linePattern", "linePattern", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LinePatternEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getLinePattern, EsriShapeLayerComplexType::setLinePattern)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineDashLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_lineDashLength", "lineDashLength", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EsriShapeLayerComplexType::getLineDashLength, EsriShapeLayerComplexType::hasLineDashLength, EsriShapeLayerComplexType::setLineDashLength, EsriShapeLayerComplexType::deleteLineDashLength));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineDotLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_lineDotLength", "lineDotLength", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EsriShapeLayerComplexType::getLineDotLength, EsriShapeLayerComplexType::hasLineDotLength, EsriShapeLayerComplexType::setLineDotLength, EsriShapeLayerComplexType::deleteLineDotLength));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineGapLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_lineGapLength", "lineGapLength", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EsriShapeLayerComplexType::getLineGapLength, EsriShapeLayerComplexType::hasLineGapLength, EsriShapeLayerComplexType::setLineGapLength, EsriShapeLayerComplexType::deleteLineGapLength));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lineWidthList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LayerLineWidthComplexType.class, "_lineWidthList", "lineWidth", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<EsriShapeLayerComplexType, nl.ixvodex.fews.castor.LayerLineWidthComplexType>(EsriShapeLayerComplexType::getLineWidth, EsriShapeLayerComplexType::addLineWidth, nl.ixvodex.fews.castor.LayerLineWidthComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _esriShapeLayerComplexTypeChoice3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice3.class, "_esriShapeLayerComplexTypeChoice3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeLayerComplexType::getEsriShapeLayerComplexTypeChoice3, EsriShapeLayerComplexType::setEsriShapeLayerComplexTypeChoice3, nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice3::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice3Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _esriShapeLayerComplexTypeSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeSequence.class, "_esriShapeLayerComplexTypeSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeLayerComplexType::getEsriShapeLayerComplexTypeSequence, EsriShapeLayerComplexType::setEsriShapeLayerComplexTypeSequence, nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeSequence::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeLayerComplexType::getViewPermission, EsriShapeLayerComplexType::setViewPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shapeLayerElements
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElements.class, "_shapeLayerElements", "shapeLayerElements", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeLayerComplexType::getShapeLayerElements, EsriShapeLayerComplexType::setShapeLayerElements, nl.ixvodex.fews.castor.ShapeLayerElements::new));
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
        return nl.ixvodex.fews.castor.EsriShapeLayerComplexType.class;
    }
}
