/*
 * Describes to Castor how AddEditLocationComplexType maps to XML: an optional boolean attribute
 * overwriteMissing and a required location element, written in sequence in the PI namespace. The
 * constructor builds one field descriptor per field, and each gets an anonymous handler that reads
 * and writes the target object's properties. The marshaller calls getValue, and the unmarshaller
 * calls newInstance and setValue. The getters then report the class, XML name and namespace, and
 * return null for access mode and parent descriptor.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class AddEditLocationComplexTypeDescriptor.
 */
public class AddEditLocationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * No code here assigns nsPrefix, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * No code here assigns identity, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public AddEditLocationComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "AddEditLocationComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reassigned for each field in turn, so every descriptor must be
        // added before the next field overwrites them.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler         handler        = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator = null;
        //-- initialize attribute descriptors
        
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_overwriteMissing", "overwriteMissing", org.exolab.castor.xml.NodeType.Attribute);
        // The overwriteMissing attribute is a primitive boolean, so the handler goes through the
        // has/delete methods to tell "unset" apart from false.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                AddEditLocationComplexType target = (AddEditLocationComplexType) object;
                // An unset flag yields null instead of the default false.
                if(!target.hasOverwriteMissing()) { return null; }
                return (target.getOverwriteMissing()? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    AddEditLocationComplexType target = (AddEditLocationComplexType) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // A null value clears only the has flag and leaves the stored boolean as
                        // it was.
                        target.deleteOverwriteMissing();
                        return;
                    }
                    // A value that is not a Boolean throws ClassCastException here, which the
                    // catch wraps as IllegalStateException carrying only the exception's toString
                    // text.
                    target.setOverwriteMissing( ((Boolean)value).booleanValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // A primitive attribute has no child object to create, so there is nothing to
                // return.
                return null;
            }
        } );
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        
        //-- validation code for: _overwriteMissing
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            // Checks the attribute text as a boolean value during validation.
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.LocationDataComplexType.class, "_location", "location", org.exolab.castor.xml.NodeType.Element);
        // The location element holds a whole object, so this handler passes references through
        // unchanged.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                AddEditLocationComplexType target = (AddEditLocationComplexType) object;
                return target.getLocation();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    AddEditLocationComplexType target = (AddEditLocationComplexType) object;
                    target.setLocation( (nl.ixvodex.fews.castor.pi.LocationDataComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // The unmarshaller gets an empty LocationDataComplexType here and fills it from
                // the nested element before setValue attaches it.
                return new nl.ixvodex.fews.castor.pi.LocationDataComplexType();
            }
        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Marked required and single-valued: exactly one location element is expected.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _location
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With min occurs 1, validation fails when getLocation returns null.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.pi.AddEditLocationComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // A null access mode leaves the choice to Castor's default handling.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null here means this type is described with no parent descriptor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.pi.AddEditLocationComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, checking the fields through the
        // validators attached above.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
