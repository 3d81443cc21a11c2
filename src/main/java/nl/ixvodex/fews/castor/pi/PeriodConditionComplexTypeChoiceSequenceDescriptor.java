/*
 * Tells Castor how PeriodConditionComplexTypeChoiceSequence maps to XML: a sequence of a startDate
 * element followed by an endDate element, each a single DateTimeComplexType in the PI namespace.
 * PeriodConditionComplexTypeChoiceDescriptor sets an instance of this class as the descriptor of
 * its first container field. As a result, these two elements sit directly inside the period
 * condition element.
 */
package nl.ixvodex.fews.castor.pi;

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

public class PeriodConditionComplexTypeChoiceSequenceDescriptor extends XMLClassDescriptorImpl {
    /**
     * nsPrefix, xmlName and identity are never assigned here, so their getters return null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PeriodConditionComplexTypeChoiceSequenceDescriptor() {
        // The sequence compositor keeps the fields in registration order, so startDate comes
        // before endDate.
        this.setCompositorAsSequence();
        Object unused1 = null;
        Object unused2 = null;
        Object unused3 = null;
        XMLFieldDescriptorImpl startDateField = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_startDate", "startDate", NodeType.Element);
        // Reads and writes the value through the bean's accessors; the DateTimeComplexType
        // constructor reference supplies new values.
        startDateField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoiceSequence::getStartDate, PeriodConditionComplexTypeChoiceSequence::setStartDate, DateTimeComplexType::new));
        startDateField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Each date is required exactly once; a null startDate or endDate makes validation fail.
        startDateField.setRequired(true);
        startDateField.setMultivalued(false);
        this.addFieldDescriptor(startDateField);
        FieldValidator startDateValidator = new FieldValidator();
        // Only the occurrence count is checked here; no simple-type validator is set for the
        // complex-typed date.
        startDateValidator.setMinOccurs(1);
        startDateField.setValidator(startDateValidator);
        XMLFieldDescriptorImpl endDateField = new XMLFieldDescriptorImpl(DateTimeComplexType.class, "_endDate", "endDate", NodeType.Element);
        endDateField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoiceSequence::getEndDate, PeriodConditionComplexTypeChoiceSequence::setEndDate, DateTimeComplexType::new));
        endDateField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        endDateField.setRequired(true);
        endDateField.setMultivalued(false);
        this.addFieldDescriptor(endDateField);
        FieldValidator endDateValidator = new FieldValidator();
        endDateValidator.setMinOccurs(1);
        endDateField.setValidator(endDateValidator);
    }

    /**
     * No access mode and no base descriptor are reported for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return PeriodConditionComplexTypeChoiceSequence.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * Returns the descriptor itself, so validation runs the two field validators set up in the
     * constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
