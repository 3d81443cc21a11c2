/*
 * Tells Castor the XML form of ProfileTimeSeriesComplexType, which extends the function base type.
 * The constructor runs the FunctionBaseComplexTypeDescriptor constructor first, then registers
 * three element fields in a sequence. inputProfile and outputVariable are both required, each with
 * a validator that asks for at least one occurrence. className is optional. getJavaClass links the
 * descriptor to the bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ProfileTimeSeriesComplexTypeDescriptor: the XML form of ProfileTimeSeriesComplexType (the profile, the output).
 */
public class ProfileTimeSeriesComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {

    public ProfileTimeSeriesComplexTypeDescriptor() {
        super();
        // Besides running the base constructor through super(), a separate new base descriptor is
        // recorded as the extended type.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ProfileTimeSeriesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _inputProfile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType.class, "_inputProfile", "inputProfile", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileTimeSeriesComplexType::getInputProfile, ProfileTimeSeriesComplexType::setInputProfile, nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The field is marked required here, and the validator added below also sets minOccurs to
        // 1, so a profile with no inputProfile element does not pass.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ProfileTimeSeriesComplexType::getOutputVariable, ProfileTimeSeriesComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputVariable is held to the same rule as inputProfile: it is required, with minOccurs
        // 1.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // getClassName and setClassName are inherited from FunctionBaseComplexType. A new
        // ProfileTimeSeriesComplexType already holds the profile function class name set in its
        // constructor, so a className element only replaces that value when it is present.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfileTimeSeriesComplexType::getClassName, ProfileTimeSeriesComplexType::setClassName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null for every instance, so no access mode is declared.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType.class;
    }
}
