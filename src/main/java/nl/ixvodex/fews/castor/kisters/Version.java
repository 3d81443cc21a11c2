/*
 * Holds one Version record of an XML format and converts it to and from XML through Castor.
 * VersionDescriptor supplies the mapping and validation rules. Each optional primitive attribute
 * (boolean, double or int) is paired with a _has_ flag, because a primitive cannot be null; its
 * setter raises the flag and its delete method lowers it. String attributes, enum attributes and
 * the four child elements have no flag, so null marks them absent. Callers fill the object with
 * setters and then marshal it, or obtain one from unmarshalVersion; validate and isValid check it
 * against the descriptor's rules.
 */
package nl.ixvodex.fews.castor.kisters;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.kisters.types.InterpolationType;
import nl.ixvodex.fews.castor.kisters.types.TransformationType;
import nl.ixvodex.fews.castor.kisters.types.TreatInplausibleStatesType;
import nl.ixvodex.fews.castor.kisters.types.VersionType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Version implements Serializable {
    private String _name;
    private boolean _active = false;
    /**
     * Presence flag for _active. It and the other _has_ fields start false, so an unset primitive
     * can be told apart from one set to its default: setActive(false) leaves _active false but
     * makes hasActive() true.
     */
    private boolean _has_active;
    private VersionType _type;
    /**
     * Starts as the constant valueOf returns for the name Undefined, so a new object carries a
     * value here even if the attribute is never set.
     */
    private InterpolationType _interpolationType = InterpolationType.valueOf("Undefined");
    private TransformationType _transformationType = TransformationType.valueOf("Undefined");
    private boolean _envelopeCurve = false;
    private boolean _has_envelopeCurve;
    private String _comment;
    private double _ZValue;
    private boolean _has_ZValue;
    private double _minExtrapolated;
    private boolean _has_minExtrapolated;
    private double _minRange;
    private boolean _has_minRange;
    private double _maxExtrapolated;
    private boolean _has_maxExtrapolated;
    private double _maxRange;
    private boolean _has_maxRange;
    private TreatInplausibleStatesType _treatInplausibleStates;
    private int _qualityQExtrapolated;
    private boolean _has_qualityQExtrapolated;
    private int _qualityQBeyondLimit;
    private boolean _has_qualityQBeyondLimit;
    private boolean _replace = false;
    private boolean _has_replace;
    private Table _table;
    private BasePoints _basePoints;
    private TableParameterSet _tableParameterSet;
    private UsedGaugins _usedGaugins;

    /**
     * Repeats, through the setters, the Undefined defaults that the field initializers already
     * gave; every other field keeps its Java default or declared initial value.
     */
    public Version() {
        super();
        this.setInterpolationType(InterpolationType.valueOf("Undefined"));
        this.setTransformationType(TransformationType.valueOf("Undefined"));
    }

    /**
     * Each delete method lowers only the presence flag and leaves the stored value as it was, so
     * getActive() still returns the last value set; check hasActive() before trusting the getter.
     */
    public void deleteActive() {
        this._has_active= false;
    }

    public void deleteEnvelopeCurve() {
        this._has_envelopeCurve= false;
    }

    public void deleteMaxExtrapolated() {
        this._has_maxExtrapolated= false;
    }

    public void deleteMaxRange() {
        this._has_maxRange= false;
    }

    public void deleteMinExtrapolated() {
        this._has_minExtrapolated= false;
    }

    public void deleteMinRange() {
        this._has_minRange= false;
    }

    public void deleteQualityQBeyondLimit() {
        this._has_qualityQBeyondLimit= false;
    }

    public void deleteQualityQExtrapolated() {
        this._has_qualityQExtrapolated= false;
    }

    public void deleteReplace() {
        this._has_replace= false;
    }

    public void deleteZValue() {
        this._has_ZValue= false;
    }

    /**
     * Returns the stored value whether or not the attribute is present; for a field that was never
     * set this is false, 0 or 0.0.
     */
    public boolean getActive() {
        return this._active;
    }

    public BasePoints getBasePoints() {
        return this._basePoints;
    }

    public String getComment() {
        return this._comment;
    }

    public boolean getEnvelopeCurve() {
        return this._envelopeCurve;
    }

    public InterpolationType getInterpolationType() {
        return this._interpolationType;
    }

    public double getMaxExtrapolated() {
        return this._maxExtrapolated;
    }

    public double getMaxRange() {
        return this._maxRange;
    }

    public double getMinExtrapolated() {
        return this._minExtrapolated;
    }

    public double getMinRange() {
        return this._minRange;
    }

    public String getName() {
        return this._name;
    }

    public int getQualityQBeyondLimit() {
        return this._qualityQBeyondLimit;
    }

    public int getQualityQExtrapolated() {
        return this._qualityQExtrapolated;
    }

    public boolean getReplace() {
        return this._replace;
    }

    /**
     * Child elements and String or enum attributes are returned as the object held, not a copy,
     * with null meaning the element or attribute is absent.
     */
    public Table getTable() {
        return this._table;
    }

    public TableParameterSet getTableParameterSet() {
        return this._tableParameterSet;
    }

    public TransformationType getTransformationType() {
        return this._transformationType;
    }

    public TreatInplausibleStatesType getTreatInplausibleStates() {
        return this._treatInplausibleStates;
    }

    public VersionType getType() {
        return this._type;
    }

    public UsedGaugins getUsedGaugins() {
        return this._usedGaugins;
    }

    public double getZValue() {
        return this._ZValue;
    }

    public boolean hasActive() {
        return this._has_active;
    }

    public boolean hasEnvelopeCurve() {
        return this._has_envelopeCurve;
    }

    public boolean hasMaxExtrapolated() {
        return this._has_maxExtrapolated;
    }

    public boolean hasMaxRange() {
        return this._has_maxRange;
    }

    public boolean hasMinExtrapolated() {
        return this._has_minExtrapolated;
    }

    public boolean hasMinRange() {
        return this._has_minRange;
    }

    public boolean hasQualityQBeyondLimit() {
        return this._has_qualityQBeyondLimit;
    }

    public boolean hasQualityQExtrapolated() {
        return this._has_qualityQExtrapolated;
    }

    public boolean hasReplace() {
        return this._has_replace;
    }

    public boolean hasZValue() {
        return this._has_ZValue;
    }

    /**
     * Turns validate() into a boolean: any ValidationException is caught and reported as false, so
     * its message is lost; call validate() directly to see why. Other exceptions still propagate.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to the writer through Castor's static Marshaller, which looks up
     * the descriptor class for Version; marshalling can also raise ValidationException.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer form but emits SAX events to the handler instead of text, which is why
     * IOException is declared as well.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Each primitive setter stores the value and raises its _has_ flag together, so any call, even
     * with false or 0, marks the attribute present.
     */
    public void setActive(boolean active) {
        this._active = active;
        this._has_active = true;
    }

    public void setBasePoints(BasePoints basePoints) {
        this._basePoints = basePoints;
    }

    public void setComment(String comment) {
        this._comment = comment;
    }

    public void setEnvelopeCurve(boolean envelopeCurve) {
        this._envelopeCurve = envelopeCurve;
        this._has_envelopeCurve = true;
    }

    public void setInterpolationType(InterpolationType interpolationType) {
        this._interpolationType = interpolationType;
    }

    public void setMaxExtrapolated(double maxExtrapolated) {
        this._maxExtrapolated = maxExtrapolated;
        this._has_maxExtrapolated = true;
    }

    public void setMaxRange(double maxRange) {
        this._maxRange = maxRange;
        this._has_maxRange = true;
    }

    public void setMinExtrapolated(double minExtrapolated) {
        this._minExtrapolated = minExtrapolated;
        this._has_minExtrapolated = true;
    }

    public void setMinRange(double minRange) {
        this._minRange = minRange;
        this._has_minRange = true;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setQualityQBeyondLimit(int qualityQBeyondLimit) {
        this._qualityQBeyondLimit = qualityQBeyondLimit;
        this._has_qualityQBeyondLimit = true;
    }

    public void setQualityQExtrapolated(int qualityQExtrapolated) {
        this._qualityQExtrapolated = qualityQExtrapolated;
        this._has_qualityQExtrapolated = true;
    }

    public void setReplace(boolean replace) {
        this._replace = replace;
        this._has_replace = true;
    }

    public void setTable(Table table) {
        this._table = table;
    }

    public void setTableParameterSet(TableParameterSet tableParameterSet) {
        this._tableParameterSet = tableParameterSet;
    }

    public void setTransformationType(TransformationType transformationType) {
        this._transformationType = transformationType;
    }

    public void setTreatInplausibleStates(TreatInplausibleStatesType treatInplausibleStates) {
        this._treatInplausibleStates = treatInplausibleStates;
    }

    public void setType(VersionType type) {
        this._type = type;
    }

    public void setUsedGaugins(UsedGaugins usedGaugins) {
        this._usedGaugins = usedGaugins;
    }

    public void setZValue(double ZValue) {
        this._ZValue = ZValue;
        this._has_ZValue = true;
    }

    /**
     * Static entry point for parsing: builds a Version from the XML read from reader and casts
     * Castor's Object result back to Version. Parse or mapping failures surface as
     * MarshalException, rule violations as ValidationException.
     */
    public static Version unmarshalVersion(Reader reader) throws MarshalException, ValidationException {
        return (Version) Unmarshaller.unmarshal(Version.class, reader);
    }

    /**
     * Creates a fresh Castor Validator on each call and checks this object against the constraints
     * declared in VersionDescriptor, such as the required Name and Type attributes and the 0 to
     * 255 range of the quality codes.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
