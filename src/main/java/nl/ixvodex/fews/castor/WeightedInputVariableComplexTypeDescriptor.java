/*
 * Tells Castor how WeightedInputVariableComplexType maps to XML in the fews namespace: two
 * required child elements, inputVariable and then weight. The constructor builds one field
 * descriptor per bean field and registers it. Each handler reads and writes through the bean's
 * getter and setter, and the inputVariable handler also gets a constructor so unmarshalling can
 * create the nested object. The overridden getters hand Castor the names and class fixed here.
 */
package nl.ixvodex.fews.castor;

/**
 * Castor descriptor for WeightedInputVariableComplexType: the input variable and its weight.
 */
public class WeightedInputVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null; identity likewise stays null, meaning
     * the type has no identity field.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public WeightedInputVariableComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "WeightedInputVariableComplexType";
        // With a sequence compositor the registration order below is the element order, so
        // inputVariable must be added before weight.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(WeightedInputVariableComplexType::getInputVariable, WeightedInputVariableComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus a validator with minOccurs 1 means a document lacking this element fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _weight
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_weight", "weight", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(WeightedInputVariableComplexType::getWeight, WeightedInputVariableComplexType::setWeight));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.WeightedInputVariableComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor acts as its own type validator, applying the field validators registered in
     * the constructor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }
}
