/*
 * Describes to the Castor XML framework how the activity choice item maps to elements in the
 * ixvodex fews namespace. The constructor registers one element field descriptor for each of the
 * item's twelve activity fields, each wired to that class's getter and setter and to a factory for
 * new values. It also marks the content as a choice, so Castor treats the registered elements as
 * alternatives rather than a sequence. The overridden getters then report the Java class,
 * namespace, identity and validator that Castor asks for when marshalling, unmarshalling or
 * validating.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WftrActivitiesComplexTypeChoiceItemDescriptor.
 *
 */
@SuppressWarnings("all")
public class WftrActivitiesComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor and returned by getNameSpaceURI; it matches the URI given to every
     * field descriptor below.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned here, so getXMLName returns null and the item has no element name of its own;
     * only its chosen child element carries a name.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity returns null and no field acts as an identity key.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrActivitiesComplexTypeChoiceItemDescriptor() {
        // The superclass constructor runs first so its field collections exist before
        // addFieldDescriptor is called below.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Choice mode is set before any field is added, so every descriptor registered below
        // counts as one alternative of the same choice.
        setCompositorAsChoice();

        // One variable is reused for all twelve fields; each block finishes configuring its own
        // descriptor before the next assignment replaces the reference.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Reassigned with a new validator in every block, so no two fields share one validator
        // instance.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _purgeActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrPurgeActivityComplexType.class, "_purgeActivity", "purgeActivity", org.exolab.castor.xml.NodeType.Element);
        // The handler gives Castor three operations: the getter reads the value when marshalling,
        // the factory creates an empty purge activity when the element is met while unmarshalling,
        // and the setter stores it on the item.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getPurgeActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setPurgeActivity, nl.ixvodex.fews.castor.WftrPurgeActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: the field holds one object, not a list, matching the plain field on the
        // item class.
        temp.setMultivalued(false);
        // Fields are registered in declaration order, which is also the order Castor meets them
        // when it scans the choice.
        addFieldDescriptor(temp);

        //-- validation code for: _purgeActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after registration; this still works because temp refers to
        // the same descriptor object that was added.
        temp.setValidator(fieldValidator);

        //-- _copyActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrCopyActivityComplexType.class, "_copyActivity", "copyActivity", org.exolab.castor.xml.NodeType.Element);
        // Same wiring as the purge block, with the copy activity getter, setter and constructor.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getCopyActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setCopyActivity, nl.ixvodex.fews.castor.WftrCopyActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _copyActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _workflowActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType.class, "_workflowActivity", "workflowActivity", org.exolab.castor.xml.NodeType.Element);
        // Workflow activity follows the same pattern; each block must keep getter, setter and
        // factory types matching or the method references will not compile.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getWorkflowActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setWorkflowActivity, nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _workflowActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _checkPerformanceActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType.class, "_checkPerformanceActivity", "checkPerformanceActivity", org.exolab.castor.xml.NodeType.Element);
        // The check performance type is spelled with "Wtfr", unlike the others, and the descriptor
        // uses that exact class name so it matches the item's field type.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getCheckPerformanceActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setCheckPerformanceActivity, nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _checkPerformanceActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _exportTimeSeriesActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType.class, "_exportTimeSeriesActivity", "exportTimeSeriesActivity", org.exolab.castor.xml.NodeType.Element);
        // Export time series activity; its factory is the no-argument constructor, which also
        // fills in its own default version value.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getExportTimeSeriesActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setExportTimeSeriesActivity, nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _exportTimeSeriesActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _exportLogsActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrExportLogsActivityComplexType.class, "_exportLogsActivity", "exportLogsActivity", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getExportLogsActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setExportLogsActivity, nl.ixvodex.fews.castor.WftrExportLogsActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _exportLogsActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _setSystemTimeActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrSetSystemTimeActivityComplexType.class, "_setSystemTimeActivity", "setSystemTimeActivity", org.exolab.castor.xml.NodeType.Element);
        // Set system time activity is wired the same way as the others in this choice.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getSetSystemTimeActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setSetSystemTimeActivity, nl.ixvodex.fews.castor.WftrSetSystemTimeActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _setSystemTimeActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _compareActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrCompareActivityComplexType.class, "_compareActivity", "compareActivity", org.exolab.castor.xml.NodeType.Element);
        // Compare activity block, identical in shape to the ones above.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getCompareActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setCompareActivity, nl.ixvodex.fews.castor.WftrCompareActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _compareActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _refreshActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Object.class, "_refreshActivity", "refreshActivity", org.exolab.castor.xml.NodeType.Element);
        // The refresh field is typed Object, so the factory yields a bare java.lang.Object and the
        // element is mapped with no typed child content.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getRefreshActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setRefreshActivity, java.lang.Object::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _refreshActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _containsActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrContainsActivityComplexType.class, "_containsActivity", "containsActivity", org.exolab.castor.xml.NodeType.Element);
        // Contains activity block; note the not-contains activity below is a separate class with
        // its own field.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getContainsActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setContainsActivity, nl.ixvodex.fews.castor.WftrContainsActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _containsActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _notContainsActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrNotContainsActivityComplexType.class, "_notContainsActivity", "notContainsActivity", org.exolab.castor.xml.NodeType.Element);
        // Not-contains activity is a distinct alternative, so an item can carry it without
        // touching the contains field.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getNotContainsActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setNotContainsActivity, nl.ixvodex.fews.castor.WftrNotContainsActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _notContainsActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);

        //-- _sleepActivity
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WftrSleepActivityComplexType.class, "_sleepActivity", "sleepActivity", org.exolab.castor.xml.NodeType.Element);
        // Sleep activity is the last alternative registered; adding a new activity means adding a
        // field, getter, setter on the item and a matching block here.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::getSleepActivity, nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem::setSleepActivity, nl.ixvodex.fews.castor.WftrSleepActivityComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _sleepActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is specified for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means this descriptor has no parent class descriptor, so Castor uses only the
        // twelve fields registered above.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Always null here, because the identity field is never assigned.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties this descriptor to the choice item class, so Castor instantiates and reads that
        // class for this mapping.
        return nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // Returns null because nsPrefix is never assigned, leaving prefix choice to the
        // marshaller.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // Returns the namespace URI set in the constructor.
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own type validator, so validation uses the choice compositor and
        // per-field validators configured in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Returns null because xmlName is never assigned in this class.
        return xmlName;
    }

}
