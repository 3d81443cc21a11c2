/*
 * Tells Castor how ShutDownActivitiesComplexType maps to XML. The constructor records the element
 * name and namespace and declares a sequence compositor. It then registers one field descriptor
 * each for the unzipActivity, zipActivity and purgeActivity child elements. Each descriptor has an
 * anonymous handler that reads the whole list as an array through the type's getter, and appends
 * one parsed child per setValue call through its add method. All three children are optional and
 * repeatable, and the getters at the end answer Castor's questions about the mapped class, names
 * and validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ShutDownActivitiesComplexTypeDescriptor.
 */
public class ShutDownActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI of this element; the three field descriptors below are given the same URI.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity returns null and the type has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShutDownActivitiesComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ShutDownActivitiesComplexType";
        
          //-- set grouping compositor
          setCompositorAsSequence();
        // These three locals are reused for each field in turn; every block overwrites desc,
        // handler and fieldValidator before using them.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler         handler        = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _unzipActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UnzipActivityComplexType.class, "_unzipActivityList", "unzipActivity", org.exolab.castor.xml.NodeType.Element);
        // Because the compositor is a sequence, the order of the addFieldDescriptor calls fixes
        // the child order: unzipActivity, then zipActivity, then purgeActivity.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                ShutDownActivitiesComplexType target = (ShutDownActivitiesComplexType) object;
                // Returns a new array copied from the list, so the marshaller walks a snapshot and
                // changes to that array do not reach the list.
                return target.getUnzipActivity();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ShutDownActivitiesComplexType target = (ShutDownActivitiesComplexType) object;
                    // Appends rather than replaces: each unzipActivity element parsed causes one
                    // call, so three such elements give a list of size three in document order.
                    target.addUnzipActivity( (nl.ixvodex.fews.castor.UnzipActivityComplexType) value);
                } catch (java.lang.Exception ex) {
                    // Any failure, including a ClassCastException when value is not an
                    // UnzipActivityComplexType, is rethrown as IllegalStateException carrying only
                    // the original's toString text, so its stack trace is lost.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Supplies an empty child for Castor to fill from the element's content before
                // setValue hands it back; the parent argument is not used.
                return new nl.ixvodex.fews.castor.UnzipActivityComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued marks this as a repeated element, which matches getValue returning an array
        // and setValue adding a single item.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _unzipActivityList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Min occurs 0 lets a document leave out unzipActivity entirely; no maximum is set, so any
        // number may appear.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        
        //-- _zipActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ZipActivityComplexType.class, "_zipActivityList", "zipActivity", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                ShutDownActivitiesComplexType target = (ShutDownActivitiesComplexType) object;
                return target.getZipActivity();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ShutDownActivitiesComplexType target = (ShutDownActivitiesComplexType) object;
                    // Same append pattern as the unzip handler, feeding the zipActivity list one
                    // element at a time.
                    target.addZipActivity( (nl.ixvodex.fews.castor.ZipActivityComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new nl.ixvodex.fews.castor.ZipActivityComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _zipActivityList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        
        //-- _purgeActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PurgeActivityComplexType.class, "_purgeActivityList", "purgeActivity", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                ShutDownActivitiesComplexType target = (ShutDownActivitiesComplexType) object;
                return target.getPurgeActivity();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ShutDownActivitiesComplexType target = (ShutDownActivitiesComplexType) object;
                    // Same append pattern again, feeding the purgeActivity list; errors are
                    // wrapped the same way.
                    target.addPurgeActivity( (nl.ixvodex.fews.castor.PurgeActivityComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new nl.ixvodex.fews.castor.PurgeActivityComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _purgeActivityList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ShutDownActivitiesComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null because this descriptor extends no other described type.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass() {
        // The class the handlers above cast their object argument to; this must stay in step with
        // the casts in getValue and setValue.
        return nl.ixvodex.fews.castor.ShutDownActivitiesComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix() {
        // The constructor never sets nsPrefix, so this returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so validating a
        // ShutDownActivitiesComplexType applies the min-occurs field validators set in the
        // constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
