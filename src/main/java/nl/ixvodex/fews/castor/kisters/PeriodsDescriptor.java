/*
 * Tells Castor how Periods maps to XML: a Periods element in the namespace held in nsURI, with a
 * required Group attribute, an optional Replace attribute and any number of Period child elements.
 * The constructor registers one field descriptor per mapped field, each pairing a handler built
 * from Periods method references, for reading and writing the value, with a validator for its
 * range or count. Castor uses these descriptors, and this class itself as validator, whenever
 * Periods is marshalled, unmarshalled or validated.
 */
package nl.ixvodex.fews.castor.kisters;

/**
 * Class PeriodsDescriptor.
 *
 */
@SuppressWarnings({"serial", "RedundantSuppression"})
public class PeriodsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private String nsURI;

    private String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public PeriodsDescriptor() {
        super();
        this.nsURI = "http://www.kisters.de/kml/KISTERSRatingcurveFormat";
        this.xmlName = "Periods";
        final org.exolab.castor.xml.XMLFieldDescriptor identityDesc = null;

        //-- set grouping compositor
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        final org.exolab.castor.xml.util.XMLFieldDescriptorImpl handler =
                null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _group
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE, "_group", "Group", org.exolab.castor.xml.NodeType.Attribute);
        // Castor reads group through getGroup, checks presence through hasGroup and writes through
        // setGroup; no delete method is passed because Periods has none for group.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(Periods::getGroup, Periods::hasGroup, Periods::setGroup));
        // A Periods element without a Group attribute fails validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _group
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {  //-- local scope
            final org.exolab.castor.xml.validators.IntValidator typeValidator = new org.exolab.castor.xml.validators.IntValidator();
            // Together with the maximum below, 0 through 255 inclusive pass: 255 is accepted,
            // while 256 or -1 fails validation.
            typeValidator.setMinInclusive(0);
            //noinspection MagicNumber
            typeValidator.setMaxInclusive(255);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _replace
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Boolean.TYPE, "_replace", "Replace", org.exolab.castor.xml.NodeType.Attribute);
        // Unlike group, replace also gets deleteReplace, so the handler can mark this optional
        // attribute as absent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(Periods::getReplace, Periods::hasReplace, Periods::setReplace, Periods::deleteReplace));
        addFieldDescriptor(desc);

        //-- validation code for: _replace
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {  //-- local scope
            final org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _periodList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Period.class, "_periodList", "Period", org.exolab.castor.xml.NodeType.Element);
        // Reads the list as an array through getPeriod, appends each parsed element through the
        // single-argument addPeriod, and creates new Period objects with its no-argument
        // constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<Periods, nl.ixvodex.fews.castor.kisters.Period>(Periods::getPeriod, Periods::addPeriod, Period::new));
        desc.setNameSpaceURI("http://www.kisters.de/kml/KISTERSRatingcurveFormat");
        // Lets Period repeat, with every occurrence gathered into the one list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _periodList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero Period elements is valid, so an empty list passes.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null: Periods maps without a parent class descriptor.
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return Periods.class;
    }

    public String getNameSpacePrefix() {
        return null;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own validator, applying the field validators registered in
        // the constructor.
        return this;
    }

    @SuppressWarnings("override")
    public String getXMLName() {
        return xmlName;
    }

}
