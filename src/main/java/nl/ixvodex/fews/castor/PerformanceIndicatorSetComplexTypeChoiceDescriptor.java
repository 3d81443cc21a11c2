/*
 * Castor mapping for PerformanceIndicatorSetComplexTypeChoice. This is the group of five
 * alternative indicator lists that PerformanceIndicatorSetComplexTypeDescriptor embeds as a
 * container field. The constructor sets a choice compositor and registers one multivalued element
 * field per alternative. Each field gets a list handler built from a getter, an add method for one
 * item and the item type's constructor. Each field is also marked required with a minimum of one
 * occurrence.
 */
package nl.ixvodex.fews.castor;

public class PerformanceIndicatorSetComplexTypeChoiceDescriptor  extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Left null, so getXMLName returns null. The parent registers this class as a container, so
     * its lists appear directly inside the parent element and not under an element of their own.
     */
    private java.lang.String xmlName;
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PerformanceIndicatorSetComplexTypeChoiceDescriptor() {
        super();
        // A choice compositor means an instance carries one of the alternatives below rather than
        // all of them in a fixed order.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc             = null;
        org.exolab.castor.mapping.FieldHandler        handler               = null;
        org.exolab.castor.xml.FieldValidator          fieldValidator        = null;{ //-- local scope
        // The property _modulePerformanceIndicatorList maps to repeated modulePerformanceIndicator
        // elements of type ModulePerformanceComplexType.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModulePerformanceComplexType.class, "_modulePerformanceIndicatorList", "modulePerformanceIndicator", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexTypeChoice, nl.ixvodex.fews.castor.ModulePerformanceComplexType>(PerformanceIndicatorSetComplexTypeChoice::getModulePerformanceIndicator,
                PerformanceIndicatorSetComplexTypeChoice::addModulePerformanceIndicator,
               ModulePerformanceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with the minimum of one below: if this alternative is the one used, it
        // must hold at least one element.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _modulePerformanceIndicatorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Second alternative: repeated leadTimeAccuracyIndicator elements, each a
        // LeadTimeAccuracyComplexType.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType.class, "_leadTimeAccuracyIndicatorList", "leadTimeAccuracyIndicator", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexTypeChoice, nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType>(PerformanceIndicatorSetComplexTypeChoice::getLeadTimeAccuracyIndicator,
                PerformanceIndicatorSetComplexTypeChoice::addLeadTimeAccuracyIndicator,
               LeadTimeAccuracyComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _leadTimeAccuracyIndicatorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // At least one leadTimeAccuracyIndicator when this alternative is used.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Third alternative: repeated thresholdTimingIndicator elements of type
        // ThresholdTimingAccuracyComplexType.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType.class, "_thresholdTimingIndicatorList", "thresholdTimingIndicator", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexTypeChoice, nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType>(PerformanceIndicatorSetComplexTypeChoice::getThresholdTimingIndicator,
                PerformanceIndicatorSetComplexTypeChoice::addThresholdTimingIndicator,
               ThresholdTimingAccuracyComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdTimingIndicatorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Same minimum of one as the other alternatives.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Fourth alternative: repeated precipitationPerformanceIndicator elements, each a
        // PrecipitationPerformanceComplexType.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType.class, "_precipitationPerformanceIndicatorList", "precipitationPerformanceIndicator", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexTypeChoice, nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType>(PerformanceIndicatorSetComplexTypeChoice::getPrecipitationPerformanceIndicator,
                PerformanceIndicatorSetComplexTypeChoice::addPrecipitationPerformanceIndicator,
               PrecipitationPerformanceComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _precipitationPerformanceIndicatorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } { //-- local scope
        // Fifth alternative: repeated peaksAccuracyIndicator elements. Castor's descriptor lookup
        // by class name pairs each item with PeaksAccuracyComplexTypeDescriptor, whose attribute
        // and element rules then apply to the item.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeaksAccuracyComplexType.class, "_peaksAccuracyIndicatorList", "peaksAccuracyIndicator", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlListFieldHandler<PerformanceIndicatorSetComplexTypeChoice, nl.ixvodex.fews.castor.PeaksAccuracyComplexType>(PerformanceIndicatorSetComplexTypeChoice::getPeaksAccuracyIndicator,
                PerformanceIndicatorSetComplexTypeChoice::addPeaksAccuracyIndicator,
               PeaksAccuracyComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _peaksAccuracyIndicatorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // At least one peaksAccuracyIndicator when this alternative is used.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    }
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode()     {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends()     {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()     {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass()     {
        // The class Castor instantiates for this group, through the constructor reference the
        // parent's handler holds.
        return nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexTypeChoice.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix()     {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI()     {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator()     {
        // The descriptor acts as its own validator, applying the five field validators above.
        return this;
    }

    @Override
    public java.lang.String getXMLName()     {
        return xmlName;
    }

}
