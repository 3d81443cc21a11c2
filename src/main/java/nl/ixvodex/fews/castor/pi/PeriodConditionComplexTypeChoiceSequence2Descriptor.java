/*
 * Tells Castor how PeriodConditionComplexTypeChoiceSequence2 maps to XML: a sequence of a
 * startMonthDay element followed by an endMonthDay element, each holding a single GMonthDay in the
 * PI namespace. PeriodConditionComplexTypeChoiceDescriptor sets an instance of this class as the
 * descriptor of its second container field. Because that field is a container, these two elements
 * appear directly inside the period condition element.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DateTimeValidator;

public class PeriodConditionComplexTypeChoiceSequence2Descriptor extends XMLClassDescriptorImpl {
    /**
     * nsPrefix, xmlName and identity are never assigned here, so their getters return null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PeriodConditionComplexTypeChoiceSequence2Descriptor() {
        // Under the sequence compositor, fields are written in registration order, so
        // startMonthDay precedes endMonthDay. Swapping the two blocks below changes that order.
        this.setCompositorAsSequence();
        Object unused1 = null;
        Object unused2 = null;
        Object unused3 = null;
        XMLFieldDescriptorImpl startMonthDayField = new XMLFieldDescriptorImpl(GMonthDay.class, "_startMonthDay", "startMonthDay", NodeType.Element);
        // Reads and writes the value through the bean's accessors; the GMonthDay constructor
        // reference supplies new values.
        startMonthDayField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoiceSequence2::getStartMonthDay, PeriodConditionComplexTypeChoiceSequence2::setStartMonthDay, GMonthDay::new));
        startMonthDayField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Both elements are required once each, so validation fails when either value is null,
        // even if the other is set.
        startMonthDayField.setRequired(true);
        startMonthDayField.setMultivalued(false);
        this.addFieldDescriptor(startMonthDayField);
        FieldValidator startMonthDayValidator = new FieldValidator();
        startMonthDayValidator.setMinOccurs(1);
        // DateTimeValidator checks the month-day value; endMonthDay gets the same kind of
        // validator below.
        startMonthDayValidator.setValidator(new DateTimeValidator());
        startMonthDayField.setValidator(startMonthDayValidator);
        XMLFieldDescriptorImpl endMonthDayField = new XMLFieldDescriptorImpl(GMonthDay.class, "_endMonthDay", "endMonthDay", NodeType.Element);
        endMonthDayField.setHandler(new XmlFieldGetterSetterNewInstance(PeriodConditionComplexTypeChoiceSequence2::getEndMonthDay, PeriodConditionComplexTypeChoiceSequence2::setEndMonthDay, GMonthDay::new));
        endMonthDayField.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        endMonthDayField.setRequired(true);
        endMonthDayField.setMultivalued(false);
        this.addFieldDescriptor(endMonthDayField);
        FieldValidator endMonthDayValidator = new FieldValidator();
        endMonthDayValidator.setMinOccurs(1);
        endMonthDayValidator.setValidator(new DateTimeValidator());
        endMonthDayField.setValidator(endMonthDayValidator);
    }

    /**
     * No access mode and no base descriptor: nothing above this class is described to Castor.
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
        return PeriodConditionComplexTypeChoiceSequence2.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * Returns the descriptor itself, so validation applies the two field validators registered in
     * the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName is never set, so this returns null and the descriptor names no element of its own.
     */
    public String getXMLName() {
        return this.xmlName;
    }
}
