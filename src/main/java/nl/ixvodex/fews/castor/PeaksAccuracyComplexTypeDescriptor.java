/*
 * Castor mapping for PeaksAccuracyComplexType: five attributes and two element fields under a
 * sequence compositor. The constructor builds each field descriptor in its own braced block,
 * attaches a handler and a FieldValidator, and registers it. The shared locals desc, handler and
 * fieldValidator are overwritten by the next block, so every setting meant for a descriptor must
 * be made before desc is reassigned. Attribute descriptors get no namespace URI, while the element
 * descriptors use the fews namespace. The getters at the end give Castor the type's XML name,
 * namespace and Java class.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;

public class PeaksAccuracyComplexTypeDescriptor  extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "PeaksAccuracyComplexType";
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PeaksAccuracyComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc             = null;
        org.exolab.castor.mapping.FieldHandler        handler               = null;
        // Each braced block scopes the locals it declares, such as fh and fieldHandler, so later
        // blocks can reuse those names.
        org.exolab.castor.xml.FieldValidator          fieldValidator        = null;{ //-- local scope
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType.class, "_indicatorType", "indicatorType", org.exolab.castor.xml.NodeType.Attribute);
        // fh only gets and sets the raw property. The enum handler built next wraps it.
        org.exolab.castor.mapping.FieldHandler fh = new XmlFieldGetterSetter(PeaksAccuracyComplexType::getIndicatorType, PeaksAccuracyComplexType::setIndicatorType);
        // Wraps fh so the attribute text is converted to and from LeadTimeAccuracyEnumStringType.
        // The descriptor is given this wrapper, not fh.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType.class, fh);
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _indicatorType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of one matches setRequired(true), so the indicatorType attribute must be
            // present. No string-length validator is attached, because its value is governed by
            // the enum type.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // First of three required string attributes that share identical rules.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_calculatedVariableId", "calculatedVariableId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(PeaksAccuracyComplexType::getCalculatedVariableId, PeaksAccuracyComplexType::setCalculatedVariableId);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _calculatedVariableId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Required, 1 to 64 characters, whitespace preserved. For example, a 70-character
            // calculatedVariableId fails validation.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Same rules as calculatedVariableId: required, 1 to 64 characters.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_observedVariableId", "observedVariableId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(PeaksAccuracyComplexType::getObservedVariableId, PeaksAccuracyComplexType::setObservedVariableId);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _observedVariableId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Same rules again for referenceVariableId.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_referenceVariableId", "referenceVariableId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(PeaksAccuracyComplexType::getReferenceVariableId, PeaksAccuracyComplexType::setReferenceVariableId);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _referenceVariableId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Unlike the three attributes above, outputVariableId has no setRequired call and no
        // minimum occurrence, so it may be omitted.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(PeaksAccuracyComplexType::getOutputVariableId, PeaksAccuracyComplexType::setOutputVariableId);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariableId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // When outputVariableId is present it still needs 1 to 64 characters, so an empty
            // value fails even though the attribute is optional.
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // The Java property _additionalCriteriaList maps to repeated additionalCriteria elements,
        // each one a CriteriaComplexType.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(CriteriaComplexType.class, "_additionalCriteriaList", "additionalCriteria", org.exolab.castor.xml.NodeType.Element);
        // List handler built from the list getter, the add method for a single item and the
        // CriteriaComplexType constructor.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PeaksAccuracyComplexType, CriteriaComplexType>(PeaksAccuracyComplexType::getAdditionalCriteria, PeaksAccuracyComplexType::addAdditionalCriteria,
               CriteriaComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _additionalCriteriaList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Zero occurrences are allowed and no maximum is set here, so a
            // PeaksAccuracyComplexType with no additionalCriteria elements is valid.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // selectPeaks follows the additionalCriteria elements in the sequence. It is single-valued
        // and required.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectPeaksComplexType.class, "_selectPeaks", "selectPeaks", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.mapping.FieldHandler fieldHandler = null;
        // Besides the getter and setter, this handler takes the SelectPeaksComplexType constructor
        // reference.
        fieldHandler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PeaksAccuracyComplexType::getSelectPeaks, PeaksAccuracyComplexType::setSelectPeaks,
                SelectPeaksComplexType::new);
        handler = (fieldHandler);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _selectPeaks
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A missing selectPeaks fails this minimum of one.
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
        return nl.ixvodex.fews.castor.PeaksAccuracyComplexType.class;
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
        // The descriptor validates instances itself, using the field validators attached in the
        // constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName()     {
        return xmlName;
    }

}
