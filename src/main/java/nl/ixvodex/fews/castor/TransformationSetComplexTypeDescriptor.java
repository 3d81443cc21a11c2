/*
 * Castor XML descriptor mapping TransformationSetComplexType, a single transformation set, to XML
 * in the fews namespace. Under a sequence compositor it registers the following in document order:
 * an optional transformationId attribute of 1 to 64 characters, one or more inputVariable
 * elements, the inlined TransformationSetComplexTypeChoice group, and zero or more outputVariable
 * elements. The variable lists are filled one element at a time through add methods. The choice
 * group is created through its constructor and set as a whole.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class TransformationSetComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "TransformationSetComplexType";

    private XMLFieldDescriptor identity;

    {
        // Sequence compositor: the elements must follow the order in which they are added below,
        // so reordering these blocks changes the document shape that is accepted.
        setCompositorAsSequence();
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;

        desc = new XMLFieldDescriptorImpl( java.lang.String.class, "_transformationId", "transformationId", org.exolab.castor.xml.NodeType.Attribute);
        // Immutable: the String value is replaced through setTransformationId rather than built
        // and filled in place.
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(nl.ixvodex.fews.castor.TransformationSetComplexType::getTransformationId, nl.ixvodex.fews.castor.TransformationSetComplexType::setTransformationId));
        desc.setHandler(handler);

        // There is no setRequired call, so the attribute may be left out; when it is present the
        // string validator below applies.
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope

            org.exolab.castor.xml.validators.StringValidator tmpValidator = new org.exolab.castor.xml.validators.StringValidator();
            tmpValidator.setMinLength(1);
            tmpValidator.setMaxLength(64);
            // With "preserve", whitespace is kept as is and counts toward the length: a
            // 63-character id with one trailing space is 64 characters and passes, but with two
            // trailing spaces it is 65 and fails.
            tmpValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(tmpValidator);
        }
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationSetComplexType, nl.ixvodex.fews.castor.VariableComplexType>(nl.ixvodex.fews.castor.TransformationSetComplexType::getInputVariable, nl.ixvodex.fews.castor.TransformationSetComplexType::addInputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        // Required, with minOccurs 1 below: a set with no inputVariable fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice.class, "_transformationSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.TransformationSetComplexType::getTransformationSetComplexTypeChoice, nl.ixvodex.fews.castor.TransformationSetComplexType::setTransformationSetComplexTypeChoice, nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice::new));
        desc.setHandler(handler);
        // Container: the choice group adds no wrapper element, so an aggregate element, for
        // example, sits directly between the last inputVariable and the first outputVariable.
        desc.setContainer(true);



        // A new TransformationSetComplexTypeChoiceDescriptor per instance supplies the
        // alternatives and their handlers; its XML name is null, which fits its being inlined
        // here.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TransformationSetComplexTypeChoiceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl( nl.ixvodex.fews.castor.VariableComplexType.class, "_outputVariableList", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = (new XmlListFieldHandler<nl.ixvodex.fews.castor.TransformationSetComplexType, nl.ixvodex.fews.castor.VariableComplexType>(nl.ixvodex.fews.castor.TransformationSetComplexType::getOutputVariable, nl.ixvodex.fews.castor.TransformationSetComplexType::addOutputVariable, nl.ixvodex.fews.castor.VariableComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");



        // Unlike inputVariable, this list is not marked required, and minOccurs 0 below lets a set
        // have no outputVariable at all.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public TransformationSetComplexTypeDescriptor() {
        super();
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.TransformationSetComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this makes validation cover the sequence, the attribute length and the
        // occurrence bounds set above.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
