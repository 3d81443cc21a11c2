/*
 * Castor descriptor for SpatialModifierComplexType. It builds on ModifierBaseComplexTypeDescriptor
 * and adds one required, repeatable timeSeries element. The list handler reads entries through the
 * bean's array getter and adds them one at a time through addTimeSeries. A fresh
 * TimeSeriesFilterComplexType is made for each incoming element.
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
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class SpatialModifierComplexTypeDescriptor extends ModifierBaseComplexTypeDescriptor {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"UnnecessaryBoxing"})
    public SpatialModifierComplexTypeDescriptor() {
        super();
        // Registers the base descriptor as the parent without merging its fields into this one, so
        // getExtends can return it.
        setExtendsWithoutFlatten(new ModifierBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SpatialModifierComplexType";
        // A sequence compositor, so the timeSeries elements follow in order.
        setCompositorAsSequence();

        // Element: _timeSeriesList
        XMLFieldDescriptorImpl timeSeriesDesc = new XMLFieldDescriptorImpl(TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", NodeType.Element);
        // The constructor reference lets the handler create a new TimeSeriesFilterComplexType for
        // each timeSeries element read, and add it through addTimeSeries.
        XmlListFieldHandler timeSeriesHandler = new XmlListFieldHandler<SpatialModifierComplexType, TimeSeriesFilterComplexType>(SpatialModifierComplexType::getTimeSeries, SpatialModifierComplexType::addTimeSeries, TimeSeriesFilterComplexType::new);
        timeSeriesDesc.setHandler(timeSeriesHandler);
        timeSeriesDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, multivalued and minOccurs 1 together mean one or more timeSeries elements must
        // appear, and an empty list fails validation.
        timeSeriesDesc.setRequired(true);
        timeSeriesDesc.setMultivalued(true);
        addFieldDescriptor(timeSeriesDesc);

        //-- validation code for: _timeSeriesList
        FieldValidator timeSeriesDescValidator = new FieldValidator();
        timeSeriesDescValidator.setMinOccurs(1);
        timeSeriesDesc.setValidator(timeSeriesDescValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        // Returns the parent descriptor registered in the constructor.
        return super.getExtends();
    }

    public FieldDescriptor getIdentity() {
        // No identity is set here, so the base descriptor's identity is used.
        return identity == null ? super.getIdentity() : identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.SpatialModifierComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor validates through its own field validators, including the minimum of one
        // timeSeries.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
