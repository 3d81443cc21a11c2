/*
 * Tells the Castor XML framework how a ProfileTimeSeriesInputVariableComplexType object maps to
 * and from XML. The constructor builds one field descriptor for each child element: timeStep,
 * relativeViewPeriod, data and timeZone. Each descriptor gets an anonymous handler that reads
 * through the bean's getter, writes through its setter or adder, and creates fresh child objects
 * during unmarshalling. All descriptors are stored in the inherited field list and are configured
 * only in the constructor. The overridden getters then report the fixed class, namespace and
 * element name that Castor uses when it marshals, unmarshals or validates an instance.
 */
package nl.ixvodex.fews.castor;

public class ProfileTimeSeriesInputVariableComplexTypeDescriptor
extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ProfileTimeSeriesInputVariableComplexTypeDescriptor(
    ) {
        super();
        // Every element of this type is qualified with this one namespace, and each child added
        // below repeats it. The prefix field is never assigned, so getNameSpacePrefix returns
        // null.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ProfileTimeSeriesInputVariableComplexType";

        // -- set grouping compositor
        setCompositorAsSequence();
        // The compositor is a sequence, so the order of the addFieldDescriptor calls below fixes
        // the element order: timeStep, relativeViewPeriod, data, timeZone. These three locals are
        // reused for each field in turn, so each block must finish configuring desc before the
        // next block reassigns it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _timeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_timeStep", "timeStep", org.exolab.castor.xml.NodeType.Element);
        // getValue reads the current child from the bean, and setValue stores the parsed child.
        // newInstance supplies an empty TimeStepComplexType for the unmarshaller to fill.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            @Override
            public java.lang.Object getValue(final java.lang.Object object)
            throws IllegalStateException {
                final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                return target.getTimeStep();
            }

            @Override
            public void setValue(
                    final java.lang.Object object,
                    final java.lang.Object value)
            throws IllegalStateException, IllegalArgumentException {
                try {
                    final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                    target.setTimeStep( (TimeStepComplexType) value);
                } catch (Exception ex) {
                    // Any failure is rethrown as IllegalStateException, for example a
                    // ClassCastException when value is not a TimeStepComplexType. The new
                    // exception carries only the original exception's text, not the exception
                    // itself.
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public java.lang.Object newInstance(
                    final java.lang.Object parent) {
                return new TimeStepComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, and setRequired is not called here, unlike for the data field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeStep
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator has no occurrence limits set; only the data field below adds a minimum.
        desc.setValidator(fieldValidator);
        //-- _relativeViewPeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            @Override
            public java.lang.Object getValue(final java.lang.Object object)
            throws IllegalStateException {
                final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                return target.getRelativeViewPeriod();
            }

            @Override
            public void setValue(
                    final java.lang.Object object,
                    final java.lang.Object value)
            throws IllegalStateException, IllegalArgumentException {
                try {
                    final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                    target.setRelativeViewPeriod( (TimeSeriesSetRelativePeriodComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public java.lang.Object newInstance(
                    final java.lang.Object parent) {
                return new TimeSeriesSetRelativePeriodComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _relativeViewPeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _dataList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesDataComplexType.class, "_dataList", "data", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            @Override
            public java.lang.Object getValue(final java.lang.Object object)
            throws IllegalStateException {
                final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                // getData() copies the list into a fresh array on each call, so the marshaller
                // iterates a snapshot of the entries.
                return target.getData();
            }

            @Override
            public void setValue(
                    final java.lang.Object object,
                    final java.lang.Object value)
            throws IllegalStateException, IllegalArgumentException {
                try {
                    final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                    // For this multivalued field Castor calls setValue once per data element, and
                    // addData appends each one, so the list keeps document order.
                    target.addData( (TimeSeriesDataComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public java.lang.Object newInstance(
                    final java.lang.Object parent) {
                return new TimeSeriesDataComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and multivalued: at least one data element is expected, matching the minimum
        // occurrence of 1 set on the validator below.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _dataList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1, validating an object whose data list is empty fails, so the bean's
        // isValid returns false for it.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneComplexType.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            @Override
            public java.lang.Object getValue(final java.lang.Object object)
            throws IllegalStateException {
                final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                return target.getTimeZone();
            }

            @Override
            public void setValue(
                    final java.lang.Object object,
                    final java.lang.Object value)
            throws IllegalStateException, IllegalArgumentException {
                try {
                    final ProfileTimeSeriesInputVariableComplexType target = (ProfileTimeSeriesInputVariableComplexType) object;
                    target.setTimeZone( (TimeZoneComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
            public java.lang.Object newInstance(
                    final java.lang.Object parent) {
                return new TimeZoneComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Like timeStep and relativeViewPeriod, timeZone is a single child, and it is the last
        // element of the sequence.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeZone
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is specified for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base descriptor, so only the four fields added in the constructor describe this type.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned, so this always returns null and the type has no
        // identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the bean class whose getters and setters the handlers above
        // call.
        return nl.ixvodex.fews.castor.ProfileTimeSeriesInputVariableComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, so validation checks the field
        // validators configured in the constructor, such as the minimum of one data element.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // Returns the element name set in the constructor, which equals the complex type's name.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
