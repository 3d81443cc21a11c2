package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class RelativeViewPeriodScrollerComplexTypeDescriptor.

 */
@SuppressWarnings({"UnusedDeclaration"}) public class RelativeViewPeriodScrollerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "RelativeViewPeriodScrollerComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public RelativeViewPeriodScrollerComplexTypeDescriptor() {
        setCompositorAsSequence();
        org.exolab.castor.xml.NodeType   nodeType       = null;
        org.exolab.castor.xml.XMLFieldDescriptor  descriptor     = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        org.exolab.castor.xml.TypeValidator       typeValidator  = null;

        // The choice is a container, so its own elements stand directly in this type's content and
        // the placeholder XML name is not meant to appear in documents.
        final XMLFieldDescriptorImpl objectDesc = new XMLFieldDescriptorImpl(RelativeViewPeriodScrollerComplexTypeChoice.class,
            "_relativeViewPeriodScrollerComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The handler reaches the bean's choice through its getter and setter, and the constructor
        // reference supplies a new RelativeViewPeriodScrollerComplexTypeChoice instance.
        objectDesc.setHandler(
            new XmlFieldGetterSetterNewInstance(
                RelativeViewPeriodScrollerComplexType::getRelativeViewPeriodScrollerComplexTypeChoice,
                RelativeViewPeriodScrollerComplexType::setRelativeViewPeriodScrollerComplexTypeChoice,
                RelativeViewPeriodScrollerComplexTypeChoice::new));
        objectDesc.setContainer(true);
        // The choice's descriptor is attached explicitly, so its alternatives are defined by that
        // class.
        objectDesc.setClassDescriptor(new RelativeViewPeriodScrollerComplexTypeChoiceDescriptor());
        objectDesc.setRequired(true);
        objectDesc.setMultivalued(false);
        addFieldDescriptor(objectDesc);

        // With setRequired above, minOccurs(1) makes a bean with a null choice fail validation.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        objectDesc.setValidator(fieldValidator);

        final XMLFieldDescriptorImpl objectDesc1 = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class,
                "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        // The list handler is built from the bean's timeSeriesSet getter, its add method and the
        // TimeSeriesSetComplexType constructor.
        objectDesc1.setHandler(
                new XmlListFieldHandler<RelativeViewPeriodScrollerComplexType, TimeSeriesSetComplexType>(RelativeViewPeriodScrollerComplexType::getTimeSeriesSet,
                        RelativeViewPeriodScrollerComplexType::addTimeSeriesSet, TimeSeriesSetComplexType::new));
        objectDesc1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        objectDesc1.setRequired(true);
        // Multivalued with minOccurs(1): at least one timeSeriesSet element is needed, and no
        // upper limit is set here.
        objectDesc1.setMultivalued(true);
        addFieldDescriptor(objectDesc1);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        objectDesc1.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }
    // Links this descriptor to the bean whose methods the handlers above call.
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RelativeViewPeriodScrollerComplexType.class;
    }
    public String getNameSpacePrefix() {
        return nsPrefix;
    }
    public String getNameSpaceURI() {
        return nsURI;
    }
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }
    public String getXMLName() {
        return xmlName;
    }
}
