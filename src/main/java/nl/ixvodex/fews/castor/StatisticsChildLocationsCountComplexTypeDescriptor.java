package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class StatisticsChildLocationsCountComplexTypeDescriptor.
 */
public class StatisticsChildLocationsCountComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity always falls back to the superclass identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StatisticsChildLocationsCountComplexTypeDescriptor() {
        super();
        // Links the base-type descriptor as the parent without copying its fields into this one,
        // so base fields are looked up through the parent rather than listed twice.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsChildLocationsCountComplexType";
        // The elements form a sequence, and the addFieldDescriptor calls below fix its order:
        // inputVariable, includeMissingValues, outputVariable, className.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets Castor create an empty InputVariableComplexType to fill
        // when it reads the element.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsChildLocationsCountComplexType::getInputVariable,
                StatisticsChildLocationsCountComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, a missing inputVariable element fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _includeMissingValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeMissingValues", "includeMissingValues", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean is never null, so hasIncludeMissingValues is passed to tell a value
        // that was never set from one set to false.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StatisticsChildLocationsCountComplexType::getIncludeMissingValues,
                StatisticsChildLocationsCountComplexType::hasIncludeMissingValues, StatisticsChildLocationsCountComplexType::setIncludeMissingValues));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This field is neither required nor given a minOccurs, so the element may be left out;
        // BooleanValidator checks its text when it is present.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as inputVariable: a factory for new OutputVariableComplexType objects, plus
        // a required flag and minOccurs 1.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsChildLocationsCountComplexType::getOutputVariable,
                StatisticsChildLocationsCountComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable, so the String is passed to setClassName whole.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsChildLocationsCountComplexType::getClassName, StatisticsChildLocationsCountComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Minimum length 1 rejects an empty className. Whitespace is preserved, so a single
            // space is kept and passes with length 1.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StatisticsChildLocationsCountComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, running the field validators added in
        // the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
