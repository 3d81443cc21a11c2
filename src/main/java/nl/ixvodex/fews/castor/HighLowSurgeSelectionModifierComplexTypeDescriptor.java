/*
 * Describes to Castor how HighLowSurgeSelectionModifierComplexType maps to XML in the fews
 * namespace. The constructor registers ten field descriptors, two attributes and eight child
 * elements, in sequence order. Each descriptor gets a handler built from the model's getter and
 * setter method references, and a FieldValidator. The overridden getters then give Castor the
 * bound class, the XML name and the namespace that the constructor set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class HighLowSurgeSelectionModifierComplexTypeDescriptor.
 */
public class HighLowSurgeSelectionModifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public HighLowSurgeSelectionModifierComplexTypeDescriptor() {
        super();
        // The same URI is set again on each element descriptor below. No prefix is ever assigned,
        // so getNameSpacePrefix returns null.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "HighLowSurgeSelectionModifierComplexType";
        // Reported by isElementDefinition; false means this descriptor stands for a named complex
        // type rather than a global element.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // One descriptor variable is reused for every field. Each block calls addFieldDescriptor
        // before setValidator, so the validator reaches the registered descriptor only because
        // desc still refers to that same object; reassigning desc between the two calls would
        // leave the registered field without its validator.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Attributes get no setNameSpaceURI call, unlike the element descriptors below, so id and
        // name are written without the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HighLowSurgeSelectionModifierComplexType::getId, HighLowSurgeSelectionModifierComplexType::setId));
        // String values are marked immutable, as are name and correctionTimeLocationAttributeId.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A default FieldValidator is used, with no occurrence limits set here; only the
        // referenceColumn list changes its limits.
        desc.setValidator(fieldValidator);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HighLowSurgeSelectionModifierComplexType::getName, HighLowSurgeSelectionModifierComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _resolveInPlots
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_resolveInPlots", "resolveInPlots", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the handler also takes hasResolveInPlots and
        // deleteResolveInPlots. The model's setter raises the has flag and delete clears it, which
        // keeps an absent element apart from an explicit false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(HighLowSurgeSelectionModifierComplexType::getResolveInPlots,
                HighLowSurgeSelectionModifierComplexType::hasResolveInPlots, HighLowSurgeSelectionModifierComplexType::setResolveInPlots, HighLowSurgeSelectionModifierComplexType::deleteResolveInPlots));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _resolveInPlots
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _onlyApplyLastModifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_onlyApplyLastModifier", "onlyApplyLastModifier", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern as resolveInPlots, backed by the
        // _has_onlyApplyLastModifier flag.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(HighLowSurgeSelectionModifierComplexType::getOnlyApplyLastModifier,
                HighLowSurgeSelectionModifierComplexType::hasOnlyApplyLastModifier, HighLowSurgeSelectionModifierComplexType::setOnlyApplyLastModifier, HighLowSurgeSelectionModifierComplexType::deleteOnlyApplyLastModifier));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _onlyApplyLastModifier
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _modifierColumn
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType.class, "_modifierColumn", "modifierColumn", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh
        // HighLowSurgeSelectionColumnComplexType when a modifierColumn element is read, before its
        // timeSeries child is filled in.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HighLowSurgeSelectionModifierComplexType::getModifierColumn, HighLowSurgeSelectionModifierComplexType::setModifierColumn,
                nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _modifierColumn
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _referenceColumnList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType.class, "_referenceColumnList", "referenceColumn", org.exolab.castor.xml.NodeType.Element);
        // The handler reads through getReferenceColumn and adds through addReferenceColumn. The
        // add method appends to an ArrayList, so the items keep the order in which they are added.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<HighLowSurgeSelectionModifierComplexType, nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType>(HighLowSurgeSelectionModifierComplexType::getReferenceColumn, HighLowSurgeSelectionModifierComplexType::addReferenceColumn,
                nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // This is the only multivalued descriptor in the class; all the other fields hold a single
        // value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _referenceColumnList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero makes a modifier with no referenceColumn elements valid, which matches
        // the empty list the model's constructor creates.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _expiryTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_expiryTime", "expiryTime", org.exolab.castor.xml.NodeType.Element);
        // expiryTime is created through TimeSpanComplexType's constructor when the element is
        // read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HighLowSurgeSelectionModifierComplexType::getExpiryTime, HighLowSurgeSelectionModifierComplexType::setExpiryTime, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _expiryTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _periodModifierDatesGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeriodModifierDatesGroup.class, "_periodModifierDatesGroup", "periodModifierDatesGroup", org.exolab.castor.xml.NodeType.Element);
        // periodModifierDatesGroup is bound as a single child element, created through its
        // constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HighLowSurgeSelectionModifierComplexType::getPeriodModifierDatesGroup, HighLowSurgeSelectionModifierComplexType::setPeriodModifierDatesGroup, nl.ixvodex.fews.castor.PeriodModifierDatesGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _periodModifierDatesGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _astronomicalNumberSelection
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AstronomicalNumberSelection.class, "_astronomicalNumberSelection", "astronomicalNumberSelection", org.exolab.castor.xml.NodeType.Element);
        // astronomicalNumberSelection is bound in the same way, as a single optional-instance
        // element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(HighLowSurgeSelectionModifierComplexType::getAstronomicalNumberSelection, HighLowSurgeSelectionModifierComplexType::setAstronomicalNumberSelection, nl.ixvodex.fews.castor.AstronomicalNumberSelection::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _astronomicalNumberSelection
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _correctionTimeLocationAttributeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_correctionTimeLocationAttributeId", "correctionTimeLocationAttributeId", org.exolab.castor.xml.NodeType.Element);
        // Unlike the id and name strings, this string is a namespaced child element rather than an
        // attribute.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(HighLowSurgeSelectionModifierComplexType::getCorrectionTimeLocationAttributeId, HighLowSurgeSelectionModifierComplexType::setCorrectionTimeLocationAttributeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _correctionTimeLocationAttributeId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returns null, so no access mode is given for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // _identity is never assigned, so this always returns null and the class has no identity
        // field.
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties the descriptor to the model class whose method references the constructor uses.
        return nl.ixvodex.fews.castor.HighLowSurgeSelectionModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // Always null, because _nsPrefix is declared but never assigned.
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the URI set in the constructor, the same one given to each element descriptor.
        return _nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator, so checks run through the field validators
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Returns the complex type name set in the constructor.
        return _xmlName;
    }

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        // Always false, because the constructor sets it and nothing changes it.
        return _elementDefinition;
    }

}
