/*
 * Tells the Castor XML framework how a ClassBreaksComplexTypeChoiceSequence is written to and read
 * from XML in the fews namespace. The constructor registers eight field descriptors. Each one
 * pairs an element name with method references on the data class: a repeated float list, two color
 * strings, four optional ints guarded by their has/delete flags, and one nested choice item built
 * through its no-arg constructor. The overridden getters then report the class, name and namespace
 * fixed in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksComplexTypeChoiceSequenceDescriptor.
 */
public class ClassBreaksComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ClassBreaksComplexTypeChoiceSequenceDescriptor() {
        super();
        // Namespace reported by getNameSpaceURI; every field descriptor below repeats the same
        // URI, so changing it here means changing all eight of those calls too.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "ClassBreaksComplexTypeChoiceSequence";
        // False marks the described schema type as neither a global element nor an element with an
        // anonymous type, and this is what isElementDefinition returns.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // One descriptor variable and one validator variable are reused for each field in turn, so
        // each block must finish configuring desc before the next assignment replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _lowerValueList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_lowerValueList", "lowerValue", org.exolab.castor.xml.NodeType.Element);
        // Reading calls addLowerValue once per lowerValue element, which appends a boxed Float, so
        // values keep document order. Writing calls getLowerValue, which copies the list into a
        // new float array; for example, adding 1.5 then 3.0 yields {1.5f, 3.0f}.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<ClassBreaksComplexTypeChoiceSequence, java.lang.Float>(ClassBreaksComplexTypeChoiceSequence::getLowerValue, ClassBreaksComplexTypeChoiceSequence::addLowerValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat. The data class creates its list in its constructor,
        // so getLowerValue on an object with no values returns an empty array rather than null.
        desc.setMultivalued(true);
        // The order of the addFieldDescriptor calls gives the sequence its element order:
        // lowerValue, lowerColor, upperColor, the two opaqueness values, the two symbol sizes,
        // then the choice item.
        addFieldDescriptor(desc);

        //-- validation code for: _lowerValueList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A zero minimum means the sequence may hold no lowerValue elements at all.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _lowerColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lowerColor", "lowerColor", org.exolab.castor.xml.NodeType.Element);
        // Plain getter/setter pair with no presence flag, so when the element is absent the String
        // stays null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksComplexTypeChoiceSequence::getLowerColor, ClassBreaksComplexTypeChoiceSequence::setLowerColor));
        // Immutable marks the String value as replaced whole through the setter rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _lowerColor
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator sets no occurrence bounds of its own, unlike the lowerValue one.
        desc.setValidator(fieldValidator);

        //-- _upperColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_upperColor", "upperColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksComplexTypeChoiceSequence::getUpperColor, ClassBreaksComplexTypeChoiceSequence::setUpperColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _upperColor
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _lowerOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_lowerOpaquenessPercentage", "lowerOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        // The four-reference handler lets Castor tell an unset int from zero.
        // setLowerOpaquenessPercentage also sets the has-flag, hasLowerOpaquenessPercentage
        // reports that flag, and deleteLowerOpaquenessPercentage clears only the flag. For
        // example, after a set of 0 the has-method returns true; after delete it returns false,
        // yet the getter still returns 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksComplexTypeChoiceSequence::getLowerOpaquenessPercentage, ClassBreaksComplexTypeChoiceSequence::hasLowerOpaquenessPercentage, ClassBreaksComplexTypeChoiceSequence::setLowerOpaquenessPercentage, ClassBreaksComplexTypeChoiceSequence::deleteLowerOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _lowerOpaquenessPercentage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _upperOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_upperOpaquenessPercentage", "upperOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        // Uses the same presence-flag scheme as the lower opaqueness handler, through the
        // upper-opaqueness has, set and delete methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksComplexTypeChoiceSequence::getUpperOpaquenessPercentage, ClassBreaksComplexTypeChoiceSequence::hasUpperOpaquenessPercentage, ClassBreaksComplexTypeChoiceSequence::setUpperOpaquenessPercentage, ClassBreaksComplexTypeChoiceSequence::deleteUpperOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _upperOpaquenessPercentage
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _lowerSymbolSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_lowerSymbolSize", "lowerSymbolSize", org.exolab.castor.xml.NodeType.Element);
        // Uses the same presence-flag scheme for the lower symbol size, so an absent element
        // differs from an explicit 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksComplexTypeChoiceSequence::getLowerSymbolSize, ClassBreaksComplexTypeChoiceSequence::hasLowerSymbolSize, ClassBreaksComplexTypeChoiceSequence::setLowerSymbolSize, ClassBreaksComplexTypeChoiceSequence::deleteLowerSymbolSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _lowerSymbolSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _upperSymbolSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_upperSymbolSize", "upperSymbolSize", org.exolab.castor.xml.NodeType.Element);
        // Uses the same presence-flag scheme for the upper symbol size; deleting it clears only
        // the flag.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksComplexTypeChoiceSequence::getUpperSymbolSize, ClassBreaksComplexTypeChoiceSequence::hasUpperSymbolSize, ClassBreaksComplexTypeChoiceSequence::setUpperSymbolSize, ClassBreaksComplexTypeChoiceSequence::deleteUpperSymbolSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _upperSymbolSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _classBreaksComplexTypeChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem.class, "_classBreaksComplexTypeChoiceItem", "classBreaksComplexTypeChoiceItem", org.exolab.castor.xml.NodeType.Element);
        // The third reference, the ClassBreaksComplexTypeChoiceItem constructor, gives Castor a
        // fresh instance to fill when this element is read, which is then stored through the
        // setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksComplexTypeChoiceSequence::getClassBreaksComplexTypeChoiceItem, ClassBreaksComplexTypeChoiceSequence::setClassBreaksComplexTypeChoiceItem, nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceItem::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _classBreaksComplexTypeChoiceItem
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequenceDescriptor()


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
        // No access mode is defined for this class; null is returned.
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
        // _identity is never assigned in this class, so this returns null and the type has no
        // identity field.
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
        // Fixed to the data class whose method references the constructor uses.
        return nl.ixvodex.fews.castor.ClassBreaksComplexTypeChoiceSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned here, so the prefix is null.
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
        // The descriptor itself is returned as the validator, so validating this class goes
        // through the field validators registered in the constructor.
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
        // Returns the schema type name ClassBreaksComplexTypeChoiceSequence set in the
        // constructor.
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
        // Always false, because the constructor sets it and nothing else assigns it.
        return _elementDefinition;
    }

}
