/*
 * Tells the Castor XML framework how UseThresholdWarningLevelColorsComplexType maps to XML in the
 * fews namespace. The constructor registers one field descriptor per bean field, each read and
 * written through the bean's own getter with its setter or adder. All four fields, the enum ones
 * included, are mapped as child elements and none as attributes. Castor uses getJavaClass to tie
 * this descriptor to the bean class it creates when reading this type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UseThresholdWarningLevelColorsComplexTypeDescriptor: the XML form of UseThresholdWarningLevelColorsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class UseThresholdWarningLevelColorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public UseThresholdWarningLevelColorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("UseThresholdWarningLevelColorsComplexType");
        // Under a sequence compositor the order of the addFieldDescriptor calls below fixes the
        // expected element order: colorType, thresholdGroupId, thresholdReference, variable.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _colorType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType.class, "_colorType", "colorType", org.exolab.castor.xml.NodeType.Element);
        // The enum handler converts between the element text and a
        // SvgObjectColorTypeEnumStringType value, which passes through the bean's getter and
        // setter.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(UseThresholdWarningLevelColorsComplexType::getColorType, UseThresholdWarningLevelColorsComplexType::setColorType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A plain FieldValidator with no occurrence bounds set here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdGroupId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupId", "thresholdGroupId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UseThresholdWarningLevelColorsComplexType::getThresholdGroupId, UseThresholdWarningLevelColorsComplexType::setThresholdGroupId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thresholdReference
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType.class, "_thresholdReference", "thresholdReference", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as colorType, using the ThresholdReferenceEnumStringType conversion.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(UseThresholdWarningLevelColorsComplexType::getThresholdReference, UseThresholdWarningLevelColorsComplexType::setThresholdReference)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // When reading, each variable element is built through the ScadaVariableComplexType
        // constructor and appended with addVariable; when writing, the whole list is read at once
        // as an array through getVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<UseThresholdWarningLevelColorsComplexType, nl.ixvodex.fews.castor.ScadaVariableComplexType>(UseThresholdWarningLevelColorsComplexType::getVariable, UseThresholdWarningLevelColorsComplexType::addVariable, nl.ixvodex.fews.castor.ScadaVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Links this descriptor to the bean class whose instances it reads and writes.
        return nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType.class;
    }
}
