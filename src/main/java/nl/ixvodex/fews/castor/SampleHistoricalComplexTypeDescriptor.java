/*
 * Tells Castor how SampleHistoricalComplexType maps to the element SampleHistoricalComplexType in
 * the package namespace, on top of the fields described by
 * FunctionWithModuleParameterBaseComplexTypeDescriptor. Its own sequence is inputVariable, then
 * the choice container, then outputVariable. The container carries
 * SampleHistoricalComplexTypeChoiceDescriptor, which in turn holds the sequence descriptor, so the
 * year and ensemble elements sit between the two variables with no wrapper element.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class SampleHistoricalComplexTypeDescriptor.
 */
public class SampleHistoricalComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SampleHistoricalComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexTypeDescriptor());
        // These private fields shadow the base descriptor's, and the getters below return them, so
        // the namespace, XML name and prefix are this class's own.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SampleHistoricalComplexType";
        // Element order follows the addFieldDescriptor calls: inputVariable, the choice,
        // outputVariable.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SampleHistoricalComplexType::getInputVariable,
                SampleHistoricalComplexType::setInputVariable, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum occurrence one: a document without inputVariable fails validation;
        // outputVariable below is set up the same way.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _sampleHistoricalComplexTypeChoice (the years and ensemble members; else the base type's moduleParameterFile)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoice.class, "_sampleHistoricalComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SampleHistoricalComplexType::getSampleHistoricalComplexTypeChoice,
                SampleHistoricalComplexType::setSampleHistoricalComplexTypeChoice, nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoice::new));
        // The choice is a container, so the placeholder name above is never written as an element;
        // its nested elements appear directly between inputVariable and outputVariable.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Default validator without a minimum occurrence, so the whole choice may be left out.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SampleHistoricalComplexType::getOutputVariable,
                SampleHistoricalComplexType::setOutputVariable, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Defers to the superclass, unlike the choice descriptors, which return null.
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned here, so this always falls through to the base descriptor's
        // identity.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SampleHistoricalComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null even though the namespace URI is set.
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
