/*
 * Holds the settings of one spatial homogeneity check as an XML-bound object for the Castor
 * library. It stores plain settings, an optional choice element, a list of thresholds, a list of
 * input variables and five lists of output variables. Optional numbers and one boolean pair a
 * value field with a has-flag, so an explicitly set value can be told apart from the default.
 * Setters raise the flag; the delete methods only lower it. Each list is handled through the same
 * family of add, set, get, remove, clear, count and enumerate methods, and Castor's Marshaller,
 * Unmarshaller and Validator read, write and check the whole object.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Overrides getClassName, setClassName, isValid, validate and both marshal methods of the base
 * type, so callers holding a base reference reach the versions in this class.
 */
public class SpatialHomogeneityCheckComplexType extends SecondaryValidationBaseComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _id;

    /**
     * Raw list of SecondaryValidationVariableComplexType; every public method that puts elements
     * in takes that type, which is what keeps the casts in the getters from failing.
     */
    private java.util.ArrayList _inputList;

    /**
     * No initialiser, so it reads 0.0 until set; unlike the other optional numbers it has no
     * delete method, so once its flag is raised it stays raised.
     */
    private double _searchRadius;

    /**
     * keeps track of state for field: _searchRadius
     */
    private boolean _has_searchRadius;

    /**
     * Plain reference with no has-flag: null means unset, and the setter also accepts null.
     */
    private String _distanceGeoDatum;

    /**
     * Field _spatialHomogeneityCheckComplexTypeChoice.
     */
    private SpatialHomogeneityCheckComplexTypeChoice _spatialHomogeneityCheckComplexTypeChoice;

    /**
     * Defaults to true while its has-flag starts false, so the getter returns true even when
     * hasIncludeAllBackupPointsInStandardDeviation reports false.
     */
    private boolean _includeAllBackupPointsInStandardDeviation = true;

    /**
     * keeps track of state for field:
     * _includeAllBackupPointsInStandardDeviation
     */
    private boolean _has_includeAllBackupPointsInStandardDeviation;

    /**
     * Starts at 2.0 with its flag down; for example setDistancePower(3.0) then
     * deleteDistancePower() leaves hasDistancePower false but getDistancePower still 3.0, not back
     * at 2.0.
     */
    private double _distancePower = 2.0;

    /**
     * keeps track of state for field: _distancePower
     */
    private boolean _has_distancePower;

    /**
     * The x and y multipliers start at 1.0 and z at 0.0; each follows the same value-plus-flag
     * pairing as the distance power.
     */
    private double _xMultiplier = 1.0;

    /**
     * keeps track of state for field: _xMultiplier
     */
    private boolean _has_xMultiplier;

    /**
     * Defaults to 1.0, the same as the x multiplier.
     */
    private double _yMultiplier = 1.0;

    /**
     * keeps track of state for field: _yMultiplier
     */
    private boolean _has_yMultiplier;

    /**
     * Defaults to 0.0, unlike the x and y multipliers.
     */
    private double _zMultiplier = 0.0;

    /**
     * keeps track of state for field: _zMultiplier
     */
    private boolean _has_zMultiplier;

    /**
     * Holds SpatialHomogeneityThresholdComplexType elements, the only list here whose elements are
     * not variables.
     */
    private java.util.ArrayList _thresholdList;

    /**
     * This and the four lists after it hold variables: the general outputs, then the spatial mean,
     * standard deviation, relative difference and absolute difference outputs.
     */
    private java.util.ArrayList _outputList;

    private java.util.ArrayList _outputSpatialMeanList;

    private java.util.ArrayList _outputSpatialStandardDeviationList;

    private java.util.ArrayList _outputSpatialRelativeDifferenceList;

    private java.util.ArrayList _outputSpatialAbsoluteDifferenceList;

    /**
     * The initialiser and the constructor both assign this same string, so the field holds it from
     * the moment field initialisers run.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SpatialHomogeneityCheck";


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityCheckComplexType() {
        // Field initialisers, including the numeric defaults above, run after this call returns
        // and before the lists below are created.
        super();
        // All seven lists are created here and no method assigns a new list afterwards, so the
        // list fields are never null once construction ends.
        _inputList = new ArrayList();
        _thresholdList = new ArrayList();
        _outputList = new ArrayList();
        _outputSpatialMeanList = new ArrayList();
        _outputSpatialStandardDeviationList = new ArrayList();
        _outputSpatialRelativeDifferenceList = new ArrayList();
        _outputSpatialAbsoluteDifferenceList = new ArrayList();
        // Goes through the overridable setter rather than assigning the field directly.
        setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SpatialHomogeneityCheck");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addInput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
        throws IndexOutOfBoundsException
    {
        // Appends at the end; ArrayList accepts null, so a null variable is stored as an entry.
        _inputList.add(vInput);
    }

    public void addInput(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
        throws IndexOutOfBoundsException
    {
        // ArrayList.add with an index accepts 0 to size inclusive and shifts later entries right;
        // with three inputs, index 3 appends and index 4 throws IndexOutOfBoundsException.
        _inputList.add(index, vInput);
    }

    public void addOutput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutput)
        throws IndexOutOfBoundsException
    {
        // Same append rule as addInput, for the general output list.
        _outputList.add(vOutput);
    }

    public void addOutput(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutput)
        throws IndexOutOfBoundsException
    {
        // Indexed insert with the same 0-to-size range as addInput.
        _outputList.add(index, vOutput);
    }

    public void addOutputSpatialAbsoluteDifference(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialAbsoluteDifference)
        throws IndexOutOfBoundsException
    {
        // Appends to the absolute difference outputs; duplicates of one object are kept as
        // separate entries.
        _outputSpatialAbsoluteDifferenceList.add(vOutputSpatialAbsoluteDifference);
    }

    public void addOutputSpatialAbsoluteDifference(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialAbsoluteDifference)
        throws IndexOutOfBoundsException
    {
        // Indexed insert into the absolute difference outputs, shifting later entries.
        _outputSpatialAbsoluteDifferenceList.add(index, vOutputSpatialAbsoluteDifference);
    }

    public void addOutputSpatialMean(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialMean)
        throws IndexOutOfBoundsException
    {
        // Appends to the spatial mean outputs.
        _outputSpatialMeanList.add(vOutputSpatialMean);
    }

    public void addOutputSpatialMean(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialMean)
        throws IndexOutOfBoundsException
    {
        // Indexed insert into the spatial mean outputs.
        _outputSpatialMeanList.add(index, vOutputSpatialMean);
    }

    public void addOutputSpatialRelativeDifference(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialRelativeDifference)
        throws IndexOutOfBoundsException
    {
        // Appends to the relative difference outputs.
        _outputSpatialRelativeDifferenceList.add(vOutputSpatialRelativeDifference);
    }

    public void addOutputSpatialRelativeDifference(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialRelativeDifference)
        throws IndexOutOfBoundsException
    {
        // Indexed insert into the relative difference outputs.
        _outputSpatialRelativeDifferenceList.add(index, vOutputSpatialRelativeDifference);
    }

    public void addOutputSpatialStandardDeviation(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialStandardDeviation)
        throws IndexOutOfBoundsException
    {
        // Appends to the standard deviation outputs.
        _outputSpatialStandardDeviationList.add(vOutputSpatialStandardDeviation);
    }

    public void addOutputSpatialStandardDeviation(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialStandardDeviation)
        throws IndexOutOfBoundsException
    {
        // Indexed insert into the standard deviation outputs.
        _outputSpatialStandardDeviationList.add(index, vOutputSpatialStandardDeviation);
    }

    public void addThreshold(nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType vThreshold)
        throws IndexOutOfBoundsException
    {
        // Thresholds keep insertion order; the getters return them in that order.
        _thresholdList.add(vThreshold);
    }

    public void addThreshold(int index, nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType vThreshold)
        throws IndexOutOfBoundsException
    {
        // Indexed insert of a threshold, shifting later thresholds right.
        _thresholdList.add(index, vThreshold);
    }

    public void clearInput()
    {
        // Empties the list in place; arrays already returned by getInput keep their elements.
        _inputList.clear();
    }

    public void clearOutput()
    {
        // Empties the general outputs in place.
        _outputList.clear();
    }

    public void clearOutputSpatialAbsoluteDifference()
    {
        // Clears only the absolute difference outputs; the other output lists are untouched.
        _outputSpatialAbsoluteDifferenceList.clear();
    }

    public void clearOutputSpatialMean()
    {
        // Clears only the spatial mean outputs.
        _outputSpatialMeanList.clear();
    }

    public void clearOutputSpatialRelativeDifference()
    {
        // Clears only the relative difference outputs.
        _outputSpatialRelativeDifferenceList.clear();
    }

    public void clearOutputSpatialStandardDeviation()
    {
        // Clears only the standard deviation outputs.
        _outputSpatialStandardDeviationList.clear();
    }

    public void clearThreshold()
    {
        // Removes every threshold while keeping the same list object.
        _thresholdList.clear();
    }

    public void deleteDistancePower()
    {
        // Only the flag drops; the stored value stays as last set and is still what the getter
        // returns.
        this._has_distancePower= false;
    }

    public void deleteIncludeAllBackupPointsInStandardDeviation()
    {
        // After this the getter still returns the last set value, or true if it was never set.
        this._has_includeAllBackupPointsInStandardDeviation= false;
    }

    public void deleteXMultiplier()
    {
        // Lowers the flag; the getter keeps returning the last set multiplier.
        this._has_xMultiplier= false;
    }

    public void deleteYMultiplier()
    {
        // Lowers the flag, leaving the stored y multiplier.
        this._has_yMultiplier= false;
    }

    public void deleteZMultiplier()
    {
        // Lowers the flag, leaving the stored z multiplier.
        this._has_zMultiplier= false;
    }

    public java.util.Enumeration enumerateInput()
    {
        // Wraps a live iterator over the list, so adding or removing inputs while the enumeration
        // is in use makes the iterator throw ConcurrentModificationException on its next fetch.
        return new org.exolab.castor.util.IteratorEnumeration(_inputList.iterator());
    }

    public java.util.Enumeration enumerateOutput()
    {
        // Live view over the general outputs, with the same rule about changes during use.
        return new org.exolab.castor.util.IteratorEnumeration(_outputList.iterator());
    }

    public java.util.Enumeration enumerateOutputSpatialAbsoluteDifference()
    {
        // Live view over the absolute difference outputs.
        return new org.exolab.castor.util.IteratorEnumeration(_outputSpatialAbsoluteDifferenceList.iterator());
    }

    public java.util.Enumeration enumerateOutputSpatialMean()
    {
        // Live view over the spatial mean outputs.
        return new org.exolab.castor.util.IteratorEnumeration(_outputSpatialMeanList.iterator());
    }

    public java.util.Enumeration enumerateOutputSpatialRelativeDifference()
    {
        // Live view over the relative difference outputs.
        return new org.exolab.castor.util.IteratorEnumeration(_outputSpatialRelativeDifferenceList.iterator());
    }

    public java.util.Enumeration enumerateOutputSpatialStandardDeviation()
    {
        // Live view over the standard deviation outputs.
        return new org.exolab.castor.util.IteratorEnumeration(_outputSpatialStandardDeviationList.iterator());
    }

    public java.util.Enumeration enumerateThreshold()
    {
        // Live view over the thresholds, in insertion order.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdList.iterator());
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'className'.
     */
    @Override
    public String getClassName()
    {
        // Returns the string set during construction unless setClassName later replaced it.
        return this._className;
    }

    public String getDistanceGeoDatum()
    {
        // Null until setDistanceGeoDatum is called.
        return this._distanceGeoDatum;
    }

    public double getDistancePower()
    {
        // Returns the stored value without looking at the flag; callers that must tell a default
        // from a set value check hasDistancePower first.
        return this._distancePower;
    }

    public String getId()
    {
        // Plain string with no flag, null until set.
        return this._id;
    }

    /**
     * Returns the value of field
     * 'includeAllBackupPointsInStandardDeviation'.
     * 
     * @return the value of field
     * 'includeAllBackupPointsInStandardDeviation'.
     */
    public boolean getIncludeAllBackupPointsInStandardDeviation()
    {
        return this._includeAllBackupPointsInStandardDeviation;
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getInput(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _inputList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only variable-typed methods add to this list.
        return (SecondaryValidationVariableComplexType) _inputList.get(index);
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getInput()
    {
        // Builds a new array on each call: replacing its slots leaves the list unchanged, though
        // the elements are the same objects as in the list.
        int size = _inputList.size();
        SecondaryValidationVariableComplexType[] mArray = new SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SecondaryValidationVariableComplexType) _inputList.get(index);
        }
        return mArray;
    }

    public int getInputCount()
    {
        // Count of stored inputs, null entries included.
        return _inputList.size();
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getOutput(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Cast is safe for the same reason as in getInput.
        return (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _outputList.get(index);
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getOutput()
    {
        // Fresh array of the general outputs, sharing element objects with the list.
        int size = _outputList.size();
        nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] mArray = new nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _outputList.get(index);
        }
        return mArray;
    }

    public int getOutputCount()
    {
        // Count of general outputs.
        return _outputList.size();
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getOutputSpatialAbsoluteDifference(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialAbsoluteDifferenceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the stored entry at that position, which may be null if null was added.
        return (SecondaryValidationVariableComplexType) _outputSpatialAbsoluteDifferenceList.get(index);
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getOutputSpatialAbsoluteDifference()
    {
        // New array of the absolute difference outputs in list order.
        int size = _outputSpatialAbsoluteDifferenceList.size();
        SecondaryValidationVariableComplexType[] mArray = new SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SecondaryValidationVariableComplexType) _outputSpatialAbsoluteDifferenceList.get(index);
        }
        return mArray;
    }

    public int getOutputSpatialAbsoluteDifferenceCount()
    {
        // Count of absolute difference outputs.
        return _outputSpatialAbsoluteDifferenceList.size();
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getOutputSpatialMean(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialMeanList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the spatial mean entry at that position.
        return (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _outputSpatialMeanList.get(index);
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getOutputSpatialMean()
    {
        // New array of the spatial mean outputs in list order.
        int size = _outputSpatialMeanList.size();
        nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] mArray = new nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _outputSpatialMeanList.get(index);
        }
        return mArray;
    }

    public int getOutputSpatialMeanCount()
    {
        // Count of spatial mean outputs.
        return _outputSpatialMeanList.size();
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getOutputSpatialRelativeDifference(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialRelativeDifferenceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the relative difference entry at that position.
        return (SecondaryValidationVariableComplexType) _outputSpatialRelativeDifferenceList.get(index);
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getOutputSpatialRelativeDifference()
    {
        // New array of the relative difference outputs in list order.
        int size = _outputSpatialRelativeDifferenceList.size();
        SecondaryValidationVariableComplexType[] mArray = new SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SecondaryValidationVariableComplexType) _outputSpatialRelativeDifferenceList.get(index);
        }
        return mArray;
    }

    public int getOutputSpatialRelativeDifferenceCount()
    {
        // Count of relative difference outputs.
        return _outputSpatialRelativeDifferenceList.size();
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType getOutputSpatialStandardDeviation(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialStandardDeviationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Returns the standard deviation entry at that position.
        return (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _outputSpatialStandardDeviationList.get(index);
    }

    public nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] getOutputSpatialStandardDeviation()
    {
        // New array of the standard deviation outputs in list order.
        int size = _outputSpatialStandardDeviationList.size();
        nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] mArray = new nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType) _outputSpatialStandardDeviationList.get(index);
        }
        return mArray;
    }

    public int getOutputSpatialStandardDeviationCount()
    {
        // Count of standard deviation outputs.
        return _outputSpatialStandardDeviationList.size();
    }

    public double getSearchRadius()
    {
        // Reads 0.0 before any set; hasSearchRadius is the only way to tell an unset radius from
        // an explicit 0.0.
        return this._searchRadius;
    }

    /**
     * Returns the value of field
     * 'spatialHomogeneityCheckComplexTypeChoice'.
     * 
     * @return the value of field
     * 'spatialHomogeneityCheckComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoice getSpatialHomogeneityCheckComplexTypeChoice()
    {
        // Null until setSpatialHomogeneityCheckComplexTypeChoice is called.
        return this._spatialHomogeneityCheckComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType getThreshold(int index)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _thresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only threshold-typed methods add to this list.
        return (SpatialHomogeneityThresholdComplexType) _thresholdList.get(index);
    }

    public nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType[] getThreshold()
    {
        int size = _thresholdList.size();
        // Array typed to the threshold class, copied in list order.
        SpatialHomogeneityThresholdComplexType[] mArray = new SpatialHomogeneityThresholdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SpatialHomogeneityThresholdComplexType) _thresholdList.get(index);
        }
        return mArray;
    }

    public int getThresholdCount()
    {
        // Count of thresholds.
        return _thresholdList.size();
    }

    public double getXMultiplier()
    {
        // Returns 1.0 unless a value was set, regardless of the flag.
        return this._xMultiplier;
    }

    public double getYMultiplier()
    {
        // Returns 1.0 unless a value was set.
        return this._yMultiplier;
    }

    public double getZMultiplier()
    {
        // Returns 0.0 unless a value was set.
        return this._zMultiplier;
    }

    public boolean hasDistancePower()
    {
        // True only after setDistancePower and before any later deleteDistancePower.
        return this._has_distancePower;
    }

    public boolean hasIncludeAllBackupPointsInStandardDeviation()
    {
        // Starts false even though the value itself defaults to true.
        return this._has_includeAllBackupPointsInStandardDeviation;
    }

    public boolean hasSearchRadius()
    {
        // Once setSearchRadius runs this stays true for the object's life, since nothing lowers
        // it.
        return this._has_searchRadius;
    }

    public boolean hasXMultiplier()
    {
        // True only between setXMultiplier and deleteXMultiplier.
        return this._has_xMultiplier;
    }

    public boolean hasYMultiplier()
    {
        // True only between setYMultiplier and deleteYMultiplier.
        return this._has_yMultiplier;
    }

    public boolean hasZMultiplier()
    {
        // True only between setZMultiplier and deleteZMultiplier.
        return this._has_zMultiplier;
    }

    @Override
    public boolean isValid()
    {
        // Runs the full validate and turns a ValidationException into false; any other exception
        // still propagates to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static Marshaller writes this object as XML to the writer and can raise
        // ValidationException from checks made while writing.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same marshalling, but emits SAX events to the handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeInput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
    {
        // ArrayList.remove(Object) drops only the first entry equal by equals and returns false
        // when none matches, leaving later duplicates in place.
        boolean removed = _inputList.remove(vInput);
        return removed;
    }

    public boolean removeOutput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutput)
    {
        // Removes the first matching general output.
        boolean removed = _outputList.remove(vOutput);
        return removed;
    }

    public boolean removeOutputSpatialAbsoluteDifference(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialAbsoluteDifference)
    {
        // Removes the first matching absolute difference output.
        boolean removed = _outputSpatialAbsoluteDifferenceList.remove(vOutputSpatialAbsoluteDifference);
        return removed;
    }

    public boolean removeOutputSpatialMean(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialMean)
    {
        // Removes the first matching spatial mean output.
        boolean removed = _outputSpatialMeanList.remove(vOutputSpatialMean);
        return removed;
    }

    public boolean removeOutputSpatialRelativeDifference(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialRelativeDifference)
    {
        // Removes the first matching relative difference output.
        boolean removed = _outputSpatialRelativeDifferenceList.remove(vOutputSpatialRelativeDifference);
        return removed;
    }

    public boolean removeOutputSpatialStandardDeviation(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialStandardDeviation)
    {
        // Removes the first matching standard deviation output.
        boolean removed = _outputSpatialStandardDeviationList.remove(vOutputSpatialStandardDeviation);
        return removed;
    }

    public boolean removeThreshold(nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType vThreshold)
    {
        // Removes the first matching threshold; the others shift left.
        boolean removed = _thresholdList.remove(vThreshold);
        return removed;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(String className)
    {
        // Also called from the constructor.
        this._className = className;
    }

    public void setDistanceGeoDatum(String distanceGeoDatum)
    {
        // Accepts null, which returns the field to its unset state.
        this._distanceGeoDatum = distanceGeoDatum;
    }

    public void setDistancePower(double distancePower)
    {
        // The value is stored before the flag is raised, so even an explicit 2.0 turns
        // hasDistancePower true, unlike leaving the default.
        this._distancePower = distancePower;
        this._has_distancePower = true;
    }

    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field
     * 'includeAllBackupPointsInStandardDeviation'.
     * 
     * @param includeAllBackupPointsInStandardDeviation the value
     * of field 'includeAllBackupPointsInStandardDeviation'.
     */
    public void setIncludeAllBackupPointsInStandardDeviation(boolean includeAllBackupPointsInStandardDeviation)
    {
        this._includeAllBackupPointsInStandardDeviation = includeAllBackupPointsInStandardDeviation;
        // Raised even when the value passed equals the default of true.
        this._has_includeAllBackupPointsInStandardDeviation = true;
    }

    public void setInput(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vInput)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _inputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces in place and keeps the size unchanged.
        _inputList.set(index, vInput);
    }

    public void setInput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] vInputArray)
    {
        //-- copy array
        _inputList.clear();

        // The old contents are already gone when this loop starts, so a null array throws
        // NullPointerException here and leaves the list empty; null slots are copied as null
        // entries.
        for (int i = 0; i < vInputArray.length; i++) {
                _inputList.add(vInputArray[i]);
        }
    }

    public void setOutput(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutput)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one general output without changing the count.
        _outputList.set(index, vOutput);
    }

    public void setOutput(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] vOutputArray)
    {
        //-- copy array
        _outputList.clear();

        // Replaces all general outputs; a null array leaves the list empty and throws.
        for (int i = 0; i < vOutputArray.length; i++) {
                _outputList.add(vOutputArray[i]);
        }
    }

    public void setOutputSpatialAbsoluteDifference(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialAbsoluteDifference)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialAbsoluteDifferenceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one absolute difference output in place.
        _outputSpatialAbsoluteDifferenceList.set(index, vOutputSpatialAbsoluteDifference);
    }

    public void setOutputSpatialAbsoluteDifference(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] vOutputSpatialAbsoluteDifferenceArray)
    {
        //-- copy array
        _outputSpatialAbsoluteDifferenceList.clear();

        // Replaces all absolute difference outputs in array order.
        for (int i = 0; i < vOutputSpatialAbsoluteDifferenceArray.length; i++) {
                _outputSpatialAbsoluteDifferenceList.add(vOutputSpatialAbsoluteDifferenceArray[i]);
        }
    }

    public void setOutputSpatialMean(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialMean)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialMeanList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one spatial mean output in place.
        _outputSpatialMeanList.set(index, vOutputSpatialMean);
    }

    public void setOutputSpatialMean(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] vOutputSpatialMeanArray)
    {
        //-- copy array
        _outputSpatialMeanList.clear();

        // Replaces all spatial mean outputs in array order.
        for (int i = 0; i < vOutputSpatialMeanArray.length; i++) {
                _outputSpatialMeanList.add(vOutputSpatialMeanArray[i]);
        }
    }

    public void setOutputSpatialRelativeDifference(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialRelativeDifference)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialRelativeDifferenceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one relative difference output in place.
        _outputSpatialRelativeDifferenceList.set(index, vOutputSpatialRelativeDifference);
    }

    public void setOutputSpatialRelativeDifference(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] vOutputSpatialRelativeDifferenceArray)
    {
        //-- copy array
        _outputSpatialRelativeDifferenceList.clear();

        // Replaces all relative difference outputs in array order.
        for (int i = 0; i < vOutputSpatialRelativeDifferenceArray.length; i++) {
                _outputSpatialRelativeDifferenceList.add(vOutputSpatialRelativeDifferenceArray[i]);
        }
    }

    public void setOutputSpatialStandardDeviation(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType vOutputSpatialStandardDeviation)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputSpatialStandardDeviationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one standard deviation output in place.
        _outputSpatialStandardDeviationList.set(index, vOutputSpatialStandardDeviation);
    }

    public void setOutputSpatialStandardDeviation(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType[] vOutputSpatialStandardDeviationArray)
    {
        //-- copy array
        _outputSpatialStandardDeviationList.clear();

        // Replaces all standard deviation outputs in array order.
        for (int i = 0; i < vOutputSpatialStandardDeviationArray.length; i++) {
                _outputSpatialStandardDeviationList.add(vOutputSpatialStandardDeviationArray[i]);
        }
    }

    public void setSearchRadius(double searchRadius)
    {
        this._searchRadius = searchRadius;
        // Raising the flag here is the only way hasSearchRadius becomes true.
        this._has_searchRadius = true;
    }

    /**
     * Sets the value of field
     * 'spatialHomogeneityCheckComplexTypeChoice'.
     * 
     * @param spatialHomogeneityCheckComplexTypeChoice the value
     * of field 'spatialHomogeneityCheckComplexTypeChoice'.
     */
    public void setSpatialHomogeneityCheckComplexTypeChoice(nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoice spatialHomogeneityCheckComplexTypeChoice)
    {
        // Stored as given, with no flag; null clears it.
        this._spatialHomogeneityCheckComplexTypeChoice = spatialHomogeneityCheckComplexTypeChoice;
    }

    public void setThreshold(int index, nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType vThreshold)
        throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _thresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one threshold without changing the count.
        _thresholdList.set(index, vThreshold);
    }

    public void setThreshold(nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType[] vThresholdArray)
    {
        //-- copy array
        _thresholdList.clear();

        // Replaces all thresholds; an empty array leaves the list empty.
        for (int i = 0; i < vThresholdArray.length; i++) {
                _thresholdList.add(vThresholdArray[i]);
        }
    }

    public void setXMultiplier(double xMultiplier)
    {
        this._xMultiplier = xMultiplier;
        // Flag raised even when the value equals the 1.0 default.
        this._has_xMultiplier = true;
    }

    public void setYMultiplier(double yMultiplier)
    {
        this._yMultiplier = yMultiplier;
        // Flag raised even when the value equals the 1.0 default.
        this._has_yMultiplier = true;
    }

    public void setZMultiplier(double zMultiplier)
    {
        this._zMultiplier = zMultiplier;
        // Flag raised even when the value equals the 0.0 default.
        this._has_zMultiplier = true;
    }

    public static nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType unmarshalSpatialHomogeneityCheckComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's Unmarshaller builds a new instance from the XML read from the reader; parse and
        // binding failures come back as MarshalException and constraint failures as
        // ValidationException.
        return (nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType.class, reader);
    }

    @Override
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Castor Validator is made on each call and checks this object, reporting failure by
        // ValidationException, which isValid turns into false.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
