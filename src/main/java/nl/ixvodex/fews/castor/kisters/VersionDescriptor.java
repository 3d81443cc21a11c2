/*
 * Describes to Castor how Version maps to the XML element Version in its namespace, so that
 * Marshaller, Unmarshaller and Validator can process Version objects. The constructor registers
 * one field descriptor per Version property: sixteen attributes, then four single child elements.
 * Each descriptor gets an access handler built from Version's method references and a
 * FieldValidator carrying its constraints. Primitive attributes use handlers that also take the
 * hasX and deleteX methods; String and enum attributes use plain getter/setter handlers, with the
 * enums wrapped to convert between text and constant. The overridden getters report the class,
 * namespace and XML name, and return this descriptor as its own validator.
 */
package nl.ixvodex.fews.castor.kisters;

import nl.ixvodex.fews.castor.kisters.types.InterpolationType;
import nl.ixvodex.fews.castor.kisters.types.TransformationType;
import nl.ixvodex.fews.castor.kisters.types.TreatInplausibleStatesType;
import nl.ixvodex.fews.castor.kisters.types.VersionType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.IntValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class VersionDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public VersionDescriptor() {
        super();
        // Namespace of the Version element itself. The four child element descriptors set the same
        // URI, while the attribute descriptors are given none.
        this.nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
        this.xmlName = "Version";
        // Child elements are matched as a sequence.
        this.setCompositorAsSequence();
        XMLFieldDescriptor desc = null;
        XmlFieldGetterSetter handler = null;
        FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        XMLFieldDescriptorImpl desc1 = new XMLFieldDescriptorImpl(String.class, "_name", "Name", NodeType.Attribute);
        // Marked immutable so Castor replaces a String value whole rather than altering it in
        // place. The String and enum descriptors below are marked the same way; the primitive and
        // child-element ones are not.
        desc1.setImmutable(true);
        desc1.setHandler(new XmlFieldGetterSetter(Version::getName, Version::setName));
        // Name is mandatory: setRequired here and setMinOccurs(1) in its validator together mark
        // an absent Name as an error.
        desc1.setRequired(true);
        addFieldDescriptor(desc1);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            // Name values longer than 30 characters fail validation, and whitespace is kept
            // exactly as written.
            typeValidator.setMaxLength(30);
            typeValidator.setWhiteSpace("preserve");
            // Inside the brackets the unescaped dash in !-_ spans every ASCII character from !
            // through _. That range covers digits, capitals and punctuation such as #, / and ?.
            // Lower-case letters come from a-z, and space lies outside every range, so "Curve 01"
            // is rejected while "Curve_01" passes.
            typeValidator.addPattern("[0-9a-zA-Z!-_\\.]*");
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Boolean.TYPE, "_active", "Active", NodeType.Attribute);
        // The handler gets hasActive and deleteActive alongside the getter and setter, so it can
        // consult and clear Version's presence flag instead of relying on the value. The other
        // primitive attributes below follow the same pattern.
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getActive, Version::hasActive,
                Version::setActive, Version::deleteActive));
        addFieldDescriptor(desc1);

        //-- validation code for: _active
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(VersionType.class, "_type", "Type", NodeType.Attribute);
        handler = new XmlFieldGetterSetter(Version::getType, Version::setType);
        // EnumFieldHandler wraps the plain getter/setter handler so the attribute text is
        // converted to and from a VersionType constant. The later enum attributes reuse the
        // handler variable the same way, each building a fresh handler before wrapping it.
        desc1.setHandler(new EnumFieldHandler(VersionType.class, handler));
        desc1.setImmutable(true);
        // Type is the second required attribute; minOccurs(1) in its validator below backs this up
        // during validation.
        desc1.setRequired(true);
        addFieldDescriptor(desc1);
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc1.setValidator(fieldValidator);
        // No setRequired here: InterpolationType is optional, and Version already starts it at
        // Undefined. Its FieldValidator is left without a type validator, so it adds no constraint
        // of its own.
        desc1 = new XMLFieldDescriptorImpl(InterpolationType.class, "_interpolationType", "InterpolationType", NodeType.Attribute);
        handler = new XmlFieldGetterSetter(Version::getInterpolationType, Version::setInterpolationType);
        desc1.setHandler(new EnumFieldHandler(InterpolationType.class, handler));
        desc1.setImmutable(true);
        addFieldDescriptor(desc1);
        fieldValidator = new FieldValidator();
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(TransformationType.class, "_transformationType", "TransformationType", NodeType.Attribute);
        handler = new XmlFieldGetterSetter(Version::getTransformationType, Version::setTransformationType);
        desc1.setHandler(new EnumFieldHandler(TransformationType.class, handler));
        desc1.setImmutable(true);
        addFieldDescriptor(desc1);
        fieldValidator = new FieldValidator();
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Boolean.TYPE, "_envelopeCurve", "EnvelopeCurve", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getEnvelopeCurve, Version::hasEnvelopeCurve,
                Version::setEnvelopeCurve, Version::deleteEnvelopeCurve));
        addFieldDescriptor(desc1);

        //-- validation code for: _envelopeCurve
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        // Comment is optional with no length or pattern limit; only whitespace preservation is
        // configured.
        desc1 = new XMLFieldDescriptorImpl(String.class, "_comment", "Comment", NodeType.Attribute);
        desc1.setImmutable(true);
        desc1.setHandler(new XmlFieldGetterSetter(Version::getComment, Version::setComment));
        addFieldDescriptor(desc1);

        //-- validation code for: _comment
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        // Doubles use a DoubleValidator with no bounds configured. MinExtrapolated, MinRange,
        // MaxExtrapolated and MaxRange below are set up identically.
        desc1 = new XMLFieldDescriptorImpl(Double.TYPE, "_ZValue", "ZValue", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getZValue, Version::hasZValue,
                Version::setZValue, Version::deleteZValue));
        addFieldDescriptor(desc1);

        //-- validation code for: _ZValue
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Double.TYPE, "_minExtrapolated", "MinExtrapolated", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getMinExtrapolated,
                Version::hasMinExtrapolated, Version::setMinExtrapolated, Version::deleteMinExtrapolated));
        addFieldDescriptor(desc1);

        //-- validation code for: _minExtrapolated
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Double.TYPE, "_minRange", "MinRange", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getMinRange, Version::hasMinRange,
                Version::setMinRange, Version::deleteMinRange));
        addFieldDescriptor(desc1);

        //-- validation code for: _minRange
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Double.TYPE, "_maxExtrapolated", "MaxExtrapolated", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getMaxExtrapolated,
                Version::hasMaxExtrapolated, Version::setMaxExtrapolated, Version::deleteMaxExtrapolated));
        addFieldDescriptor(desc1);

        //-- validation code for: _maxExtrapolated
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Double.TYPE, "_maxRange", "MaxRange", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getMaxRange, Version::hasMaxRange,
                Version::setMaxRange, Version::deleteMaxRange));
        addFieldDescriptor(desc1);

        //-- validation code for: _maxRange
        fieldValidator = new FieldValidator();
        { //-- local scope
            DoubleValidator typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        // Same enum wrapping as Type, but optional and with no default in Version, so the value
        // stays null until it is set or read from XML.
        desc1 = new XMLFieldDescriptorImpl(TreatInplausibleStatesType.class, "_treatInplausibleStates", "TreatInplausibleStates", NodeType.Attribute);
        handler = new XmlFieldGetterSetter(Version::getTreatInplausibleStates, Version::setTreatInplausibleStates);
        desc1.setHandler(new EnumFieldHandler(TreatInplausibleStatesType.class, handler));
        desc1.setImmutable(true);
        addFieldDescriptor(desc1);
        fieldValidator = new FieldValidator();
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Integer.TYPE, "_qualityQExtrapolated", "QualityQExtrapolated", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getQualityQExtrapolated,
                Version::hasQualityQExtrapolated, Version::setQualityQExtrapolated, Version::deleteQualityQExtrapolated));
        addFieldDescriptor(desc1);

        //-- validation code for: _qualityQExtrapolated
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntValidator typeValidator = new IntValidator();
            // Quality codes must lie in 0 to 255 inclusive: 255 passes, while 256 or -1 fails
            // validation. QualityQBeyondLimit below has the same bounds.
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(255);
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Integer.TYPE, "_qualityQBeyondLimit", "QualityQBeyondLimit", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getQualityQBeyondLimit,
                Version::hasQualityQBeyondLimit, Version::setQualityQBeyondLimit, Version::deleteQualityQBeyondLimit));
        addFieldDescriptor(desc1);

        //-- validation code for: _qualityQBeyondLimit
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntValidator typeValidator = new IntValidator();
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(255);
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        desc1 = new XMLFieldDescriptorImpl(Boolean.TYPE, "_replace", "Replace", NodeType.Attribute);
        desc1.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(Version::getReplace, Version::hasReplace,
                Version::setReplace, Version::deleteReplace));
        addFieldDescriptor(desc1);

        //-- validation code for: _replace
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc1.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _table
        desc1 = new XMLFieldDescriptorImpl(Table.class, "_table", "Table", NodeType.Element);
        // For elements the handler also receives a constructor reference, so a new Table can be
        // created when the child element is read. The other three child descriptors follow the
        // same pattern.
        desc1.setHandler(new XmlFieldGetterSetterNewInstance(Version::getTable, Version::setTable, Table::new));
        // Child elements are qualified with the same namespace as Version itself.
        desc1.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
        // Not multivalued: each child maps to a single object reference in Version rather than a
        // collection.
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);

        //-- validation code for: _table
        fieldValidator = new FieldValidator();
        // The element validators set neither minOccurs nor a type validator, so none of the four
        // children is required.
        desc1.setValidator(fieldValidator);
        //-- _basePoints
        desc1 = new XMLFieldDescriptorImpl(BasePoints.class, "_basePoints", "BasePoints", NodeType.Element);
        desc1.setHandler(new XmlFieldGetterSetterNewInstance(Version::getBasePoints, Version::setBasePoints,
                BasePoints::new));
        desc1.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);

        //-- validation code for: _basePoints
        fieldValidator = new FieldValidator();
        desc1.setValidator(fieldValidator);
        //-- _tableParameterSet
        desc1 = new XMLFieldDescriptorImpl(TableParameterSet.class, "_tableParameterSet", "TableParameterSet", NodeType.Element);
        desc1.setHandler(new XmlFieldGetterSetterNewInstance(Version::getTableParameterSet,
                Version::setTableParameterSet, TableParameterSet::new));
        desc1.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);

        //-- validation code for: _tableParameterSet
        fieldValidator = new FieldValidator();
        desc1.setValidator(fieldValidator);
        //-- _usedGaugins
        desc1 = new XMLFieldDescriptorImpl(UsedGaugins.class, "_usedGaugins", "UsedGaugins", NodeType.Element);
        desc1.setHandler(new XmlFieldGetterSetterNewInstance(Version::getUsedGaugins, Version::setUsedGaugins,
                UsedGaugins::new));
        desc1.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
        desc1.setMultivalued(false);
        addFieldDescriptor(desc1);

        //-- validation code for: _usedGaugins
        fieldValidator = new FieldValidator();
        desc1.setValidator(fieldValidator);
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
     * Tells Castor which Java class this descriptor maps, tying the Version element to the Version
     * class for unmarshalling and marshalling.
     */
    public Class getJavaClass() {
        return Version.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Together with getXMLName, identifies the Version element this descriptor maps, using the
     * values fixed in the constructor.
     */
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as the validator, so validation runs through the
     * XMLClassDescriptorImpl logic over the field validators registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
