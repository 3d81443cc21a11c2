/*
 * Holds eight String fields and one nested AttributesSequence as a plain serializable bean.
 * Setters store their argument as given and getters return the stored reference, with no checks,
 * copying or defaults, so any field may be null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class QualifiersResourceSequence.
 * 
 * Bound through QualifiersResourceSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class QualifiersResourceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _shortName.
     */
    private java.lang.String _shortName;

    /**
     * Field _description.
     */
    private java.lang.String _description;

    /**
     * Field _parentQualifierId.
     */
    private java.lang.String _parentQualifierId;

    /**
     * Field _group.
     */
    private java.lang.String _group;

    /**
     * Field _timeZoneOffset.
     */
    private java.lang.String _timeZoneOffset;

    /**
     * Field _dateTimePattern.
     */
    private java.lang.String _dateTimePattern;

    /**
     * Field _attributesSequence.
     */
    private AttributesSequence _attributesSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifiersResourceSequence() {
        // All fields start null until a caller or the unmarshaller fills them through the setters.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public AttributesSequence getAttributesSequence() {
        // Returns the held instance itself, so changes made through the returned object show up in
        // this one.
        return this._attributesSequence;
    }

    /**
     * The pattern is kept as raw text; nothing here checks that it is a valid pattern.
     */
    public java.lang.String getDateTimePattern() {
        return this._dateTimePattern;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getGroup() {
        return this._group;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public java.lang.String getParentQualifierId() {
        return this._parentQualifierId;
    }

    public java.lang.String getShortName() {
        return this._shortName;
    }

    /**
     * The offset is kept as raw text; nothing here parses or range-checks it.
     */
    public java.lang.String getTimeZoneOffset() {
        return this._timeZoneOffset;
    }

    public void setAttributesSequence(final AttributesSequence attributesSequence) {
        this._attributesSequence = attributesSequence;
    }

    public void setDateTimePattern(final java.lang.String dateTimePattern) {
        this._dateTimePattern = dateTimePattern;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setGroup(final java.lang.String group) {
        this._group = group;
    }

    /**
     * Empty or duplicate ids are accepted and stored as given.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    /**
     * Stores only the id text; nothing here checks that a qualifier with that id exists.
     */
    public void setParentQualifierId(final java.lang.String parentQualifierId) {
        this._parentQualifierId = parentQualifierId;
    }

    public void setShortName(final java.lang.String shortName) {
        this._shortName = shortName;
    }

    public void setTimeZoneOffset(final java.lang.String timeZoneOffset) {
        this._timeZoneOffset = timeZoneOffset;
    }

}
