package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

@SuppressWarnings("ALL")
public class ExportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    /**
     * Set once in the constructor and returned by getNameSpaceURI; each child descriptor repeats
     * the same URI literal instead of reading this field, so changing one does not change the
     * other.
     */
    private java.lang.String nsURI;
    /**
     * Element name reported by getXMLName for the described type itself, distinct from the
     * lower-case child element names registered in the constructor.
     */
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    @SuppressWarnings("unchecked")
    public ExportActivitiesComplexTypeDescriptor() {
        // All mapping is set up in this constructor, so a new instance is complete at once and
        // needs no further calls before the framework uses it.
        super();
        // The type's own namespace; every child element below is given the same URI, so the
        // children are qualified in the same namespace as their parent.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ExportActivitiesComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        // These locals are reused for each child element in turn; every block below assigns a new
        // desc and a new fieldValidator before touching them, so no setting leaks from one
        // element's block into the next.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _exportStateActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportStateActivityComplexType.class, "_exportStateActivityList", "exportStateActivity", org.exolab.castor.xml.NodeType.Element);
        // The list handler is built from three method references: the owner's
        // getExportStateActivity, its addExportStateActivity and the child type's no-argument
        // constructor; the same three-part pattern is repeated for every list-valued child below.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportStateActivityComplexType>(ExportActivitiesComplexType::getExportStateActivity,
                ExportActivitiesComplexType::addExportStateActivity, nl.ixvodex.fews.castor.ExportStateActivityComplexType::new));
        // Without the namespace on the child descriptor, the child element would not carry the
        // fews namespace that the parent type uses.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued tells Castor the element may occur repeatedly, which is why the matching
        // Java field is a list named with the List suffix.
        desc.setMultivalued(true);
        // With the sequence compositor set above, the order in which descriptors are registered is
        // the order the child elements take, so exportStateActivity comes first and any new child
        // must be added at its correct position.
        addFieldDescriptor(desc);

        //-- validation code for: _exportStateActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero makes exportStateActivity optional; no maximum is set on this
        // validator.
        fieldValidator.setMinOccurs(0);
        // The validator is attached to this element's descriptor only; the next block creates a
        // fresh FieldValidator, so limits are never shared between elements.
        desc.setValidator(fieldValidator);
        //-- _exportTimeSeriesActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType.class, "_exportTimeSeriesActivityList", "exportTimeSeriesActivity", org.exolab.castor.xml.NodeType.Element);
        // Same list pattern as above, with ExportTimeSeriesActivityComplexType objects held in the
        // owner's _exportTimeSeriesActivityList.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType>(ExportActivitiesComplexType::getExportTimeSeriesActivity,
                ExportActivitiesComplexType::addExportTimeSeriesActivity, nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportTimeSeriesActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportDataSetActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportDataSetActivityComplexType.class, "_exportDataSetActivityList", "exportDataSetActivity", org.exolab.castor.xml.NodeType.Element);
        // Data-set activities follow the time-series ones in the sequence and go into their own
        // list through getExportDataSetActivity and addExportDataSetActivity.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportDataSetActivityComplexType>(ExportActivitiesComplexType::getExportDataSetActivity,
                ExportActivitiesComplexType::addExportDataSetActivity, nl.ixvodex.fews.castor.ExportDataSetActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportDataSetActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportMapStacksActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType.class, "_exportMapStacksActivityList", "exportMapStacksActivity", org.exolab.castor.xml.NodeType.Element);
        // Map-stacks activities use the same list handler shape and the same optional, repeatable
        // validation.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType>(ExportActivitiesComplexType::getExportMapStacksActivity,
                ExportActivitiesComplexType::addExportMapStacksActivity, nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportMapStacksActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportProfilesActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType.class, "_exportProfilesActivityList", "exportProfilesActivity", org.exolab.castor.xml.NodeType.Element);
        // exportProfilesActivity elements are built as ExportTimeSeriesActivityComplexType
        // objects, the class also used for exportTimeSeriesActivity, but they live in a separate
        // list reached through getExportProfilesActivity and addExportProfilesActivity, so the two
        // element names stay apart.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType>(ExportActivitiesComplexType::getExportProfilesActivity,
                ExportActivitiesComplexType::addExportProfilesActivity, nl.ixvodex.fews.castor.ExportTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportProfilesActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportCustomFormatTimeSeriesActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType.class, "_exportCustomFormatTimeSeriesActivityList", "exportCustomFormatTimeSeriesActivity", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference here creates ExportCustomFormatTimeSeriesActivityComplexType
        // objects, matching the type given to the descriptor two lines above; the two must name
        // the same class.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType>(ExportActivitiesComplexType::getExportCustomFormatTimeSeriesActivity,
                ExportActivitiesComplexType::addExportCustomFormatTimeSeriesActivity,
                nl.ixvodex.fews.castor.ExportCustomFormatTimeSeriesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportCustomFormatTimeSeriesActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportRatingCurveActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportRatingCurveActivityComplexType.class, "_exportRatingCurveActivityList", "exportRatingCurveActivity", org.exolab.castor.xml.NodeType.Element);
        // Rating-curve activities continue the run of optional, repeatable list children.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportRatingCurveActivityComplexType>(ExportActivitiesComplexType::getExportRatingCurveActivity,
                ExportActivitiesComplexType::addExportRatingCurveActivity, nl.ixvodex.fews.castor.ExportRatingCurveActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportRatingCurveActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportPiTablesActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportPiTablesActivityComplexType.class, "_exportPiTablesActivityList", "exportPiTablesActivity", org.exolab.castor.xml.NodeType.Element);
        // exportPiTablesActivity entries map to ExportPiTablesActivityComplexType objects in the
        // owner's _exportPiTablesActivityList.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportPiTablesActivityComplexType>(ExportActivitiesComplexType::getExportPiTablesActivity,
                ExportActivitiesComplexType::addExportPiTablesActivity, nl.ixvodex.fews.castor.ExportPiTablesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportPiTablesActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportParameterActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportParameterActivityComplexType.class, "_exportParameterActivityList", "exportParameterActivity", org.exolab.castor.xml.NodeType.Element);
        // Parameter activities are handled by the same list pattern through
        // getExportParameterActivity and addExportParameterActivity.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportParameterActivityComplexType>(ExportActivitiesComplexType::getExportParameterActivity,
                ExportActivitiesComplexType::addExportParameterActivity, nl.ixvodex.fews.castor.ExportParameterActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportParameterActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportTableActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportTableActivityComplexType.class, "_exportTableActivityList", "exportTableActivity", org.exolab.castor.xml.NodeType.Element);
        // Table activities keep the list pattern; their position after the parameter activities
        // fixes where they may appear in the sequence.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportTableActivityComplexType>(ExportActivitiesComplexType::getExportTableActivity,
                ExportActivitiesComplexType::addExportTableActivity, nl.ixvodex.fews.castor.ExportTableActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportTableActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportLocationAttributesCsvActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportLocationAttributesCsvActivityComplexType.class, "_exportLocationAttributesCsvActivityList", "exportLocationAttributesCsvActivity", org.exolab.castor.xml.NodeType.Element);
        // Location-attribute CSV activities are the next optional, repeatable child in the
        // sequence.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportLocationAttributesCsvActivityComplexType>(ExportActivitiesComplexType::getExportLocationAttributesCsvActivity,
                ExportActivitiesComplexType::addExportLocationAttributesCsvActivity,
                nl.ixvodex.fews.castor.ExportLocationAttributesCsvActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportLocationAttributesCsvActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportNetcdfActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType.class, "_exportNetcdfActivityList", "exportNetcdfActivity", org.exolab.castor.xml.NodeType.Element);
        // NetCDF activities close the run of list children that precedes the first single-valued
        // child.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType>(ExportActivitiesComplexType::getExportNetcdfActivity,
                ExportActivitiesComplexType::addExportNetcdfActivity, nl.ixvodex.fews.castor.ExportNetcdfActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportNetcdfActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportRunfileActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportRunFileActivityComplexType.class, "_exportRunFileActivity", "exportRunFileActivity", org.exolab.castor.xml.NodeType.Element);
        // Single-valued children use XmlFieldGetterSetterNewInstance instead: a getter and a
        // setter take the place of the list getter and add method, and the owner field
        // _exportRunFileActivity has no List suffix because it holds one object.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ExportActivitiesComplexType::getExportRunFileActivity,
                ExportActivitiesComplexType::setExportRunFileActivity, nl.ixvodex.fews.castor.ExportRunFileActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not multivalued, so only one exportRunFileActivity element belongs at this position in
        // the sequence.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _exportRunfileActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Unlike the list children, no minimum is set on this validator, so the FieldValidator's
        // own default occurrence bounds apply to this element.
        desc.setValidator(fieldValidator);
        //-- _exportNetcdfRunfileActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportNetcdfRunFileActivityComplexType.class, "_exportNetcdfRunFileActivity", "exportNetcdfRunFileActivity", org.exolab.castor.xml.NodeType.Element);
        // The NetCDF run-file activity is a second single-valued child, stored through
        // getExportNetcdfRunFileActivity and setExportNetcdfRunFileActivity.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ExportActivitiesComplexType::getExportNetcdfRunFileActivity,
                ExportActivitiesComplexType::setExportNetcdfRunFileActivity,
                nl.ixvodex.fews.castor.ExportNetcdfRunFileActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single occurrence, as for the run-file activity just above.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _exportNetcdfRunfileActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _exportCustomFormatRunFileActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportCustomFormatRunFileActivityComplexType.class, "_exportCustomFormatRunFileActivityList", "exportCustomFormatRunFileActivity", org.exolab.castor.xml.NodeType.Element);
        // exportCustomFormatRunFileActivity goes back to the list pattern even though it sits
        // between single-valued children, so its owner field is
        // _exportCustomFormatRunFileActivityList and it uses an add method, not a setter.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportCustomFormatRunFileActivityComplexType>(ExportActivitiesComplexType::getExportCustomFormatRunFileActivity,
                ExportActivitiesComplexType::addExportCustomFormatRunFileActivity,
                nl.ixvodex.fews.castor.ExportCustomFormatRunFileActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportCustomFormatRunFileActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _exportAreaSelectionActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexType.class, "_exportAreaSelectionActivity", "exportAreaSelectionActivity", org.exolab.castor.xml.NodeType.Element);
        // Area-selection activity is single-valued again, handled by the getter, setter and
        // constructor trio.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ExportActivitiesComplexType::getExportAreaSelectionActivity,
                ExportActivitiesComplexType::setExportAreaSelectionActivity,
                nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _exportAreaSelectionActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Left without a minimum, like the other single-valued children.
        desc.setValidator(fieldValidator);
        //-- _exportLocationAreaActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportLocationAreaActivityComplexType.class, "_exportLocationAreaActivity", "exportLocationAreaActivity", org.exolab.castor.xml.NodeType.Element);
        // Location-area activity is the last single-valued child, following the same getter,
        // setter and constructor pattern.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ExportActivitiesComplexType::getExportLocationAreaActivity,
                ExportActivitiesComplexType::setExportLocationAreaActivity, nl.ixvodex.fews.castor.ExportLocationAreaActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _exportLocationAreaActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _exportCsvModuleRunTablesActivity
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportCsvModuleRunTablesActivityComplexType.class, "_exportCsvModuleRunTablesActivityList", "exportCsvModuleRunTablesActivity", org.exolab.castor.xml.NodeType.Element);
        // Registered last, so exportCsvModuleRunTablesActivity is the final element of the
        // sequence; it is a list like most of the children.
        desc.setHandler(new XmlListFieldHandler<ExportActivitiesComplexType, nl.ixvodex.fews.castor.ExportCsvModuleRunTablesActivityComplexType>(ExportActivitiesComplexType::getExportCsvModuleRunTablesActivity,
                ExportActivitiesComplexType::addExportCsvModuleRunTablesActivity,
                nl.ixvodex.fews.castor.ExportCsvModuleRunTablesActivityComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportCsvModuleRunTablesActivity
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Optional like the other list children; this validator ends the constructor's setup.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ExportActivitiesComplexTypeDescriptor()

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
        // Returns null, so this descriptor declares no access mode of its own.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends of this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Returns null because no parent class descriptor is declared; the complete set of child
        // elements is the one built in the constructor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // The constructor never assigns identity, so this returns null and the type is described
        // without an identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @SuppressWarnings("unchecked")
    public java.lang.Class getJavaClass()
    {
        // Ties this descriptor to ExportActivitiesComplexType, the class whose getters, add
        // methods and setters are referenced in the constructor's handlers.
        return nl.ixvodex.fews.castor.ExportActivitiesComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is not assigned anywhere in this class, so the result is null and no particular
        // prefix is requested when writing XML.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        // Returns the URI set in the constructor, the same value given to each child descriptor.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor acts as its own validator, since XMLClassDescriptorImpl is a
        // TypeValidator; checking then relies on the child descriptors and the FieldValidators
        // attached in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        // Returns the name set in the constructor, used as the element name for the described
        // type.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
