package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class StatisticsChildLocationsQuartileComplexTypeDescriptor.
 */
public class StatisticsChildLocationsQuartileComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StatisticsChildLocationsQuartileComplexTypeDescriptor() {
        super();
        // Links the base-type descriptor as parent without copying its fields into this one.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsChildLocationsQuartileComplexType";
        // Elements must follow the order they are added below; value is an attribute and is not
        // part of that sequence.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
        // The int attribute uses a plain getter/setter pair with no has-method, so an absent value
        // attribute and value="0" both leave getValue at 0.
        desc.setHandler(new XmlFieldGetterSetter(StatisticsChildLocationsQuartileComplexType::getValue, StatisticsChildLocationsQuartileComplexType::setValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, yet no FieldValidator is attached, so no range rule is applied to the number.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        // The factory gives Castor a fresh InputVariableComplexType to fill when the element is
        // read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsChildLocationsQuartileComplexType::getInputVariable,
                StatisticsChildLocationsQuartileComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes a missing inputVariable invalid.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsChildLocationsQuartileComplexType::getOutputVariable,
                StatisticsChildLocationsQuartileComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same minimum for outputVariable.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // Immutable, so the String is set whole via setClassName.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsChildLocationsQuartileComplexType::getClassName, StatisticsChildLocationsQuartileComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be at least 1 with whitespace preserved: an empty className fails and
            // "x" passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor specifies no access mode.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never set here, so the superclass identity is returned.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StatisticsChildLocationsQuartileComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns the descriptor itself, which validates using the field validators added in the
        // constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
