/*
 * Holds one what-if scenario: simple arithmetic changes, formula (complex) changes, typical
 * profiles, module parameter and dataset file overrides, PI parameters, a location and area
 * selection and properties, together with a status string and visibility and deletion flags.
 * Instances are built empty, as a copy, from parallel lists, or from a Castor definition through
 * createFromCastor (delegated to WhatIfScenarioUtil) or createFromCastorNGMS. They are written
 * back with getWhatIfScenarioCastorObject or its NGMS variant, which fill a fresh definition
 * through setValues, the transformation builders, createConfigFileSet and addProperties;
 * checkCounts then returns null when nothing worth storing remains. Content adders call
 * setChanged, and setSaved copies the current flags into saved snapshots that isDirty compares
 * against.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.ArithmeticFunctionComplexType;
import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.LocationSelectionComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.PolygonSelectionComplexType;
import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
import nl.ixvodex.fews.castor.types.FunctionEnumStringType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RuleEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.QualifierAggregationType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.postgresql.util.Base64;

/**
 * WhatIfScenarioDataSet defines a single Dataset with all information
 * to apply scenario variables to a simulation result set.
 */
public class WhatIfScenarioDataSet implements Comparable<WhatIfScenarioDataSet>
{
    // user assigned dataset id
    private String userDefinedId;
    // user assigned short name
    private String name;
    // user assigned description(optional)
    private String description;

    // workflow identifier to which dataset is connected, only in NGMS what-if
    private String workflowId;
    // dataset state; new,changed,old,saved
    private String status = "";
    // visibility, true or false
    private boolean visible;
    // persistency
    private boolean persistent;
    // marked for deletion
    private boolean markedForDeletion;
    // default is Long.MAX_VALUE
    private long visibilityEndTime = Long.MAX_VALUE;

    /**
     * Snapshots of visible, markedForDeletion and visibilityEndTime, taken by the setters at
     * construction and again by setSaved; the is...Changed methods compare against them, so
     * isDirty can report a flag edit even while the status stays OLD or SAVED.
     */
    private boolean savedVisibility;
    private boolean savedMarkForDeletion;
    private long savedVisibilityEndTime;

    // list for transformations
    private List<WhatIfScenarioTransformationDataSet> arithmeticTransformationList;
    /**
     * Formula-based transformations; only setNGMSWhatIfScenarioDataSet assigns this list, and only
     * the NGMS writer and the complex add and remove methods use it, while the plain writer reads
     * arithmeticTransformationList.
     */
    private List<WhatIfScenarioComplexTransformationDataSet> complexArithmeticTransformationList;
    // list for typicalProfiles
    private List<WhatIfScenarioTypicalProfileDataSet> typicalProfileList;
    // list for module parameters and datasets
    private ArrayList<WhatIfScenarioModuleFile> moduleParameterList;
    /**
     * Each entry carries a file name, a version, an original version and a considered flag;
     * createConfigFileSet writes only the considered entries, but the counts and getters include
     * all of them.
     */
    private ArrayList<WhatIfScenarioModuleFile> moduleDataSetList;
    // Pi Parameters
    private PiParameters piParameters;
    // table objects for selections
    private Locations locationSelection;
    /**
     * Raw bytes of the area selection; the NGMS writer Base64-encodes them into a polygon
     * selection, and checkCounts treats any non-null array as content worth storing.
     */
    private byte[] areaSelectionBytes;
    // properties
    private Properties properties;

    // any unsaved state has the status 'new'
    public static final String NEW = "new";
    // loaded dataset gets status 'old'
    private static final String OLD = "old";
    // when a property is changed status changed
    public static final String CHANGED = "changed";
    // saved dataset gets status 'saved'
    private static final String SAVED = "saved";

    /**
     * Copies a dataset under a new id, name and description. The four lists, the properties and
     * the PI parameters are deep-copied, so later edits to the copy's lists do not reach the
     * source lists, while the location selection and the area byte array are passed on as the same
     * references. The copy always starts as NEW with visibility end time Long.MAX_VALUE and takes
     * visibility and persistence from the source.
     */
    public WhatIfScenarioDataSet(String userDefinedId, String name, String description, WhatIfScenarioDataSet dataSet)
    {
		// These checks repeat those in setWhatIfScenarioDataSet because the lists and properties
		// are handed to the deep-copy calls before that setter ever sees them.
		if (dataSet.properties == null)
			throw new IllegalArgumentException("dataSet.properties == null");

		if (dataSet.arithmeticTransformationList == null)
			throw new IllegalArgumentException("no transformation List defined");

		if (dataSet.typicalProfileList == null)
			throw new IllegalArgumentException("no typicalProfile List defined");

		if (dataSet.moduleDataSetList == null)
			throw new IllegalArgumentException("no moduleDataSet List defined");

		if (dataSet.moduleParameterList == null)
			throw new IllegalArgumentException("no moduleParameter List defined");

		// create parameter set with a deep copy of the PiParameters
		PiParameters newPiParameters = null;
		// A null PI parameter set stays null in the copy; otherwise a new set with the same owner
		// name wraps the parameter array from getPiParameterCopy.
		if (dataSet.piParameters != null)
		{
			PiParameter[] parameters = dataSet.piParameters.getPiParameterCopy();
			newPiParameters = new PiParameters(dataSet.piParameters.getOwnerName(), parameters);
		}

		setWhatIfScenarioDataSet(userDefinedId,
				name,
				description,
				(ArrayList<WhatIfScenarioTransformationDataSet>) CollectionUtils.createDeepCopy(dataSet.arithmeticTransformationList),
				(ArrayList<WhatIfScenarioTypicalProfileDataSet>) CollectionUtils.createDeepCopy(dataSet.typicalProfileList),
				(ArrayList<WhatIfScenarioModuleFile>) CollectionUtils.createDeepCopy(dataSet.moduleParameterList),
				(ArrayList<WhatIfScenarioModuleFile>) CollectionUtils.createDeepCopy(dataSet.moduleDataSetList),
				dataSet.locationSelection,
				dataSet.getAreaSelectionBytes(),
				NEW,
				dataSet.isVisible(),
				dataSet.isPersistent(),
				Long.MAX_VALUE,
				newPiParameters,
				dataSet.properties.createDeepCopy());
	}

    /**
     * Creates an 'empty' dataset.
     *
     * @param userDefinedId
     * @param name
     * @param description
     */
    public WhatIfScenarioDataSet(String userDefinedId,
                                 String name,
                                 String description)
    {
        // Delegates with new empty mutable lists, Location.NONE, no area bytes, no PI parameters
        // and Properties.NONE; the result is NEW, visible, not persistent and has no visibility
        // end.
        this(userDefinedId,
                name,
                description,
                new ArrayList<WhatIfScenarioTransformationDataSet>(),
                new ArrayList<WhatIfScenarioTypicalProfileDataSet>(),
                new ArrayList<WhatIfScenarioModuleFile>(),
                new ArrayList<WhatIfScenarioModuleFile>(),
                Location.NONE,
                null,
                NEW,
                true,
                false,
                Long.MAX_VALUE,
                null,
                Properties.NONE);
    }

    /**
     * Builds a dataset from parallel lists where index i of each list describes one simple
     * arithmetic transformation; for example variables [a, b], operations [op1, op2], values [1.0,
     * 2.0] and two time series sets yield the transformations (a, op1, 1.0) and (b, op2, 2.0). All
     * other content starts empty and the status is NEW.
     */
    public WhatIfScenarioDataSet(String userDefinedId,
                                 String name,
                                 String description,
                                 ArrayList<String> variables,
                                 ArrayList<String> operations,
                                 ArrayList<Double> values,
                                 ArrayList<TimeSeriesSet> timeSeriesSets,
                                 Properties properties)
    {
        // All four lists must have the same length, otherwise an exception is thrown before any
        // transformation is built.
        if ((variables.size() != operations.size()) || (variables.size() != values.size()) ||
                (variables.size() != timeSeriesSets.size()))
        {
            throw new IllegalArgumentException("list size does not match");
        }

        ArrayList<WhatIfScenarioTransformationDataSet> newArithmeticTransformationList = new ArrayList<WhatIfScenarioTransformationDataSet>(variables.size());
        for (int i = 0; i < variables.size(); i++)
        {
            String variable = variables.get(i);
            String operation = operations.get(i);
            double value = values.get(i);
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            // Every row is stored as considered; the variable string is kept as given, and ids are
            // only passed through getCorrectedVariableId when the dataset is written.
            newArithmeticTransformationList.add(new WhatIfScenarioTransformationDataSet(variable, operation, value, timeSeriesSet, true));
        }

        setWhatIfScenarioDataSet(userDefinedId,
                name,
                description,
                newArithmeticTransformationList,
                new ArrayList<WhatIfScenarioTypicalProfileDataSet>(),
                new ArrayList<WhatIfScenarioModuleFile>(),
                new ArrayList<WhatIfScenarioModuleFile>(),
                Location.NONE,
                null,
                NEW,
                true,
                false,
                Long.MAX_VALUE,
                null,
                properties);
    }

    /**
     * Full-field constructor used by the delegating constructors; all checks and assignments
     * happen in setWhatIfScenarioDataSet.
     */
    protected WhatIfScenarioDataSet(String userDefinedId,
                                 String name,
                                 String description,
                                 ArrayList<WhatIfScenarioTransformationDataSet> arithmeticTransformationList,
                                 ArrayList<WhatIfScenarioTypicalProfileDataSet> typicalProfileList,
                                 ArrayList<WhatIfScenarioModuleFile> moduleParameterList,
                                 ArrayList<WhatIfScenarioModuleFile> moduleDataSetList,
                                 Locations locationSelection,
                                 byte[] areaSelectionBytes,
                                 String status,
                                 boolean visibility,
                                 boolean persistent,
                                 long visibilityEndTime,
                                 PiParameters piParameters,
                                 Properties properties)
    {
        setWhatIfScenarioDataSet(userDefinedId, name, description, arithmeticTransformationList,
                typicalProfileList, moduleParameterList, moduleDataSetList, locationSelection,
                areaSelectionBytes, status, visibility, persistent, visibilityEndTime, piParameters, properties);
    }

    /*
     * Set all requested values.
	 */
    protected void setWhatIfScenarioDataSet(String userDefinedId,
                                            String inputName,
                                            String inputDescription,
                                            ArrayList<WhatIfScenarioTransformationDataSet> arithmeticTransformationList,
                                            ArrayList<WhatIfScenarioTypicalProfileDataSet> typicalProfileList,
                                            ArrayList<WhatIfScenarioModuleFile> moduleParameterList,
                                            ArrayList<WhatIfScenarioModuleFile> moduleDataSetList,
                                            Locations locationSelection,
                                            byte[] areaSelectionBytes,
                                            String status,
                                            boolean visible,
                                            boolean persistent,
                                            long visibilityEndTime,
                                            PiParameters piParameters,
                                            Properties properties)
    {
        // Properties and all four lists must be non-null; the list arguments are stored as given,
        // not copied, so the caller's lists become this dataset's live state.
        if (properties == null)
        {
            throw new IllegalArgumentException("properties == null");
        }

        if (arithmeticTransformationList == null)
        {
            throw new IllegalArgumentException("no arithmeticTransformation  List defined");
        }

        if (typicalProfileList == null)
        {
            throw new IllegalArgumentException("no typicalProfile List defined");
        }

        if (moduleParameterList == null)
        {
            throw new IllegalArgumentException("no moduleParameter List defined");
        }

        if (moduleDataSetList == null)
        {
            throw new IllegalArgumentException("no moduleDataSet Set List defined");
        }

        this.userDefinedId = userDefinedId;
        // A null name falls back to the id, and a null description falls back to the resolved
        // name; with id 'S1' and both null, name and description both become 'S1'.
        this.name = inputName == null ? userDefinedId : inputName;
        this.description = inputDescription == null ? this.name : inputDescription;

        this.properties = properties;
        this.arithmeticTransformationList = arithmeticTransformationList;
        this.typicalProfileList = typicalProfileList;

        this.moduleParameterList = moduleParameterList;
        this.moduleDataSetList = moduleDataSetList;

        this.locationSelection = locationSelection;
        this.areaSelectionBytes = areaSelectionBytes;
        this.piParameters = piParameters;
        this.status = status;
        this.visible = visible;
        this.persistent = persistent;
        // Deletion marking always starts cleared here, and the three snapshots are taken from the
        // new values, so right after this call only a NEW or CHANGED status can make isDirty true.
        this.markedForDeletion  = false;
        this.visibilityEndTime = visibilityEndTime;
        this.savedVisibility = this.visible;
        this.savedMarkForDeletion = this.markedForDeletion;
        this.savedVisibilityEndTime = this.visibilityEndTime;
    }


    /*
     * Set all requested values for an NGMS dataset.
     */
    public void setNGMSWhatIfScenarioDataSet(String userDefinedId,
                                             String name,
                                             String description,
                                             String workflowId,
                                             List<WhatIfScenarioComplexTransformationDataSet> complexArithmeticTransformationList,
                                             List<WhatIfScenarioTypicalProfileDataSet> typicalProfileList,
                                             ArrayList<WhatIfScenarioModuleFile> moduleParameterList,
                                             ArrayList<WhatIfScenarioModuleFile> moduleDataSetList,
                                             Locations locationSelection,
                                             byte[] areaSelectionBytes,
                                             String status,
                                             boolean visible,
                                             boolean persistent,
                                             boolean markedForDeletion,
                                             PiParameters piParameters,
                                             Properties properties)
    {
        // Same checks as setWhatIfScenarioDataSet, but the formula transformation list takes the
        // place of the simple list, which is reset to a new empty list.
        if (properties == null)
        {
            throw new IllegalArgumentException("properties == null");
        }

        if (complexArithmeticTransformationList == null)
        {
            throw new IllegalArgumentException("no arithmeticTransformation  List defined");
        }

        if (typicalProfileList == null)
        {
            throw new IllegalArgumentException("no typicalProfile List defined");
        }

        if (moduleParameterList == null)
        {
            throw new IllegalArgumentException("no moduleParameter List defined");
        }

        if (moduleDataSetList == null)
        {
            throw new IllegalArgumentException("no moduleDataSet Set List defined");
        }

        this.userDefinedId = userDefinedId;
        this.name = (name == null) ? userDefinedId : name;
        // Unlike the plain setter, a null description falls back to the id rather than to the
        // name.
        this.description = (description == null) ? userDefinedId : description;
        this.workflowId = workflowId;
        this.properties = properties;
        // With the simple list emptied, getTotalTransformations returns 0 and the index accessors
        // return their defaults for NGMS datasets.
        this.arithmeticTransformationList = new ArrayList<WhatIfScenarioTransformationDataSet>();
        this.complexArithmeticTransformationList = complexArithmeticTransformationList;
        this.typicalProfileList = typicalProfileList;
        this.locationSelection = locationSelection;
        this.areaSelectionBytes = areaSelectionBytes;
        this.moduleParameterList = moduleParameterList;
        this.moduleDataSetList = moduleDataSetList;
        this.piParameters = piParameters;
        this.status = status;
        this.visible = visible;
        this.persistent = persistent;
        // Deletion marking comes from the caller here. visibilityEndTime is not an argument, so
        // the field keeps its current value and the saved snapshot copies it; on the path through
        // createFromCastorNGMS that value is Long.MAX_VALUE from the empty constructor.
        this.markedForDeletion = markedForDeletion;
        this.savedVisibility = this.visible;
        this.savedMarkForDeletion = this.markedForDeletion;
        this.savedVisibilityEndTime = visibilityEndTime;
    }

    public String getUserDefinedId()
    {
        return userDefinedId;
    }

    public void setUserDefinedId(String newName)
    {
        userDefinedId = newName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newDescription)
    {
        description = newDescription;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getWorkflowId()
    {
        return workflowId;
    }

    public void setWorkflowId(String newWorkflowId)
    {
        workflowId = newWorkflowId;
    }


    public String getStatus()
    {
        return status;
    }

    /**
     * True only when index is below the list size; the accessors use it so an index at or past the
     * end yields a default value or a silent no-op.
     */
    private boolean checkTransformationDataSetSize(int index)
    {
        if ((arithmeticTransformationList.size() == 0) || (arithmeticTransformationList.size() <= index))
        {
            return false;
        }
        return true;
    }

    /**
     * Counts simple transformations only, unconsidered ones included; formula transformations are
     * not part of this count.
     */
    public int getTotalTransformations()
    {
        return arithmeticTransformationList.size();
    }

    public String getVariable(int index)
    {
        if (checkTransformationDataSetSize(index))
        {
            return arithmeticTransformationList.get(index).getVariable();
        }
        return "";
    }

	public String getOperator(int index)
	{
		if (checkTransformationDataSetSize(index))
		{
			return arithmeticTransformationList.get(index).getOperator();
		}
		return "";
	}

	public void setOperator(int index, String newOperator)
	{
		if (checkTransformationDataSetSize(index))
		{
			arithmeticTransformationList.get(index).setOperator(newOperator);
		}
	}

	/**
	 * Returns 0 for an index at or past the end, which looks the same as a stored value of 0.
	 */
	public Double getValue(int index)
	{
		if (checkTransformationDataSetSize(index))
		{
			return arithmeticTransformationList.get(index).getValue();
		}
		return 0D;
	}

	public void setValue(int index, Double value)
	{
		if (checkTransformationDataSetSize(index))
		{
			arithmeticTransformationList.get(index).setValue(value);
		}
	}

	/**
	 * Returned as Object rather than TimeSeriesSet; null when the index is at or past the end.
	 */
	public Object getTimeSeriesSet(int index)
	{
		if (checkTransformationDataSetSize(index))
		{
			return arithmeticTransformationList.get(index).getTimeSeriesSet();
		}
		return null;
	}

	/**
	 * An index at or past the end reports true, the same default that the short
	 * addTransformationVariable forms give new entries.
	 */
	public boolean getTransformationConsidered(int index)
	{
		if (checkTransformationDataSetSize(index))
		{
			return arithmeticTransformationList.get(index).isConsidered();
		}
		return true;
	}

	/**
	 * Toggling the considered flag does not call setChanged; only the writers react to it by
	 * skipping the entry.
	 */
	public void setTransformationConsidered(int index, boolean considered)
	{
		if (checkTransformationDataSetSize(index))
		{
			arithmeticTransformationList.get(index).setConsidered(considered);
		}
	}

    public void setPiParameterList(PiParameters paramaters)
    {
        piParameters = paramaters;
    }

    public PiParameters getPiParameterList()
    {
        return piParameters;
    }

    /**
     * Returns the live list, so entries added or removed through it bypass setChanged.
     */
    public List<WhatIfScenarioTransformationDataSet> getTransformationDataSet()
    {
        return arithmeticTransformationList;
    }

    public List<WhatIfScenarioComplexTransformationDataSet> getComplexTransformationDataSet()
    {
        return complexArithmeticTransformationList;
    }

    /**
     * Returns the live list; changes made through it are written but do not mark the dataset
     * changed.
     */
    public ArrayList<WhatIfScenarioModuleFile> getModuleParameterList()
    {
        return moduleParameterList;
    }

    public int getTotalModuleParameter()
    {
        return moduleParameterList.size();
    }

    public ArrayList<WhatIfScenarioModuleFile> getModuleDataSetList()
    {
        return moduleDataSetList;
    }

    /**
     * Counts include unconsidered files, which createConfigFileSet later leaves out.
     */
    public int getTotalModuleDataSet()
    {
        return moduleDataSetList.size();
    }

	public List<WhatIfScenarioTypicalProfileDataSet> getTypicalProfileList()
	{
		return typicalProfileList;
	}

	/**
	 * Same bound rule as checkTransformationDataSetSize, applied to typicalProfileList.
	 */
	private boolean checkTypicalProfileDataSetSize(int index)
	{
		if ((typicalProfileList.size() == 0) || (typicalProfileList.size() <= index))
		{
			return false;
		}
		return true;
	}

	public int getTotalTypicalProfile()
	{
		return typicalProfileList.size();
	}

	/**
	 * Removes the entry only when index lies in 0 to size minus 1; other indices are ignored and
	 * the status is not changed.
	 */
	public void removeComplexArithmetic(int index)
	{
		if ((complexArithmeticTransformationList.size() > index) && (index >= 0))
		{
			complexArithmeticTransformationList.remove(index);
		}
	}

	/**
	 * Out-of-range indices are ignored and the status is left alone; addTypicalProfileVariable
	 * uses this to drop duplicates and calls setChanged itself.
	 */
	public void removeTypicalProfile(int index)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			typicalProfileList.remove(index);
		}
	}

	public String getTypicalProfileVariable(int index)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			return typicalProfileList.get(index).getVariable();
		}
		return "";
	}

	public TimeSeriesSet getTypicalProfileTimeSeriesSet(int index)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			return typicalProfileList.get(index).getTimeSeriesSet();
		}
		return null;
	}

	public WhatIfScenarioTypicalProfileDataSet getTypicalProfileDataSet(int index)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			return typicalProfileList.get(index);
		}
		return null;
	}

	/**
	 * Returns the profile's value array rather than the profile object; null when the index is at
	 * or past the end.
	 */
	public TimeSeriesArray getTypicalProfileDataList(int index)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			return typicalProfileList.get(index).getTimeSeriesArray();
		}
		return null;
	}

	public boolean getTypicalProfileConsidered(int index)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			return typicalProfileList.get(index).isConsidered();
		}
		return true;
	}

	/**
	 * Like setTransformationConsidered, this does not call setChanged.
	 */
	public void setTypicalProfileConsidered(int index, boolean considered)
	{
		if (checkTypicalProfileDataSetSize(index))
		{
			typicalProfileList.get(index).setConsidered(considered);
		}
	}

    /*
     * Create new WhatIfScenario Dataset from complex Castor object.
     * DataSets created from castor objects by this method
     * always have the status 'old'
     */
    public static WhatIfScenarioDataSet createFromCastor(WhatIfScenarioDefinitionComplexType whatIfScenarioDefinition,
                                                         Config config, long expansionTime) throws Exception
    {
        // Delegates to WhatIfScenarioUtil with status OLD and passes expansionTime through
        // unchanged.
        return WhatIfScenarioUtil.createFromCastor(whatIfScenarioDefinition, config, OLD, expansionTime);
    }


    public static WhatIfScenarioDataSet createFromCastorNGMS(
            WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType, Config config, long modelTime)
            throws Exception
    {
        // Same as the four-argument form with status OLD.
        return createFromCastorNGMS(whatIfScenarioComplexType, config, OLD, modelTime);
    }


    /**
     * Builds an NGMS dataset from a Castor definition. Transformation sets holding an arithmetic
     * function become formula transformations, rule-based sets become typical profiles, config
     * files become module file entries with their original versions looked up in config, and
     * module parameters become PI parameters. Locations and area bytes are resolved through
     * WhatIfScenarioUtil. The result is an empty dataset overwritten by
     * setNGMSWhatIfScenarioDataSet with the given status.
     */
    public static WhatIfScenarioDataSet createFromCastorNGMS(
            WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType, Config config, String status, long modelTime)
            throws Exception
    {
        WhatIfScenarioGroup whatIfScenarioGroup;
        String userDefinedId = whatIfScenarioComplexType.getId();
        whatIfScenarioGroup = whatIfScenarioComplexType.getWhatIfScenarioGroup();
        String description = whatIfScenarioGroup.getDescription();

        // if description is not defined set description to id
        if (description == null)
        {
            description = userDefinedId;
        }

        String name = whatIfScenarioComplexType.getName();
        String workflowId = whatIfScenarioGroup.getWorkflowId();

        boolean isVisible = whatIfScenarioGroup.getIsVisible();
        boolean isPersistant = whatIfScenarioGroup.getIsPersistent();
        boolean markedForDeletion = whatIfScenarioGroup.getIsPendingDeletion();

        // a persistent dataset is always visible
        if (isPersistant) isVisible = true;

        // Every list starts empty so a definition without transformation sets or config files
        // still passes the setter's non-null checks.
        List<WhatIfScenarioComplexTransformationDataSet> newComplexArithmeticTransformationList = new ArrayList<WhatIfScenarioComplexTransformationDataSet>();
        List<WhatIfScenarioTypicalProfileDataSet> newTypicalProfileList = new ArrayList<WhatIfScenarioTypicalProfileDataSet>();
        ArrayList<WhatIfScenarioModuleFile> newModuleParameterList = new ArrayList<WhatIfScenarioModuleFile>();
        ArrayList<WhatIfScenarioModuleFile> newModuleDataSetList = new ArrayList<WhatIfScenarioModuleFile>();

        Properties properties = CastorUtils.createPropertiesFromCastor(whatIfScenarioGroup.getProperties());

        if (whatIfScenarioGroup.getTransformationSets() != null)
        {
            Enumeration<? extends TransformationSetComplexType> transformationSet = whatIfScenarioGroup.getTransformationSets().enumerateTransformationSet();
            while (transformationSet.hasMoreElements())
            {
                TransformationSetComplexType transformationSetType = transformationSet.nextElement();
                // Only the first input variable and the first segment of the first arithmetic
                // function are read; that segment's user-defined function text becomes the stored
                // formula, and the time series set is stored with ReadTransformation.NONE.
                if (transformationSetType.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0)
                {
                    VariableComplexType variable = transformationSetType.getInputVariable(0);
                    // Ids go through getCorrectedVariableId on read just as the writers apply it
                    // on write.
                    String variableId = WhatIfScenarioUtil.getCorrectedVariableId(variable.getVariableId());
                    TimeSeriesSet timeSeriesSet = null;
                    TimeSeriesSetComplexType timeSeriesSetComplexType = variable.getTimeSeriesSet();
                    if (timeSeriesSetComplexType != null)
                    {
                        timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType,
                                config.getDefaultRegionConfig(),
                                TimeZoneUtils.GMT,
                                ConfigFile.NONE);
                    }
                    String operation = transformationSetType.getTransformationSetComplexTypeChoice().getArithmeticFunction(0).getSegments().getSegment(0).getUserDefinedFunction();

                    newComplexArithmeticTransformationList.add(
                            new WhatIfScenarioComplexTransformationDataSet(variableId, operation, timeSeriesSet.newWithTransformation(ReadTransformation.NONE), true));
                }
                else if (transformationSetType.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null)
                {
                    WhatIfScenarioTypicalProfileDataSet typicalProfile = null;
                    // All input variables of one rule-based set fold into a single typical
                    // profile, created at the first input variable met while the set has an output
                    // variable, from that variable's id and data and the output time series set.
                    for (int i = 0; i < transformationSetType.getInputVariableCount(); i++)
                    {
                        VariableComplexType variable = transformationSetType.getInputVariable(i);
                        String variableId = WhatIfScenarioUtil.getCorrectedVariableId(variable.getVariableId());

                        TimeSeriesArray variableTimeSeries = null;
                        if (variable.getVariableComplexTypeSequence() != null)
                        {
                            // Only read variable data if there is a sequence defined.
                            // Returns a list of time series, so always take the first element
                            variableTimeSeries = WorkflowPluginUtils.readVariableDataNGMS(modelTime, variable).get(0);
                        }

                        TimeSeriesSetComplexType timeSeriesSetCastor = variable.getTimeSeriesSet();
                        TimeSeriesSet timeSeriesSet = null;
                        if (timeSeriesSetCastor != null)
                        {
                            // Input and output time series sets are all read in GMT against the
                            // default region config with ConfigFile.NONE.
                            timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetCastor,
                                    config.getDefaultRegionConfig(),
                                    TimeZoneUtils.GMT,
                                    ConfigFile.NONE);
                        }

                        // When the set has no output variable, none of its input variables is
                        // applied to a profile.
                        if (transformationSetType.getOutputVariableCount() > 0)
                        {
                            TimeSeriesSet outputTimeSeriesSet = null;
                            TimeSeriesSetComplexType outputTimeSeriesSetCmp = transformationSetType.getOutputVariable(0).getTimeSeriesSet();
                            if (outputTimeSeriesSetCmp != null)
                            {
                                outputTimeSeriesSet = TimeSeriesSet.createFromCastor(outputTimeSeriesSetCmp,
                                        config.getDefaultRegionConfig(),
                                        TimeZoneUtils.GMT,
                                        ConfigFile.NONE);
                            }

                            if (typicalProfile == null)
                            {
                                typicalProfile = new WhatIfScenarioTypicalProfileDataSet(variableId,
                                        variableTimeSeries,
                                        outputTimeSeriesSet,
                                        true);
                            }

                            // The variable type is mapped by its string form to the predefined
                            // enum and compared by its numeric type: type 26 fills the factor
                            // array and factor set, and any other type replaces the profile's
                            // variable id and array when data was read, and its time series set
                            // when one was given.
                            int predefinedVariableType =
                                    PredefinedVariableEnumStringType.valueOf(variable.getVariableType().toString()).getType();

                            // factor variable
                            if (predefinedVariableType == 26)
                            {
                                if (variableTimeSeries != null)
                                {
                                    typicalProfile.setFactorsArray(variableTimeSeries);
                                }
                                if (timeSeriesSet != null)
                                {
                                    typicalProfile.setFactorsTimeSeriesSet(timeSeriesSet);
                                }
                            }
                            else
                            {
                                if (variableTimeSeries != null)
                                {
                                    typicalProfile.setVariable(variableId);
                                    typicalProfile.setTimeSeriesArray(variableTimeSeries);
                                }
                                if (timeSeriesSet != null)
                                {
                                    typicalProfile.setTimeSeriesSet(timeSeriesSet);
                                }
                            }

                            // set typicalProfile type
                            if ((predefinedVariableType == 4) || (predefinedVariableType == 25))
                            {
                                typicalProfile.setProfileType(WhatIfScenarioUtil.getProfileType(variable));
                            }
                        }
                    }
                    // set TypicalProfile Dataset
                    newTypicalProfileList.add(typicalProfile);
                }
            }
        }

        // Module DataSets file and module parameter file sets
        PiParameters piParameters = null;
        ConfigComplexType configFileSet = whatIfScenarioGroup.getConfigFiles();
        // configFileSet is optional
        if (configFileSet != null)
        {
            if (configFileSet.getModuleDataSetFiles() != null)
            {
                Enumeration<? extends ConfigFileComplexType> configFiles = configFileSet.getModuleDataSetFiles().enumerateModuleDataSetFile();
                while (configFiles.hasMoreElements())
                {
                    ConfigFileComplexType moduleDataSetFile = configFiles.nextElement();
                    String configFileName = moduleDataSetFile.getName();
                    String versionStr = moduleDataSetFile.getVersion();
                    // The original version is looked up in the matching config file list of config
                    // by name and version and stored as the entry's third field; every entry read
                    // here is marked considered.
                    String moduleName = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(config.getModuleDataSetFiles(),
                            configFileName, versionStr);
                    WhatIfScenarioModuleFile whatIfscenarioModuleFile = new WhatIfScenarioModuleFile(configFileName,
                            versionStr,
                            moduleName,
                            true);
                    newModuleDataSetList.add(whatIfscenarioModuleFile);
                }
            }

            if (configFileSet.getModuleParameterFiles() != null)
            {
                Enumeration<? extends ConfigFileComplexType> moduleParameterFiles = configFileSet.getModuleParameterFiles().enumerateModuleParameterFile();
                while (moduleParameterFiles.hasMoreElements())
                {
                    ConfigFileComplexType moduleParameterFile = moduleParameterFiles.nextElement();
                    String configFileName = moduleParameterFile.getName();
                    String versionStr = moduleParameterFile.getVersion();
                    String moduleName = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(config.getModuleParFiles(),
                            configFileName, versionStr);
                    WhatIfScenarioModuleFile whatIfscenarioModuleFile = new WhatIfScenarioModuleFile(configFileName,
                            versionStr,
                            moduleName,
                            true);
                    newModuleParameterList.add(whatIfscenarioModuleFile);
                }
            }


            ModuleParametersComplexType moduleParameters = configFileSet.getModuleParameters();
            if (moduleParameters != null)
            {
                // The PI parameter set takes its owner id from the module parameters element.
                piParameters = WhatIfCastorUtils.createPiParametersFromCastor(moduleParameters.getId(),
                        moduleParameters);
            }
       }


        // Area bytes and the location selection are resolved by WhatIfScenarioUtil from the
        // definition and, for locations, config.
        byte[] areaSelection = WhatIfScenarioUtil.getCastorAreaSelectionBytes(whatIfScenarioComplexType);
        Locations locations = WhatIfScenarioUtil.getCastorLocationSelection(whatIfScenarioComplexType, config);


        // The empty constructor gives a valid object whose fields the NGMS setter then overwrites;
        // visibilityEndTime keeps the Long.MAX_VALUE set here.
        WhatIfScenarioDataSet whatIfScenarioDataSet = new WhatIfScenarioDataSet(userDefinedId,
                name,
                description);

        whatIfScenarioDataSet.setNGMSWhatIfScenarioDataSet(userDefinedId,
                name,
                description,
                workflowId,
                newComplexArithmeticTransformationList,
                newTypicalProfileList,
                newModuleParameterList,
                newModuleDataSetList,
                locations,
                areaSelection,
                status,
                isVisible,
                isPersistant,
                markedForDeletion,
                piParameters,
                properties);

        return whatIfScenarioDataSet;
    }

    public boolean isOld()
    {
        // Status comparisons ignore case, so 'OLD' and 'old' both match.
        return status.equalsIgnoreCase(OLD);
    }

    /**
     * The static forms test a status string from elsewhere, such as one passed to
     * createFromCastorNGMS, with the same case-insensitive rule.
     */
    public static boolean isOld(String status)
    {
        return status.equalsIgnoreCase(OLD);
    }

    public boolean isNew()
    {
        return status.equalsIgnoreCase(NEW);
    }

    public static boolean isNew(String status)
    {
        return status.equalsIgnoreCase(NEW);
    }

    public boolean isChanged()
    {
        return status.equalsIgnoreCase(CHANGED);
    }

    public static boolean isChanged(String status)
    {
        return status.equalsIgnoreCase(CHANGED);
    }


    public boolean isSaved()
    {
        return status.equalsIgnoreCase(SAVED);
    }

    public static boolean isSaved(String status)
    {
        return status.equalsIgnoreCase(SAVED);
    }



    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        if (this.visible == visible) return; 

        this.visible = visible;
    }

    /**
     * A call with the current value changes nothing, visibility included; otherwise marking hides
     * the dataset and unmarking shows it again.
     */
    public void markForDeletion(boolean markedForDeletion)
    {
        if (this.markedForDeletion == markedForDeletion) return;

        this.markedForDeletion = markedForDeletion;

        // let visibility follow delete marking
        setVisible(!markedForDeletion);
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    /**
     * Unlike the Castor reader, setting persistent here does not force visibility on.
     */
    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    /**
     * Compared against the snapshot from construction or the last setSaved.
     */
    public boolean isVisibilityEndTimeChanged()
    {
        return visibilityEndTime != savedVisibilityEndTime;
    }

    public boolean isVisibilityChanged()
    {
        return visible != savedVisibility;
    }

    public boolean isMarkedForDeletion()
    {
        return markedForDeletion;
    }

    public boolean isMarkedForDeletionChanged()
    {
        return markedForDeletion != savedMarkForDeletion;
    }

    /**
     * Records a successful save: status becomes SAVED and the current flags become the new
     * snapshots, so isDirty stays false until content or a flag changes again.
     */
    public void setSaved()
    {
        this.status = SAVED;
        this.savedVisibility = visible;
        this.savedMarkForDeletion = markedForDeletion;
        this.savedVisibilityEndTime = visibilityEndTime;
    }

    /**
     * A NEW dataset stays NEW so it still counts as unsaved; OLD, SAVED and CHANGED become
     * CHANGED.
     */
    public void setChanged()
    {
        if (!status.equalsIgnoreCase(NEW))
        {
            status = CHANGED;
        }
    }

    public long getVisibilityEndTime()
    {
        return visibilityEndTime;
    }


    /**
     * Does not touch the status, but isDirty sees the change through the snapshot; Long.MAX_VALUE
     * means no end and is written as an absent end time.
     */
    public void setVisibilityEndDate(long time)
    {
        visibilityEndTime = time;
    }


    /**
     * Example: an OLD dataset whose visibility goes from true to false reports dirty while its
     * status stays OLD, and setSaved clears that again.
     */
    public boolean isDirty()
    {
        return isNew() || isChanged()
                || isVisibilityChanged()
                || isMarkedForDeletionChanged()
                || isVisibilityEndTimeChanged();
    }

	/*
	 * add transformation to transformation list
	 */
	public void addTransformationVariable(String variable, String operation, double val,
	                                      TimeSeriesSet timeSeriesSet)
	{
		// New simple transformations are considered by default.
		addTransformationVariable(variable, operation, val, timeSeriesSet, true);
	}

	/*
	 * add transformation to transformation list with consideration flag
	 */
	public void addTransformationVariable(String variable, String operation, double val,
			TimeSeriesSet timeSeriesSet, boolean considered)
    {
		// Appends in insertion order, which is the order the writer emits the transformation sets,
		// then marks the dataset changed.
		arithmeticTransformationList.add(new WhatIfScenarioTransformationDataSet(variable, operation, val,
					timeSeriesSet, considered));
        setChanged();
    }

	/*
	 * add complex transformation to transformation list
	 */
	public void addTransformationVariable(String variable, String formula, TimeSeriesSet timeSeriesSet)
	{
		addTransformationVariable(variable, formula, timeSeriesSet, true);
	}

	/*
	 * add complex transformation to transformation list with consideration flag
	 */
	public void addTransformationVariable(String variable, String formula, TimeSeriesSet timeSeriesSet,
			boolean considered)
	{
		// The formula is validated with the variable as its only name before anything is stored;
		// an invalid formula throws, leaving the list and status unchanged.
		if (!WhatIfScenarioUtil.isValidComplexArithmetic(formula, new String[]{variable}))
		{
			throw new IllegalArgumentException("Error in expression: " + formula);
		}
		complexArithmeticTransformationList.add(new WhatIfScenarioComplexTransformationDataSet(variable, formula,
					timeSeriesSet, considered));
        setChanged();
    }

	/*
     * add typicalProfile transformation to transformation list
     */
	public void addTypicalProfileVariable(String variable, TimeSeriesArray timeSeriesArray,
			TimeSeriesSet timeSeriesSet, int profileType)
	{
		addTypicalProfileVariable(variable, timeSeriesArray, timeSeriesSet, true, profileType);
	}

	/*
     * add typicalProfile transformation to transformation list with consideration flag
     */
	public void addTypicalProfileVariable(String variable, TimeSeriesArray timeSeriesArray,
			TimeSeriesSet timeSeriesSet, boolean considered, int profileType)
	{
		// The profile type is set after construction, then the shared add method applies the
		// duplicate rule and setChanged.
		WhatIfScenarioTypicalProfileDataSet newDataSet = new WhatIfScenarioTypicalProfileDataSet(variable,
				timeSeriesArray,
				timeSeriesSet,
				considered);
		newDataSet.setProfileType(profileType);
		addTypicalProfileVariable(newDataSet);
	}

	/*
     * add typicalProfile Factors transformation to transformation list with consideration flag
     */
	public void addTypicalProfileVariable(String variable, WhatIfScenarioTypicalProfileDataSet copyFrom,
			TimeSeriesSet timeSeriesSet, boolean considered, int profileType)
	{
		// Takes the value array, factor array and factor time series set from copyFrom, while the
		// variable id, time series set, considered flag and profile type come from the arguments.
		WhatIfScenarioTypicalProfileDataSet newDataSet = new WhatIfScenarioTypicalProfileDataSet(variable,
				copyFrom.getTimeSeriesArray(),
				timeSeriesSet,
				copyFrom.getFactorsArray(),
				copyFrom.getFactorsTimeSeriesSet(),
				considered);
		newDataSet.setProfileType(profileType);
		addTypicalProfileVariable(newDataSet);
	}

	/*
     * add typicalProfile dataset to transformation list
     */
	public boolean addTypicalProfileVariable(WhatIfScenarioTypicalProfileDataSet dataSet)
	{
		// remove existing dataset if it has already the same setting
		// only one dataset with the same properties is allowed
		boolean isNew = true;
		// Entries that compareTo reports equal to the new one are removed, and the new one is
		// appended at the end, so a replaced profile moves to the end of the list; the return
		// value is true when no entry matched.
		for (int i = 0; i < typicalProfileList.size(); i++)
		{
			if (typicalProfileList.get(i).compareTo(dataSet) == 0)
			{
				removeTypicalProfile(i);
				isNew = false;
			}
		}
		typicalProfileList.add(dataSet);
        setChanged();
		return isNew;
	}

	/*
     * add module parameter set to parameter file list
     */
	public void addModuleParameterFile(String file, String version, String orgVersion)
	{
		addModuleParameterFile(file, version, orgVersion, true);
	}

	/*
     * add module parameter set to parameter file list
     */
	public void addModuleParameterFile(String file, String version, String orgVersion, boolean considered)
	{
		// Duplicates are not checked, so the same file and version can be listed twice.
		moduleParameterList.add(new WhatIfScenarioModuleFile(file, version, orgVersion, considered));
        setChanged();
    }

	/*
     * add module dataset file to dataset file list
     */
	public void addModuleDataSetFile(String file, String version, String orgVersion)
	{
		addModuleDataSetFile(file, version, orgVersion, true);
	}

	/*
     * add module dataset file to dataset file list
     */
	public void addModuleDataSetFile(String file, String version, String orgVersion, boolean considered)
	{
		moduleDataSetList.add(new WhatIfScenarioModuleFile(file, version, orgVersion, considered));
        setChanged();
    }

    /*
     * add a piParameter which belongs to a big PiParameter set
     *
     * @param ownerId   id of the module configuration which defines this PiParameters set
     * @param param     PiParameter
     */
    public void addPiParameters(String ownerId, PiParameter param)
    {
        // Wraps the single parameter in an array for the array form.
        PiParameter params[] = {param};
        addPiParameters(ownerId, params);

    }

    /*
     * add list of piParameters which belongs to a big PiParameter set
     *
     * @param ownerId   id of the module configuration which defines this PiParameters set
     * @param params    Array of PiParameters
     */
    public void addPiParameters(String ownerId, PiParameter[] params)
    {
        // A null or empty array changes nothing. The first non-empty call creates the set with
        // ownerId as owner; later calls add each non-null parameter to the existing set and do not
        // use ownerId. Neither path calls setChanged.
        if ((params == null) || (params.length == 0))
        {
            return;
        }

        // create a new parameter set if none exists yet
        if (piParameters == null)
        {
            piParameters = new PiParameters(ownerId, params);
        }
        else
       {
           for (int i = 0; i < params.length; i++)
           {
               if (params[i] == null)
           {
               continue;
           }
           piParameters.addParameter(params[i]);
           }
       }
    }

    /**
     * Writes the plain dataset as a Castor definition. setValues fills id, name and flags on the
     * group created just before it, simple arithmetic and typical profile sets are collected and
     * attached only when at least one was written, then config files and properties follow.
     * checkCounts returns null when the result holds no content, so callers must handle a null
     * definition.
     */
    public WhatIfScenarioDefinitionComplexType getWhatIfScenarioCastorObject()
    {
        WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType = new WhatIfScenarioDefinitionComplexType();
        whatIfScenarioComplexType.setWhatIfScenarioGroup(new WhatIfScenarioGroup());

        setValues(whatIfScenarioComplexType);

        TransformationSetsComplexType transformationSets = new TransformationSetsComplexType();

        setArithmetricTransformations(transformationSets);

        setTypicalProfiles(transformationSets);

        // An empty transformation sets element is not attached, which keeps
        // checkTransformationSetCount at 0 for such datasets.
        if (transformationSets.getTransformationSetCount() > 0)
        {
            whatIfScenarioComplexType.getWhatIfScenarioGroup().setTransformationSets(transformationSets);
        }

        // Config files and properties are added after the transformations; checkCounts then
        // inspects the filled group.
        createConfigFileSet(whatIfScenarioComplexType);
        addProperties(whatIfScenarioComplexType);
	    return checkCounts(whatIfScenarioComplexType);
    }

	/**
	 * Turns each considered simple transformation into one transformation set with a single
	 * arithmetic segment, one input variable carrying the time series set and one output variable;
	 * unconsidered entries are skipped.
	 */
	private void setArithmetricTransformations(TransformationSetsComplexType transformationSets)
	{
		if (arithmeticTransformationList.size() > 0)
		{
			int transformationCount = arithmeticTransformationList.size();
			for (int i = 0; i < transformationCount; i++)
			{
				WhatIfScenarioTransformationDataSet arithmeticTransformation = arithmeticTransformationList.get(i);

				if (arithmeticTransformation.isConsidered())
				{
					TransformationSetComplexType transformationSet = new TransformationSetComplexType();
					String variableId = WhatIfScenarioUtil.getCorrectedVariableId(arithmeticTransformation.getVariable());
					// Every set written here gets the same output id, derived from 'output'.
					String outputVariableId = WhatIfScenarioUtil.getCorrectedVariableId("output");
					TimeSeriesSet timeSeriesSet = arithmeticTransformation.getTimeSeriesSet();

					SegmentComplexType segment = new SegmentComplexType();
					segment.setOutputVariableId(outputVariableId);

					String operation = variableId;
					String strOperation = arithmeticTransformation.getOperator();
					double value = arithmeticTransformation.getValue();

					// Chooses the function text. NaN, a value whose Double.toString equals that of
					// -9999.0, or operator getOperatorName(6) give 'missing'. Operator
					// getOperatorName(5) keeps the bare variable id and shifts the input read by
					// value minutes instead, so 30 becomes a 1,800,000 ms offset. Operator
					// getOperatorName(4) gives the value alone. Any other operator appends the
					// symbol from getOperator and the value to the id.
					if (Double.isNaN(value) || Double.toString(value).equalsIgnoreCase(
							Double.toString(-9999.0)) || strOperation.equalsIgnoreCase(
							WhatIfScenarioUtil.getOperatorName(6)))
					{
						operation = "missing";
					}
					else if (strOperation.equalsIgnoreCase(
						WhatIfScenarioUtil.getOperatorName(5)))
					{
						// time shift in minutes
						ReadTransformation transformation = ReadTransformation.create((long)(value * 60000.0),
								1.0f, 1.0f, 0.0f, FlagSourceColumn.NONE, QualifierAggregationType.NONE);
						// init new timeseries set
						timeSeriesSet = timeSeriesSet.newWithTransformation(transformation);
					}
					else if (strOperation.equalsIgnoreCase(
							WhatIfScenarioUtil.getOperatorName(4)))
					{
						// The function text holds only the value, so the input variable does not
						// appear in it.
						operation = Double.toString(value);
					}
					else
					{
						// Double.toString formats the value, so an input of 2 is written as 2.0
						// after the operator symbol.
						operation += WhatIfScenarioUtil.getOperator(strOperation) + Double.toString(value);
					}

					segment.setUserDefinedFunction(operation);

					// set function type to 'degree manipulation'
					if (timeSeriesSet.getParameter().getGroup().getUnit().equalsIgnoreCase("degrees"))
					{
						// Chosen only when the input parameter group's unit is 'degrees', compared
						// ignoring case; otherwise the segment keeps its default function type.
						segment.setFunctionType(FunctionEnumStringType.DEGREEMANIPULATION);
					}

					SegmentsComplexType segments = new SegmentsComplexType();
					segments.addSegment(segment);

					ArithmeticFunctionComplexType arithmeticFunction = new ArithmeticFunctionComplexType();
					arithmeticFunction.setSegments(segments);

					TransformationSetComplexTypeChoice transformationSetChoice = new TransformationSetComplexTypeChoice();
					transformationSetChoice.addArithmeticFunction(arithmeticFunction);
					transformationSet.setTransformationSetComplexTypeChoice(transformationSetChoice);

					// set input variable
					VariableComplexType inputVariable = new VariableComplexType();
					// The input keeps any time shift applied above, while the output set is reset
					// to ReadTransformation.NONE so results are written without the shift.
					inputVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					inputVariable.setVariableId(variableId);

					transformationSet.addInputVariable(inputVariable);
					// set output variable
					VariableComplexType outputVariable = new VariableComplexType();
					// output time series set transformation is none
					timeSeriesSet = timeSeriesSet.newWithTransformation(ReadTransformation.NONE);
					outputVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					outputVariable.setVariableId(outputVariableId);
					transformationSet.addOutputVariable(outputVariable);
					transformationSets.addTransformationSet(transformationSet);
				}
			}
		}
	}


    /**
     * NGMS writer: like getWhatIfScenarioCastorObject, but it takes formula transformations from
     * complexArithmeticTransformationList and also writes the location selection and a Base64 area
     * polygon. The location selection is always attached, possibly as an empty id array, so it
     * counts in checkCounts only when it lists at least one id.
     */
    public WhatIfScenarioDefinitionComplexType getWhatIfScenarioCastorObjectNGMS()
    {
        WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType = new WhatIfScenarioDefinitionComplexType();

        // setValues needs a group on the definition, so one is created when the new definition has
        // none.
        if (whatIfScenarioComplexType.getWhatIfScenarioGroup() == null)
        {
            whatIfScenarioComplexType.setWhatIfScenarioGroup(new WhatIfScenarioGroup());
        }

        setValues(whatIfScenarioComplexType);

        TransformationSetsComplexType transformationSets = new TransformationSetsComplexType();

        setArithmeticTransformationsNgms(transformationSets);

        setTypicalProfiles(transformationSets);

        WhatIfScenarioGroup whatIfScenarioGroup = whatIfScenarioComplexType.getWhatIfScenarioGroup();
        if (transformationSets.getTransformationSetCount() > 0)
        {
            whatIfScenarioGroup.setTransformationSets(transformationSets);
        }

        createConfigFileSet(whatIfScenarioComplexType);

        // selected Locations
        List<String> locationIdStr = new ArrayList<String>();
        // Location ids are written in the order of the current selection.
        int totalSelectedLocations = locationSelection.size();
        for (int i = 0; i < totalSelectedLocations; i++)
        {
            locationIdStr.add(locationSelection.get(i).getId());
        }

        LocationSelectionComplexType locationSelectionCastor = new LocationSelectionComplexType();
        locationSelectionCastor.setLocationId(locationIdStr.toArray(new String[locationIdStr.size()]));
        whatIfScenarioGroup.setLocationSelection(locationSelectionCastor);

        // area selection
        byte[] areaSelectionBytes = getAreaSelectionBytes();
        if (areaSelectionBytes != null)
        {
            PolygonSelectionComplexType polygonSelectionComplexType = new PolygonSelectionComplexType();
            whatIfScenarioGroup.setPolygonSelection(polygonSelectionComplexType);
            // The bytes are stored as a Base64 string in the polygon selection's shape file field.
            polygonSelectionComplexType.setAreaSelectionShapeFileBase64(Base64.encodeBytes(areaSelectionBytes));
        }

        addProperties(whatIfScenarioComplexType);
	    return checkCounts(whatIfScenarioComplexType);
    }

	/**
	 * Writes each considered typical profile as a rule-based transformation set. The rule and
	 * variable type depend on whether the profile's time series set holds grids. Each set gets the
	 * profile data as a sequence input, a '_grid' input naming the time series set, factor inputs
	 * when a non-empty factor array exists, and an output variable 'o_' plus the id.
	 */
	private void setTypicalProfiles(TransformationSetsComplexType transformationSets)
	{
		if (typicalProfileList.size() > 0)
		{
			int transformationCount = typicalProfileList.size();

			for (int i = 0; i < transformationCount; i++)
			{
				boolean isGridFile = false;
				WhatIfScenarioTypicalProfileDataSet typicalProfile = typicalProfileList.get(i);

				if (typicalProfile.isConsidered())
				{
					// A grid value type switches the rule to the years-to-grid variant and the
					// variable type to the grid profile; otherwise the time series rule and the
					// plain profile type are used.
					if (typicalProfile.getTimeSeriesSet().getValueType() == TimeSeriesValueType.GRID)
					{
						isGridFile = true;
					}

					TransformationSetComplexType transformationSet = new TransformationSetComplexType();
					String variableId = WhatIfScenarioUtil.getCorrectedVariableId(typicalProfile.getVariable());
					// A trailing '_grid' is stripped so it is not doubled when '_grid' is appended
					// for the grid input; for example 'rain_grid' becomes 'rain', giving inputs
					// 'rain' and 'rain_grid' and output 'o_rain' before correction.
					if (variableId.endsWith("_grid"))
					{
						// remove _grid from variableId
						variableId = variableId.substring(0, variableId.length() - 5);
					}
					String outputVariableId = WhatIfScenarioUtil.getCorrectedVariableId("o_" + variableId);

					TimeSeriesSet timeSeriesSet = typicalProfile.getTimeSeriesSet();

					SegmentComplexType segment = new SegmentComplexType();
					segment.setOutputVariableId(outputVariableId);

					SegmentsComplexType segments = new SegmentsComplexType();
					segments.addSegment(segment);

					RuleBasedTransformationComplexType ruleBasedTransformation = new RuleBasedTransformationComplexType();
					if (isGridFile)
					{
						ruleBasedTransformation.setRule(RuleEnumStringType.TYPICALPROFILEASYEARSTOGRID);
					}
					else
					{
						ruleBasedTransformation.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);
					}
					ruleBasedTransformation.setSegments(segments);

					TransformationSetComplexTypeChoice transformationSetChoice = new TransformationSetComplexTypeChoice();
					transformationSetChoice.setRuleBasedTransformation(ruleBasedTransformation);
					transformationSet.setTransformationSetComplexTypeChoice(transformationSetChoice);

					PredefinedVariableEnumStringType variableType;
					if (isGridFile)
					{
						variableType = PredefinedVariableEnumStringType.TYPICALGRIDPROFILE;
					}
					else
					{
						variableType = PredefinedVariableEnumStringType.TYPICALPROFILE;
					}

					// setInputVariable adds nothing when the profile type's cut leaves no values,
					// so the data input can be missing from the set.
					setInputVariable(variableId, variableType, timeSeriesSet,
							typicalProfile.getTimeSeriesArray(), typicalProfile, transformationSet);

					VariableComplexType gridVariable = new VariableComplexType();
					// inputVariable time series set transformation is none
					timeSeriesSet = timeSeriesSet.newWithTransformation(ReadTransformation.NONE);
					gridVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					// The id is cut by TextUtils.left to 59 before the suffix is appended.
					String strTemp = TextUtils.left(variableId, 59) + "_grid";
					gridVariable.setVariableId(strTemp);
					transformationSet.addInputVariable(gridVariable);

					TimeSeriesArray factorsVariable = typicalProfile.getFactorsArray();
					// An empty factor array counts as absent, so no factor inputs are written for
					// it.
					if (factorsVariable != null)
					{
						if (factorsVariable.isEmpty())
						{
							factorsVariable = null;
						}
					}
					if (factorsVariable != null)
					{
						// Both factor inputs use the factor variable type: the factor grid input
						// sets it directly and the factor data input receives it through
						// setInputVariable, with the factor time series set supplying its time
						// step and view period.
						variableType = PredefinedVariableEnumStringType.TYPICALPROFILEFACTOR;
						TimeSeriesSet factorsTimeSeriesSet = typicalProfile.getFactorsTimeSeriesSet();

						gridVariable = new VariableComplexType();
						// inputVariable time series set transformation is none
						gridVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(factorsTimeSeriesSet.newWithTransformation(ReadTransformation.NONE)));
						strTemp = TextUtils.left(variableId, 59) + "_factor_grid";
						gridVariable.setVariableId(strTemp);
						gridVariable.setVariableType(variableType);
						transformationSet.addInputVariable(gridVariable);

						strTemp = TextUtils.left(variableId, 59) + "_factor";
						setInputVariable(strTemp, variableType, factorsTimeSeriesSet, factorsVariable, typicalProfile,
								transformationSet);
					}

					VariableComplexType outputVariable = new VariableComplexType();
					// output time series set transformation is none
					timeSeriesSet = timeSeriesSet.newWithTransformation(ReadTransformation.NONE);
					outputVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					outputVariable.setVariableId(outputVariableId);
					transformationSet.addOutputVariable(outputVariable);
					transformationSets.addTransformationSet(transformationSet);
				}
			}
		}
	}

	/**
	 * Adds one input variable whose sequence holds profile values, with time step and relative
	 * view period taken from timeSeriesSet. The values are first cut by profile type, then each is
	 * written with a time key: a date-time for irregular steps, and for regular steps a time of
	 * day for type 1, a month and day for type 2 or a date-time for type 3. NaN values are dropped
	 * where checkNaN is set, and nothing is added when the cut leaves no data.
	 */
	private static void setInputVariable(String variableId, PredefinedVariableEnumStringType variableType,
	                                     TimeSeriesSet timeSeriesSet, TimeSeriesArray timeSeriesArray,
	                                     WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet,
	                                     TransformationSetComplexType transformationSet)
	{
		VariableComplexType inputVariable = new VariableComplexType();
		inputVariable.setVariableId(variableId);
		inputVariable.setVariableType(variableType);
		VariableComplexTypeSequence sequence = new VariableComplexTypeSequence();
		sequence.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.getTimeStep()));
		sequence.setRelativeViewPeriod(
				DataStoreCastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
		ArrayList<TimeSeriesDataComplexType> sequenceList = new ArrayList<TimeSeriesDataComplexType>();
		TimeSeriesDataComplexType seriesData;
		// The default time zone and locale decide the month and day keys written for yearly
		// profiles.
		FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault(), null);
		TimeSeriesArray dataList = timeSeriesArray;

		long startTime;
		long endTime;

		// daily profile: keep the first day
		if (typicalProfileDataSet.getProfileType() == 1)
		{
			// Keeps one day of data: with a start at 00:00 and hourly steps, the end bound of
			// start plus 86,400,000 ms minus 1 leaves 24 values.
			startTime = dataList.getStartTime();
			dataList = dataList.subArray(new Period(startTime, startTime + 86400000L - 1));
		}
		// yearly profile: keep one year
		else if (typicalProfileDataSet.getProfileType() == 2)
		{
			// cannot generate yearly profile if we have no data
			if ((dataList == null) || (dataList.isEmpty()))
			{
				return;
			}

			// handle leap years explicitly
			if (dataList.getTimeStep() instanceof SimpleEquidistantTimeStep &&
					dataList.getTimeStep().getStepMillis() ==
							SimpleEquidistantTimeStep.DAY.getStepMillis())
			{
				// For daily steps the window starts at the next leap year found between start and
				// end time, or at the start time when findNextLeapYear returns Long.MIN_VALUE, and
				// ends one day before the same moment a calendar year later, so a window starting
				// in a leap year can hold 366 daily values.
				long leapTime =
						WhatIfScenarioUtil.findNextLeapYear(dataList.getStartTime(), dataList.getEndTime());
				if (leapTime == Long.MIN_VALUE)
				{
					leapTime = dataList.getStartTime();
				}
				FastGregorianCalendar calendar1 =
						FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
				calendar1.setTimeInMillis(leapTime);
				calendar1.add(Calendar.YEAR, 1);
				long calendarTime = calendar1.getTime().getTime();
				endTime = calendarTime - 86400000L;
				startTime = leapTime;
			}
			else
			{
				startTime = dataList.getStartTime();
				// Other steps keep 365 days: 31,536,000,000 ms is 365 times 86,400,000, minus 1 so
				// the next start is excluded.
				endTime = startTime + 31536000000L - 1;
			}
			dataList = dataList.subArray(new Period(startTime, endTime));
		}

		// nothing to write without data
		if ((dataList == null) || (dataList.isEmpty()))
		{
			return;
		}

		// The first element is kept even when its value is NaN, for the fallback after the loop.
		TimeSeriesDataComplexType timeSeriesDataFirst = null;
		for (int i = 0; i < dataList.size(); i++)
		{
			seriesData = new TimeSeriesDataComplexType();

			if (timeSeriesDataFirst == null)
			{
				timeSeriesDataFirst = seriesData;
			}

			seriesData.setValue(dataList.getValue(i));
			boolean checkNaN;
			// An irregular step always uses a date-time key and drops NaN values, whatever the
			// profile type.
			if (!timeSeriesSet.getTimeStep().isRegular())
			{
				checkNaN = true;
				seriesData.setDateTime(new Date(dataList.getTime(i)));
			}
			else
			{
				switch (typicalProfileDataSet.getProfileType())
				{
					case 1:
						long time = dataList.getTime(i);
						checkNaN = false;
						// NaN values are kept for profile type 1, keyed by the time of day from
						// WhatIfScenarioUtil.getTimeOfDay.
						long timeOfDay = WhatIfScenarioUtil.getTimeOfDay(time);
						seriesData.setTime(new Time(timeOfDay));
						break;
					case 2:
						// For type 2, NaN is kept only when the variable type's numeric type is 25
						// and dropped otherwise.
						if (variableType.getType() == 25)
						{
							checkNaN = false;
						}
						else
						{
							checkNaN = true;
						}
						// The same calendar is reused across iterations; only its time changes.
						calendar.setTimeInMillis(dataList.getTime(i));
						// java months are zero based, castor months start at 1
						seriesData.setMonthDay(new GMonthDay(calendar.get(Calendar.MONTH) + 1,
								calendar.get(Calendar.DATE)));
						break;
					case 3:
						checkNaN = true;
						seriesData.setDateTime(new Date(dataList.getTime(i)));
						break;
					// Any other profile type writes the value with no time key and keeps NaN.
					default:
						checkNaN = false;
						break;
				}
			}

			// skip missing values where they have to be checked
			if ((!checkNaN) || (!Float.isNaN(dataList.getValue(i))))
			{
				// Added when NaN need not be checked or the value is a number; values [NaN, 1.5,
				// NaN] with checkNaN set leave only 1.5.
				sequenceList.add(seriesData);
			}
		}

		// If only NaN values were found the list is empty; add the first value
		// so the sequence is never empty
		if (sequenceList.isEmpty())
		{
			// The fallback element may carry a NaN value.
			sequenceList.add(timeSeriesDataFirst);
		}

		TimeSeriesDataComplexType[] data = sequenceList.toArray(new TimeSeriesDataComplexType[sequenceList.size()]);
		sequence.setData(data);
		inputVariable.setVariableComplexTypeSequence(sequence);

		transformationSet.addInputVariable(inputVariable);
	}


	/**
	 * NGMS counterpart of setArithmetricTransformations: each considered formula transformation
	 * becomes one set whose segment function is the stored formula as is, with input and output
	 * variables built the same way and the output set reset to ReadTransformation.NONE.
	 */
	private void setArithmeticTransformationsNgms(TransformationSetsComplexType transformationSets)
	{
		if (complexArithmeticTransformationList.size() > 0)
		{
			int transformationCount = complexArithmeticTransformationList.size();
			for (int i = 0; i < transformationCount; i++)
			{
				WhatIfScenarioComplexTransformationDataSet arithmeticTransformation = complexArithmeticTransformationList.get(i);

				if (arithmeticTransformation.isConsidered())
				{
					TransformationSetComplexType transformationSet = new TransformationSetComplexType();
					String variableId = WhatIfScenarioUtil.getCorrectedVariableId(arithmeticTransformation.getVariable());
					String outputVariableId = WhatIfScenarioUtil.getCorrectedVariableId("output");
					TimeSeriesSet timeSeriesSet = arithmeticTransformation.getTimeSeriesSet();

					SegmentComplexType segment = new SegmentComplexType();
					segment.setOutputVariableId(outputVariableId);
					segment.setUserDefinedFunction(arithmeticTransformation.getFormula());

					// set function type to 'degree manipulation'
					if (timeSeriesSet.getParameter().getGroup().getUnit().equalsIgnoreCase("degrees"))
					{
						segment.setFunctionType(FunctionEnumStringType.DEGREEMANIPULATION);
					}

					SegmentsComplexType segments = new SegmentsComplexType();
					segments.addSegment(segment);

					ArithmeticFunctionComplexType arithmeticFunction = new ArithmeticFunctionComplexType();
					arithmeticFunction.setSegments(segments);

					TransformationSetComplexTypeChoice transformationSetChoice = new TransformationSetComplexTypeChoice();
					transformationSetChoice.addArithmeticFunction(arithmeticFunction);
					transformationSet.setTransformationSetComplexTypeChoice(transformationSetChoice);

					// set input variable
					VariableComplexType inputVariable = new VariableComplexType();
					inputVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					inputVariable.setVariableId(variableId);

					transformationSet.addInputVariable(inputVariable);
					// set output variable
					VariableComplexType outputVariable = new VariableComplexType();
					// output time series set transformation is none
					timeSeriesSet = timeSeriesSet.newWithTransformation(ReadTransformation.NONE);
					outputVariable.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					outputVariable.setVariableId(outputVariableId);
					transformationSet.addOutputVariable(outputVariable);
					transformationSets.addTransformationSet(transformationSet);
				}
			}
		}
	}


	/**
	 * Copies identity and flags into the group, which must already exist. As a side effect, a null
	 * or empty description and a null name are replaced on this object by the id, so later getters
	 * return the id as well. The id written is cut to 64 characters while the name is written as
	 * stored.
	 */
	private void setValues(WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType)
    {
        // id can have a maximum of 64 characters
		whatIfScenarioComplexType.setId(TextUtils.left(userDefinedId, 64));

        if (description == null)
        {
            description = userDefinedId;
        }

        if (description.isEmpty())
        {
            description = userDefinedId;
        }

        if (name == null)
        {
            name = userDefinedId;
        }

		whatIfScenarioComplexType.setName(name);

        WhatIfScenarioGroup whatIfScenarioGroup = whatIfScenarioComplexType.getWhatIfScenarioGroup();

        whatIfScenarioGroup.setDescription(description);

        whatIfScenarioGroup.setIsPersistent(persistent);

        whatIfScenarioGroup.setIsVisible(visible);

        // Long.MAX_VALUE means no end time and writes null; any other value becomes a GMT
        // date-time.
        whatIfScenarioGroup.setVisibilityEndTime(visibilityEndTime == Long.MAX_VALUE ? null :
                CastorUtils.createDateTime(visibilityEndTime, TimeZoneUtils.GMT));

        whatIfScenarioGroup.setIsPendingDeletion(markedForDeletion);

        // A null or empty workflow id leaves the element unset.
        if ((workflowId != null) && (!workflowId.equals("")))
        {
            whatIfScenarioGroup.setWorkflowId(workflowId);
        }
    }

    /**
     * Builds the config element when either module file list is non-empty or the PI parameters
     * hold entries. Only considered files are written, and the element is attached only if at
     * least one file or parameter ended up in it; a dataset whose only dataset file is
     * unconsidered writes no config files.
     */
    private void createConfigFileSet(WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType)
    {
        if ((moduleDataSetList.size() > 0) || (moduleParameterList.size() > 0) ||
                ((piParameters != null) && (piParameters.size() > 0)))
        {
            ConfigComplexType configFileSet = new ConfigComplexType();

            if (moduleDataSetList.size() > 0)
            {
                ModuleDataSetFilesComplexType moduleDataSetFiles = new ModuleDataSetFilesComplexType();
                ConfigFileComplexType dataSetFileType;
                for (int i = 0; i < moduleDataSetList.size(); i++)
                {
                    dataSetFileType = new ConfigFileComplexType();
                    WhatIfScenarioModuleFile moduleFile = moduleDataSetList.get(i);
                    if (moduleFile.isConsidered())
                    {
                        dataSetFileType.setName(moduleFile.getModuleFile());
                        dataSetFileType.setVersion(moduleFile.getModuleVersion());
                        moduleDataSetFiles.addModuleDataSetFile(dataSetFileType);
                    }
                }
                configFileSet.setModuleDataSetFiles(moduleDataSetFiles);
            }
            if (moduleParameterList.size() > 0)
            {
                ModuleParameterFilesComplexType moduleParameterFiles = new ModuleParameterFilesComplexType();
                ConfigFileComplexType parameterFileType;
                for (int i = 0; i < moduleParameterList.size(); i++)
                {
                    parameterFileType = new ConfigFileComplexType();
                    WhatIfScenarioModuleFile moduleFile = moduleParameterList.get(i);
                    if (moduleFile.isConsidered())
                    {
                        parameterFileType.setName(moduleFile.getModuleFile());
                        parameterFileType.setVersion(moduleFile.getModuleVersion());
                        moduleParameterFiles.addModuleParameterFile(parameterFileType);
                    }
                }

                configFileSet.setModuleParameterFiles(moduleParameterFiles);
            }


            // Written whenever a PI parameter set exists, even when the outer test passed only
            // because of files.
            if (piParameters != null)
            {
                ModuleParametersComplexType moduleParametersCastor = WhatIfCastorUtils.getModuleParametersCastorObject(piParameters);
                configFileSet.setModuleParameters(moduleParametersCastor);
            }


            ModuleDataSetFilesComplexType moduleDataSetFiles = configFileSet.getModuleDataSetFiles();
            ModuleParameterFilesComplexType moduleParameterFiles = configFileSet.getModuleParameterFiles();
            ModuleParametersComplexType moduleParameters = configFileSet.getModuleParameters();
            // check if at least one configFile item is defined.
            if (((moduleDataSetFiles != null) && (moduleDataSetFiles.getModuleDataSetFileCount() > 0))
                    || ((moduleParameterFiles != null) && (moduleParameterFiles.getModuleParameterFileCount() > 0))
                    || ((moduleParameters != null) && (moduleParameters.getParamCount() > 0)))
            {
                // Attached only after the counts confirm real content, so an element of empty
                // containers never reaches the group.
                whatIfScenarioComplexType.getWhatIfScenarioGroup().setConfigFiles(configFileSet);
            }
        }
    }

    /**
     * Properties.NONE is compared by reference and never written.
     */
    private void addProperties(WhatIfScenarioDefinitionComplexType whatIfScenarioComplexType)
    {
        if ((properties != null) && (properties != Properties.NONE))
        {
			whatIfScenarioComplexType.getWhatIfScenarioGroup().setProperties(
				CastorUtils.createPropertiesComplexType(properties));
        }
    }

    /**
     * Returns the definition only if it carries a transformation set, module file, module
     * parameter, location id, area bytes or a properties element; otherwise null, so callers get
     * nothing for an empty scenario. Name, description and flags alone do not count.
     */
    private WhatIfScenarioDefinitionComplexType checkCounts(WhatIfScenarioDefinitionComplexType dataset)
    {
        if ((checkTransformationSetCount(dataset) > 0) ||
                (checkModuleDataSetFileCount(dataset) > 0) ||
                (checkModuleParameterFileCount(dataset) > 0) ||
                (checkModuleParametersCount(dataset) > 0) ||
                (checkLocationSelectionCount(dataset) > 0) ||
                (areaSelectionBytes != null) ||
                (dataset.getWhatIfScenarioGroup().getProperties() != null))
        {
            return dataset;
        }
        return null;
    }

    /**
     * Each count helper walks the group and returns 0 at the first missing element rather than
     * dereferencing it.
     */
    private static int checkTransformationSetCount(WhatIfScenarioDefinitionComplexType dataset)
    {
        TransformationSetsComplexType transformations = dataset.getWhatIfScenarioGroup().getTransformationSets();
        if (transformations == null) return 0;
        return transformations.getTransformationSetCount();
    }

    private static int checkModuleParameterFileCount(WhatIfScenarioDefinitionComplexType dataset)
    {
        ConfigComplexType configFiles = dataset.getWhatIfScenarioGroup().getConfigFiles();
        if (configFiles == null) return 0;
        if (configFiles.getModuleParameterFiles() == null) return 0;
        return configFiles.getModuleParameterFiles().getModuleParameterFileCount();
    }

    private static int checkModuleDataSetFileCount(WhatIfScenarioDefinitionComplexType dataset)
    {
        ConfigComplexType configFiles = dataset.getWhatIfScenarioGroup().getConfigFiles();
        if (configFiles == null) return 0;
        if (configFiles.getModuleDataSetFiles() == null) return 0;

        return configFiles.getModuleDataSetFiles().getModuleDataSetFileCount();
    }

    private static int checkModuleParametersCount(WhatIfScenarioDefinitionComplexType dataset)
    {
        ConfigComplexType configFiles = dataset.getWhatIfScenarioGroup().getConfigFiles();
        if (configFiles == null) return 0;
        if (configFiles.getModuleParameters() == null) return 0;

        return configFiles.getModuleParameters().getParamCount();
    }

    private static int checkLocationSelectionCount(WhatIfScenarioDefinitionComplexType dataset)
    {
        LocationSelectionComplexType locations = dataset.getWhatIfScenarioGroup().getLocationSelection();
        if (locations == null) return 0;

        return locations.getLocationIdCount();
    }

    /**
     * Orders by name, then by id, both through SortUtils.compare; a null argument sorts after this
     * object. Two datasets with the same name and id compare equal even when their content
     * differs.
     */
    public int compareTo(WhatIfScenarioDataSet dataSet)
    {
        if (this == dataSet) return 0;
        if (dataSet == null) return -1;

        int c = SortUtils.compare(name, dataSet.name);
        if (c != 0) return c;

        return SortUtils.compare(userDefinedId, dataSet.userDefinedId);
    }

    public String toString()
    {
        // A null name or description is printed as 'null' by string concatenation.
        return name + " ( ID: " + userDefinedId + "); " + description;
    }

    public Locations getLocationSelection()
    {
        return locationSelection;
    }

    /**
     * Adds locations to the selection. Both collections go into a TreeSet, which drops duplicates
     * and orders by Location's natural ordering, and the set becomes the new list; with an order A
     * < B < C, selection [B, A] plus [A, C] becomes [A, B, C].
     */
    public void selectLocations(Locations locations)
    {
        // Location.NONE is checked by identity and leaves the selection untouched.
        if (locations == Location.NONE)
        {
            return;
        }

        // merge both maps and extract list
        Set<Location> targetLocations = new TreeSet<Location>();
        // ALWAYS_VALID_CONSTRAINT lets every location pass into the set.
        locationSelection.addTo(targetLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());
        locations.addTo(targetLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());

        // set merged list as new selection
        locationSelection = LocationUtils.asList(targetLocations);
    }

    /**
     * Removes the given locations from the selection; entries not currently selected are ignored
     * and the rest is rebuilt in TreeSet order. Neither select nor deselect calls setChanged.
     */
    public void deselectLocations(Locations locations)
    {
        if (locations == Location.NONE)
        {
            return;
        }

        // collect current selection
        Set<Location> targetLocations = new TreeSet<Location>();
        locationSelection.addTo(targetLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast());

        Set<Location> locationMap = new TreeSet<Location>();
        locations.addTo(locationMap, Constraint.ALWAYS_VALID_CONSTRAINT.cast());

        // Respect original location list and remove selected locations
        targetLocations.removeAll(locationMap);

        // set remaining list as new selection
        locationSelection = LocationUtils.asList(targetLocations);
    }


    /**
     * Stores the array as given, so a later change to the caller's array changes this dataset's
     * area.
     */
    public void setAreaSelectionBytes(byte[] bytes)
    {
        areaSelectionBytes = bytes;
    }

    public byte[] getAreaSelectionBytes()
    {
        return areaSelectionBytes;
    }

    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Null is rejected so the writers and the copy constructor can rely on a non-null value;
     * Properties.NONE stands for no properties and is skipped when writing.
     */
    public void setProperties(Properties properties)
    {
        if (properties == null)
        {
            throw new IllegalArgumentException("properties == null");
        }

        this.properties = properties;
    }
}
