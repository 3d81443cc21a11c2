/*
 * Describes to Castor how GridPlotComplexTypeChoice maps to XML, as a choice among five fields in
 * one namespace. The constructor builds one field descriptor for each field: one single-valued
 * container, three multivalued container groups and a repeated dataLayer element. Each field gets
 * a handler that reads from, stores into or appends to a GridPlotComplexTypeChoice, plus a factory
 * for new instances. The getters report the class, the namespace and this object as its own
 * validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceDescriptor.
 * 
 * Describes the choice elements of GridPlotComplexTypeChoice for castor, one field per element.
 */
public class GridPlotComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Assigned once in the constructor, so getNameSpaceURI returns the same URI that the three
     * list fields and dataLayer set on themselves.
     */
    private java.lang.String nsURI;

    /**
     * Not set in the constructor, so getXMLName returns null unless a caller sets it.
     */
    private java.lang.String xmlName;

    /**
     * Not set here either, so getIdentity returns null: instances carry no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // temp and fieldValidator are reused by each field block below, and each block overwrites
        // them before use.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // A choice compositor lets Castor's validation accept only one of the fields below being
        // set on an instance.
        setCompositorAsChoice();
        //-- _obsoleteTimeSeriesSetChoice (the time series sets that GridDisplay reads, see MapBeanCastorUtils.createCoverageLayerTimeSeries)
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice.class, "_obsoleteTimeSeriesSetChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Container set with its own class descriptor means Castor reads and writes the nested
        // object's fields in place of a named element.
        temp.setContainer(true);
        temp.setClassDescriptor(new ObsoleteTimeSeriesSetChoiceDescriptor());
        // The getter and setter hold at most one value, and the constructor reference supplies the
        // new instance that Castor fills while unmarshalling.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridPlotComplexTypeChoice::getObsoleteTimeSeriesSetChoice, GridPlotComplexTypeChoice::setObsoleteTimeSeriesSetChoice, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice::new));
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        // A fresh FieldValidator with no bounds set. Unlike the later fields, this one gets no
        // namespace URI.
        temp.setValidator(new org.exolab.castor.xml.FieldValidator());
        //-- _gridPlotComplexTypeChoiceSequenceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence.class, "_gridPlotComplexTypeChoiceSequenceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setClassDescriptor(new GridPlotComplexTypeChoiceSequenceDescriptor());
        // For list fields, Castor calls the add method once per occurrence it reads, so three
        // occurrences mean three add calls. The getter supplies the values when writing.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice, nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence>(GridPlotComplexTypeChoice::getGridPlotComplexTypeChoiceSequence, GridPlotComplexTypeChoice::addGridPlotComplexTypeChoiceSequence, nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence::new));
        // Multivalued lets this group repeat any number of times in the choice, not just once.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _gridPlotComplexTypeChoiceSequence2List
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2.class, "_gridPlotComplexTypeChoiceSequence2List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setClassDescriptor(new GridPlotComplexTypeChoiceSequence2Descriptor());
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice, nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2>(GridPlotComplexTypeChoice::getGridPlotComplexTypeChoiceSequence2, GridPlotComplexTypeChoice::addGridPlotComplexTypeChoiceSequence2, nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _gridPlotComplexTypeChoiceSequence3List
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3.class, "_gridPlotComplexTypeChoiceSequence3List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setClassDescriptor(new GridPlotComplexTypeChoiceSequence3Descriptor());
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice, nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3>(GridPlotComplexTypeChoice::getGridPlotComplexTypeChoiceSequence3, GridPlotComplexTypeChoice::addGridPlotComplexTypeChoiceSequence3, nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _dataLayerList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridPlotDataLayerComplexType.class, "_dataLayerList", "dataLayer", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<GridPlotComplexTypeChoice, nl.ixvodex.fews.castor.GridPlotDataLayerComplexType>(GridPlotComplexTypeChoice::getDataLayer, GridPlotComplexTypeChoice::addDataLayer, nl.ixvodex.fews.castor.GridPlotDataLayerComplexType::new));
        temp.setMultivalued(true);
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
        // Returning null means no access mode is declared for this class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null means the class descriptor has no parent descriptor to inherit fields from.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor uses this class to match instances to this descriptor and to create them when
        // reading XML.
        return nl.ixvodex.fews.castor.GridPlotComplexTypeChoice.class;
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
        // The descriptor validates itself: XMLClassDescriptorImpl checks each field descriptor's
        // validator and the choice rule.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
