package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ForecastScenarioTimeSeriesComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class ForecastScenarioTimeSeriesComplexTypeDescriptor extends FormattedTimeSeriesComplexTypeDescriptor {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI;

    /**
     * Field xmlName.
     */
    private String xmlName;

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastScenarioTimeSeriesComplexTypeDescriptor() {
        super();
        // The parent descriptor is registered as the base type, so getExtends returns it while the
        // three fields added below describe only this subtype's own content and attributes.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FormattedTimeSeriesComplexTypeDescriptor());
        // No namespace prefix is set, so nsPrefix stays null and only this namespace URI
        // identifies the element when marshaling and unmarshaling.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ForecastScenarioTimeSeriesComplexType";

        //-- _content
        XMLFieldDescriptorImpl contentField = new XMLFieldDescriptorImpl(java.lang.String.class, "_content", "PCDATA", NodeType.Text);
        contentField.setImmutable(true);
        // The handler goes through the getter and setter rather than the field, so any logic in
        // those accessors runs during marshaling and unmarshaling.
        contentField.setHandler(new XmlFieldGetterSetter(ForecastScenarioTimeSeriesComplexType::getContent, ForecastScenarioTimeSeriesComplexType::setContent));
        addFieldDescriptor(contentField);
        FieldValidator contentFieldValidator = new FieldValidator();
        StringValidator contentStringValidator = new StringValidator();
        // With whitespace "preserve", text is kept as written; leading, trailing and repeated
        // spaces are neither trimmed nor collapsed.
        contentStringValidator.setWhiteSpace("preserve");
        contentFieldValidator.setValidator(contentStringValidator);
        contentField.setValidator(contentFieldValidator);

        //-- _id
        XMLFieldDescriptorImpl idField = new XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(ForecastScenarioTimeSeriesComplexType::getId, ForecastScenarioTimeSeriesComplexType::setId));
        addFieldDescriptor(idField);
        FieldValidator idFieldValidator = new FieldValidator();
        StringValidator idStringValidator = new StringValidator();
        idStringValidator.setWhiteSpace("preserve");
        idFieldValidator.setValidator(idStringValidator);
        idField.setValidator(idFieldValidator);

        //-- _name
        XMLFieldDescriptorImpl nameField = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        nameField.setImmutable(true);
        nameField.setHandler(new XmlFieldGetterSetter(ForecastScenarioTimeSeriesComplexType::getName, ForecastScenarioTimeSeriesComplexType::setName));
        // The name attribute is required both here and through minOccurs 1 below; an instance
        // without a name fails validation.
        nameField.setRequired(true);
        addFieldDescriptor(nameField);
        FieldValidator nameFieldValidator = new FieldValidator();
        { //-- local scope
            nameFieldValidator.setMinOccurs(1);
            StringValidator nameStringValidator = new StringValidator();
            nameStringValidator.setWhiteSpace("preserve");
            nameFieldValidator.setValidator(nameStringValidator);
        }
        nameField.setValidator(nameFieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        // No access mode is declared for this type.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Falls back to the base type's identity while this descriptor's own identity field is
        // null.
        return identity != null ? identity : super.getIdentity();
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor is its own type validator, so the field validators registered above are
        // the ones applied.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
