/*
 * Maps DataTimeSeriesSetsComplexType to XML as a sequence of one or more timeSeriesSet elements in
 * the fews namespace. Each element is held as a TimeSeriesSetComplexType. A list handler built
 * from the type's getter, its add method and the element constructor moves items between the
 * object and the repeated elements. A validator with a minimum of one rejects an empty list.
 */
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

public class DataTimeSeriesSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "DataTimeSeriesSetsComplexType";
    private XMLFieldDescriptor identity;

    public DataTimeSeriesSetsComplexTypeDescriptor() {
        setCompositorAsSequence();
        Object extractMethod = null;
        Object createMethod = null;
        Object fieldType = null;

        // -- timeSeriesSetList

        XMLFieldDescriptorImpl timeSeriesSetListField = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class,
                "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        // The handler takes the add method rather than a setter, so entries are added one by one
        // rather than set as a whole list.
        timeSeriesSetListField
                .setHandler(new XmlListFieldHandler<DataTimeSeriesSetsComplexType, TimeSeriesSetComplexType>(DataTimeSeriesSetsComplexType::getTimeSeriesSet, DataTimeSeriesSetsComplexType::addTimeSeriesSet,
                        TimeSeriesSetComplexType::new));
        timeSeriesSetListField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        timeSeriesSetListField.setRequired(true);
        // Multivalued lets the element repeat, and with no maximum set on the validator, any count
        // from one upward passes.
        timeSeriesSetListField.setMultivalued(true);
        addFieldDescriptor(timeSeriesSetListField);
        final FieldValidator timeSeriesSetListFieldValidator = new FieldValidator();
        timeSeriesSetListFieldValidator.setMinOccurs(1);
        timeSeriesSetListField.setValidator(timeSeriesSetListFieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return DataTimeSeriesSetsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Validation runs through this descriptor, so an instance with no timeSeriesSet raises
        // ValidationException.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
