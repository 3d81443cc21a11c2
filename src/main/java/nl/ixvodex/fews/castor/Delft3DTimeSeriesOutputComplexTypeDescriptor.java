/*
 * Registers the single repeated timeSeries child of Delft3DTimeSeriesOutputComplexType with
 * Castor. Reads go through getTimeSeries and writes go through addTimeSeries. The overridden
 * getters report the class, namespace URI and XML name.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for Delft3DTimeSeriesOutputComplexType: a list of timeSeries elements.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Delft3DTimeSeriesOutputComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "Delft3DTimeSeriesOutputComplexType";
    private XMLFieldDescriptor identity;

    public Delft3DTimeSeriesOutputComplexTypeDescriptor() {
        super();
        // There is only one child kind here, so the sequence amounts to repeated timeSeries
        // elements kept in document order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // Each "timeSeries" element is read into a new Delft3DTimeSeriesComplexType and appended
        // through addTimeSeries.
        desc = new XMLFieldDescriptorImpl(Delft3DTimeSeriesComplexType.class, "_timeSeriesList", "timeSeries", NodeType.Element);
        // Reads use getTimeSeries, which returns a copy in insertion order. For example, three
        // timeSeries elements end up at indices 0, 1 and 2 and are written back in that order.
        handler = (new XmlListFieldHandler<Delft3DTimeSeriesOutputComplexType, Delft3DTimeSeriesComplexType>(Delft3DTimeSeriesOutputComplexType::getTimeSeries, Delft3DTimeSeriesOutputComplexType::addTimeSeries, Delft3DTimeSeriesComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued must stay true to match the list handler and the repeated element.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // Zero occurrences are allowed, so an empty output element is valid and getTimeSeries then
        // returns a zero-length array.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null and the type has no identity field.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return Delft3DTimeSeriesOutputComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
