package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.PositioningEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridDisplayDefaultsComplexType.
 */
public class GridDisplayDefaultsComplexType implements java.io.Serializable {

    // Field _parameterGroupIdList
    private java.util.ArrayList _parameterGroupIdList = new ArrayList();

    // Field _plotGroupIdList
    private java.util.ArrayList _plotGroupIdList = new ArrayList();

    // Field _plotIdList
    private java.util.ArrayList _plotIdList = new ArrayList();

    // Field _gridPlotLegendChoice
    private GridPlotLegendChoice _gridPlotLegendChoice;

    // Field _mapExtentId
    private String _mapExtentId;

    // Field _modifiedColor
    private String _modifiedColor;

    // Field _classBreaksChoiceList
    private java.util.ArrayList _classBreaksChoiceList = new ArrayList();

    // Field _arrowClassBreaksChoice
    private ArrowClassBreaksChoice _arrowClassBreaksChoice;

    // Field _absoluteDifferenceClassBreaksId
    private String _absoluteDifferenceClassBreaksId;

    // Field _relativeDifferenceClassBreaksId
    private String _relativeDifferenceClassBreaksId;

    // Field _contourValuesList
    private java.util.ArrayList _contourValuesList = new ArrayList();

    // Field _geoMap
    private GeoMapComplexType _geoMap;

    // Field _timeDisplayLabels
    private PositioningEnumStringType _timeDisplayLabels;

    // Field _commentPositioning
    private PositioningEnumStringType _commentPositioning;

    //----------------/
    //- Constructors -/
    //----------------/
    public GridDisplayDefaultsComplexType() {
        // Every list field starts as an empty ArrayList and is never reassigned. Count methods
        // therefore return 0 and array getters return empty arrays on a new object. Single-valued
        // fields start as null. The lists are raw, so their element types are kept only by the
        // typed add and set signatures.
        super();
    } //-> GridDisplayDefaultsComplexType()

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addClassBreaksChoice.
     *
     * @param vClassBreaksChoice
     */
    public void addClassBreaksChoice(final ClassBreaksChoice vClassBreaksChoice)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given, and add order is the order
        // the getters return.
        _classBreaksChoiceList.add(vClassBreaksChoice);
    } //-> void addClassBreaksChoice(ClassBreaksChoice)

    /**
     * Method addClassBreaksChoice.
     *
     * @param index
     * @param vClassBreaksChoice
     */
    public void addClassBreaksChoice(final int index, final ClassBreaksChoice vClassBreaksChoice)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries up by one. ArrayList accepts an index from 0 to the
        // current size: 3 on a three-entry list appends, and anything beyond throws
        // IndexOutOfBoundsException.
        _classBreaksChoiceList.add(index, vClassBreaksChoice);
    } //-> void addClassBreaksChoice(int, ClassBreaksChoice)

    /**
     * Method addContourValues.
     *
     * @param vContourValues
     */
    public void addContourValues(final ContourValuesComplexType vContourValues)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are kept.
        _contourValuesList.add(vContourValues);
    } //-> void addContourValues(ContourValuesComplexType)

    /**
     * Method addContourValues.
     *
     * @param index
     * @param vContourValues
     */
    public void addContourValues(final int index, final ContourValuesComplexType vContourValues)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index. An index equal to the size appends, and a larger
        // one throws.
        _contourValuesList.add(index, vContourValues);
    } //-> void addContourValues(int, ContourValuesComplexType)

    /**
     * Method addParameterGroupId.
     *
     * @param vParameterGroupId
     */
    public void addParameterGroupId(final String vParameterGroupId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The same id may be added more than once, and each copy is kept.
        _parameterGroupIdList.add(vParameterGroupId);
    } //-> void addParameterGroupId(String)

    /**
     * Method addParameterGroupId.
     *
     * @param index
     * @param vParameterGroupId
     */
    public void addParameterGroupId(final int index, final String vParameterGroupId)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ids up. The index may range from 0 to the current size.
        _parameterGroupIdList.add(index, vParameterGroupId);
    } //-> void addParameterGroupId(int, String)

    /**
     * Method addPlotGroupId.
     *
     * @param vPlotGroupId
     */
    public void addPlotGroupId(final String vPlotGroupId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicate ids are kept in add order.
        _plotGroupIdList.add(vPlotGroupId);
    } //-> void addPlotGroupId(String)

    /**
     * Method addPlotGroupId.
     *
     * @param index
     * @param vPlotGroupId
     */
    public void addPlotGroupId(final int index, final String vPlotGroupId)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ids up. The index may range from 0 to the current size.
        _plotGroupIdList.add(index, vPlotGroupId);
    } //-> void addPlotGroupId(int, String)

    /**
     * Method addPlotId.
     *
     * @param vPlotId
     */
    public void addPlotId(final String vPlotId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicate ids are kept in add order.
        _plotIdList.add(vPlotId);
    } //-> void addPlotId(String)

    /**
     * Method addPlotId.
     *
     * @param index
     * @param vPlotId
     */
    public void addPlotId(final int index, final String vPlotId)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ids up. The index may range from 0 to the current size.
        _plotIdList.add(index, vPlotId);
    } //-> void addPlotId(int, String)

    /**
     * Method clearClassBreaksChoice.
     */
    public void clearClassBreaksChoice() {
        // Empties the list. Arrays obtained earlier from the array getter are separate copies and
        // keep their contents.
        _classBreaksChoiceList.clear();
    } //-> void clearClassBreaksChoice()

    /**
     * Method clearContourValues.
     */
    public void clearContourValues() {
        _contourValuesList.clear();
    } //-> void clearContourValues()

    /**
     * Method clearParameterGroupId.
     */
    public void clearParameterGroupId() {
        _parameterGroupIdList.clear();
    } //-> void clearParameterGroupId()

    /**
     * Method clearPlotGroupId.
     */
    public void clearPlotGroupId() {
        _plotGroupIdList.clear();
    } //-> void clearPlotGroupId()

    /**
     * Method clearPlotId.
     */
    public void clearPlotId() {
        _plotIdList.clear();
    } //-> void clearPlotId()

    /**
     * Method enumerateClassBreaksChoice.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateClassBreaksChoice() {
        // The enumeration walks the live list. Adding or removing entries before it finishes makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_classBreaksChoiceList.iterator());
    } //-> java.util.Enumeration enumerateClassBreaksChoice()

    /**
     * Method enumerateContourValues.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateContourValues() {
        // Walks the live list, so the list must not change while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_contourValuesList.iterator());
    } //-> java.util.Enumeration enumerateContourValues()

    /**
     * Method enumerateParameterGroupId.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateParameterGroupId() {
        // Walks the live list, so the list must not change while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterGroupIdList.iterator());
    } //-> java.util.Enumeration enumerateParameterGroupId()

    /**
     * Method enumeratePlotGroupId.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePlotGroupId() {
        // Walks the live list, so the list must not change while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_plotGroupIdList.iterator());
    } //-> java.util.Enumeration enumeratePlotGroupId()

    /**
     * Method enumeratePlotId.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePlotId() {
        // Walks the live list, so the list must not change while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_plotIdList.iterator());
    } //-> java.util.Enumeration enumeratePlotId()

    /**
     * Returns the value of field 'absoluteDifferenceClassBreaksId'.
     *
     * @return the value of field 'absoluteDifferenceClassBreaksId'.
     */
    public String getAbsoluteDifferenceClassBreaksId() {
        return _absoluteDifferenceClassBreaksId;
    } //-> String getAbsoluteDifferenceClassBreaksId()

    /**
     * Returns the value of field 'arrowClassBreaksChoice'.
     *
     * @return the value of field 'arrowClassBreaksChoice'.
     */
    public ArrowClassBreaksChoice getArrowClassBreaksChoice() {
        return _arrowClassBreaksChoice;
    } //-> ArrowClassBreaksChoice getArrowClassBreaksChoice()

    /**
     * Method getClassBreaksChoice.
     *
     * @param index
     * @return ClassBreaksChoice
     */
    public ClassBreaksChoice getClassBreaksChoice(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _classBreaksChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ClassBreaksChoice) _classBreaksChoiceList.get(index);
    } //-> ClassBreaksChoice getClassBreaksChoice(int)

    /**
     * Method getClassBreaksChoice. Returns the contents of the
     * collection in an Array.
     *
     * @return ClassBreaksChoice[]
     */
    public ClassBreaksChoice[] getClassBreaksChoice() {
        int size = _classBreaksChoiceList.size();
        // Copies into a new array of the current size. Writing to the returned array does not
        // change the list, but the elements themselves are shared, not copied.
        ClassBreaksChoice[] mArray = new ClassBreaksChoice[size];
        for (int index = 0; index < size; index++) {
            // Entries only enter through the typed add and set methods, so this cast holds.
            mArray[index] = (ClassBreaksChoice) _classBreaksChoiceList.get(index);
        }
        return mArray;
    } //-> ClassBreaksChoice[] getClassBreaksChoice()

    /**
     * Method getClassBreaksChoiceCount.
     *
     * @return the size of this collection
     */
    public int getClassBreaksChoiceCount() {
        return _classBreaksChoiceList.size();
    } //-> int getClassBreaksChoiceCount()

    /**
     * Returns the value of field 'commentPositioning'.
     *
     * @return the value of field 'commentPositioning'.
     */
    public PositioningEnumStringType getCommentPositioning() {
        return _commentPositioning;
    } //-> PositioningEnumStringType getCommentPositioning()

    /**
     * Method getContourValues.
     *
     * @param index
     * @return ContourValuesComplexType
     */
    public ContourValuesComplexType getContourValues(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _contourValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ContourValuesComplexType) _contourValuesList.get(index);
    } //-> ContourValuesComplexType getContourValues(int)

    /**
     * Method getContourValues. Returns the contents of the
     * collection in an Array.
     *
     * @return ContourValuesComplexType[]
     */
    public ContourValuesComplexType[] getContourValues() {
        int size = _contourValuesList.size();
        // A new array each call. Changes to it leave the list alone, and the elements are the same
        // objects the list holds.
        ContourValuesComplexType[] mArray = new ContourValuesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ContourValuesComplexType) _contourValuesList.get(index);
        }
        return mArray;
    } //-> ContourValuesComplexType[] getContourValues()

    /**
     * Method getContourValuesCount.
     *
     * @return the size of this collection
     */
    public int getContourValuesCount() {
        return _contourValuesList.size();
    } //-> int getContourValuesCount()

    /**
     * Returns the value of field 'geoMap'.
     *
     * @return the value of field 'geoMap'.
     */
    public GeoMapComplexType getGeoMap() {
        return _geoMap;
    } //-> GeoMapComplexType getGeoMap()

    /**
     * Returns the value of field 'gridPlotLegendChoice'.
     *
     * @return the value of field 'gridPlotLegendChoice'.
     */
    public GridPlotLegendChoice getGridPlotLegendChoice() {
        return _gridPlotLegendChoice;
    } //-> GridPlotLegendChoice getGridPlotLegendChoice()

    /**
     * Returns the value of field 'mapExtentId'.
     *
     * @return the value of field 'mapExtentId'.
     */
    public String getMapExtentId() {
        return _mapExtentId;
    } //-> String getMapExtentId()

    /**
     * Returns the value of field 'modifiedColor'.
     *
     * @return the value of field 'modifiedColor'.
     */
    public String getModifiedColor() {
        return _modifiedColor;
    } //-> String getModifiedColor()

    /**
     * Method getParameterGroupId.
     *
     * @param index
     * @return String
     */
    public String getParameterGroupId(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _parameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _parameterGroupIdList.get(index);
    } //-> String getParameterGroupId(int)

    /**
     * Method getParameterGroupId. Returns the contents of the
     * collection in an Array.
     *
     * @return String[]
     */
    public String[] getParameterGroupId() {
        int size = _parameterGroupIdList.size();
        // A new array each call. An empty list gives a zero-length array, never null.
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _parameterGroupIdList.get(index);
        }
        return mArray;
    } //-> String[] getParameterGroupId()

    /**
     * Method getParameterGroupIdCount.
     *
     * @return the size of this collection
     */
    public int getParameterGroupIdCount() {
        return _parameterGroupIdList.size();
    } //-> int getParameterGroupIdCount()

    /**
     * Method getPlotGroupId.
     *
     * @param index
     * @return String
     */
    public String getPlotGroupId(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _plotGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _plotGroupIdList.get(index);
    } //-> String getPlotGroupId(int)

    /**
     * Method getPlotGroupId. Returns the contents of the
     * collection in an Array.
     *
     * @return String[]
     */
    public String[] getPlotGroupId() {
        int size = _plotGroupIdList.size();
        // A new array each call. An empty list gives a zero-length array, never null.
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _plotGroupIdList.get(index);
        }
        return mArray;
    } //-> String[] getPlotGroupId()

    /**
     * Method getPlotGroupIdCount.
     *
     * @return the size of this collection
     */
    public int getPlotGroupIdCount() {
        return _plotGroupIdList.size();
    } //-> int getPlotGroupIdCount()

    /**
     * Method getPlotId.
     *
     * @param index
     * @return String
     */
    public String getPlotId(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _plotIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _plotIdList.get(index);
    } //-> String getPlotId(int)

    /**
     * Method getPlotId. Returns the contents of the collection in
     * an Array.
     *
     * @return String[]
     */
    public String[] getPlotId() {
        int size = _plotIdList.size();
        // A new array each call. An empty list gives a zero-length array, never null.
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _plotIdList.get(index);
        }
        return mArray;
    } //-> String[] getPlotId()

    /**
     * Method getPlotIdCount.
     *
     * @return the size of this collection
     */
    public int getPlotIdCount() {
        return _plotIdList.size();
    } //-> int getPlotIdCount()

    /**
     * Returns the value of field 'relativeDifferenceClassBreaksId'.
     *
     * @return the value of field 'relativeDifferenceClassBreaksId'.
     */
    public String getRelativeDifferenceClassBreaksId() {
        return _relativeDifferenceClassBreaksId;
    } //-> String getRelativeDifferenceClassBreaksId()

    /**
     * Returns the value of field 'timeDisplayLabels'.
     *
     * @return the value of field 'timeDisplayLabels'.
     */
    public PositioningEnumStringType getTimeDisplayLabels() {
        return _timeDisplayLabels;
    } //-> PositioningEnumStringType getTimeDisplayLabels()

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Other runtime exceptions still
            // propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-> boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes the object as XML using its class descriptor. The declared
        // ValidationException comes from the checks the marshaller runs before writing.
        Marshaller.marshal(this, out);
    } //-> void marshal(java.io.Writer)

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the Writer form, but emits SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    } //-> void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeClassBreaksChoice.
     *
     * @param vClassBreaksChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeClassBreaksChoice(final ClassBreaksChoice vClassBreaksChoice) {
        // Removes only the first entry equal to the argument, using equals. A later duplicate
        // stays in the list. Returns false and leaves the list unchanged when nothing matches.
        boolean removed = _classBreaksChoiceList.remove(vClassBreaksChoice);
        return removed;
    } //-> boolean removeClassBreaksChoice(ClassBreaksChoice)

    /**
     * Method removeContourValues.
     *
     * @param vContourValues
     * @return true if the object was removed from the collection.
     */
    public boolean removeContourValues(final ContourValuesComplexType vContourValues) {
        // Only the first equal entry is removed. Returns false when none matches.
        boolean removed = _contourValuesList.remove(vContourValues);
        return removed;
    } //-> boolean removeContourValues(ContourValuesComplexType)

    /**
     * Method removeParameterGroupId.
     *
     * @param vParameterGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeParameterGroupId(final String vParameterGroupId) {
        // Strings compare by value, so any equal id matches, not only the same instance. Only the
        // first match is removed.
        boolean removed = _parameterGroupIdList.remove(vParameterGroupId);
        return removed;
    } //-> boolean removeParameterGroupId(String)

    /**
     * Method removePlotGroupId.
     *
     * @param vPlotGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removePlotGroupId(final String vPlotGroupId) {
        // Strings compare by value, and only the first equal id is removed.
        boolean removed = _plotGroupIdList.remove(vPlotGroupId);
        return removed;
    } //-> boolean removePlotGroupId(String)

    /**
     * Method removePlotId.
     *
     * @param vPlotId
     * @return true if the object was removed from the collection.
     */
    public boolean removePlotId(final String vPlotId) {
        // Strings compare by value, and only the first equal id is removed.
        boolean removed = _plotIdList.remove(vPlotId);
        return removed;
    } //-> boolean removePlotId(String)

    /**
     * Sets the value of field 'absoluteDifferenceClassBreaksId'.
     *
     * @param absoluteDifferenceClassBreaksId
     *         the value of field 'absoluteDifferenceClassBreaksId'.
     */
    public void setAbsoluteDifferenceClassBreaksId(final String absoluteDifferenceClassBreaksId) {
        // Stored as given, with no checks here. Any schema rules apply only when validate runs.
        _absoluteDifferenceClassBreaksId = absoluteDifferenceClassBreaksId;
    } //-> void setAbsoluteDifferenceClassBreaksId(String)

    /**
     * Sets the value of field 'arrowClassBreaksChoice'.
     *
     * @param arrowClassBreaksChoice
     *         the value of field 'arrowClassBreaksChoice'.
     */
    public void setArrowClassBreaksChoice(final ArrowClassBreaksChoice arrowClassBreaksChoice) {
        _arrowClassBreaksChoice = arrowClassBreaksChoice;
    } //-> void setArrowClassBreaksChoice(ArrowClassBreaksChoice)

    /**
     * Method setClassBreaksChoice.
     *
     * @param index
     * @param vClassBreaksChoice
     */
    public void setClassBreaksChoice(final int index, final ClassBreaksChoice vClassBreaksChoice)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _classBreaksChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _classBreaksChoiceList.set(index, vClassBreaksChoice);
    } //-> void setClassBreaksChoice(int, ClassBreaksChoice)

    /**
     * Method setClassBreaksChoice.
     *
     * @param vClassBreaksChoiceArray
     */
    public void setClassBreaksChoice(final ClassBreaksChoice[] vClassBreaksChoiceArray) {
        //-- copy array
        _classBreaksChoiceList.clear();
        // The list is cleared before copying. A null array therefore throws NullPointerException
        // with the list already emptied. Null elements are copied as they are, and later changes
        // to the passed array do not reach the list.
        for (int i = 0; i < vClassBreaksChoiceArray.length; i++) {
            _classBreaksChoiceList.add(vClassBreaksChoiceArray[i]);
        }
    } //-> void setClassBreaksChoice(ClassBreaksChoice[])

    /**
     * Sets the value of field 'commentPositioning'.
     *
     * @param commentPositioning
     *         the value of field 'commentPositioning'.
     */
    public void setCommentPositioning(final PositioningEnumStringType commentPositioning) {
        _commentPositioning = commentPositioning;
    } //-> void setCommentPositioning(PositioningEnumStringType)

    /**
     * Method setContourValues.
     *
     * @param index
     * @param vContourValues
     */
    public void setContourValues(final int index, final ContourValuesComplexType vContourValues)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _contourValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _contourValuesList.set(index, vContourValues);
    } //-> void setContourValues(int, ContourValuesComplexType)

    /**
     * Method setContourValues.
     *
     * @param vContourValuesArray
     */
    public void setContourValues(final ContourValuesComplexType[] vContourValuesArray) {
        //-- copy array
        _contourValuesList.clear();
        // Cleared first, so a null array leaves the list empty and throws. Entries keep the array
        // order.
        for (int i = 0; i < vContourValuesArray.length; i++) {
            _contourValuesList.add(vContourValuesArray[i]);
        }
    } //-> void setContourValues(ContourValuesComplexType[])

    /**
     * Sets the value of field 'geoMap'.
     *
     * @param geoMap the value of field 'geoMap'.
     */
    public void setGeoMap(final GeoMapComplexType geoMap) {
        _geoMap = geoMap;
    } //-> void setGeoMap(GeoMapComplexType)

    /**
     * Sets the value of field 'gridPlotLegendChoice'.
     *
     * @param gridPlotLegendChoice
     *         the value of field 'gridPlotLegendChoice'.
     */
    public void setGridPlotLegendChoice(final GridPlotLegendChoice gridPlotLegendChoice) {
        _gridPlotLegendChoice = gridPlotLegendChoice;
    } //-> void setGridPlotLegendChoice(GridPlotLegendChoice)

    /**
     * Sets the value of field 'mapExtentId'.
     *
     * @param mapExtentId
     *         the value of field 'mapExtentId'.
     */
    public void setMapExtentId(final String mapExtentId) {
        // Stored as given, with no checks here. Any schema rules apply only when validate runs.
        _mapExtentId = mapExtentId;
    } //-> void setMapExtentId(String)

    /**
     * Sets the value of field 'modifiedColor'.
     *
     * @param modifiedColor
     *         the value of field 'modifiedColor'.
     */
    public void setModifiedColor(final String modifiedColor) {
        // Stored as given, with no format check. Any schema rules apply only when validate runs.
        _modifiedColor = modifiedColor;
    } //-> void setModifiedColor(String)

    /**
     * Method setParameterGroupId.
     *
     * @param index
     * @param vParameterGroupId
     */
    public void setParameterGroupId(final int index, final String vParameterGroupId)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _parameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _parameterGroupIdList.set(index, vParameterGroupId);
    } //-> void setParameterGroupId(int, String)

    /**
     * Method setParameterGroupId.
     *
     * @param vParameterGroupIdArray
     */
    public void setParameterGroupId(final String[] vParameterGroupIdArray) {
        //-- copy array
        _parameterGroupIdList.clear();
        // Cleared first, so a null array leaves the list empty and throws. Duplicate ids in the
        // array are all kept.
        for (int i = 0; i < vParameterGroupIdArray.length; i++) {
            _parameterGroupIdList.add(vParameterGroupIdArray[i]);
        }
    } //-> void setParameterGroupId(String[])

    /**
     * Method setPlotGroupId.
     *
     * @param index
     * @param vPlotGroupId
     */
    public void setPlotGroupId(final int index, final String vPlotGroupId)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _plotGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _plotGroupIdList.set(index, vPlotGroupId);
    } //-> void setPlotGroupId(int, String)

    /**
     * Method setPlotGroupId.
     *
     * @param vPlotGroupIdArray
     */
    public void setPlotGroupId(final String[] vPlotGroupIdArray) {
        //-- copy array
        _plotGroupIdList.clear();
        // Cleared first, so a null array leaves the list empty and throws. Duplicate ids in the
        // array are all kept.
        for (int i = 0; i < vPlotGroupIdArray.length; i++) {
            _plotGroupIdList.add(vPlotGroupIdArray[i]);
        }
    } //-> void setPlotGroupId(String[])

    /**
     * Method setPlotId.
     *
     * @param index
     * @param vPlotId
     */
    public void setPlotId(final int index, final String vPlotId)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _plotIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _plotIdList.set(index, vPlotId);
    } //-> void setPlotId(int, String)

    /**
     * Method setPlotId.
     *
     * @param vPlotIdArray
     */
    public void setPlotId(final String[] vPlotIdArray) {
        //-- copy array
        _plotIdList.clear();
        // Cleared first, so a null array leaves the list empty and throws. Duplicate ids in the
        // array are all kept.
        for (int i = 0; i < vPlotIdArray.length; i++) {
            _plotIdList.add(vPlotIdArray[i]);
        }
    } //-> void setPlotId(String[])

    /**
     * Sets the value of field 'relativeDifferenceClassBreaksId'.
     *
     * @param relativeDifferenceClassBreaksId
     *         the value of field
     *         'relativeDifferenceClassBreaksId'.
     */
    public void setRelativeDifferenceClassBreaksId(final String relativeDifferenceClassBreaksId) {
        _relativeDifferenceClassBreaksId = relativeDifferenceClassBreaksId;
    } //-> void setRelativeDifferenceClassBreaksId(String)

    /**
     * Sets the value of field 'timeDisplayLabels'.
     *
     * @param timeDisplayLabels
     *         the value of field 'timeDisplayLabels'.
     */
    public void setTimeDisplayLabels(final PositioningEnumStringType timeDisplayLabels) {
        _timeDisplayLabels = timeDisplayLabels;
    } //-> void setTimeDisplayLabels(PositioningEnumStringType)

    /**
     * Method unmarshalGridDisplayDefaultsComplexType.
     *
     * @param reader
     * @return the unmarshaled GridDisplayDefaultsComplexType
     */
    public static GridDisplayDefaultsComplexType unmarshalGridDisplayDefaultsComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller returns Object. The cast holds because this class is passed in as the
        // target type.
        return (GridDisplayDefaultsComplexType) Unmarshaller.unmarshal(GridDisplayDefaultsComplexType.class, reader);
    } //-> GridDisplayDefaultsComplexType unmarshalGridDisplayDefaultsComplexType(java.io.Reader)

    /**
     * Method validate.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call. It checks every field, including list sizes,
        // against the class descriptor for this type.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-> void validate()

}
