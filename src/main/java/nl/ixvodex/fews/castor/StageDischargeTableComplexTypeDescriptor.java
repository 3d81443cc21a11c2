/*
 * Tells Castor how a StageDischargeTableComplexType maps to XML, as a sequence of stage, the
 * coefficient set holder's content, discharge and className. The holder is mapped as a container
 * field with StageDischargeTableComplexTypeChoiceDescriptor as its descriptor, so its
 * coefficientSet elements are handled by that descriptor. The stage and discharge handlers create
 * new variable objects through constructor references. The coefficient set function base
 * descriptor is linked as the parent for inherited fields. Validators require stage, the holder
 * and discharge, and require className to be non-empty when present.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class StageDischargeTableComplexTypeDescriptor (stageDischarge table).
 */
public class StageDischargeTableComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StageDischargeTableComplexTypeDescriptor() {
        super();
        // The parent descriptor is linked without copying its fields into this one, so inherited
        // fields resolve through it.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StageDischargeTableComplexType";
        // Sequence mode writes the fields in the order added here, so the coefficient sets come
        // between stage and discharge.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _stage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_stage", "stage", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new InputVariableComplexType for the
        // stage element when none is set.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StageDischargeTableComplexType::getStage,
                StageDischargeTableComplexType::setStage, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // stage is required with minOccurs 1, so a table function without a stage element fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _stageDischargeTableComplexTypeChoice: the coefficient sets stand directly inside the function element
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice.class, "_stageDischargeTableComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a new StageDischargeTableComplexTypeChoice, so a
        // holder can be created to receive the coefficient sets as they are read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StageDischargeTableComplexType::getStageDischargeTableComplexTypeChoice,
                StageDischargeTableComplexType::setStageDischargeTableComplexTypeChoice, nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoice::new));
        // Because the field is a container, the XML name given in its descriptor is not matched as
        // an element. Removing this flag would make Castor expect an element with that literal
        // name.
        desc.setContainer(true);
        // The holder's descriptor is set explicitly, so its choice compositor and coefficientSet
        // field govern the container's content.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.StageDischargeTableComplexTypeChoiceDescriptor());
        // A missing holder fails validation here, and the holder's own descriptor also requires at
        // least one coefficientSet. Together they mean a table function needs one or more
        // coefficient sets.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StageDischargeTableComplexType::getDischarge,
                StageDischargeTableComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // discharge is required with minOccurs 1, so the output variable element must be present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // className is a simple string that is set through the setter; when the element is absent,
        // the name preset by the bound class's constructor remains.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StageDischargeTableComplexType::getClassName, StageDischargeTableComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 rejects an empty className, and preserve leaves its whitespace
            // unchanged.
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
        // Castor uses this class to match StageDischargeTableComplexType objects to this
        // descriptor.
        return nl.ixvodex.fews.castor.StageDischargeTableComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning itself makes this descriptor the type validator, so the required and minimum
        // count checks above are run on each instance.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
