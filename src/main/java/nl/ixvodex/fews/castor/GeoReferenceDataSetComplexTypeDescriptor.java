/*
 * Maps GeoReferenceDataSetComplexType, which holds a list of geo reference entries, to its XML
 * type for Castor. It declares a version attribute fixed to one value, a required geoDatum
 * element, and a list of one or more geoReferenceData elements, with the elements in sequence
 * order. Each list item is a GeoReferenceDataComplexType, whose fields are described by
 * GeoReferenceDataComplexTypeDescriptor. The descriptor returns itself as the validator, so the
 * checks set up in the constructor run when a set is validated.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class GeoReferenceDataSetComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class GeoReferenceDataSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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

    public GeoReferenceDataSetComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeoReferenceDataSetComplexType";
        // Sequence: geoDatum must come before the geoReferenceData entries; the version attribute
        // is outside this ordering.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp;
        java.lang.Class<?> type = null;
        java.lang.Class<?> target = null;

        // - - - - - - - - - - - -
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", NodeType.Attribute);
        temp.setImmutable(true);
        XmlFieldGetterSetter versionHandler = new XmlFieldGetterSetter(GeoReferenceDataSetComplexType::getVersion, GeoReferenceDataSetComplexType::setVersion);
        temp.setHandler(versionHandler);
        // The version attribute must be present; minOccurs(1) below enforces the same rule during
        // validation.
        temp.setRequired(true);
        addFieldDescriptor(temp);

        //-- validation code for: _version
        org.exolab.castor.xml.FieldValidator versionFieldValidator = new org.exolab.castor.xml.FieldValidator();
        versionFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator versionTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        versionTypeValidator.setMinLength(1);
        versionTypeValidator.setMaxLength(64);
        versionTypeValidator.setWhiteSpace("preserve");
        // Fixed value: only the exact string "1.1" passes, so "1.0" or "1.10" fail even though
        // both meet the 1-to-64 length bounds set above.
        versionTypeValidator.setFixed("1.1");
        versionFieldValidator.setValidator(versionTypeValidator);
        temp.setValidator(versionFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", NodeType.Element);
        temp.setImmutable(true);
        XmlFieldGetterSetter geoDatumHandler = new XmlFieldGetterSetter(GeoReferenceDataSetComplexType::getGeoDatum, GeoReferenceDataSetComplexType::setGeoDatum);
        temp.setHandler(geoDatumHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // geoDatum is a required element with no length limit; its validator only checks presence
        // and preserves whitespace.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _geoDatum
        org.exolab.castor.xml.FieldValidator geoDatumFieldValidator = new org.exolab.castor.xml.FieldValidator();
        geoDatumFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator geoDatumTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        geoDatumTypeValidator.setWhiteSpace("preserve");
        geoDatumFieldValidator.setValidator(geoDatumTypeValidator);
        temp.setValidator(geoDatumFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(GeoReferenceDataComplexType.class, "_geoReferenceDataList", "geoReferenceData", NodeType.Element);
        // Each geoReferenceData element read produces a new GeoReferenceDataComplexType through
        // the constructor reference, and addGeoReferenceData appends it to the set; writing reads
        // the entries back through getGeoReferenceData.
        XmlListFieldHandler<GeoReferenceDataSetComplexType, GeoReferenceDataComplexType> geoReferenceDataHandler = new XmlListFieldHandler<>(GeoReferenceDataSetComplexType::getGeoReferenceData, GeoReferenceDataSetComplexType::addGeoReferenceData, GeoReferenceDataComplexType::new);
        temp.setHandler(geoReferenceDataHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        // Multivalued, so all geoReferenceData elements collect into one list.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _geoReferenceDataList
        org.exolab.castor.xml.FieldValidator geoReferenceDataFieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A set with no entries fails this minimum of one.
        geoReferenceDataFieldValidator.setMinOccurs(1);
        temp.setValidator(geoReferenceDataFieldValidator);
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

    public Class getJavaClass() {
        return GeoReferenceDataSetComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns this descriptor as the validator, so the fixed version, the presence checks and the
     * list minimum above apply when a set is validated.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
