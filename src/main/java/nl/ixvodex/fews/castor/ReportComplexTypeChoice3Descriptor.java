/*
 * Tells Castor how to map ReportComplexTypeChoice3 to XML in the fews namespace. It describes a
 * choice with a single field, the ReportComplexTypeChoice3Item, and the item's own descriptor
 * supplies the thresholdLocationId and thresholdLocationSetId elements. The constructor builds the
 * whole description once, and the getters then only report fixed values.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportComplexTypeChoice3Descriptor.
 * 
 * Describes the choice elements of ReportComplexTypeChoice3 for castor, one field per element.
 */
public class ReportComplexTypeChoice3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Never assigned, so getXMLName returns null and the type has no element name of its own.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null: the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportComplexTypeChoice3Descriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Marks the described class as a choice, so only one of its fields is expected to be
        // present.
        setCompositorAsChoice();
        //-- _reportComplexTypeChoice3Item
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item.class, "_reportComplexTypeChoice3Item", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Castor reads and writes the item's fields through this nested descriptor, because the
        // container field has no element of its own.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ReportComplexTypeChoice3ItemDescriptor());
        // Pairs the getter and setter with the item constructor, so Castor can create the item
        // when it is absent.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReportComplexTypeChoice3::getReportComplexTypeChoice3Item, ReportComplexTypeChoice3::setReportComplexTypeChoice3Item, nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // The validator is attached after registration, but temp still refers to the registered
        // descriptor, so it takes effect.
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
        // No parent class descriptor, so every field comes from this descriptor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportComplexTypeChoice3.class;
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
        // The descriptor serves as its own type validator over the field registered in the
        // constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
