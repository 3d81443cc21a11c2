package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class SubPlotComplexTypeSequenceItemDescriptor.
 */
public class SubPlotComplexTypeSequenceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubPlotComplexTypeSequenceItemDescriptor() {
        super();
        // nsURI is the only one of these fields given a value. nsPrefix, xmlName and identity stay
        // null, so their getters return null.
        nsURI = "http://www.ixvodex.nl/fews";
        // With a sequence compositor the child elements are expected in the order their
        // descriptors are added below: lineElements, then descriptiveFunction, then timeSeriesSet.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;

        //-- initialize element descriptors

        //-- _lineElements
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LineElements.class, "_lineElements", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SubPlotComplexTypeSequenceItem::getLineElements,
                SubPlotComplexTypeSequenceItem::setLineElements, LineElements::new));
        // As a container, lineElements has no element of its own, and its children are read and
        // written inline in this sequence. That is why its XML name is a placeholder that must
        // never appear.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LineElementsDescriptor());
        // Together with minOccurs 1, this makes a missing lineElements fail validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _lineElements
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _descriptiveFunctionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType.class, "_descriptiveFunctionList", "descriptiveFunction", org.exolab.castor.xml.NodeType.Element);
        // The getter gives back an array copy, and the adder appends one element for each
        // descriptiveFunction read, in the order they are read.
        desc.setHandler(new XmlListFieldHandler<SubPlotComplexTypeSequenceItem, nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType>(SubPlotComplexTypeSequenceItem::getDescriptiveFunction,
                SubPlotComplexTypeSequenceItem::addDescriptiveFunction, DescriptiveStatisticalFunctionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _descriptiveFunctionList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Zero occurrences are allowed, so an item may carry no descriptiveFunction at all.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SubPlotComplexTypeSequenceItem::getTimeSeriesSet,
                SubPlotComplexTypeSequenceItem::setTimeSeriesSet, TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _timeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set here, and unlike lineElements this descriptor is not marked
        // required.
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // There is no parent descriptor, so every field comes from this class alone.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own TypeValidator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
