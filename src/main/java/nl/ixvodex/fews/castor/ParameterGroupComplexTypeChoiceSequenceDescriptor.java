/*
 * Describes to the Castor XML framework how ParameterGroupComplexTypeChoiceSequence maps to XML:
 * one attribute, unit, and six elements, all in the fews namespace, each bound to the bean's
 * getter and setter through method references. The constructor builds every field descriptor once
 * and registers it with the superclass; marshalling and unmarshalling then reach the bean only
 * through those handlers. The overridden getters report class-level facts such as the Java class,
 * the namespace and the validator. The two primitive elements use handlers that also call the
 * bean's has and delete methods, so an unset value can be told apart from false or zero.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterGroupComplexTypeChoiceSequenceDescriptor.
 */
public class ParameterGroupComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI of the described content; the constructor assigns it and getNameSpaceURI
     * returns it.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned in this class, so it stays null.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterGroupComplexTypeChoiceSequenceDescriptor() {
        super();
        // Assigned before any field descriptor is built; the field descriptors below repeat the
        // same URI on their own.
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the described fields as a choice compositor rather than a sequence, which Castor's
        // class-level validation treats as alternatives.
        setCompositorAsChoice();
        // temp is reused for each field below; each block configures its descriptor completely and
        // registers it before temp is pointed at the next one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _unit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The handler wraps the bean's getter and setter as method references, so renaming either
        // in ParameterGroupComplexTypeChoiceSequence breaks compilation here rather than failing
        // at run time.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexTypeChoiceSequence::getUnit, ParameterGroupComplexTypeChoiceSequence::setUnit));
        // Unlike attributes in the other descriptors of this package, unit is given the fews
        // namespace URI.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one unit value per instance.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _dimension
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DimensionComplexType.class, "_dimension", "dimension", 
                org.exolab.castor.xml.NodeType.Element);
        // Besides getter and setter, the handler receives the DimensionComplexType constructor
        // reference, which gives it a way to create a new dimension object for an incoming
        // element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ParameterGroupComplexTypeChoiceSequence::getDimension, ParameterGroupComplexTypeChoiceSequence::setDimension,
                nl.ixvodex.fews.castor.DimensionComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _displayUnit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayUnit", "displayUnit", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain String elements need no presence flag; null from the getter stands for a value
        // that was never set.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexTypeChoiceSequence::getDisplayUnit, ParameterGroupComplexTypeChoiceSequence::setDisplayUnit));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _parameterType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_parameterType", "parameterType", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexTypeChoiceSequence::getParameterType, ParameterGroupComplexTypeChoiceSequence::setParameterType));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _usesDatum
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_usesDatum", "usesDatum", 
                org.exolab.castor.xml.NodeType.Element);
        // java.lang.Boolean.TYPE is the primitive boolean class; since the bean holds a primitive,
        // the handler also takes hasUsesDatum and deleteUsesDatum, so setUsesDatum(false) still
        // counts as present while a new bean reports false from both getUsesDatum and
        // hasUsesDatum.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterGroupComplexTypeChoiceSequence::getUsesDatum,
                ParameterGroupComplexTypeChoiceSequence::hasUsesDatum,
                ParameterGroupComplexTypeChoiceSequence::setUsesDatum,
                ParameterGroupComplexTypeChoiceSequence::deleteUsesDatum));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _valueResolution
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_valueResolution", "valueResolution", 
                org.exolab.castor.xml.NodeType.Element);
        // Integer.TYPE is the primitive int class; after setValueResolution(5), hasValueResolution
        // is true, and deleteValueResolution clears only that flag, so getValueResolution still
        // returns 5 although the value now counts as absent.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterGroupComplexTypeChoiceSequence::getValueResolution,
                ParameterGroupComplexTypeChoiceSequence::hasValueResolution,
                ParameterGroupComplexTypeChoiceSequence::setValueResolution,
                ParameterGroupComplexTypeChoiceSequence::deleteValueResolution));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _valueResolutionUnit
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_valueResolutionUnit", "valueResolutionUnit", 
                org.exolab.castor.xml.NodeType.Element);
        // Unlike valueResolution, this String has no has or delete method; null is its only way to
        // be absent.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexTypeChoiceSequence::getValueResolutionUnit, ParameterGroupComplexTypeChoiceSequence::setValueResolutionUnit));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ParameterGroupComplexTypeChoiceSequenceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Returning null reports that no access mode is specified for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this returns null: the class has no identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the bean class whose instances its handlers read and write.
        return nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoiceSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no namespace prefix is proposed for marshalling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        // Reads this class's own field, so the result is the URI assigned in the constructor,
        // whatever namespace state the superclass holds.
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator, so validating an instance runs the
        // superclass's checks over the field descriptors registered above.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // xmlName is never assigned, so this returns null and the described content has no element
        // name of its own.
        return xmlName;
    }

}
