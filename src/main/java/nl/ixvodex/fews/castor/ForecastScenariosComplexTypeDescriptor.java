package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ForecastScenariosComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class ForecastScenariosComplexTypeDescriptor extends XMLClassDescriptorImpl {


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
    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private String xmlName = "ForecastScenariosComplexType";

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastScenariosComplexTypeDescriptor() {
        super();
        // A sequence compositor means child elements are expected in the order their field
        // descriptors are added.
        this.setCompositorAsSequence();

        //-- initialize element descriptors

        //-- _forecastTimeSeriesList
        XMLFieldDescriptorImpl forecastTimeSeriesField = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType.class, "_forecastTimeSeriesList", "forecastTimeSeries", NodeType.Element);
        // The handler reads entries through the array getter, appends each unmarshaled entry
        // through addForecastTimeSeries, and creates new entries with the no-argument constructor.
        forecastTimeSeriesField.setHandler(new XmlListFieldHandler<ForecastScenariosComplexType, nl.ixvodex.fews.castor.ForecastScenarioTimeSeriesComplexType>(ForecastScenariosComplexType::getForecastTimeSeries, ForecastScenariosComplexType::addForecastTimeSeries, ForecastScenarioTimeSeriesComplexType::new));
        // Child elements use the same namespace URI as this type.
        forecastTimeSeriesField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, multivalued, and minOccurs 1 below together mean at least one
        // forecastTimeSeries element must be present. No maximum is set, so any larger count
        // passes.
        forecastTimeSeriesField.setRequired(true);
        forecastTimeSeriesField.setMultivalued(true);
        addFieldDescriptor(forecastTimeSeriesField);
        FieldValidator forecastTimeSeriesFieldValidator = new FieldValidator();
        { //-- local scope
            forecastTimeSeriesFieldValidator.setMinOccurs(1);
        }
        forecastTimeSeriesField.setValidator(forecastTimeSeriesFieldValidator);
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
        // This type has no base type, so no inherited fields take part.
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // The identity field is never assigned in this class, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ForecastScenariosComplexType.class;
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
