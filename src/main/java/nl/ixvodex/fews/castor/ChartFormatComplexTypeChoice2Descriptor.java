/*
 * Castor descriptor for the second choice group of ChartFormatComplexType, which holds either a
 * relativeWholePeriod or a season element in the fews namespace. The constructor registers both
 * fields with handlers that read and write the group object and receive constructors for the
 * nested types. The choice compositor makes the two elements alternatives rather than an ordered
 * sequence. The XML name is left null, so the group has no element name of its own.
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

public class ChartFormatComplexTypeChoice2Descriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ChartFormatComplexTypeChoice2Descriptor() {
        super();
        // Unlike the sequence used by the chart descriptors, a choice compositor makes the two
        // elements below alternatives, and Castor's validation rejects an instance in which both
        // are set.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativeWholePeriod", "relativeWholePeriod", NodeType.Element);
        // The RelativePeriodComplexType constructor reference gives the handler a source of new
        // instances for this element.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ChartFormatComplexTypeChoice2::getRelativeWholePeriod,
                ChartFormatComplexTypeChoice2::setRelativeWholePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // An empty FieldValidator sets no minimum occurrence, so relativeWholePeriod may be
        // absent.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeasonConditionComplexType.class, "_season", "season", NodeType.Element);
        // season follows the same pattern, with SeasonConditionComplexType as the type whose
        // constructor the handler receives.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ChartFormatComplexTypeChoice2::getSeason,
                ChartFormatComplexTypeChoice2::setSeason, nl.ixvodex.fews.castor.SeasonConditionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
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
        return nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice2.class;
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
        // xmlName has no initializer and no assignment in this class, so this method returns null.
        return xmlName;
    }
}
