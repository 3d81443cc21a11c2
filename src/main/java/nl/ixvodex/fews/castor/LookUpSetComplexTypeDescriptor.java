/*
 * Maps LookUpSetComplexType to and from XML for Castor. The constructor registers a lookupSetId
 * attribute, repeated inputVariable elements, a required container holding the choice of lookup
 * kind, an optional defaultValue, one or more outputVariable elements and a comment. Each field
 * reaches the object through method references to its getter and its setter or adder. List fields
 * take one new item for each element read. Validation rests on the FieldValidator set on each
 * field, with a minimum count of one on the lookup choice and on outputVariable.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LookUpSetComplexTypeDescriptor: the XML form of LookUpSetComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LookUpSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LookUpSetComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LookUpSetComplexType");
        // With a sequence compositor, the order in which fields are added below is their order in
        // the sequence.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.xml.FieldValidator fieldValidator;

        //-- _lookupSetId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lookupSetId", "lookupSetId", org.exolab.castor.xml.NodeType.Attribute);
        // Attribute field: unlike the element fields, no namespace URI is set on it. It is marked
        // immutable because the String is replaced through setLookupSetId rather than changed in
        // place.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookUpSetComplexType::getLookupSetId, LookUpSetComplexType::setLookupSetId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // Multivalued list field: getInputVariable supplies the list for writing, and each
        // inputVariable element read creates a new VariableComplexType that is passed to
        // addInputVariable. No minimum is set, so zero elements are accepted.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LookUpSetComplexType, nl.ixvodex.fews.castor.VariableComplexType>(LookUpSetComplexType::getInputVariable, LookUpSetComplexType::addInputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lookUpSetComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LookUpSetComplexTypeChoice.class, "_lookUpSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookUpSetComplexType::getLookUpSetComplexTypeChoice, LookUpSetComplexType::setLookUpSetComplexTypeChoice, nl.ixvodex.fews.castor.LookUpSetComplexTypeChoice::new));
        // As a container, the choice object's own elements sit directly inside the lookup set
        // element rather than in a wrapper, so the placeholder XML name given above is not
        // written. The nested choice descriptor supplies those elements.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LookUpSetComplexTypeChoiceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Required, with a minimum of one: a lookup set without any of the three lookup elements
        // fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _defaultValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RuleCriteriasComplexType.class, "_defaultValue", "defaultValue", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LookUpSetComplexType::getDefaultValue, LookUpSetComplexType::setDefaultValue, nl.ixvodex.fews.castor.RuleCriteriasComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _outputVariableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_outputVariableList", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LookUpSetComplexType, nl.ixvodex.fews.castor.VariableComplexType>(LookUpSetComplexType::getOutputVariable, LookUpSetComplexType::addOutputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one outputVariable element is required, so an empty output list fails
        // validation, whereas inputVariable above may be empty.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LookUpSetComplexType::getComment, LookUpSetComplexType::setComment));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.LookUpSetComplexType.class;
    }
}
