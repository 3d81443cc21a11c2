/*
 * Castor class descriptor that tells the XML marshaller and unmarshaller how
 * SampleNonEquidistantComplexType maps to XML. The constructor does all the work. It links the
 * inherited base descriptor, registers three required, single-valued child elements in a fixed
 * sequence, and then tightens the validator on the inherited className element. Each child element
 * gets a handler that reads and writes the bean through its getters and setters. The remaining
 * methods only return metadata fixed in the constructor or inherited from the base.
 */
package nl.ixvodex.fews.castor;

public class SampleNonEquidistantComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    /**
     * Assigned in the constructor and returned by getNameSpaceURI; the same namespace is also set
     * on each child element descriptor below.
     */
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned in this class, so getIdentity always falls back to the inherited identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public SampleNonEquidistantComplexTypeDescriptor() {
        super();

        // The base type's fields stay on a separate parent descriptor instead of being copied
        // here, so the className descriptor changed at the end of the constructor is not one
        // declared in this class.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SampleNonEquidistantComplexType";
        // With a sequence compositor, the child elements are expected in the order they are added
        // below: nonEquidistantInputVariable, then interpolationType, then outputVariable.
        // Reordering the addFieldDescriptor calls changes the expected XML order.
        setCompositorAsSequence();
        // These three locals are reused; each field block below reassigns them before use.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator    fieldValidator = null;

        //-- _nonEquidistantInputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_nonEquidistantInputVariable", "nonEquidistantInputVariable", org.exolab.castor.xml.NodeType.Element);
        // Getter and setter bridge between the generic marshaller and the typed bean; the Object
        // argument must be a SampleNonEquidistantComplexType.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
                SampleNonEquidistantComplexType target = (SampleNonEquidistantComplexType) object;
                return target.getNonEquidistantInputVariable();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    SampleNonEquidistantComplexType target = (SampleNonEquidistantComplexType) object;
                    target.setNonEquidistantInputVariable( (nl.ixvodex.fews.castor.InputVariableComplexType) value);
                } catch (Exception ex) {
                    // A wrong-typed object or value causes a ClassCastException, which is rethrown
                    // as IllegalStateException carrying only the exception's text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // During unmarshalling, an empty InputVariableComplexType is created and then filled
            // from the child element's content.
            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.InputVariableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        // Together with minOccurs 1 below, this makes the element mandatory and allows exactly one
        // occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _nonEquidistantInputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SampleNonEquidistantInterpolationTypeEnumStringType.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
                SampleNonEquidistantComplexType target = (SampleNonEquidistantComplexType) object;
                return target.getInterpolationType();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    SampleNonEquidistantComplexType target = (SampleNonEquidistantComplexType) object;
                    target.setInterpolationType( (nl.ixvodex.fews.castor.types.SampleNonEquidistantInterpolationTypeEnumStringType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance(Object parent) {
                // No empty instance is supplied because the enum value is built from the element
                // text by the EnumFieldHandler wrapped around this handler.
                return null;
            }
        };
        // The wrapper converts between the element text and the enum type, and then delegates to
        // the raw handler above to store or read the converted value.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SampleNonEquidistantInterpolationTypeEnumStringType.class, handler));
        // Marked immutable so the value is replaced as a whole and never filled in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interpolationType
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
                SampleNonEquidistantComplexType target = (SampleNonEquidistantComplexType) object;
                return target.getOutputVariable();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    SampleNonEquidistantComplexType target = (SampleNonEquidistantComplexType) object;
                    target.setOutputVariable( (nl.ixvodex.fews.castor.OutputVariableComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance(Object parent) {
                return new nl.ixvodex.fews.castor.OutputVariableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);

        //-- validation code for: _className
        desc = (org.exolab.castor.xml.util.XMLFieldDescriptorImpl) getFieldDescriptor("className", null, org.exolab.castor.xml.NodeType.Element);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator    typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // A minimum length of 1 makes an empty className fail validation. With whitespace
        // preserved, the text is not collapsed before the length check, so " " has length 1 and
        // passes.
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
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
        // Null means this descriptor sets no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, or the inherited identity if
     * this class defines none.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The identity field is never set here, so this always returns the parent descriptor's
        // identity.
        return identity==null?super.getIdentity():identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SampleNonEquidistantComplexType.class;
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
        // The descriptor serves as its own TypeValidator, so validation of the described class
        // uses the field validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Local element name used for this type when marshalling and unmarshalling, paired with
        // the namespace URI set in the constructor.
        return xmlName;
    }

}
