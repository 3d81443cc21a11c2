/*
 * Castor mapping for PerformanceIndicatorSetComplexType. Under a sequence compositor, the
 * constructor registers an optional performanceIndicatorId attribute and then these elements in
 * order: one or more inputVariable elements, an optional forecastSelectionPeriod, a required
 * choice group, and one or more outputVariable elements. The choice group is a container field
 * with its own PerformanceIndicatorSetComplexTypeChoiceDescriptor, so the chosen indicator list is
 * read and written directly inside this element. The locals desc, handler and fieldValidator are
 * reassigned for each field, so each descriptor is finished inside its own block.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

public class PerformanceIndicatorSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "PerformanceIndicatorSetComplexType";
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PerformanceIndicatorSetComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc             = null;
        org.exolab.castor.mapping.FieldHandler        handler               = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator        = null;{ //-- local scope
        // The attribute has no setRequired call and no minimum occurrence, so it may be omitted.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_performanceIndicatorId", "performanceIndicatorId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(PerformanceIndicatorSetComplexType::getPerformanceIndicatorId, PerformanceIndicatorSetComplexType::setPerformanceIndicatorId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _performanceIndicatorId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A value that is present must be 1 to 64 characters long. For example, an empty
            // performanceIndicatorId fails, and so does a 65-character one.
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // The property _inputVariableList maps to repeated inputVariable elements, each a
        // VariableComplexType.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_inputVariableList", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexType, nl.ixvodex.fews.castor.VariableComplexType>(PerformanceIndicatorSetComplexType::getInputVariable, PerformanceIndicatorSetComplexType::addInputVariable,
                VariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // At least one inputVariable is needed. An instance with none fails validation.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Optional single forecastSelectionPeriod, placed between the input variables and the
        // choice group in the sequence.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_forecastSelectionPeriod", "forecastSelectionPeriod", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.mapping.FieldHandler fieldHandler = null;
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PerformanceIndicatorSetComplexType::getForecastSelectionPeriod,
                PerformanceIndicatorSetComplexType::setForecastSelectionPeriod, RelativePeriodComplexType::new);
        handler = (fieldHandler);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _forecastSelectionPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Default validator, so no minimum occurrence is enforced for forecastSelectionPeriod.
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // As a container, this field adds no wrapper element. The chosen alternative's elements,
        // such as peaksAccuracyIndicator, sit directly between forecastSelectionPeriod and
        // outputVariable.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice.class, "_performanceIndicatorSetComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.mapping.FieldHandler fieldHandler = null;
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PerformanceIndicatorSetComplexType::getPerformanceIndicatorSetComplexTypeChoice,
                PerformanceIndicatorSetComplexType::setPerformanceIndicatorSetComplexTypeChoice,
                PerformanceIndicatorSetComplexTypeChoice::new);
        handler = (fieldHandler);
        // The explicit class descriptor supplies the five alternative fields and the choice
        // compositor that this container exposes.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoiceDescriptor());
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _performanceIndicatorSetComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The choice group is mandatory, so a missing choice object fails this minimum of one.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // The property _outputVariableList maps to repeated outputVariable elements, which close
        // the sequence.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableComplexType.class, "_outputVariableList", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexType, nl.ixvodex.fews.castor.VariableComplexType>(PerformanceIndicatorSetComplexType::getOutputVariable, PerformanceIndicatorSetComplexType::addOutputVariable,
                VariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // At least one outputVariable is needed, the same rule as for inputVariable.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    }
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode()     {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()     {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()     {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass()     {
        return nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix()     {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI()     {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()     {
        // The descriptor validates instances itself, which includes the container field and,
        // through its class descriptor, the nested choice.
        return this;
    }

    @Override
    public java.lang.String getXMLName()     {
        return xmlName;
    }

}
