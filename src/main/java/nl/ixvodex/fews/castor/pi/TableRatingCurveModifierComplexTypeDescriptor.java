package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class TableRatingCurveModifierComplexTypeDescriptor.
 */
@SuppressWarnings("unused")
public class TableRatingCurveModifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * identity is never assigned, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableRatingCurveModifierComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews/PI";
        xmlName = "TableRatingCurveModifierComplexType";
        
        org.exolab.castor.mapping.FieldHandler    handler;
        org.exolab.castor.xml.FieldValidator      typeValidator;

        // Because of the sequence compositor, the element order is locationId, qualifierId,
        // ratingCurveComment, stageDischarge, the same as the blocks below. Moving a block changes
        // the marshalled order and what validation accepts.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor;
        
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors
        
            //-- initialize element descriptors
        
        
        //-- _locationId
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        // The String is replaced through the setter as a whole, never modified in place.
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "locationid"
             handler = (new XmlFieldGetterSetter(TableRatingCurveModifierComplexType::getLocationId, TableRatingCurveModifierComplexType::setLocationId)); 
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            // locationId is mandatory. setRequired together with minOccurs 1 makes validation fail
            // when it is null.
            fieldDescriptor.setRequired(true);
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _locationId
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            typeValidator.setMinOccurs(1);
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              // "preserve" stores the id exactly as read, so a value with surrounding spaces keeps
              // them.
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        //-- _qualifierIdList
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_qualifierIdList", "qualifierId", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "qualifierid"
             handler =  (new XmlListFieldHandler<TableRatingCurveModifierComplexType, java.lang.String>(TableRatingCurveModifierComplexType::getQualifierId, TableRatingCurveModifierComplexType::addQualifierId));
            // No factory is passed: each qualifierId is a plain string taken from element text and
            // appended through addQualifierId in document order.
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            
            fieldDescriptor.setMultivalued(true);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _qualifierIdList
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            // minOccurs 0 and no setRequired, so zero qualifierId elements is valid and an empty
            // list marshals to nothing.
            typeValidator.setMinOccurs(0);
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        //-- _ratingCurveComment
        
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_ratingCurveComment", "ratingCurveComment", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        {
             //-- generate "ratingcurvecomment"
             handler = (new XmlFieldGetterSetter(TableRatingCurveModifierComplexType::getRatingCurveComment, TableRatingCurveModifierComplexType::setRatingCurveComment)); 
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            // ratingCurveComment is optional: there is no setRequired or minOccurs.
            fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _ratingCurveComment
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
              org.exolab.castor.xml.validators.StringValidator typeValidator2 = new org.exolab.castor.xml.validators.StringValidator();
              // Whitespace in the comment is kept as written, not trimmed or collapsed.
              typeValidator2.setWhiteSpace("preserve");
              typeValidator.setValidator(typeValidator2);
            }
            fieldDescriptor.setValidator(typeValidator);
        }
        
        //-- _stageDischargeList
         
        fieldDescriptor = new  org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType.class, "_stageDischargeList", "stageDischarge", org.exolab.castor.xml.NodeType.Element);
        {
             //-- generate "stagedischarge"
             handler =  (new XmlListFieldHandler<TableRatingCurveModifierComplexType, nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType>(TableRatingCurveModifierComplexType::getStageDischarge, TableRatingCurveModifierComplexType::addStageDischarge, StageDischargeRelationComplexType::new));
            // One StageDischargeRelationComplexType is built per stageDischarge element and
            // appended through addStageDischarge, keeping document order.
            fieldDescriptor.setHandler(handler);
            fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
            fieldDescriptor.setRequired(true);
            fieldDescriptor.setMultivalued(true);
            addFieldDescriptor(fieldDescriptor);
            
            //-- validation code for: _stageDischargeList
            typeValidator = new org.exolab.castor.xml.FieldValidator();
            // At least one stageDischarge is required. An empty list fails validation even when
            // every other field is set.
            typeValidator.setMinOccurs(1);
            fieldDescriptor.setValidator(typeValidator);
        }
    } //-- nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexTypeDescriptor()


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
        // null means no access mode is declared for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     * 
     * @return the extends element defined in the XML Schema
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // null: no base-type descriptor is declared for this type.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this always returns null.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own type validator, applying the field validators registered in
        // the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
