/*
 * Castor XML class descriptor that maps FilterComplexTypeChoice2Sequence to elements in the fews
 * namespace. The constructor registers two element fields in order: a repeated timeSeriesSet list
 * and a single groupBy object. Each field reaches the bean through method references rather than
 * reflection.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoice2SequenceDescriptor.
 * 
 * Describes the sequence elements of FilterComplexTypeChoice2Sequence for castor, one field per element.
 */
public class FilterComplexTypeChoice2SequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public FilterComplexTypeChoice2SequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence compositor: the order of the addFieldDescriptor calls below fixes the element
        // order, timeSeriesSet before groupBy.
        setCompositorAsSequence();
        //-- _timeSeriesSetList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads via getTimeSeriesSet, appends each parsed element with
        // addTimeSeriesSet, and creates a fresh TimeSeriesSetComplexType for every element read.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<FilterComplexTypeChoice2Sequence, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(FilterComplexTypeChoice2Sequence::getTimeSeriesSet, FilterComplexTypeChoice2Sequence::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        // Multivalued, so each timeSeriesSet element becomes its own list entry instead of
        // replacing the previous one.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _groupBy
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GroupByComplexType.class, "_groupBy", "groupBy", org.exolab.castor.xml.NodeType.Element);
        // The single groupBy child gets a new GroupByComplexType instance when read and is stored
        // through setGroupBy.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(FilterComplexTypeChoice2Sequence::getGroupBy, FilterComplexTypeChoice2Sequence::setGroupBy, nl.ixvodex.fews.castor.GroupByComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so only the two fields registered here describe the class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null, meaning the class has no identity
        // field.
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own type validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
