/*
 * Describes PcrInternalVariableComplexType to Castor as an element carrying two string attributes,
 * variableId and dataType, bound to the bean's getters and setters. The two field blocks are
 * alike: each is marked required, and each validator demands at least one occurrence, so a missing
 * attribute fails validation.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrInternalVariableComplexTypeDescriptor: the XML form of PcrInternalVariableComplexType: a variable of the model text only.
 */
public class PcrInternalVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrInternalVariableComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PcrInternalVariableComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.FieldValidator fieldValidator;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Attribute);
        // Here dataType is a free string, unlike the enum-typed dataType in the output variable
        // descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInternalVariableComplexType::getVariableId, PcrInternalVariableComplexType::setVariableId));
        desc.setImmutable(true);
        desc.setRequired(true);
        desc.setMultivalued(false);
        // A fresh validator is made for each field. setMinOccurs(1), together with
        // setRequired(true), makes the attribute mandatory.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _dataType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dataType", "dataType", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrInternalVariableComplexType::getDataType, PcrInternalVariableComplexType::setDataType));
        desc.setImmutable(true);
        desc.setRequired(true);
        desc.setMultivalued(false);
        // Same rule for dataType: it is required, with a minimum of one occurrence.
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
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PcrInternalVariableComplexType.class;
    }
}
