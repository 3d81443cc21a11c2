/*
 * Tells Castor about the choice between a leadTimes element and a leadTimePeriods element, held by
 * a LeadTimeAccuracyComplexTypeChoice object. The choice compositor means an instance carries one
 * of the two. A parent descriptor embeds this descriptor as a container, so the chosen element
 * appears directly inside the parent's element. Each field's handler pairs the choice object's
 * getter and setter with a constructor reference that creates the child object when its element is
 * read.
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

public class LeadTimeAccuracyComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null: the choice has no element of its own, because its content is written inline in
     * the parent.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public LeadTimeAccuracyComplexTypeChoiceDescriptor()
    {
        // Choice compositor: validation rejects an instance in which both leadTimes and
        // leadTimePeriods are set.
        setCompositorAsChoice();

        Class<LeadTimeAccuracyComplexTypeChoice> clazz = null;
        FieldHandler fieldHandler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl fieldDescriptor = null;

        // -- _leadTimes
        fieldDescriptor = new XMLFieldDescriptorImpl(LeadTimesComplexType.class,
                "_leadTimes",
                "leadTimes",
                NodeType.Element);
        // LeadTimesComplexType::new supplies the child object that is created when a leadTimes
        // element is unmarshalled; setLeadTimes stores it on the choice object.
        fieldHandler = new XmlFieldGetterSetterNewInstance(LeadTimeAccuracyComplexTypeChoice::getLeadTimes, LeadTimeAccuracyComplexTypeChoice::setLeadTimes, LeadTimesComplexType::new);
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required with minOccurs 1 describes the single occurrence of this branch; the choice
        // compositor decides that only one branch is present.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _leadTimes
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
        // -- _leadTimePeriods
        fieldDescriptor = new XMLFieldDescriptorImpl(LeadTimePeriodsComplexType.class,
                "_leadTimePeriods",
                "leadTimePeriods",
                NodeType.Element);
        // Same pattern as leadTimes: LeadTimePeriodsComplexType::new creates the child object, and
        // setLeadTimePeriods stores it.
        fieldHandler = new XmlFieldGetterSetterNewInstance(LeadTimeAccuracyComplexTypeChoice::getLeadTimePeriods, LeadTimeAccuracyComplexTypeChoice::setLeadTimePeriods, LeadTimePeriodsComplexType::new);
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _leadTimePeriods
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so no identity field is declared.
        return identity;
    }

    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice.class;
    }

    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // Returning itself makes this descriptor's choice and occurrence checks the validator for
        // the choice object.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
