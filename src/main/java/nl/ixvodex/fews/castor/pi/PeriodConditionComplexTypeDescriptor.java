/*
 * Tells Castor how PeriodConditionComplexType maps to the type of the same name in the PI
 * namespace. The content is a sequence: an optional timeZone double first, then the required
 * period choice. The timeZone handler uses the presence-flag methods of the bound class, so an
 * unset zone is told apart from 0.0. The choice is a container field described by
 * PeriodConditionComplexTypeChoiceDescriptor, and a new choice object comes from its constructor
 * reference.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;

/**
 * Castor XML descriptor binding PeriodConditionComplexType to the PI schema type of the same name:
 * an optional timeZone element followed by one branch of the period choice.
 */
public class PeriodConditionComplexTypeDescriptor extends XMLClassDescriptorImpl
{
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "PeriodConditionComplexType";
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public PeriodConditionComplexTypeDescriptor()
    {
        // Java inserts the implicit no-argument super() call before this line. The sequence
        // compositor puts timeZone before the choice's elements.
        setCompositorAsSequence();
        FieldValidator fieldValidator;

        XMLFieldDescriptorImpl timeZone = new XMLFieldDescriptorImpl(double.class, "_timeZone", "timeZone", NodeType.Element);
        // The handler gets four methods: the getter reads the value, hasTimeZone tells whether one
        // is present, setTimeZone stores it and sets the flag, and deleteTimeZone clears the flag.
        // For example, after setTimeZone(0.0) the zone is present, while a never-set zone also
        // reads 0.0 but is absent.
        timeZone.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(
            PeriodConditionComplexType::getTimeZone,
            PeriodConditionComplexType::hasTimeZone,
            PeriodConditionComplexType::setTimeZone,
            PeriodConditionComplexType::deleteTimeZone));
        timeZone.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        timeZone.setMultivalued(false);
        addFieldDescriptor(timeZone);

        //-- validation code for: _timeZone
        fieldValidator = new FieldValidator();
        {
            // The DoubleValidator checks the value as a double; no bounds are set on it.
            DoubleValidator typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        timeZone.setValidator(fieldValidator);

        // A container field writes no element of its own; the choice's fields sit directly inside
        // this element.
        XMLFieldDescriptorImpl oneOf = new XMLFieldDescriptorImpl(
            PeriodConditionComplexTypeChoice.class,
            "_periodConditionComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        oneOf.setHandler(new XmlFieldGetterSetterNewInstance(
            PeriodConditionComplexType::getPeriodConditionComplexTypeChoice,
            PeriodConditionComplexType::setPeriodConditionComplexTypeChoice,
            PeriodConditionComplexTypeChoice::new));
        oneOf.setContainer(true);
        // This class descriptor supplies the choice's own fields, which are mapped as direct
        // children of PeriodConditionComplexType.
        oneOf.setClassDescriptor(new PeriodConditionComplexTypeChoiceDescriptor());
        oneOf.setRequired(true);
        oneOf.setMultivalued(false);
        addFieldDescriptor(oneOf);

        //-- validation code for: oneOf
        fieldValidator = new FieldValidator();
        // At least one occurrence of the choice is needed, matching setRequired(true).
        fieldValidator.setMinOccurs(1);
        oneOf.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode()
    {
        return null;
    }

    @Override
    public ClassDescriptor getExtends()
    {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity()
    {
        return identity;
    }

    @Override
    public Class getJavaClass()
    {
        return PeriodConditionComplexType.class;
    }

    @Override
    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI()
    {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator()
    {
        // The descriptor returns itself as its type validator, so the field validators set above
        // are part of its checks.
        return this;
    }

    @Override
    public String getXMLName()
    {
        return xmlName;
    }
}
