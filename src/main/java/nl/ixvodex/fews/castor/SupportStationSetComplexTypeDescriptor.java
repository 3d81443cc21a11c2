/*
 * Describes how Castor maps a SupportStationSetComplexType to XML. The type is a sequence of two
 * required child elements in the fews namespace, dataTimeSeriesSets and then
 * supportStationTimeSeriesSet. Each element is bound to the matching getter and setter of the
 * bean. The constructor builds and registers both field descriptors once, and the remaining
 * methods only report fixed metadata. getValidator returns the descriptor itself, so validation
 * uses the field validators registered here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for a support station set: the data stations' time series sets, then the
 * support station's time series set.
 */
public class SupportStationSetComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is asked for this type.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "SupportStationSetComplexType";
    /**
     * Never assigned, so getIdentity returns null: this type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public SupportStationSetComplexTypeDescriptor() {
        // With a sequence compositor the fields are written in the order they are added below, so
        // swapping the two blocks changes the element order.
        setCompositorAsSequence();

        // -- dataTimeSeriesSets

        XMLFieldDescriptorImpl dataTimeSeriesSetsField = new XMLFieldDescriptorImpl(DataTimeSeriesSetsComplexType.class,
                "_dataTimeSeriesSets", "dataTimeSeriesSets", NodeType.Element);
        // Besides the bean's getter and setter, the handler is given the no-argument constructor
        // of DataTimeSeriesSetsComplexType for building the child object.
        dataTimeSeriesSetsField.setHandler(new XmlFieldGetterSetterNewInstance(SupportStationSetComplexType::getDataTimeSeriesSets,
                SupportStationSetComplexType::setDataTimeSeriesSets, DataTimeSeriesSetsComplexType::new));
        dataTimeSeriesSetsField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        dataTimeSeriesSetsField.setRequired(true);
        dataTimeSeriesSetsField.setMultivalued(false);
        addFieldDescriptor(dataTimeSeriesSetsField);
        // Together with setRequired(true), minOccurs 1 makes a missing dataTimeSeriesSets element
        // a validation error; no maximum is set here.
        final FieldValidator dataTimeSeriesSetsFieldValidator = new FieldValidator();
        dataTimeSeriesSetsFieldValidator.setMinOccurs(1);
        dataTimeSeriesSetsField.setValidator(dataTimeSeriesSetsFieldValidator);

        // -- supportStationTimeSeriesSet

        XMLFieldDescriptorImpl supportStationTimeSeriesSetField = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class,
                "_supportStationTimeSeriesSet", "supportStationTimeSeriesSet", NodeType.Element);
        supportStationTimeSeriesSetField.setHandler(new XmlFieldGetterSetterNewInstance(SupportStationSetComplexType::getSupportStationTimeSeriesSet,
                SupportStationSetComplexType::setSupportStationTimeSeriesSet, TimeSeriesSetComplexType::new));
        supportStationTimeSeriesSetField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        supportStationTimeSeriesSetField.setRequired(true);
        supportStationTimeSeriesSetField.setMultivalued(false);
        addFieldDescriptor(supportStationTimeSeriesSetField);
        // Same rule as above: supportStationTimeSeriesSet must occur at least once.
        final FieldValidator supportStationTimeSeriesSetFieldValidator = new FieldValidator();
        supportStationTimeSeriesSetFieldValidator.setMinOccurs(1);
        supportStationTimeSeriesSetField.setValidator(supportStationTimeSeriesSetFieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because this type is described without a base type descriptor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return SupportStationSetComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
