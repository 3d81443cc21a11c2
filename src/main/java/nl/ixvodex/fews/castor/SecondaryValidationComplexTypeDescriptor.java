/*
 * Tells Castor how SecondaryValidationComplexType maps to XML in the fews namespace: the
 * constructor registers two list fields, repeated variableDefinition elements and then a repeated
 * choice group, and getJavaClass ties the descriptor to the bean class. Each field's handler pairs
 * a getter on the bean, its add method and a child constructor, so unmarshalling builds each child
 * and appends it to the matching list.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SecondaryValidationComplexTypeDescriptor: the XML form of SecondaryValidationComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SecondaryValidationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SecondaryValidationComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SecondaryValidationComplexType");
        // Sequence compositor: the variableDefinition elements are expected before the choice
        // content, in the order the fields are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableDefinitionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType.class, "_variableDefinitionList", "variableDefinition", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads through getVariableDefinition and adds one item for each element
        // read; setMultivalued(true) lets the element repeat.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SecondaryValidationComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>(SecondaryValidationComplexType::getVariableDefinition, SecondaryValidationComplexType::addVariableDefinition, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _secondaryValidationComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoice.class, "_secondaryValidationComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SecondaryValidationComplexType, nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoice>(SecondaryValidationComplexType::getSecondaryValidationComplexTypeChoice, SecondaryValidationComplexType::addSecondaryValidationComplexTypeChoice, nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoice::new));
        // A container field has no element of its own; its content is read and written through the
        // choice descriptor set on the next line, inside this element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SecondaryValidationComplexType.class;
    }
}
