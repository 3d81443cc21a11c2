/*
 * Describes to Castor how CoefficientSetBaseComplexType maps onto XML in the namespace set below,
 * under the element name CoefficientSetBaseComplexType. The constructor registers one field
 * descriptor for the lowerLimit element and one for upperLimit, in that order. Each descriptor's
 * handler converts between the target's primitive float plus has-flag pair and a nullable Float.
 * Each descriptor also gets a float type validator. The getters hand Castor the namespace, XML
 * name and Java class; there is no supertype descriptor, no access mode and no identity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CoefficientSetBaseComplexTypeDescriptor.
**/
public class CoefficientSetBaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * nsPrefix is never assigned in this class, so getNameSpacePrefix returns null and no prefix
     * is requested.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * Never assigned here, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public CoefficientSetBaseComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "CoefficientSetBaseComplexType";
        
        
          //-- set grouping compositor
          setCompositorAsSequence();
        // These three locals are reused for each field in turn; each descriptor must be fully
        // configured before the variables are reassigned for the next field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- _lowerLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_lowerLimit", "lowerLimit", org.exolab.castor.xml.NodeType.Element);
        // Returning null when hasLowerLimit is false lets Castor omit the element. Otherwise the
        // float is boxed; for example, after setLowerLimit(2.5f) this returns Float 2.5.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CoefficientSetBaseComplexType target = (CoefficientSetBaseComplexType) object;
                if(!target.hasLowerLimit()) { return null; }
                return (java.lang.Float.valueOf(target.getLowerLimit()));
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // A wrong value type, such as a String, raises ClassCastException here. It is
                // rethrown as IllegalStateException carrying only the exception's text.
                try {
                    CoefficientSetBaseComplexType target = (CoefficientSetBaseComplexType) object;
                    
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // This only clears the has-flag. getLowerLimit still returns the
                        // previously stored float, so callers must check hasLowerLimit first.
                        target.deleteLowerLimit();
                        return;
                    }
                    target.setLowerLimit( ((java.lang.Float)value).floatValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returns null because the field is a primitive float, so there is no child object for
            // Castor to construct.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // lowerLimit occurs at most once, so it maps to a single value and not a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        // Only the float type validator is attached; no minimum or maximum is configured on it
        // here.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            
            
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _upperLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_upperLimit", "upperLimit", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as lowerLimit: null from getValue when the flag is unset, and
        // deleteUpperLimit when Castor passes null.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CoefficientSetBaseComplexType target = (CoefficientSetBaseComplexType) object;
                if(!target.hasUpperLimit()) { return null; }
                return (java.lang.Float.valueOf(target.getUpperLimit()));
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CoefficientSetBaseComplexType target = (CoefficientSetBaseComplexType) object;
                    
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // As with lowerLimit, this clears only the flag and leaves the stored
                        // float in place.
                        target.deleteUpperLimit();
                        return;
                    }
                    target.setUpperLimit( ((java.lang.Float)value).floatValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            
            
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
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
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Null means no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null tells Castor that this descriptor extends no other class descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity for this class.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass()
    {
        // Links this descriptor to the class whose instances Castor creates and fills on
        // unmarshalling.
        return nl.ixvodex.fews.castor.CoefficientSetBaseComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator, so validating an instance goes through
        // the field descriptors registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        // Element name used when an instance is marshalled as a root element.
        return xmlName;
    }

}
