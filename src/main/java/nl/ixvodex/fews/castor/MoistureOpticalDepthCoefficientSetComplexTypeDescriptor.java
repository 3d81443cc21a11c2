/*
 * Tells Castor how MoistureOpticalDepthCoefficientSetComplexType maps to XML in the fews
 * namespace. It builds on CoefficientSetBaseComplexTypeDescriptor and adds seven primitive float
 * elements in a fixed sequence. Each element goes through the same set-up: a field descriptor
 * typed Float.TYPE, a handler built from the bean's getter, has-method and setter, the fews
 * namespace, a single value and a default validator. The two overrides leave the access mode
 * unspecified and name the concrete bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MoistureOpticalDepthCoefficientSetComplexTypeDescriptor: the XML form of MoistureOpticalDepthCoefficientSetComplexType (each coefficient optional: the function keeps its default for one left out), after the fields of the coefficient set base.
 */
public class MoistureOpticalDepthCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public MoistureOpticalDepthCoefficientSetComplexTypeDescriptor() {
        super();
        // Registers a fresh base descriptor as the XML type this one extends, without copying its
        // field descriptors into this one. The super() call above has already run the base class's
        // own set-up.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MoistureOpticalDepthCoefficientSetComplexType");
        // Sequence: the seven coefficient elements below are expected in the order they are added,
        // from frequency to soilPorosity.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _frequency
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_frequency", "frequency", org.exolab.castor.xml.NodeType.Element);
        // The handler takes three accessors: getter, has-method and setter. Because the field type
        // is primitive float, which has no null, the has-method is what tells a coefficient that
        // was never read from a value of 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getFrequency, MoistureOpticalDepthCoefficientSetComplexType::hasFrequency, MoistureOpticalDepthCoefficientSetComplexType::setFrequency));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each coefficient gets its own default FieldValidator, which sets no minimum occurrence.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilMoisture
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_soilMoisture", "soilMoisture", org.exolab.castor.xml.NodeType.Element);
        // This soilMoisture is a float coefficient of the set, distinct from the soilMoisture
        // input variable element that MoistureOpticalDepthComplexTypeDescriptor binds on the
        // function itself.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getSoilMoisture, MoistureOpticalDepthCoefficientSetComplexType::hasSoilMoisture, MoistureOpticalDepthCoefficientSetComplexType::setSoilMoisture));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _incidenceAngle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_incidenceAngle", "incidenceAngle", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getIncidenceAngle, MoistureOpticalDepthCoefficientSetComplexType::hasIncidenceAngle, MoistureOpticalDepthCoefficientSetComplexType::setIncidenceAngle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scatteringAlbedo
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_scatteringAlbedo", "scatteringAlbedo", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getScatteringAlbedo, MoistureOpticalDepthCoefficientSetComplexType::hasScatteringAlbedo, MoistureOpticalDepthCoefficientSetComplexType::setScatteringAlbedo));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _polarizationFraction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_polarizationFraction", "polarizationFraction", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getPolarizationFraction, MoistureOpticalDepthCoefficientSetComplexType::hasPolarizationFraction, MoistureOpticalDepthCoefficientSetComplexType::setPolarizationFraction));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _roughness
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_roughness", "roughness", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getRoughness, MoistureOpticalDepthCoefficientSetComplexType::hasRoughness, MoistureOpticalDepthCoefficientSetComplexType::setRoughness));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilPorosity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_soilPorosity", "soilPorosity", org.exolab.castor.xml.NodeType.Element);
        // The order of the addFieldDescriptor calls is the sequence order, so soilPorosity is the
        // last coefficient element; a new coefficient added below it would follow it in the XML.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureOpticalDepthCoefficientSetComplexType::getSoilPorosity, MoistureOpticalDepthCoefficientSetComplexType::hasSoilPorosity, MoistureOpticalDepthCoefficientSetComplexType::setSoilPorosity));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null: no access mode is specified for this type.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Reports the concrete subtype, so Castor instantiates
        // MoistureOpticalDepthCoefficientSetComplexType for this XML type rather than the base
        // type.
        return nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType.class;
    }
}
