/*
 * Describes to the Castor XML framework how ConsoleComplexTypeSequence is read from and written to
 * XML, as an ordered group of two elements in the fews namespace. The constructor registers one
 * field descriptor per element, each with a handler made of method references into
 * ConsoleComplexTypeSequence and a validator holding the element's limits. The overriding getters
 * then report the namespace, the mapped Java class and this object as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ConsoleComplexTypeSequenceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ConsoleComplexTypeSequenceDescriptor() {
        super();
        // A sequence compositor treats the child elements as ordered, in the order their field
        // descriptors are added below.
        this.setCompositorAsSequence();
        FieldValidator fieldValidator;

        // The handler reads the whole list through getRestartWorkflowLinePattern and appends one
        // value per element through addRestartWorkflowLinePattern.
        XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(String.class, "_restartWorkflowLinePatternList", "restartWorkflowLinePattern", NodeType.Element);
        descriptor.setImmutable(true);
        descriptor.setHandler(new XmlListFieldHandler<ConsoleComplexTypeSequence, java.lang.String>(ConsoleComplexTypeSequence::getRestartWorkflowLinePattern, ConsoleComplexTypeSequence::addRestartWorkflowLinePattern));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(true);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        // At least one pattern element must be present, and every pattern must be a non-empty
        // string; a single empty element fails the length check.
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        descriptor.setValidator(fieldValidator);

        // The primitive int uses the optional handler: the has method tells whether a value was
        // set and the delete method clears that flag, so an absent element needs no sentinel
        // value.
        descriptor = new XMLFieldDescriptorImpl(Integer.TYPE, "_maxRestartWorkflowCount", "maxRestartWorkflowCount", NodeType.Element);
        descriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ConsoleComplexTypeSequence::getMaxRestartWorkflowCount, ConsoleComplexTypeSequence::hasMaxRestartWorkflowCount, ConsoleComplexTypeSequence::setMaxRestartWorkflowCount, ConsoleComplexTypeSequence::deleteMaxRestartWorkflowCount));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        fieldValidator = new FieldValidator();
        IntegerValidator integerValidator = new IntegerValidator();
        // No minimum occurrence is set, so the element may be left out; when present, 0 or any
        // negative count is rejected and 1 is the smallest value accepted.
        integerValidator.setMinInclusive(1);
        fieldValidator.setValidator(integerValidator);
        descriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returning null means this descriptor is not treated as extending any other descriptor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return ConsoleComplexTypeSequence.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is its own type validator, so validation runs through the field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
