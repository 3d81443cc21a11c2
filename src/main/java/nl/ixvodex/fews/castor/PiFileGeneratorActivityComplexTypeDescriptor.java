/*
 * Tells Castor how PiFileGeneratorActivityComplexType maps to XML in the fews namespace. The
 * constructor adds four field descriptors in sequence order: relativePeriod and timeStep as
 * required child elements, an optional moduleLogFile string element, and a required container
 * field for the map stack file choice, whose rules come from
 * PiFileGeneratorActivityComplexTypeChoiceDescriptor. Each field gets a FieldValidator, and
 * getValidator returns this descriptor, so validating the bean runs them all.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class PiFileGeneratorActivityComplexTypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PiFileGeneratorActivityComplexType";
    private XMLFieldDescriptor identity;

    public PiFileGeneratorActivityComplexTypeDescriptor() {
        super();
        // Sequence compositor: child elements follow the order of the addFieldDescriptor calls
        // below, so moving a block changes the order in which elements are written and expected.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl idField;
        FieldValidator fieldValidator;
        final StringValidator stringValidator;
        idField = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", NodeType.Element);
        // The constructor reference supplies the RelativePeriodComplexType object to fill when a
        // relativePeriod element is read.
        idField.setHandler(
                new XmlFieldGetterSetterNewInstance(PiFileGeneratorActivityComplexType::getRelativePeriod, PiFileGeneratorActivityComplexType::setRelativePeriod, RelativePeriodComplexType::new)
        );
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        idField.setValidator(fieldValidator);
        // idField and fieldValidator are reused for each field; every descriptor is added before
        // the variables are reassigned, so each field keeps its own objects.
        idField = new XMLFieldDescriptorImpl(TimeStepComplexType.class, "_timeStep", "timeStep", NodeType.Element);
        idField.setHandler(
                new XmlFieldGetterSetterNewInstance(PiFileGeneratorActivityComplexType::getTimeStep, PiFileGeneratorActivityComplexType::setTimeStep, TimeStepComplexType::new)
        );
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setRequired(true);
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        idField.setValidator(fieldValidator);
        idField = new XMLFieldDescriptorImpl(String.class, "_moduleLogFile", "moduleLogFile", NodeType.Element);
        // String values are immutable, so the field is replaced through the setter rather than
        // filled in place; the nested element fields above are not marked this way.
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(PiFileGeneratorActivityComplexType::getModuleLogFile, PiFileGeneratorActivityComplexType::setModuleLogFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not marked required, and its FieldValidator sets no minOccurs, so a null log file passes
        // validation.
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setMaxLength(255);
        stringValidator.setWhiteSpace("preserve");
        // The value must be one non-space character, or must start and end with non-space
        // characters: "run.log" and "my run.log" match, while " run.log" and "run.log " do not.
        // With the 255 maximum, the value can be 1 to 255 characters long.
        stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator.setValidator(stringValidator);
        idField.setValidator(fieldValidator);
        {
            // Because the field is a container, this XML name is not written; the mapStackFile
            // elements from the choice descriptor appear directly as children of the activity.
            idField = new XMLFieldDescriptorImpl(PiFileGeneratorActivityComplexTypeChoice.class, "_piFileGeneratorActivityComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
            idField.setHandler(
                    new XmlFieldGetterSetterNewInstance(
                            PiFileGeneratorActivityComplexType::getPiFileGeneratorActivityComplexTypeChoice,
                            PiFileGeneratorActivityComplexType::setPiFileGeneratorActivityComplexTypeChoice,
                            PiFileGeneratorActivityComplexTypeChoice::new)
            );
            idField.setContainer(true);
            // Each activity descriptor creates its own choice descriptor, which supplies the
            // mapStackFile field and its minimum of one entry.
            idField.setClassDescriptor(new PiFileGeneratorActivityComplexTypeChoiceDescriptor());
            // Required with minOccurs 1, so an activity whose choice object is null fails
            // validation.
            idField.setRequired(true);
            idField.setMultivalued(false);
            this.addFieldDescriptor(idField);
            fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            idField.setValidator(fieldValidator);
        }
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
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return PiFileGeneratorActivityComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
