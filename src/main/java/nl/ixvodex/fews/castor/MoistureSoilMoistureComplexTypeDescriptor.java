/*
 * Maps MoistureSoilMoistureComplexType to its XML sequence. The sequence runs through three
 * temperature inputs, then the coefficient choice, then the soilMoisture output and className,
 * after the fields of the function-with-coefficient-set base. Each field is bound with getter and
 * setter method references, and complex fields also get a constructor reference so a new child
 * object can be made on read. The coefficient choice reuses
 * MoistureSoilMoistureComplexTypeChoiceDescriptor, which decides between embedded sets and a
 * reference.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MoistureSoilMoistureComplexTypeDescriptor: the XML form of MoistureSoilMoistureComplexType (the three temperatures, the coefficient sets, the soil moisture output).
 */
public class MoistureSoilMoistureComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public MoistureSoilMoistureComplexTypeDescriptor() {
        super();
        // The base function's fields are described by their own descriptor, linked as parent
        // rather than copied into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MoistureSoilMoistureComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _horizontalSurfaceTemperature
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_horizontalSurfaceTemperature", "horizontalSurfaceTemperature", org.exolab.castor.xml.NodeType.Element);
        // All three temperature inputs share the InputVariableComplexType class, and each is
        // created fresh when its element is read. Only the element name and the bean property tell
        // them apart.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureSoilMoistureComplexType::getHorizontalSurfaceTemperature, MoistureSoilMoistureComplexType::setHorizontalSurfaceTemperature, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _verticalSurfaceTemperature
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_verticalSurfaceTemperature", "verticalSurfaceTemperature", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureSoilMoistureComplexType::getVerticalSurfaceTemperature, MoistureSoilMoistureComplexType::setVerticalSurfaceTemperature, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilTemperature
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_soilTemperature", "soilTemperature", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureSoilMoistureComplexType::getSoilTemperature, MoistureSoilMoistureComplexType::setSoilTemperature, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moistureSoilMoistureComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice.class, "_moistureSoilMoistureComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureSoilMoistureComplexType::getMoistureSoilMoistureComplexTypeChoice, MoistureSoilMoistureComplexType::setMoistureSoilMoistureComplexTypeChoice, nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice::new));
        // Marked as a container, so the choice's children appear directly in this element's
        // sequence between soilTemperature and soilMoisture.
        desc.setContainer(true);
        // The nested descriptor supplies the choice's own fields, so the choice rules apply inside
        // this sequence.
        desc.setClassDescriptor(new MoistureSoilMoistureComplexTypeChoiceDescriptor());
        // The choice is the only field here set as required, so one of its two forms must be
        // present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilMoisture
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_soilMoisture", "soilMoisture", org.exolab.castor.xml.NodeType.Element);
        // The result of the function is an OutputVariableComplexType, bound like the inputs but
        // with its own class.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureSoilMoistureComplexType::getSoilMoisture, MoistureSoilMoistureComplexType::setSoilMoisture, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MoistureSoilMoistureComplexType::getClassName, MoistureSoilMoistureComplexType::setClassName));
        // className is the only field in this descriptor marked immutable.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The bean class Castor creates for this XML type.
        return nl.ixvodex.fews.castor.MoistureSoilMoistureComplexType.class;
    }
}
