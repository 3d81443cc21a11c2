/*
 * Castor XML class descriptor that tells the framework how to read and write
 * DisplayComplexTypeChoice4Sequence. The constructor registers four element fields, in order:
 * three optional int font sizes, each with a minimum of 1, and a required, repeating subplot
 * element. Each field gets an anonymous handler that connects Castor's untyped get and set calls
 * to the target's accessor methods, plus a validator used during validation. The getter methods at
 * the end return fixed class metadata that Castor reads when it marshals or unmarshals.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoice4SequenceDescriptor.
 */
public class DisplayComplexTypeChoice4SequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * The namespace reported for the class as a whole. Each field descriptor below sets the same
     * URI from its own literal, so changing this value does not change the field namespaces.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoice4SequenceDescriptor() {
        super();
        // With a sequence compositor the child elements must appear in the order they are
        // registered: legendFontSize, axisTitleFontSize, tickLabelFontSize, then subplot.
        // Reordering the addFieldDescriptor calls changes the element order the XML must follow.
        setCompositorAsSequence();
        // These three locals are reused by every field block. Each block must attach its handler
        // and validator to desc before the next block assigns desc again.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize element descriptors

        //-- _legendFontSize
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.Integer.TYPE,
                        "_legendFontSize",
                        "legendFontSize",
                        org.exolab.castor.xml.NodeType.Element);
        // The handler adapts the primitive int property to the Object values Castor passes around,
        // and uses the has/delete pair to model a missing element.
        handler =
                new org.exolab.castor.xml.XMLFieldHandler() {
                    public java.lang.Object getValue(java.lang.Object object)
                            throws java.lang.IllegalStateException {
                        DisplayComplexTypeChoice4Sequence target =
                                (DisplayComplexTypeChoice4Sequence) object;
                        // Returning null when the value was never set lets the optional element be
                        // left out. Otherwise whatever the int getter holds would be written.
                        if (!target.hasLegendFontSize()) { return null; }
                        // Boxes the int, because the handler contract deals only in Objects.
                        return new java.lang.Integer(target.getLegendFontSize());
                    }

                    public void setValue(java.lang.Object object, java.lang.Object value)
                            throws java.lang.IllegalStateException, java.lang.IllegalArgumentException {
                        try {
                            DisplayComplexTypeChoice4Sequence target =
                                    (DisplayComplexTypeChoice4Sequence) object;
                            // if null, use delete method for optional primitives
                            if (value == null) {
                                // An int cannot hold null, so a null value clears the presence
                                // flag through the delete method instead of storing a number.
                                target.deleteLegendFontSize();
                                return;
                            }
                            target.setLegendFontSize(
                                    ((java.lang.Integer) value).intValue());
                        } catch (java.lang.Exception ex) {
                            // Any failure, including a ClassCastException from a value that is not
                            // an Integer, is rethrown as IllegalStateException. Only the message
                            // text of the original exception is kept.
                            throw new IllegalStateException(ex.toString());
                        }
                    }

                    // A primitive field has no child object to build, so there is nothing to
                    // instantiate.
                    public java.lang.Object newInstance(java.lang.Object parent) {
                        return null;
                    }
                };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Registration order fixes this element's position in the sequence.
        addFieldDescriptor(desc);

        //-- validation code for: _legendFontSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator =
                    new org.exolab.castor.xml.validators.IntegerValidator();
            // Only a lower bound is set. For example, 0 fails validation and 1 or 72 passes, and
            // there is no upper limit.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        // The validator is attached after registration. This still takes effect because desc
        // refers to the same descriptor object that was added.
        desc.setValidator(fieldValidator);
        //-- _axisTitleFontSize
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.Integer.TYPE,
                        "_axisTitleFontSize",
                        "axisTitleFontSize",
                        org.exolab.castor.xml.NodeType.Element);
        // Same pattern as legendFontSize, this time bound to the axisTitleFontSize accessors.
        handler =
                new org.exolab.castor.xml.XMLFieldHandler() {
                    public java.lang.Object getValue(java.lang.Object object)
                            throws java.lang.IllegalStateException {
                        DisplayComplexTypeChoice4Sequence target =
                                (DisplayComplexTypeChoice4Sequence) object;
                        // An unset value returns null, so the optional element is left out.
                        if (!target.hasAxisTitleFontSize()) { return null; }
                        return new java.lang.Integer(target.getAxisTitleFontSize());
                    }

                    public void setValue(java.lang.Object object, java.lang.Object value)
                            throws java.lang.IllegalStateException, java.lang.IllegalArgumentException {
                        try {
                            DisplayComplexTypeChoice4Sequence target =
                                    (DisplayComplexTypeChoice4Sequence) object;
                            // if null, use delete method for optional primitives
                            if (value == null) {
                                target.deleteAxisTitleFontSize();
                                return;
                            }
                            target.setAxisTitleFontSize(
                                    ((java.lang.Integer) value).intValue());
                        } catch (java.lang.Exception ex) {
                            throw new IllegalStateException(ex.toString());
                        }
                    }

                    public java.lang.Object newInstance(java.lang.Object parent) {
                        return null;
                    }
                };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _axisTitleFontSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator =
                    new org.exolab.castor.xml.validators.IntegerValidator();
            // Same minimum of 1 and no maximum as the legend font size.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _tickLabelFontSize
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        java.lang.Integer.TYPE,
                        "_tickLabelFontSize",
                        "tickLabelFontSize",
                        org.exolab.castor.xml.NodeType.Element);
        // Same pattern again, bound to the tickLabelFontSize accessors.
        handler =
                new org.exolab.castor.xml.XMLFieldHandler() {
                    public java.lang.Object getValue(java.lang.Object object)
                            throws java.lang.IllegalStateException {
                        DisplayComplexTypeChoice4Sequence target =
                                (DisplayComplexTypeChoice4Sequence) object;
                        // An unset value returns null, so the optional element is left out.
                        if (!target.hasTickLabelFontSize()) { return null; }
                        return new java.lang.Integer(target.getTickLabelFontSize());
                    }

                    public void setValue(java.lang.Object object, java.lang.Object value)
                            throws java.lang.IllegalStateException, java.lang.IllegalArgumentException {
                        try {
                            DisplayComplexTypeChoice4Sequence target =
                                    (DisplayComplexTypeChoice4Sequence) object;
                            // if null, use delete method for optional primitives
                            if (value == null) {
                                target.deleteTickLabelFontSize();
                                return;
                            }
                            target.setTickLabelFontSize(
                                    ((java.lang.Integer) value).intValue());
                        } catch (java.lang.Exception ex) {
                            throw new IllegalStateException(ex.toString());
                        }
                    }

                    public java.lang.Object newInstance(java.lang.Object parent) {
                        return null;
                    }
                };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _tickLabelFontSize
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator =
                    new org.exolab.castor.xml.validators.IntegerValidator();
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _subplotList
        desc =
                new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                        nl.ixvodex.fews.castor.SubPlotComplexType.class,
                        "_subplotList",
                        "subplot",
                        org.exolab.castor.xml.NodeType.Element);
        // The subplot handler works on a multivalued field. Reading returns the whole property,
        // and writing is called once per element.
        handler =
                new org.exolab.castor.xml.XMLFieldHandler() {
                    public java.lang.Object getValue(java.lang.Object object)
                            throws java.lang.IllegalStateException {
                        DisplayComplexTypeChoice4Sequence target =
                                (DisplayComplexTypeChoice4Sequence) object;
                        // Castor reads every subplot through this single getter when it marshals.
                        return target.getSubplot();
                    }

                    public void setValue(java.lang.Object object, java.lang.Object value)
                            throws java.lang.IllegalStateException, java.lang.IllegalArgumentException {
                        try {
                            DisplayComplexTypeChoice4Sequence target =
                                    (DisplayComplexTypeChoice4Sequence) object;
                            // On unmarshalling, this is called once for each subplot element. Each
                            // call passes that element's object to addSubplot, in document order.
                            target.addSubplot((SubPlotComplexType) value);
                        } catch (java.lang.Exception ex) {
                            throw new IllegalStateException(ex.toString());
                        }
                    }

                    public java.lang.Object newInstance(java.lang.Object parent) {
                        // Gives Castor an empty SubPlotComplexType to fill from the element's
                        // content before setValue receives it.
                        return new nl.ixvodex.fews.castor.SubPlotComplexType();
                    }
                };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with multivalued means the element may repeat but cannot be absent.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _subplotList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one subplot is needed and no maximum is set. A sequence with zero subplot
        // elements fails validation, while any count from one upward passes.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so every field of the class is described in this constructor.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Returns the identity field, which this constructor never assigns.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass() {
        // The class that each handler casts its target object to. If the two did not match, every
        // handler call would fail with a ClassCastException, which is wrapped as
        // IllegalStateException.
        return nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        // No prefix is assigned in this class, so this returns whatever nsPrefix holds.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator. Validation therefore checks each
        // registered field against the validator attached to it above.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Returns the xmlName field, which this constructor does not assign.
        return xmlName;
    }

}
