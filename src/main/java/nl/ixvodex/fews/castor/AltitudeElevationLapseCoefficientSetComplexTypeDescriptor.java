/*
 * Describes to Castor how an AltitudeElevationLapseCoefficientSetComplexType maps onto XML in the
 * fews namespace. The constructor links a base descriptor as parent and then adds one element
 * descriptor per float field. Each descriptor is wired to the type's getter, has-check and setter.
 * The two overridden getters at the end name the bound class and leave the access mode unset.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AltitudeElevationLapseCoefficientSetComplexTypeDescriptor: the XML form of AltitudeElevationLapseCoefficientSetComplexType (the lapse rate per 100 m, the optional
 * input and output elevations), after the fields of the coefficient set base.
 */
public class AltitudeElevationLapseCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public AltitudeElevationLapseCoefficientSetComplexTypeDescriptor() {
        super();
        // Links a separate CoefficientSetBaseComplexTypeDescriptor instance as the parent of this
        // descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("AltitudeElevationLapseCoefficientSetComplexType");
        // Under the sequence compositor the elements follow the order in which their descriptors
        // are added below: temperatureLapseRate, then inputElevation, then outputElevation.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _temperatureLapseRate
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_temperatureLapseRate", "temperatureLapseRate", org.exolab.castor.xml.NodeType.Element);
        // The handler gets the has-method as well as the getter and setter. In the type class the
        // has-flag is set only by the setter, so a lapse rate that was never set (reading 0.0f)
        // can be told apart from one explicitly set to 0.0f.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AltitudeElevationLapseCoefficientSetComplexType::getTemperatureLapseRate, AltitudeElevationLapseCoefficientSetComplexType::hasTemperatureLapseRate, AltitudeElevationLapseCoefficientSetComplexType::setTemperatureLapseRate));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Only this element is marked required, and its validator demands at least one occurrence;
        // the two elevations below get default validators and no required flag.
        desc.setRequired(true);
        desc.setMultivalued(false);
        org.exolab.castor.xml.FieldValidator lapseRateValidator = new org.exolab.castor.xml.FieldValidator();
        lapseRateValidator.setMinOccurs(1);
        desc.setValidator(lapseRateValidator);
        addFieldDescriptor(desc);

        //-- _inputElevation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_inputElevation", "inputElevation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AltitudeElevationLapseCoefficientSetComplexType::getInputElevation, AltitudeElevationLapseCoefficientSetComplexType::hasInputElevation, AltitudeElevationLapseCoefficientSetComplexType::setInputElevation));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputElevation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_outputElevation", "outputElevation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AltitudeElevationLapseCoefficientSetComplexType::getOutputElevation, AltitudeElevationLapseCoefficientSetComplexType::hasOutputElevation, AltitudeElevationLapseCoefficientSetComplexType::setOutputElevation));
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
        return nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType.class;
    }
}
