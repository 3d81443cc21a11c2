/*
 * Describes to Castor how a RelativePeriodSequence maps to XML. The constructor registers one
 * field descriptor per element, each with a handler that reads and writes the value through the
 * RelativePeriodSequence accessors and builds a new instance with the element type's constructor
 * while unmarshalling. The embedded choice is a container whose own descriptor lays out its
 * elements; four optional TimeStepComplexType elements follow it in sequence order. The overridden
 * accessors report the bound class, namespace and element name, and return this descriptor as its
 * own validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class RelativePeriodSequenceDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null and the prefix choice is left to the
     * marshaller.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "RelativePeriodSequence";
    /**
     * Not assigned in this class, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public RelativePeriodSequenceDescriptor() {
        super();
        // Sequence compositor: the elements registered below are expected in the order they are
        // added, so reordering the addFieldDescriptor calls changes the expected XML layout.
        setCompositorAsSequence();
        Object typeValidator;

        typeValidator = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        // The XML name is a placeholder because the field is flagged as a container below, so the
        // choice's own elements are written directly into this element rather than inside a
        // wrapper of that name.
        desc = new XMLFieldDescriptorImpl(RelativePeriodSequenceChoice.class, "_relativePeriodSequenceChoice", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequence::getRelativePeriodSequenceChoice, RelativePeriodSequence::setRelativePeriodSequenceChoice, RelativePeriodSequenceChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Gives the container field the descriptor that lays out the choice's elements.
        desc.setClassDescriptor(new RelativePeriodSequenceChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        // The validator is attached after addFieldDescriptor and still takes effect, because desc
        // is the same object that was registered. No minimum occurrence is set, so the choice may
        // be absent.
        desc.setValidator(fieldValidator);
        
        // The remaining four fields share one pattern: a single-valued, not required
        // TimeStepComplexType element in the FEWS namespace, created through its no-argument
        // constructor when read.
        desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_cardinalTimeStepStartTime", "cardinalTimeStepStartTime", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequence::getCardinalTimeStepStartTime, RelativePeriodSequence::setCardinalTimeStepStartTime, TimeStepComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_initialStartTimeCardinalTimeStep", "initialStartTimeCardinalTimeStep", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequence::getInitialStartTimeCardinalTimeStep, RelativePeriodSequence::setInitialStartTimeCardinalTimeStep, TimeStepComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_cardinalTimeStepEndTime", "cardinalTimeStepEndTime", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequence::getCardinalTimeStepEndTime, RelativePeriodSequence::setCardinalTimeStepEndTime, TimeStepComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        
        desc = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_initialEndTimeCardinalTimeStep", "initialEndTimeCardinalTimeStep", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequence::getInitialEndTimeCardinalTimeStep, RelativePeriodSequence::setInitialEndTimeCardinalTimeStep, TimeStepComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        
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
        return RelativePeriodSequence.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, so a RelativePeriodSequence is validated
     * against the field validators registered in the constructor.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
