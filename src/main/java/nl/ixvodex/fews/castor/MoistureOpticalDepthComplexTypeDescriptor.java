/*
 * Tells Castor how MoistureOpticalDepthComplexType maps to XML. It extends the
 * function-with-coefficient-set base descriptor and adds its own elements in a fixed sequence.
 * Each input and the output variable is bound through a getter, a setter and the constructor of
 * its complex type. The coefficient choice is handed to
 * MoistureOpticalDepthComplexTypeChoiceDescriptor as an inline container and is the one field
 * marked required. The two overrides leave the access mode unspecified and name the concrete
 * class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MoistureOpticalDepthComplexTypeDescriptor: the XML form of MoistureOpticalDepthComplexType (the two surface temperatures, soil temperature and soil moisture, the coefficient sets, the optical depth output).
 */
public class MoistureOpticalDepthComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public MoistureOpticalDepthComplexTypeDescriptor() {
        super();
        // Registers a separate base descriptor instance as the extended XML type, without
        // flattening its fields into this descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MoistureOpticalDepthComplexType");
        // The sequence order follows the addFieldDescriptor calls: the four inputs, the
        // coefficient choice, opticalDepth, then className.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _horizontalSurfaceTemperature
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_horizontalSurfaceTemperature", "horizontalSurfaceTemperature", org.exolab.castor.xml.NodeType.Element);
        // All four input handlers share InputVariableComplexType and its constructor. They differ
        // only in the getter and setter pair, so each element fills its own field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureOpticalDepthComplexType::getHorizontalSurfaceTemperature, MoistureOpticalDepthComplexType::setHorizontalSurfaceTemperature, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _verticalSurfaceTemperature
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_verticalSurfaceTemperature", "verticalSurfaceTemperature", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureOpticalDepthComplexType::getVerticalSurfaceTemperature, MoistureOpticalDepthComplexType::setVerticalSurfaceTemperature, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilTemperature
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_soilTemperature", "soilTemperature", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureOpticalDepthComplexType::getSoilTemperature, MoistureOpticalDepthComplexType::setSoilTemperature, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _soilMoisture
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_soilMoisture", "soilMoisture", org.exolab.castor.xml.NodeType.Element);
        // This soilMoisture is an input variable element, not the float coefficient of the same
        // name inside a coefficient set, which belongs to a different XML context.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureOpticalDepthComplexType::getSoilMoisture, MoistureOpticalDepthComplexType::setSoilMoisture, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moistureOpticalDepthComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice.class, "_moistureOpticalDepthComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureOpticalDepthComplexType::getMoistureOpticalDepthComplexTypeChoice, MoistureOpticalDepthComplexType::setMoistureOpticalDepthComplexTypeChoice, nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice::new));
        // The placeholder XML name is never written or matched, because the container's choice
        // contents are read through the nested descriptor set next.
        desc.setContainer(true);
        desc.setClassDescriptor(new MoistureOpticalDepthComplexTypeChoiceDescriptor());
        // Required: a function element whose choice stays unset fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _opticalDepth
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_opticalDepth", "opticalDepth", org.exolab.castor.xml.NodeType.Element);
        // opticalDepth follows the choice in the sequence, so it is expected after the coefficient
        // elements. It is created through OutputVariableComplexType's constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MoistureOpticalDepthComplexType::getOpticalDepth, MoistureOpticalDepthComplexType::setOpticalDepth, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MoistureOpticalDepthComplexType::getClassName, MoistureOpticalDepthComplexType::setClassName));
        // className is the only field in this descriptor marked immutable, and it is the last
        // element of the sequence.
        desc.setImmutable(true);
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
        // Reports the concrete function type, so Castor creates MoistureOpticalDepthComplexType
        // rather than the base type for this XML type.
        return nl.ixvodex.fews.castor.MoistureOpticalDepthComplexType.class;
    }
}
