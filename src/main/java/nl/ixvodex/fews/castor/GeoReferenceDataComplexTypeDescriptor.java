/*
 * Maps GeoReferenceDataComplexType to its XML type for Castor. It declares a required label
 * attribute, then a required mapSectionId int element and a list of one or more point elements, in
 * that order under a sequence compositor. Single values go through getter and setter handlers. The
 * point list goes through a list handler that creates a PointComplexType for each element and
 * appends it to the owner. Each field gets a FieldValidator, and the descriptor returns itself as
 * the validator so those checks run when the object is validated.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class GeoReferenceDataComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class GeoReferenceDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    //-----------/
    //- Methods -/
    //-----------/

    public GeoReferenceDataComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeoReferenceDataComplexType";
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp;
        java.lang.Class<?> type = null;
        java.lang.Class<?> target = null;

        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", NodeType.Attribute);
        temp.setImmutable(true);
        XmlFieldGetterSetter labelHandler = new XmlFieldGetterSetter(GeoReferenceDataComplexType::getLabel, GeoReferenceDataComplexType::setLabel);
        temp.setHandler(labelHandler);
        temp.setRequired(true);
        addFieldDescriptor(temp);

        //-- validation code for: _label
        org.exolab.castor.xml.FieldValidator labelFieldValidator = new org.exolab.castor.xml.FieldValidator();
        labelFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator labelTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        labelTypeValidator.setMinLength(1);
        // Label length is counted on the text as given: "A" passes, an empty label fails the
        // minimum of 1, and a label longer than 64 characters fails the maximum.
        labelTypeValidator.setMaxLength(64);
        labelTypeValidator.setWhiteSpace("preserve");
        labelFieldValidator.setValidator(labelTypeValidator);
        temp.setValidator(labelFieldValidator);
        // - - - - - - - - - - - -

        type = Integer.TYPE;
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(type, "_mapSectionId", "mapSectionId", NodeType.Element);
        // The handler also gets hasMapSectionId because a primitive int has no null to show that
        // the value is missing.
        XmlRequiredPrimitiveFieldGetterSetter mapSectionIdHandler = new XmlRequiredPrimitiveFieldGetterSetter(GeoReferenceDataComplexType::getMapSectionId, GeoReferenceDataComplexType::hasMapSectionId, GeoReferenceDataComplexType::setMapSectionId);
        temp.setHandler(mapSectionIdHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _mapSectionId
        org.exolab.castor.xml.FieldValidator mapSectionIdFieldValidator = new org.exolab.castor.xml.FieldValidator();
        mapSectionIdFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.IntValidator mapSectionIdTypeValidator = new org.exolab.castor.xml.validators.IntValidator();
        // These bounds equal the full int range, Integer.MIN_VALUE to Integer.MAX_VALUE, so they
        // add no limit beyond the type itself; for example, -5 and 2147483647 both pass.
        mapSectionIdTypeValidator.setMinInclusive(-2147483648);
        mapSectionIdTypeValidator.setMaxInclusive(2147483647);
        mapSectionIdFieldValidator.setValidator(mapSectionIdTypeValidator);
        temp.setValidator(mapSectionIdFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PointComplexType.class, "_pointList", "point", NodeType.Element);
        // For each point element read, PointComplexType::new builds the item and addPoint appends
        // it to the owner; getPoint supplies the items when writing.
        XmlListFieldHandler<GeoReferenceDataComplexType, PointComplexType> pointHandler = new XmlListFieldHandler<>(GeoReferenceDataComplexType::getPoint, GeoReferenceDataComplexType::addPoint, PointComplexType::new);
        temp.setHandler(pointHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        // Multivalued, so repeated point elements all map to this one list field instead of
        // overwriting each other.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _pointList
        org.exolab.castor.xml.FieldValidator pointFieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one point must be present; no maximum is set, so the list may hold any number
        // of points above zero.
        pointFieldValidator.setMinOccurs(1);
        temp.setValidator(pointFieldValidator);
        // - - - - - - - - - - - -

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

    /**
     * Names the class that Castor instantiates for this XML type.
     */
    public Class getJavaClass() {
        return GeoReferenceDataComplexType.class;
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
        return xmlName;
    }
}
