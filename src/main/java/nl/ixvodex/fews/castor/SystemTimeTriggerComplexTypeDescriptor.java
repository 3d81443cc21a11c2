package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class SystemTimeTriggerComplexTypeDescriptor.
 */
@SuppressWarnings("ALL")
public class SystemTimeTriggerComplexTypeDescriptor extends XMLClassDescriptorImpl {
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

    public SystemTimeTriggerComplexTypeDescriptor() {
        super();
        // Each element descriptor below sets this same namespace URI on its own, so changing it
        // here does not change theirs.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SystemTimeTriggerComplexType";

        //-- set compositor type
        setCompositorAsSequence();
        // Sequence compositor: externalForecastTimeSeries elements come before
        // simulatedForecastTimeSeries elements, in the order the descriptors are added below.
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _externalForecastTimeSeriesList
        desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class,
                "_externalForecastTimeSeriesList",
                "externalForecastTimeSeries",
                NodeType.Element);
        // The handler reads the list through the getter and appends each unmarshalled element
        // through the adder. It creates each new TimeSeriesSetComplexType with the constructor
        // reference.
        desc.setHandler(new XmlListFieldHandler<SystemTimeTriggerComplexType, TimeSeriesSetComplexType>(SystemTimeTriggerComplexType::getExternalForecastTimeSeries,
                SystemTimeTriggerComplexType::addExternalForecastTimeSeries, TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued: the element may repeat, and each occurrence becomes one list entry.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _externalForecastTimeSeriesList
        fieldValidator = new FieldValidator();
        // Zero occurrences are allowed, so a trigger with no external forecast series is valid. No
        // upper bound is set.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _simulatedForecastTimeSeriesList
        desc = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class,
                "_simulatedForecastTimeSeriesList",
                "simulatedForecastTimeSeries",
                NodeType.Element);
        desc.setHandler(new XmlListFieldHandler<SystemTimeTriggerComplexType, TimeSeriesSetComplexType>(SystemTimeTriggerComplexType::getSimulatedForecastTimeSeries,
                SystemTimeTriggerComplexType::addSimulatedForecastTimeSeries, TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _simulatedForecastTimeSeriesList
        fieldValidator = new FieldValidator();
        // As for the external series: a trigger with no simulated forecast series is valid.
        fieldValidator.setMinOccurs(0);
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
    @Override
    public AccessMode getAccessMode() {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the descriptor of the class this class extends,
     * null if none.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.SystemTimeTriggerComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned here, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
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
        // The descriptor acts as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}
