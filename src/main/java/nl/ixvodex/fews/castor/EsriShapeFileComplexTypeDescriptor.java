/*
 * Describes EsriShapeFileComplexType as an element in the fews namespace whose children come in a
 * fixed sequence: file, geoDatum, shapeIdAttributeName, areaAttributeName, an optional
 * areaMultiplier, and then the shape/shapeIdFunction choice. The first five fields are plain child
 * elements reached through getter and setter method references. The last is a container that
 * delegates to EsriShapeFileComplexTypeChoiceDescriptor, so the choice's elements are read and
 * written inline within this element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeFileComplexTypeDescriptor: the XML form of EsriShapeFileComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class EsriShapeFileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public EsriShapeFileComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("EsriShapeFileComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below sets the
        // order of the child elements, so reordering those calls changes the XML that is expected
        // and produced.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeFileComplexType::getFile, EsriShapeFileComplexType::setFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeFileComplexType::getGeoDatum, EsriShapeFileComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _shapeIdAttributeName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_shapeIdAttributeName", "shapeIdAttributeName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeFileComplexType::getShapeIdAttributeName, EsriShapeFileComplexType::setShapeIdAttributeName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaAttributeName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaAttributeName", "areaAttributeName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(EsriShapeFileComplexType::getAreaAttributeName, EsriShapeFileComplexType::setAreaAttributeName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _areaMultiplier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_areaMultiplier", "areaMultiplier", org.exolab.castor.xml.NodeType.Element);
        // The optional-primitive handler also gets hasAreaMultiplier and deleteAreaMultiplier
        // because a double cannot be null. The has flag tells an absent areaMultiplier apart from
        // one set to 0.0, and delete clears that flag.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(EsriShapeFileComplexType::getAreaMultiplier, EsriShapeFileComplexType::hasAreaMultiplier, EsriShapeFileComplexType::setAreaMultiplier, EsriShapeFileComplexType::deleteAreaMultiplier));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _esriShapeFileComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoice.class, "_esriShapeFileComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // On unmarshalling, the handler can create the choice object with the
        // EsriShapeFileComplexTypeChoice constructor, so the choice's shape or shapeIdFunction
        // values have an object to be set on.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(EsriShapeFileComplexType::getEsriShapeFileComplexTypeChoice, EsriShapeFileComplexType::setEsriShapeFileComplexTypeChoice, nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoice::new));
        desc.setContainer(true);
        // A new choice descriptor is built for each EsriShapeFileComplexTypeDescriptor. It
        // supplies the shape list and shapeIdFunction field descriptors that the container uses.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.EsriShapeFileComplexTypeChoiceDescriptor());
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
        return nl.ixvodex.fews.castor.EsriShapeFileComplexType.class;
    }
}
