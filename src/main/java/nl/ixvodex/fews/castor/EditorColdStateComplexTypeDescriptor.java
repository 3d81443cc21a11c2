/*
 * Castor XML class descriptor that maps EditorColdStateComplexType objects to the element
 * "EditorColdStateComplexType" in the namespace set below. The constructor registers five element
 * fields in sequence order: coldState, coldStateTextDisplay, time0, initialDisplayForecastLength
 * and minimalForecastLength. Each field gets an anonymous handler that casts the target and
 * delegates to its getter or setter. Castor's marshaller and unmarshaller query the getters at the
 * end of this class for the Java class, XML name and namespace. The field validators attached here
 * are consulted when the object is validated.
 */
package nl.ixvodex.fews.castor;

//---------------------------------/
//- Class EditorColdStateComplexTypeDescriptor -/
//---------------------------------/

/**
 * Class EditorColdStateComplexTypeDescriptor.
 */

public class EditorColdStateComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    //----------------/
    //- Constructors -/
    //----------------/

    public EditorColdStateComplexTypeDescriptor() {
        super();
        // Every field descriptor below repeats this same URI, so changing the namespace means
        // changing all six places.
        nsURI = "http://www.ixvodex.nl/fews";
        // Local name of the described element; getXMLName returns it, and with nsURI it identifies
        // the element on input.
        xmlName = "EditorColdStateComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reused for each field: every block reassigns desc, handler and
        // fieldValidator before registering the next field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        //-- initialize element descriptors

        //-- _coldState
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ColdStateComplexType.class, "_coldState",
                "coldState", org.exolab.castor.xml.NodeType.Element);
        // getValue is used when writing XML and setValue when reading it; both cast the target
        // object, so a descriptor applied to any other class fails with ClassCastException.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                return target.getColdState();
            }

            // Any exception from the cast or the setter, including a value of the wrong type, is
            // rethrown as IllegalStateException carrying ex.toString() as its message.
            public void setValue(final Object object, final Object value)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                    target.setColdState((ColdStateComplexType) value);
                } catch (final java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Called by the unmarshaller to create an empty child object, which is then filled
            // from the nested element and passed to setValue.
            public Object newInstance(final Object parent) {
                return new ColdStateComplexType();
            }
        };
        // The handler must be attached before addFieldDescriptor, since the registered descriptor
        // is what Castor uses to read and write the field.
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below, so validation fails when coldState is null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _coldState
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 1 makes the element mandatory in the sequence; coldStateTextDisplay gets the
        // same rule, while the last three fields set no minimum.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _coldStateTextDisplay
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(EditorTextDisplayComplexType.class,
                "_coldStateTextDisplay", "coldStateTextDisplay", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as the coldState handler, for the text display child; it is also required
        // with minOccurs 1.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                return target.getColdStateTextDisplay();
            }

            public void setValue(final Object object, final Object value)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                    target.setColdStateTextDisplay((EditorTextDisplayComplexType) value);
                } catch (final java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new EditorTextDisplayComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _coldStateTextDisplay
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _time0
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.util.Date.class, "_time0", "time0", org.exolab.castor.xml.NodeType.Element);
        // The time0 handler below returns and accepts java.util.Date; the XML text form is handled
        // by the wrapper installed after it.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                return target.getTime0();
            }

            public void setValue(final Object object, final Object value)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                    target.setTime0((java.util.Date) value);
                } catch (final java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                // Creates a Date holding the current time; the value actually stored comes through
                // setValue after the element text is parsed.
                return new java.util.Date();
            }
        };
        // DateFieldHandler wraps the plain handler to convert between the element's date text and
        // java.util.Date, so the inner handler only sees Date objects.
        desc.setHandler( new org.exolab.castor.xml.handlers.DateFieldHandler(handler));
        // Marked immutable so Castor replaces the whole Date through setValue instead of creating
        // one and filling it in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _time0
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator has no minOccurs set and the field is not marked required, so time0 may be
        // absent.
        desc.setValidator(fieldValidator);
        //-- _initialDisplayForecastLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_initialDisplayForecastLength", "initialDisplayForecastLength", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as above, creating a TimeSpanComplexType child; this field is optional like
        // time0.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                return target.getInitialDisplayForecastLength();
            }

            public void setValue(final Object object, final Object value)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    final EditorColdStateComplexType target =
                            (EditorColdStateComplexType) object;
                    target.setInitialDisplayForecastLength((TimeSpanComplexType) value);
                } catch (final java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new TimeSpanComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _initialDisplayForecastLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence limits are set, so initialDisplayForecastLength is optional.
        desc.setValidator(fieldValidator);
        //-- _minimalForecastLength (read by the scenario editor's RunDialog)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_minimalForecastLength", "minimalForecastLength", org.exolab.castor.xml.NodeType.Element);
        // Identical to the previous handler except that it reads and writes the
        // minimalForecastLength property.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final EditorColdStateComplexType target = (EditorColdStateComplexType) object;
                return target.getMinimalForecastLength();
            }

            public void setValue(final Object object, final Object value)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    final EditorColdStateComplexType target =
                            (EditorColdStateComplexType) object;
                    target.setMinimalForecastLength((TimeSpanComplexType) value);
                } catch (final java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(final Object parent) {
                return new TimeSpanComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _minimalForecastLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence limits, so minimalForecastLength is optional; as the last field added it
        // must come last in the sequence.
        desc.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends
     * 
     * @return the descriptor of the extended class, null if none.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No base descriptor is returned, so only the five fields registered in the constructor
        // describe the class.
        return null;
    }

    /**
     * Method getIdentity
     * 
     * @return the identity FieldDescriptor.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null and the class has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * @return the Class EditorColdStateComplexType.
     */
    public java.lang.Class getJavaClass() {
        // The unmarshaller instantiates this class for each matching element and passes it to the
        // handlers above.
        return nl.ixvodex.fews.castor.EditorColdStateComplexType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * @return the namespace prefix to use when marshaling the class.
     */
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so this returns null and no fixed prefix is requested
        // when marshaling.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * @return the namespace URI used when marshaling and unmarshaling
     * this class.
     */
    public java.lang.String getNameSpaceURI() {
        // Returns the URI set in the constructor, the same one given to every field descriptor.
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, applying the field validators
        // attached in the constructor.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Returns the local name assigned in the constructor.
        return xmlName;
    }

}
