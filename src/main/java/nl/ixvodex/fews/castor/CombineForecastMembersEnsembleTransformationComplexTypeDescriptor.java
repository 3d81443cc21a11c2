/*
 * Tells Castor how the combine-forecast-members transformation bean maps to XML: element names,
 * namespace, order, which fields are required and what values are allowed. The constructor does
 * all the work, building one field descriptor per bean field, wiring each to the bean's getter and
 * setter through method references, attaching a FieldValidator and registering them in order. The
 * other methods report the fixed class, name and namespace, and defer parent and identity to the
 * base function descriptor.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class CombineForecastMembersEnsembleTransformationComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public CombineForecastMembersEnsembleTransformationComplexTypeDescriptor() {
        super();
        // Links this descriptor to a new base function descriptor as its parent; getExtends and
        // getIdentity below read back through super.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CombineForecastMembersEnsembleTransformationComplexType";
        // Sequence compositor: the elements are expected in the order their field descriptors are
        // added below, inputVariable first and className last.
        setCompositorAsSequence();
        ClassDescriptor temp;
        FieldDescriptor temp2;
        FieldValidator temp3;
        temp2 = null;
        temp = null;
        temp2 = null;
        XMLFieldDescriptorImpl desc1 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // This handler also takes a constructor reference, so Castor can create an empty
        // InputVariableComplexType to fill while unmarshalling.
        desc1.setHandler(new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::getInputVariable, nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc1.setRequired(true);
        desc1.setMultivalued(false);
        this.addFieldDescriptor(desc1);
        // minOccurs 1 makes a missing inputVariable element a validation error.
        temp3 = new FieldValidator();
        temp3.setMinOccurs(1);
        desc1.setValidator(temp3);
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(int.class, "_numberOfForecasts", "numberOfForecasts", NodeType.Element);
        // The required-primitive handler also gets hasNumberOfForecasts, because an int field
        // cannot be null and the flag is the only sign that a value was read or set.
        desc2.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::getNumberOfForecasts, nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::hasNumberOfForecasts, nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::setNumberOfForecasts));
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        this.addFieldDescriptor(desc2);
        temp3 = new FieldValidator();
        temp3.setMinOccurs(1);
        {
            IntegerValidator typeValidator = new IntegerValidator();
            // Counts below 1 fail validation: 1 passes, while 0 or any negative count is rejected.
            typeValidator.setMinInclusive(1);
            temp3.setValidator(typeValidator);
        }
        desc2.setValidator(temp3);
        XMLFieldDescriptorImpl desc3 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_forecastSearchPeriod", "forecastSearchPeriod", NodeType.Element);
        desc3.setHandler(new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::getForecastSearchPeriod, nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::setForecastSearchPeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc3.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not marked required and its validator sets no minOccurs, so forecastSearchPeriod may be
        // absent.
        desc3.setMultivalued(false);
        this.addFieldDescriptor(desc3);
        temp3 = new FieldValidator();
        desc3.setValidator(temp3);
        XMLFieldDescriptorImpl desc4 = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        desc4.setHandler(new XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::getOutputVariable, nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc4.setRequired(true);
        desc4.setMultivalued(false);
        this.addFieldDescriptor(desc4);
        temp3 = new FieldValidator();
        temp3.setMinOccurs(1);
        desc4.setValidator(temp3);
        XMLFieldDescriptorImpl desc5 = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        desc5.setImmutable(true);
        desc5.setHandler(new XmlFieldGetterSetter(nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::getClassName, nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType::setClassName));
        desc5.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc5.setMultivalued(false);
        this.addFieldDescriptor(desc5);
        // className is not required, but when present it must have at least one character;
        // whitespace is preserved rather than collapsed, so a single space still counts as length
        // 1.
        temp3 = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            temp3.setValidator(typeValidator);
        }
        desc5.setValidator(temp3);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // Returns an identity declared in this descriptor if there is one, otherwise the one from
        // the base function descriptor.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CombineForecastMembersEnsembleTransformationComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so the field validators registered in the
        // constructor are the rules applied to the bean.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }
}
