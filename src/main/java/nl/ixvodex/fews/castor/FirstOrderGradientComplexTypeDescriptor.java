/*
 * Describes to Castor how FirstOrderGradientComplexType maps to XML. It links the base type's
 * descriptor as its parent, then adds three child elements in sequence order: inputVariable,
 * outputVariable and className. Each field descriptor pairs an element name with a handler built
 * from the bean's getter and setter, and with a FieldValidator that Castor's Validator applies
 * during validate. The two variables are required and get fresh instances from their constructors
 * during unmarshalling. className is not marked required, but a value that is present must have at
 * least one character.
 */
package nl.ixvodex.fews.castor;

public class FirstOrderGradientComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexTypeDescriptor
{
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public FirstOrderGradientComplexTypeDescriptor()
    {
        super();
        // Links a new base descriptor as the parent without flattening, so the base type's fields
        // stay described there rather than copied into this descriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexTypeDescriptor());
        // The same namespace is set on each child element below, so all three are qualified in it.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "FirstOrderGradientComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();

        //-- initialize element producers

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl elemDesc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- _inputVariable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a constructor reference, which lets Castor create an
        // InputVariableComplexType when it meets the element while reading.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FirstOrderGradientComplexType::getInputVariable, FirstOrderGradientComplexType::setInputVariable, InputVariableComplexType::new);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with setMinOccurs(1) below, a missing inputVariable makes validation fail.
        elemDesc.setRequired(true);
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        elemDesc.setValidator(fieldValidator);
        //-- _outputVariable
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Same setup as inputVariable, with OutputVariableComplexType created on unmarshalling.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FirstOrderGradientComplexType::getOutputVariable, FirstOrderGradientComplexType::setOutputVariable, OutputVariableComplexType::new);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setRequired(true);
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        elemDesc.setValidator(fieldValidator);
        //-- _className
        elemDesc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Marks the String value as immutable, so Castor assigns a whole new value through the
        // setter instead of changing one in place.
        elemDesc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(FirstOrderGradientComplexType::getClassName, FirstOrderGradientComplexType::setClassName);
        elemDesc.setHandler(handler);
        elemDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elemDesc.setMultivalued(false);
        addFieldDescriptor(elemDesc);

        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Rejects the empty string. No maximum length is set, unlike the id fields in
            // FixedColdStateComplexTypeDescriptor.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        elemDesc.setValidator(fieldValidator);
    }


    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is declared, so this returns null.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Returns the parent descriptor linked in the constructor.
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this always falls back to
        // super.getIdentity().
        return (identity == null) ? super.getIdentity() : (org.exolab.castor.mapping.FieldDescriptor) identity;
    }

    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.FirstOrderGradientComplexType.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator.
        return this;
    }

    public java.lang.String getXMLName()
    {
        // Returns the XML name set in the constructor.
        return xmlName;
    }

}
