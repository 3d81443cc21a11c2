/*
 * Holds one location and converts itself to and from XML with Castor. Its contents are text
 * properties such as id, name and labels, an optional visibility period, numeric coordinates and
 * levels, and two ordered lists of sequence entries and attribute choices. Each double field is
 * paired with a has flag because a primitive cannot be null: setters store the value and raise the
 * flag, and the delete methods lower it again. Both lists use the same add, get, set, remove and
 * array-copy methods, by index or by value. validate and isValid check the whole object through
 * Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class LocationComplexType implements Serializable {
    /**
     * The string fields stay null until set; no emptiness or length checks are made here.
     */
    private String _id;
    private String _name;
    private String _description;
    private String _shortName;
    private String _label;
    private String _toolTip;
    private String _parentLocationId;
    /**
     * Null until setVisibilityPeriod is called.
     */
    private LocationVisibilityPeriodComplexType _visibilityPeriod;
    /**
     * x, y, z, bedLevel and layerSigmaCoordinate start at 0.0; their has flags tell an unset value
     * from a real 0.0.
     */
    private double _x;
    private boolean _has_x;
    private double _y;
    private boolean _has_y;
    private double _z;
    private boolean _has_z;
    private double _bedLevel;
    private boolean _has_bedLevel;
    private double _layerSigmaCoordinate;
    private boolean _has_layerSigmaCoordinate;
    /**
     * Raw lists kept in insertion order; null and duplicate entries are accepted, since the add
     * methods do no checks.
     */
    private ArrayList _locationComplexTypeSequenceList = new ArrayList();
    private ArrayList _attributeChoiceList = new ArrayList();

    public void addAttributeChoice(AttributeChoice vAttributeChoice) throws IndexOutOfBoundsException {
        this._attributeChoiceList.add(vAttributeChoice);
    }

    /**
     * Inserts and shifts later entries; valid indexes run from 0 to size, so an index equal to
     * size appends.
     */
    public void addAttributeChoice(int index, AttributeChoice vAttributeChoice) throws IndexOutOfBoundsException {
        this._attributeChoiceList.add(index, vAttributeChoice);
    }

    public void addLocationComplexTypeSequence(LocationComplexTypeSequence vLocationComplexTypeSequence)
            throws IndexOutOfBoundsException {
        this._locationComplexTypeSequenceList.add(vLocationComplexTypeSequence);
    }

    public void addLocationComplexTypeSequence(int index, LocationComplexTypeSequence vLocationComplexTypeSequence)
            throws IndexOutOfBoundsException {
        this._locationComplexTypeSequenceList.add(index, vLocationComplexTypeSequence);
    }

    public void clearAttributeChoice() {
        this._attributeChoiceList.clear();
    }

    public void clearLocationComplexTypeSequence() {
        this._locationComplexTypeSequenceList.clear();
    }

    /**
     * Lowers only the flag; getBedLevel still returns the last stored value, so callers must
     * consult hasBedLevel first.
     */
    public void deleteBedLevel() {
        this._has_bedLevel = false;
    }

    public void deleteLayerSigmaCoordinate() {
        this._has_layerSigmaCoordinate = false;
    }

    /**
     * Only z, bedLevel and layerSigmaCoordinate have delete methods; once setX or setY has been
     * called, hasX and hasY stay true.
     */
    public void deleteZ() {
        this._has_z = false;
    }

    /**
     * Enumerates the live list; changing the list during the walk makes the iterator fail.
     */
    public Enumeration enumerateAttributeChoice() {
        return new IteratorEnumeration(this._attributeChoiceList.iterator());
    }

    public Enumeration enumerateLocationComplexTypeSequence() {
        return new IteratorEnumeration(this._locationComplexTypeSequenceList.iterator());
    }

    /**
     * An index outside the list ends in IndexOutOfBoundsException.
     */
    public AttributeChoice getAttributeChoice(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._attributeChoiceList.size()) {
            return (AttributeChoice) this._attributeChoiceList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns a fresh array copy; an empty list gives a zero-length array, and edits to the array
     * leave the list untouched.
     */
    public AttributeChoice[] getAttributeChoice() {
        int size = this._attributeChoiceList.size();
        AttributeChoice[] mArray = new AttributeChoice[size];

        for (int index = 0; index < size; ++index) {
            mArray[index] = (AttributeChoice) this._attributeChoiceList.get(index);
        }

        return mArray;
    }

    public int getAttributeChoiceCount() {
        return this._attributeChoiceList.size();
    }

    /**
     * Returns 0.0 if the level was never set, which cannot be told from a stored 0.0 without
     * hasBedLevel.
     */
    public double getBedLevel() {
        return this._bedLevel;
    }

    public String getDescription() {
        return this._description;
    }

    public String getId() {
        return this._id;
    }

    public String getLabel() {
        return this._label;
    }

    /**
     * Same as getBedLevel: 0.0 when unset, so check hasLayerSigmaCoordinate.
     */
    public double getLayerSigmaCoordinate() {
        return this._layerSigmaCoordinate;
    }

    public LocationComplexTypeSequence getLocationComplexTypeSequence(int index)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._locationComplexTypeSequenceList.size()) {
            return (LocationComplexTypeSequence) this._locationComplexTypeSequenceList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Same copying as getAttributeChoice, typed to LocationComplexTypeSequence.
     */
    public LocationComplexTypeSequence[] getLocationComplexTypeSequence() {
        int size = this._locationComplexTypeSequenceList.size();
        LocationComplexTypeSequence[] mArray = new LocationComplexTypeSequence[size];

        for (int index = 0; index < size; ++index) {
            mArray[index] = (LocationComplexTypeSequence) this._locationComplexTypeSequenceList
                    .get(index);
        }

        return mArray;
    }

    public int getLocationComplexTypeSequenceCount() {
        return this._locationComplexTypeSequenceList.size();
    }

    public String getName() {
        return this._name;
    }

    public String getParentLocationId() {
        return this._parentLocationId;
    }

    public String getShortName() {
        return this._shortName;
    }

    public String getToolTip() {
        return this._toolTip;
    }

    public LocationVisibilityPeriodComplexType getVisibilityPeriod() {
        return this._visibilityPeriod;
    }

    /**
     * Returns 0.0 when x was never set; check hasX.
     */
    public double getX() {
        return this._x;
    }

    public double getY() {
        return this._y;
    }

    public double getZ() {
        return this._z;
    }

    /**
     * True from the first setBedLevel call until deleteBedLevel.
     */
    public boolean hasBedLevel() {
        return this._has_bedLevel;
    }

    public boolean hasLayerSigmaCoordinate() {
        return this._has_layerSigmaCoordinate;
    }

    public boolean hasX() {
        return this._has_x;
    }

    public boolean hasY() {
        return this._has_y;
    }

    public boolean hasZ() {
        return this._has_z;
    }

    /**
     * Returns false on a ValidationException, which discards the message explaining what failed.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first entry equal to the argument by equals and returns whether one was removed.
     */
    public boolean removeAttributeChoice(AttributeChoice attributeChoice) {
        return this._attributeChoiceList.remove(attributeChoice);
    }

    public boolean removeLocationComplexTypeSequence(LocationComplexTypeSequence locationComplexTypeSequence) {
        return this._locationComplexTypeSequenceList.remove(locationComplexTypeSequence);
    }

    /**
     * Replaces the entry at index without changing the list size.
     */
    public void setAttributeChoice(int index, AttributeChoice vAttributeChoice)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._attributeChoiceList.size()) {
            this._attributeChoiceList.set(index, vAttributeChoice);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears the list and copies entries in order; a null array throws NullPointerException after
     * the list has already been emptied.
     */
    public void setAttributeChoice(AttributeChoice[] attributeChoiceArray) {
        this._attributeChoiceList.clear();

        for (int index = 0; index < attributeChoiceArray.length; ++index) {
            this._attributeChoiceList.add(attributeChoiceArray[index]);
        }

    }

    /**
     * Stores the value and raises the flag in one step, so even 0.0 counts as set.
     */
    public void setBedLevel(double bedLevel) {
        this._bedLevel = bedLevel;
        this._has_bedLevel = true;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public void setLayerSigmaCoordinate(double layerSigmaCoordinate) {
        this._layerSigmaCoordinate = layerSigmaCoordinate;
        this._has_layerSigmaCoordinate = true;
    }

    /**
     * Replaces in place like setAttributeChoice(int, AttributeChoice).
     */
    public void setLocationComplexTypeSequence(int index, LocationComplexTypeSequence vLocationComplexTypeSequence)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= this._locationComplexTypeSequenceList.size()) {
            this._locationComplexTypeSequenceList.set(index, vLocationComplexTypeSequence);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Same replace-all behaviour as setAttributeChoice(AttributeChoice[]), including the emptied
     * list on a null array.
     */
    public void setLocationComplexTypeSequence(LocationComplexTypeSequence[] locationComplexTypeSequenceArray) {
        this._locationComplexTypeSequenceList.clear();

        for (int index = 0; index < locationComplexTypeSequenceArray.length; ++index) {
            this._locationComplexTypeSequenceList.add(locationComplexTypeSequenceArray[index]);
        }

    }

    public void setName(String name) {
        this._name = name;
    }

    public void setParentLocationId(String parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    public void setShortName(String shortName) {
        this._shortName = shortName;
    }

    public void setToolTip(String toolTip) {
        this._toolTip = toolTip;
    }

    public void setVisibilityPeriod(LocationVisibilityPeriodComplexType visibilityPeriod) {
        this._visibilityPeriod = visibilityPeriod;
    }

    /**
     * Also raises hasX, so setting 0.0 still marks x as present.
     */
    public void setX(double x) {
        this._x = x;
        this._has_x = true;
    }

    public void setY(double y) {
        this._y = y;
        this._has_y = true;
    }

    public void setZ(double z) {
        this._z = z;
        this._has_z = true;
    }

    /**
     * Parses one XML document from the reader and casts the result to this class.
     */
    public static LocationComplexType unmarshalLocationComplexType(Reader reader)
            throws MarshalException, ValidationException {
        return (LocationComplexType) Unmarshaller.unmarshal(LocationComplexType.class, reader);
    }

    /**
     * Throws ValidationException when Castor's Validator finds a rule broken; isValid wraps this
     * call.
     */
    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
