/*
 * Tells Castor how a ForecastMixerComplexType maps to XML: as a required, repeatable sequence of
 * mixing elements, each unmarshalled as a ForecastMixingComplexType. The constructor builds the
 * single field descriptor and binds it to the mixer's array getter and single-element adder. The
 * accessor methods report the class, XML name and namespace used to match the element.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class ForecastMixerComplexTypeDescriptor
 */
public class ForecastMixerComplexTypeDescriptor extends XMLClassDescriptorImpl {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "ForecastMixerComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public ForecastMixerComplexTypeDescriptor() {
        setCompositorAsSequence();
        java.lang.Object toStore;
        java.lang.Object defaultValue = null;

        // _mixingList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc =
            new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastMixingComplexType.class,
                "_mixingList", "mixing", org.exolab.castor.xml.NodeType.Element);
        // When marshalling, the handler reads the whole list through the array that getMixing
        // copies out. When unmarshalling, it appends each mixing element in document order through
        // addMixing, so three elements give three calls and a list of size three.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler((target) -> {
            return ((ForecastMixerComplexType) target).getMixing();
        }, (target, element) -> {
            ((ForecastMixerComplexType) target).addMixing((nl.ixvodex.fews.castor.ForecastMixingComplexType) element);
        }, () -> {
            // The factory supplies a new mixing object for each element that is read.
            return new nl.ixvodex.fews.castor.ForecastMixingComplexType();
        }));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, together with minOccurs 1 below: a mixer with zero mixing elements fails
        // validation, for example when isValid is called on a newly constructed mixer.
        desc.setRequired(true);
        // Multivalued lets this one field take every repeated mixing element rather than only the
        // first.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _mixingList
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ForecastMixerComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.ForecastMixerComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator, which applies the minOccurs check set up
        // in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
