/*
 * Describes the SegmentComplexTypeChoice2 wrapper to Castor as a choice compositor holding a
 * single container field, its item, whose elements are defined by
 * SegmentComplexTypeChoice2ItemDescriptor. The handler reads and sets the item on the wrapper, and
 * supplies a new item through the item constructor while unmarshalling. The getters return fields
 * that are either set once in the constructor or never assigned, so the descriptor does not change
 * after construction.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SegmentComplexTypeChoice2Descriptor.
 * 
 * Describes the choice elements of SegmentComplexTypeChoice2 for castor, one field per element.
 */
public class SegmentComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Never assigned, so getXMLName returns null and the wrapper has no element name of its own.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeChoice2Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Choice compositor: only one alternative of the item is expected in the enclosing
        // element.
        setCompositorAsChoice();
        //-- _segmentComplexTypeChoice2Item
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item.class, "_segmentComplexTypeChoice2Item", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SegmentComplexTypeChoice2::getSegmentComplexTypeChoice2Item, SegmentComplexTypeChoice2::setSegmentComplexTypeChoice2Item, nl.ixvodex.fews.castor.SegmentComplexTypeChoice2Item::new));
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.SegmentComplexTypeChoice2ItemDescriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The descriptor is added by reference, so the validator attached on the following lines
        // still applies to it.
        addFieldDescriptor(temp);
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
        // Null means there is no parent descriptor, so no mapped fields are inherited.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SegmentComplexTypeChoice2.class;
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
        // The descriptor serves as its own type validator, covering the fields registered in the
        // constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
