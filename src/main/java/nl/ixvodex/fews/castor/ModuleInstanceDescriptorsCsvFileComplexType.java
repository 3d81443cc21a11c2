/*
 * Holds the settings of a CSV file of module instance descriptors as a plain bean that Castor
 * marshals to and from XML. It has string attributes such as file, id, name, group and time zone
 * offset, a charset and an optional attributes sequence. It also holds an ordered list of
 * attribute-file entries that is managed through add, set, remove, clear and enumerate methods.
 * Marshalling, unmarshalling and validation are delegated to Castor's static Marshaller and
 * Unmarshaller and to its Validator, which look up the matching class descriptor at run time.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ModuleInstanceDescriptorsCsvFileComplexType implements Serializable {
    private String _file;

    /**
     * The charset defaults to ISO-8859-1 when the XML leaves it out. The constructor assigns the
     * same value again.
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");

    private String _id;

    private String _name;

    private String _description;

    private String _group;

    private String _groupName;

    /**
     * This flag is kept as text, not as a boolean. Its default is the string "false", so callers
     * must compare strings.
     */
    private String _updateModuleRunTimesOnCompletion = "false";

    private String _simulatedHistoricalModuleInstanceId;

    private String _waterCoachExternalForecastDelayHours;

    private String _timeZoneOffset;

    private String _dateTimePattern;

    private AttributesSequence _attributesSequence;

    /**
     * The list is raw and typed only by convention. Every accessor casts its elements to
     * ModuleInstanceDescriptorAttributeFileComplexType, so adding another type through the list
     * would fail at the cast.
     */
    private ArrayList _attributeFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceDescriptorsCsvFileComplexType() {
        super();
        setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
        setUpdateModuleRunTimesOnCompletion("false");
        // The list is created here, so the list methods never see a null list on a freshly built
        // object.
        _attributeFileList = new ArrayList();
    }

      //-----------/
     //- Methods -/
    //-----------/

    public void addAttributeFile(final ModuleInstanceDescriptorAttributeFileComplexType vAttributeFile)
    throws IndexOutOfBoundsException {
        // Appends to the end. Duplicates and null are kept as given.
        _attributeFileList.add(vAttributeFile);
    }

    public void addAttributeFile(final int index, final ModuleInstanceDescriptorAttributeFileComplexType vAttributeFile)
    throws IndexOutOfBoundsException {
        // ArrayList.add accepts indexes from 0 to size inclusive. For example, with 2 entries,
        // index 2 appends and index 3 throws IndexOutOfBoundsException.
        _attributeFileList.add(index, vAttributeFile);
    }

    public void clearAttributeFile() {
        _attributeFileList.clear();
    }

    public Enumeration enumerateAttributeFile() {
        // The wrapper iterates the live list. If the list is changed while enumerating, the
        // ArrayList iterator fails with ConcurrentModificationException.
        return new IteratorEnumeration(_attributeFileList.iterator());
    }

    public ModuleInstanceDescriptorAttributeFileComplexType getAttributeFile(final int index)
    throws IndexOutOfBoundsException {
        if (index < 0 || index > _attributeFileList.size()) {throw new IndexOutOfBoundsException();}
        // Negative indexes are rejected by the check above. Indexes past the end are rejected by
        // ArrayList.get.
        return (ModuleInstanceDescriptorAttributeFileComplexType) _attributeFileList.get(index);
    }

    public ModuleInstanceDescriptorAttributeFileComplexType[] getAttributeFile() {
        int size = _attributeFileList.size();
        ModuleInstanceDescriptorAttributeFileComplexType[] mArray = new ModuleInstanceDescriptorAttributeFileComplexType[size];
        // Copies the entries into a new array in list order. For example, 3 entries give an array
        // of length 3, and an empty list gives a zero-length array.
        for (int index = 0; index < size; index++) {mArray[index] = (ModuleInstanceDescriptorAttributeFileComplexType) _attributeFileList.get(index);}
        return mArray;
    }

    public int getAttributeFileCount() {
        return _attributeFileList.size();
    }

    public AttributesSequence getAttributesSequence() {
        return _attributesSequence;
    }

    public CharsetEnumStringType getCharset() {
        return _charset;
    }

    public String getDateTimePattern() {
        return _dateTimePattern;
    }

    public String getDescription() {
        return _description;
    }

    public String getFile() {
        return _file;
    }

    public String getGroup() {
        return _group;
    }

    public String getGroupName() {
        return _groupName;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getSimulatedHistoricalModuleInstanceId() {
        return _simulatedHistoricalModuleInstanceId;
    }

    public String getTimeZoneOffset() {
        return _timeZoneOffset;
    }

    public String getUpdateModuleRunTimesOnCompletion() {
        return _updateModuleRunTimesOnCompletion;
    }

    public String getWaterCoachExternalForecastDelayHours() {
        return _waterCoachExternalForecastDelayHours;
    }

    /**
     * Turns a ValidationException into false, so callers get a yes or no without the error
     * details.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        // The Marshaller finds this class's descriptor and writes the object, with its attribute
        // files, as XML to the writer.
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeAttributeFile(final ModuleInstanceDescriptorAttributeFileComplexType vAttributeFile) {
        // Removes only the first entry equal to the argument and returns whether one was found.
        return _attributeFileList.remove(vAttributeFile);
    }

    public void setAttributeFile(final int index, final ModuleInstanceDescriptorAttributeFileComplexType vAttributeFile)
    throws IndexOutOfBoundsException {
        if (index < 0 || index > _attributeFileList.size()) {throw new IndexOutOfBoundsException();}
        // ArrayList.set replaces the entry at that position, so the size does not change.
        _attributeFileList.set(index, vAttributeFile);
    }

    public void setAttributeFile(final ModuleInstanceDescriptorAttributeFileComplexType[] vAttributeFileArray) {
        // Replaces all entries with the array's contents in order. A null array throws
        // NullPointerException, but only after the old entries have already been cleared.
        _attributeFileList.clear();
        for (int i = 0; i < vAttributeFileArray.length; i++) {
            _attributeFileList.add(vAttributeFileArray[i]);
        }
    }

    public void setAttributesSequence(final AttributesSequence attributesSequence) {
        _attributesSequence = attributesSequence;
    }

    public void setCharset(final CharsetEnumStringType charset) {
        _charset = charset;
    }

    public void setDateTimePattern(final String dateTimePattern) {
        _dateTimePattern = dateTimePattern;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    public void setFile(final String file) {
        _file = file;
    }

    public void setGroup(final String group) {
        _group = group;
    }

    public void setGroupName(final String groupName) {
        _groupName = groupName;
    }

    public void setId(final String id) {
        _id = id;
    }

    public void setName(final String name) {
        _name = name;
    }

    public void setSimulatedHistoricalModuleInstanceId(final String simulatedHistoricalModuleInstanceId) {
        _simulatedHistoricalModuleInstanceId = simulatedHistoricalModuleInstanceId;
    }

    public void setTimeZoneOffset(final String timeZoneOffset) {
        _timeZoneOffset = timeZoneOffset;
    }

    public void setUpdateModuleRunTimesOnCompletion(final String updateModuleRunTimesOnCompletion) {
        _updateModuleRunTimesOnCompletion = updateModuleRunTimesOnCompletion;
    }

    public void setWaterCoachExternalForecastDelayHours(final String waterCoachExternalForecastDelayHours) {
        _waterCoachExternalForecastDelayHours = waterCoachExternalForecastDelayHours;
    }

    public static ModuleInstanceDescriptorsCsvFileComplexType unmarshalModuleInstanceDescriptorsCsvFileComplexType(final Reader reader)
    throws MarshalException, ValidationException {
        // Parses the XML from the reader into a new instance. Attributes that the input leaves out
        // keep the defaults set by the constructor.
        return (ModuleInstanceDescriptorsCsvFileComplexType) Unmarshaller.unmarshal(ModuleInstanceDescriptorsCsvFileComplexType.class, reader);
    }

    public void validate()
    throws ValidationException {
        // Castor's Validator checks this object against its class descriptor and throws
        // ValidationException at the first rule that fails.
        new Validator().validate(this);
    }
}
