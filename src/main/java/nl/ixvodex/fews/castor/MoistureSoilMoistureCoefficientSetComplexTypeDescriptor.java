/*
 * Describes to the Castor XML framework how a MoistureSoilMoistureCoefficientSetComplexType object
 * maps to and from its XML element in the fews namespace. The base coefficient-set fields stay
 * with their own descriptor, and this one adds eight float child elements. Each element is tied to
 * the bean through method references for get, has and set, so no reflection is needed to reach the
 * fields. The order of the addFieldDescriptor calls sets the element order of the sequence, both
 * when writing XML and when checking it on read.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MoistureSoilMoistureCoefficientSetComplexTypeDescriptor: the XML form of MoistureSoilMoistureCoefficientSetComplexType (each coefficient optional: the function keeps its default for one left out), after the fields of the coefficient set base.
 */
public class MoistureSoilMoistureCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    /**
     * Builds the whole field table once per descriptor instance. All later marshalling and
     * unmarshalling of this type only reads the table, so any new coefficient must be added here,
     * at the place matching its position in the XML sequence.
     */
    public MoistureSoilMoistureCoefficientSetComplexTypeDescriptor() {
        super();
        // Links the base type's descriptor as the parent without copying its fields into this one.
        // Castor handles the inherited fields through that parent, and this descriptor's own list
        // holds only the eight elements below.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MoistureSoilMoistureCoefficientSetComplexType");
        // A sequence compositor means the child elements are expected in the order they are
        // registered: soilPorosity first, roughness last.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _soilPorosity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_soilPorosity", "soilPorosity", org.exolab.castor.xml.NodeType.Element);
        // The handler gets three method references: a getter, a has-check and a setter. A
        // primitive float can never be null, so the has-check is what lets the handler tell a
        // coefficient that was never set from one that holds 0.0. For an element with text 0.35,
        // the value is parsed to a float and passed to setSoilPorosity.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getSoilPorosity, MoistureSoilMoistureCoefficientSetComplexType::hasSoilPorosity, MoistureSoilMoistureCoefficientSetComplexType::setSoilPorosity));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A plain FieldValidator with no extra settings; the same is attached to every field in
        // this descriptor.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _frequency
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_frequency", "frequency", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getFrequency, MoistureSoilMoistureCoefficientSetComplexType::hasFrequency, MoistureSoilMoistureCoefficientSetComplexType::setFrequency));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilMoisture
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_soilMoisture", "soilMoisture", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getSoilMoisture, MoistureSoilMoistureCoefficientSetComplexType::hasSoilMoisture, MoistureSoilMoistureCoefficientSetComplexType::setSoilMoisture));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _incidenceAngle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_incidenceAngle", "incidenceAngle", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the fields above: a float element named after the bean property, bound
        // through getIncidenceAngle, hasIncidenceAngle and setIncidenceAngle.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getIncidenceAngle, MoistureSoilMoistureCoefficientSetComplexType::hasIncidenceAngle, MoistureSoilMoistureCoefficientSetComplexType::setIncidenceAngle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scatteringAlbedo
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_scatteringAlbedo", "scatteringAlbedo", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getScatteringAlbedo, MoistureSoilMoistureCoefficientSetComplexType::hasScatteringAlbedo, MoistureSoilMoistureCoefficientSetComplexType::setScatteringAlbedo));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _atmosphericOpacity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_atmosphericOpacity", "atmosphericOpacity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getAtmosphericOpacity, MoistureSoilMoistureCoefficientSetComplexType::hasAtmosphericOpacity, MoistureSoilMoistureCoefficientSetComplexType::setAtmosphericOpacity));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _polarizationFraction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_polarizationFraction", "polarizationFraction", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getPolarizationFraction, MoistureSoilMoistureCoefficientSetComplexType::hasPolarizationFraction, MoistureSoilMoistureCoefficientSetComplexType::setPolarizationFraction));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _roughness
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_roughness", "roughness", org.exolab.castor.xml.NodeType.Element);
        // roughness is registered last, so it is the final element of the sequence, after the
        // inherited base fields and the seven coefficients before it.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MoistureSoilMoistureCoefficientSetComplexType::getRoughness, MoistureSoilMoistureCoefficientSetComplexType::hasRoughness, MoistureSoilMoistureCoefficientSetComplexType::setRoughness));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null sets no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the bean class that Castor creates and fills when it meets this XML type.
        return nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType.class;
    }
}
