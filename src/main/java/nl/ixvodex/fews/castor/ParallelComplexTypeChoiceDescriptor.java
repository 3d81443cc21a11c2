/*
 * Tells Castor how ParallelComplexTypeChoice maps to XML: as a choice between two container
 * fields, each holding one alternative sequence with its own descriptor. Neither field has an
 * element of its own, so the chosen sequence's elements appear directly inside the enclosing
 * element. The getters supply the Java class and namespace, and the descriptor also acts as the
 * validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ParallelComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ParallelComplexTypeChoiceDescriptor() {
        super();
        // Marks the two fields added below as alternatives of a single XML choice.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;

        desc = new XMLFieldDescriptorImpl(ParallelComplexTypeChoiceSequence.class, "_parallelComplexTypeChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
        // During unmarshalling the handler creates a ParallelComplexTypeChoiceSequence with its
        // no-argument constructor and stores it with the setter. Marshalling reads it back through
        // the getter.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ParallelComplexTypeChoice::getParallelComplexTypeChoiceSequence, ParallelComplexTypeChoice::setParallelComplexTypeChoiceSequence, ParallelComplexTypeChoiceSequence::new));
        // Container field: the sequence's child elements are written straight into the parent, so
        // the element name passed above is not meant to appear in XML.
        desc.setContainer(true);
        // The nested descriptor supplies the mapping for the sequence's own elements.
        desc.setClassDescriptor(new ParallelComplexTypeChoiceSequenceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _parallelComplexTypeChoiceSequence
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(ParallelComplexTypeChoiceSequence2.class, "_parallelComplexTypeChoiceSequence2", "-error-if-this-is-used-", NodeType.Element);
        // The second alternative is wired the same way, but through the Sequence2 accessors,
        // constructor and descriptor.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ParallelComplexTypeChoice::getParallelComplexTypeChoiceSequence2, ParallelComplexTypeChoice::setParallelComplexTypeChoiceSequence2, ParallelComplexTypeChoiceSequence2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new ParallelComplexTypeChoiceSequence2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _parallelComplexTypeChoiceSequence2
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return ParallelComplexTypeChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        // Returns null, because xmlName is never assigned. The choice has no element name of its
        // own.
        return xmlName;
    }
}
