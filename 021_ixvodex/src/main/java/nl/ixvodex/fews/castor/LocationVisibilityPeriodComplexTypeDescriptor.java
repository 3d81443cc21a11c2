/*
 * Describes LocationVisibilityPeriodComplexType to Castor XML: its element name, its namespace,
 * and an ordered sequence of two single child elements, startDateTime then endDateTime, both of
 * type DateTimeComplexType. The constructor builds all of this state once. Each child gets an
 * anonymous handler that casts the target object and calls its matching getter or setter. The
 * getters below only return fixed values or fields the constructor set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationVisibilityPeriodComplexTypeDescriptor.
 */
public class LocationVisibilityPeriodComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


    /**
     * No code in this class assigns this field, so getNameSpacePrefix returns null and marshaling
     * picks no prefix from here.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity reports that the described type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    
    //-----------------/
    //- Constructors -/
    //-----------------/
    
    public LocationVisibilityPeriodComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "LocationVisibilityPeriodComplexType";
        // In a sequence the child elements follow the order in which their descriptors are added
        // below, so startDateTime comes before endDateTime; swapping the two blocks changes the
        // expected XML order.
        setCompositorAsSequence();
        // These three locals are reused for both child elements; each block replaces all of them
        // before use.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler    handler     = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _startDateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeComplexType.class, "_startDateTime", "startDateTime", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                // getValue has no try block, so a wrong object type surfaces as a plain
                // ClassCastException.
                LocationVisibilityPeriodComplexType target = (LocationVisibilityPeriodComplexType) object;
                return target.getStartDateTime();
            }
            public void setValue( java.lang.Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure here, such as a value that is not a DateTimeComplexType, is rethrown
                // as an IllegalStateException carrying only ex.toString(), so the original cause
                // object is dropped.
                try {
                    LocationVisibilityPeriodComplexType target = (LocationVisibilityPeriodComplexType) object;
                    target.setStartDateTime( (nl.ixvodex.fews.castor.DateTimeComplexType) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Supplies the empty object that the unmarshaller fills from the child element; the
            // parent argument is not used.
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return new nl.ixvodex.fews.castor.DateTimeComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // A single value, so a setter is called rather than an add method on a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        // A default FieldValidator with no occurrence limits set in the shown code.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _endDateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeComplexType.class, "_endDateTime", "endDateTime", org.exolab.castor.xml.NodeType.Element);
        // Same handler pattern as for startDateTime, bound to the endDateTime getter and setter
        // instead.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                LocationVisibilityPeriodComplexType target = (LocationVisibilityPeriodComplexType) object;
                return target.getEndDateTime();
            }
            public void setValue( java.lang.Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    LocationVisibilityPeriodComplexType target = (LocationVisibilityPeriodComplexType) object;
                    target.setEndDateTime( (nl.ixvodex.fews.castor.DateTimeComplexType) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                return new nl.ixvodex.fews.castor.DateTimeComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means this descriptor specifies no access mode.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null because the described type extends no other described type here.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return LocationVisibilityPeriodComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator through the XMLClassDescriptorImpl it
        // extends.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
