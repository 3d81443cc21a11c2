/*
 * Describes to the Castor XML framework how a ShapeLayerElementsSequence maps to and from elements
 * in the fews namespace. The constructor registers one field descriptor per element in a fixed
 * order, each pairing a Java type and XML name with a handler built from the bean's accessors. The
 * last descriptor points at the nested choice descriptor, so that choice's children are read and
 * written inline. The getters then report the class, namespace and null metadata that Castor
 * consults during marshalling and unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequenceDescriptor.
 */
public class ShapeLayerElementsSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor to the fews namespace, so getNameSpaceURI returns that URI for the
     * class as a whole.
     */
    private java.lang.String nsURI;

    /**
     * Not assigned in this class, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Left null, which getIdentity passes on, so the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequenceDescriptor() {
        super();
        // The same URI is also set on every field descriptor below, so each element is matched in
        // the fews namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        // Sequence compositor: the elements are expected in the order in which their descriptors
        // are added below, so reordering the addFieldDescriptor blocks changes the expected
        // element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _classBreaks
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksComplexType.class, "_classBreaks", "classBreaks", 
                org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler also gets a constructor reference, so Castor can create an empty
        // ClassBreaksComplexType when a classBreaks element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElementsSequence::getClassBreaks, ShapeLayerElementsSequence::setClassBreaks,
                nl.ixvodex.fews.castor.ClassBreaksComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _classBreaksAttributeName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_classBreaksAttributeName", "classBreaksAttributeName", 
                org.exolab.castor.xml.NodeType.Element);
        // Plain string elements need only a getter and a setter; an absent element leaves the
        // field null.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsSequence::getClassBreaksAttributeName, ShapeLayerElementsSequence::setClassBreaksAttributeName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _label
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsSequence::getLabel, ShapeLayerElementsSequence::setLabel));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelBackgroundColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_labelBackgroundColor", "labelBackgroundColor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsSequence::getLabelBackgroundColor, ShapeLayerElementsSequence::setLabelBackgroundColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelBorderColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_labelBorderColor", "labelBorderColor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsSequence::getLabelBorderColor, ShapeLayerElementsSequence::setLabelBorderColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelFontColor
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_labelFontColor", "labelFontColor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElementsSequence::getLabelFontColor, ShapeLayerElementsSequence::setLabelFontColor));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelFontSize
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_labelFontSize", "labelFontSize", 
                org.exolab.castor.xml.NodeType.Element);
        // The int is primitive, so the handler also takes has and delete methods; these let Castor
        // tell an absent labelFontSize from a stored 0 and skip writing it when it is unset.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElementsSequence::getLabelFontSize,
                ShapeLayerElementsSequence::hasLabelFontSize,
                ShapeLayerElementsSequence::setLabelFontSize,
                ShapeLayerElementsSequence::deleteLabelFontSize));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _labelOpaqueness
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_labelOpaqueness", "labelOpaqueness", 
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive handling as labelFontSize, applied to labelOpaqueness.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElementsSequence::getLabelOpaqueness,
                ShapeLayerElementsSequence::hasLabelOpaqueness,
                ShapeLayerElementsSequence::setLabelOpaqueness,
                ShapeLayerElementsSequence::deleteLabelOpaqueness));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _shapeLayerElementsSequenceChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice.class, "_shapeLayerElementsSequenceChoice", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // The XML name given above is a placeholder that is not used, because this field is
        // flagged as a container below: the choice has no element of its own, and its labelAtLine
        // or labelXAttribute and labelYAttribute children sit directly among this sequence's
        // elements.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElementsSequence::getShapeLayerElementsSequenceChoice, ShapeLayerElementsSequence::setShapeLayerElementsSequenceChoice,
                nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoice::new));
        temp.setContainer(true);
        // Supplies the nested descriptor, which uses a choice compositor: either labelAtLine, or
        // the inner group of labelXAttribute and labelYAttribute.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsSequenceChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each field here is single-valued, so at most one occurrence of each element is mapped.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ShapeLayerElementsSequenceDescriptor()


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
        // Null, so no specific access mode is declared for this class.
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
        // Ties the descriptor to ShapeLayerElementsSequence, the type whose accessors the handlers
        // above call.
        return nl.ixvodex.fews.castor.ShapeLayerElementsSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is not set in this class, so null is returned and no fixed prefix is requested.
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
        // The descriptor serves as its own validator, checking the field descriptors registered in
        // the constructor.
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
        return xmlName;
    }

}
