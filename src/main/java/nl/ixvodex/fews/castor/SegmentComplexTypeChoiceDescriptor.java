/*
 * Describes to Castor how SegmentComplexTypeChoice is bound to XML in the fews namespace. The
 * constructor marks the fields as a choice and registers one field, the
 * SegmentComplexTypeChoiceItem. That field's own fields come from
 * SegmentComplexTypeChoiceItemDescriptor. The overridden getters report the bound class, namespace
 * and validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SegmentComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of SegmentComplexTypeChoice for castor, one field per element.
 */
public class SegmentComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Never assigned in this class, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Treats the described fields as alternatives of an XML choice rather than as a sequence.
        setCompositorAsChoice();
        //-- _segmentComplexTypeChoiceItem
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem.class, "_segmentComplexTypeChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Reads and writes the item through the SegmentComplexTypeChoice accessors, and the
        // constructor reference supplies a new SegmentComplexTypeChoiceItem to fill during
        // unmarshalling.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SegmentComplexTypeChoice::getSegmentComplexTypeChoiceItem, SegmentComplexTypeChoice::setSegmentComplexTypeChoiceItem, nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItem::new));
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SegmentComplexTypeChoiceItemDescriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // temp is the same object already added, so attaching the validator after
        // addFieldDescriptor still changes the registered descriptor.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SegmentComplexTypeChoice.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator, through its XMLClassDescriptorImpl
        // base.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
