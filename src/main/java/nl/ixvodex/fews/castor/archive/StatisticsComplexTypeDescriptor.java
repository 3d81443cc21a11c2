/*
 * Tells Castor how StatisticsComplexType maps to an XML element named StatisticsComplexType in the
 * archive namespace. The constructor registers a single multivalued, optional thresholdCrossings
 * element field. Its handler reads the list through getThresholdCrossings, creates each child with
 * the ThresholdsCrossingsComplexType constructor and stores it through addThresholdCrossings. The
 * overriding getters return the fixed class, name and namespace that Castor matches.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

public class StatisticsComplexTypeDescriptor extends XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews/archive";
    private java.lang.String xmlName = "StatisticsComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsComplexTypeDescriptor() {
        super();
        // Child elements are handled as a sequence in the order their fields are registered.
        this.setCompositorAsSequence();
        java.lang.reflect.Field _thresholdCrossingsList_field = null;
        java.lang.reflect.Method _thresholdCrossingsList_getter = null;
        java.lang.reflect.Method _thresholdCrossingsList_setter = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        // Maps _thresholdCrossingsList to repeated thresholdCrossings elements whose content is a
        // ThresholdsCrossingsComplexType.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _thresholdCrossingsList_descriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType.class, "_thresholdCrossingsList", "thresholdCrossings", org.exolab.castor.xml.NodeType.Element);
        // The factory lets Castor build an empty child object for each element read, and the adder
        // then appends it to the list.
        org.exolab.castor.mapping.FieldHandler thresholdsCrossingsComplexType_handler = new org.exolab.castor.xml.XmlListFieldHandler<StatisticsComplexType, nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType>(StatisticsComplexType::getThresholdCrossings, StatisticsComplexType::addThresholdCrossings, nl.ixvodex.fews.castor.archive.ThresholdsCrossingsComplexType::new);
        _thresholdCrossingsList_descriptor.setHandler(thresholdsCrossingsComplexType_handler);
        _thresholdCrossingsList_descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // No required flag is set, so a statistics element with no thresholdCrossings children is
        // acceptable.
        _thresholdCrossingsList_descriptor.setMultivalued(true);
        // validation for "thresholdCrossings"
        typeValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero means an empty list still passes validate().
        typeValidator.setMinOccurs(0);
        _thresholdCrossingsList_descriptor.setValidator(typeValidator);
        this.addFieldDescriptor(_thresholdCrossingsList_descriptor);
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.archive.StatisticsComplexType.class;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself validates instances through the field validator registered in the
        // constructor.
        return this;
    }

}
