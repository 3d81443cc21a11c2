/*
 * Tells the Castor XML framework how to map a QualifierNodeComplexTypeChoiceItem to and from XML
 * elements in the fews namespace. The constructor registers three single-valued element fields in
 * a fixed order: qualifierId, qualifierNode and constraints. Each field pairs a handler, which
 * reads and writes the item through its getters and setters, with a field validator. The fields
 * form a choice compositor, so an item carries one of these elements rather than a sequence of all
 * three.
 */
package nl.ixvodex.fews.castor;

/**
 * Class QualifierNodeComplexTypeChoiceItemDescriptor.
 */
@SuppressWarnings("all")
public class QualifierNodeComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierNodeComplexTypeChoiceItemDescriptor() {
        super();
        // The same namespace string is also set on each field descriptor below, so elements are
        // matched only when they are in this namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        // Declares the registered fields as alternatives, which is why the item class keeps three
        // separate optional properties.
        setCompositorAsChoice();
        // These three locals are reused for every field, so each block must create a new
        // descriptor, handler and validator before calling addFieldDescriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler          handler        = null;
        org.exolab.castor.xml.FieldValidator           fieldValidator = null;

        //-- initialize element descriptors

        //-- _qualifierId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierId", "qualifierId", org.exolab.castor.xml.NodeType.Element);
        // A String is treated as an immutable value, so the unmarshaller assigns it whole through
        // setValue instead of filling an instance in place.
        desc.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                QualifierNodeComplexTypeChoiceItem target = (QualifierNodeComplexTypeChoiceItem) object;
                return target.getQualifierId();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    QualifierNodeComplexTypeChoiceItem target = (QualifierNodeComplexTypeChoiceItem) object;
                    target.setQualifierId( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    // A bad cast or a failing setter is rethrown as IllegalStateException that
                    // keeps only the original exception's toString text, not its stack trace.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // Returns null because a text value is built from the element content, not created
                // by the handler.
                return null;
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _qualifierId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With "preserve", the qualifier id text is kept exactly as read, with no trimming or
            // collapsing of spaces.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // The validator is attached after addFieldDescriptor, which works because the registered
        // descriptor is this same object.
        desc.setValidator(fieldValidator);
        //-- _qualifierNode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.QualifierNodeComplexType.class, "_qualifierNode", "qualifierNode", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                QualifierNodeComplexTypeChoiceItem target = (QualifierNodeComplexTypeChoiceItem) object;
                return target.getQualifierNode();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    QualifierNodeComplexTypeChoiceItem target = (QualifierNodeComplexTypeChoiceItem) object;
                    target.setQualifierNode( (nl.ixvodex.fews.castor.QualifierNodeComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // The unmarshaller gets a fresh, empty node here, fills it from the nested element
                // and then passes it to setValue. Because that node can hold further choice items,
                // trees of any depth nest this way.
                return new nl.ixvodex.fews.castor.QualifierNodeComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _qualifierNode
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Unlike qualifierId, no type validator is set, so only the generic field checks apply to
        // the nested node.
        desc.setValidator(fieldValidator);
        //-- _constraints
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConstraintsComplexType.class, "_constraints", "constraints", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                QualifierNodeComplexTypeChoiceItem target = (QualifierNodeComplexTypeChoiceItem) object;
                return target.getConstraints();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    QualifierNodeComplexTypeChoiceItem target = (QualifierNodeComplexTypeChoiceItem) object;
                    target.setConstraints( (nl.ixvodex.fews.castor.ConstraintsComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // Works like the qualifierNode handler: an empty constraints object is created for
                // the nested element to fill.
                return new nl.ixvodex.fews.castor.ConstraintsComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _constraints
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
        // Returns null, so this descriptor names no access mode.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value as a Class
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Returns null because the item class is described with no parent class descriptor.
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
        // The constructor never assigns identity, so this returns null and the item has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // This binds the descriptor to the item class, so the field handlers' casts to
        // QualifierNodeComplexTypeChoiceItem hold for the objects Castor passes in.
        return nl.ixvodex.fews.castor.QualifierNodeComplexTypeChoiceItem.class;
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
        // The descriptor serves as its own validator, so validating an item runs the field
        // validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Returns the xmlName field, which the constructor does not set.
        return xmlName;
    }

}
