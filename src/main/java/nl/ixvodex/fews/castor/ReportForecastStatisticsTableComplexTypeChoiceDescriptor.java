/*
 * Describes to Castor the choice object that ReportForecastStatisticsTableComplexTypeDescriptor
 * embeds as a container, so its members appear as direct children of that type's element. The
 * choice compositor expects one alternative: a numberOfRecentForecasts element with a value of at
 * least 1, or a searchPeriod element that holds a RelativePeriodComplexType. Each field descriptor
 * pairs a handler over the choice class's accessors with a field validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ReportForecastStatisticsTableComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Left null because the choice group has no element of its own; its members are written inside
     * the containing type.
     */
    private String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ReportForecastStatisticsTableComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: the two descriptors added below are alternatives rather than a
        // sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.XMLFieldDescriptor addedDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        XMLFieldDescriptorImpl descriptor;

        descriptor = new XMLFieldDescriptorImpl(int.class,
                "_numberOfRecentForecasts", "numberOfRecentForecasts",
                NodeType.Element);
        // The primitive handler also takes hasNumberOfRecentForecasts, so Castor can see whether
        // the count was set instead of treating the default 0 as a value.
        descriptor.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(
                ReportForecastStatisticsTableComplexTypeChoice::getNumberOfRecentForecasts,
                ReportForecastStatisticsTableComplexTypeChoice::hasNumberOfRecentForecasts,
                ReportForecastStatisticsTableComplexTypeChoice::setNumberOfRecentForecasts));

        // Elements are matched in the fews namespace, the same one the containing type uses.
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            org.exolab.castor.xml.validators.IntegerValidator typeValidator2;
            typeValidator2 = new org.exolab.castor.xml.validators.IntegerValidator();
            // Lowest accepted count is 1, with no upper bound: 0 or -3 fails, 1 or 25 passes.
            typeValidator2.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator2);
        }
        descriptor.setValidator(fieldValidator);

        descriptor = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class,
                "_searchPeriod", "searchPeriod",
                NodeType.Element);
        // When unmarshalling needs a period, the handler creates one through the
        // RelativePeriodComplexType constructor and stores it with setSearchPeriod.
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(
                ReportForecastStatisticsTableComplexTypeChoice::getSearchPeriod,
                ReportForecastStatisticsTableComplexTypeChoice::setSearchPeriod,
                RelativePeriodComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // Only occurrence is checked here; no type validator restricts the period's content at
        // this level.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this makes the choice rules built in the constructor the type validator for
     * instances.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}//-- nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexTypeChoiceDescriptor
