/*
 * Tells Castor how a StageDischargeTableCoefficientSetComplexType maps to XML, as a sequence of
 * type, interpolationType, authoriseExtrapolation, minimumStage and repeated tableRecord elements.
 * Each field descriptor pairs an element with the bound class's accessors: an enum handler for
 * type, plain getter and setter handlers for the string and boolean, a handler with a presence
 * check for the primitive float, and a list handler for the records. The coefficient set base
 * descriptor is linked as the parent for inherited fields. Validators require type and at least
 * one table record.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class StageDischargeTableCoefficientSetComplexTypeDescriptor.
 */
public class StageDischargeTableCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StageDischargeTableCoefficientSetComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StageDischargeTableCoefficientSetComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the getter and setter, converting between the element text and a
        // StageDischargeCalculationTypeEnumStringType value in both directions.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType.class, new XmlFieldGetterSetter(StageDischargeTableCoefficientSetComplexType::getType, StageDischargeTableCoefficientSetComplexType::setType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // type is required, so a coefficient set without a type element fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        // interpolationType is an optional free string with no type validator attached.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StageDischargeTableCoefficientSetComplexType::getInterpolationType, StageDischargeTableCoefficientSetComplexType::setInterpolationType));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _authoriseExtrapolation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_authoriseExtrapolation", "authoriseExtrapolation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(StageDischargeTableCoefficientSetComplexType::getAuthoriseExtrapolation, StageDischargeTableCoefficientSetComplexType::setAuthoriseExtrapolation));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _minimumStage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_minimumStage", "minimumStage", org.exolab.castor.xml.NodeType.Element);
        // A float cannot be null, so the has method tells an unset value apart from a real one.
        // For example, a never-set field and setMinimumStage(0.0f) both give getMinimumStage()
        // 0.0, but hasMinimumStage() is false for the first and true for the second.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargeTableCoefficientSetComplexType::getMinimumStage, StageDischargeTableCoefficientSetComplexType::hasMinimumStage, StageDischargeTableCoefficientSetComplexType::setMinimumStage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _tableRecordList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType.class, "_tableRecordList", "tableRecord", org.exolab.castor.xml.NodeType.Element);
        // On reading, each tableRecord element is built through the constructor reference and
        // appended by addTableRecord in document order. On writing, the records come from
        // getTableRecord, which returns them as a new array.
        desc.setHandler(new XmlListFieldHandler<StageDischargeTableCoefficientSetComplexType, nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType>(
                (StageDischargeTableCoefficientSetComplexType c) -> c.getTableRecord(), (StageDischargeTableCoefficientSetComplexType c, nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType v) -> c.addTableRecord(v), nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, multivalued and minOccurs 1 together mean at least one tableRecord must be
        // present; a set with an empty record list fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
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
        // Castor uses this class to match StageDischargeTableCoefficientSetComplexType objects to
        // this descriptor.
        return nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning itself makes this descriptor the type validator, so the field validators above
        // are the checks run on an instance.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
