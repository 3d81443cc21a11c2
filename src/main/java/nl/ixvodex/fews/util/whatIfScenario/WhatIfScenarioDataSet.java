/*
 * Holds one what-if scenario in memory and converts it to and from the castor
 * WhatIfScenarioComplexType. Two forms of arithmetic edit live side by side. Operator and value
 * entries sit in arithmeticTransformationList; createFromCastor reads them and
 * getWhatIfScenarioCastorObject writes them. Free formula entries sit in
 * complexArithmeticTransformationList; createFromCastorNGMS reads them and
 * getWhatIfScenarioCastorObjectNGMS writes them. Typical profiles, module data set files, module
 * parameter files and PiParameters are shared by both paths. The status string and the visibility
 * and deletion flags record edits, and export returns null when nothing would be written.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.ArithmeticFunctionComplexType;
import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.types.FunctionEnumStringType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RuleEnumStringType;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.plugin.WorkflowPluginUtils;
import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.ValidationException;

public class WhatIfScenarioDataSet {
	/**
	 * Message bundle looked up in the package of WhatIfScenarioDialog; it is read only once, when
	 * ALLLOCATIONS is initialised.
	 */
	private static Messages messages = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage().getName(), "messages");

	private String id;
	private String name;
	private String description;
	private String workflowId;
	/**
	 * Holds one of OLD, NEW, CHANGED or SAVED once a constructor or setNGMSWhatIfScenarioDataSet
	 * has run. The status checks compare it with equalsIgnoreCase, so a null status passed in
	 * would make them throw.
	 */
	private String status = "";
	private boolean isVisible;
	private boolean isPersistent;
	/**
	 * Set by setVisible only when the value really flips, and by setVisibilityChanged. It is
	 * cleared by setSaved and by both bulk setters.
	 */
	private boolean isVisibilityChanged;

	/**
	 * WhatIfScenarioTransformationDataSet entries (variable, operator name, value, time series
	 * set, considered flag). The index accessors below read and write this list.
	 */
	private ArrayList arithmeticTransformationList;
	/**
	 * WhatIfScenarioComplexTransformationDataSet entries holding a formula. No constructor assigns
	 * this field; only setNGMSWhatIfScenarioDataSet does. Until that call it stays null, so
	 * removeComplexArithmetic, the formula overload of addTransformationVariable and
	 * getWhatIfScenarioCastorObjectNGMS all need it first.
	 */
	private ArrayList complexArithmeticTransformationList;
	/**
	 * WhatIfScenarioTypicalProfileDataSet entries, each carrying its own TimeSeriesArray and
	 * profile type.
	 */
	private ArrayList typicalProfileList;
	/**
	 * WhatIfScenarioModuleFile entries, each with a file name, the version used by the scenario,
	 * the version found in the configuration and a considered flag. moduleDataSetList below holds
	 * the same kind of entry.
	 */
	private ArrayList moduleParameterList;
	private ArrayList moduleDataSetList;
	/**
	 * May be null. addPiParameters creates it on first use, and createConfigFileSet writes it out
	 * only when it is non-null.
	 */
	private PiParameters piParameters;

	/**
	 * Status values. equalsIgnoreCase compares them, so case differences in a stored status do not
	 * matter.
	 */
	public static final String OLD = "old";
	public static final String NEW = "new";
	public static final String CHANGED = "changed";
	public static final String SAVED = "saved";

	/**
	 * Sentinel value paired with the missing operator. On export, a value equal to it is written
	 * as TransformationUtils.MISSING whatever the operator is.
	 */
	public static final double MISSINGVALUE = -9999.0;

	public static final String ALLLOCATIONS = messages.getString("Global.AllLocations");

	/**
	 * Only markForDeletion sets this; setWhatIfScenarioDataSet resets it to false and
	 * setNGMSWhatIfScenarioDataSet leaves it unchanged.
	 */
	private boolean toDelete;

	/**
	 * Builds a new scenario from another one under a new id, name and description. Each of the
	 * four lists goes through CollectionUtils.createDeepCopy, and visibility and persistence come
	 * from the source, but the status is always NEW. The source's workflowId and formula list are
	 * not taken over. Any of the four lists being null in the source throws
	 * IllegalArgumentException before anything is assigned.
	 */
	public WhatIfScenarioDataSet(String id, String name, String description, WhatIfScenarioDataSet dataSet) {
		super();

		if (dataSet.arithmeticTransformationList == null) {
			throw new IllegalArgumentException("no transformation List defined");
		}
		if (dataSet.typicalProfileList == null) {
			throw new IllegalArgumentException("no typicalProfile List defined");
		}
		if (dataSet.moduleDataSetList == null) {
			throw new IllegalArgumentException("no moduleDataSet List defined");
		}
		if (dataSet.moduleParameterList == null) {
			throw new IllegalArgumentException("no moduleParameter List defined");
		}
		// PiParameters are rebuilt from getPiParameterCopy under the same owner name instead of
		// sharing the source object; a source without PiParameters gives null here too.
		PiParameters piParameters = null;
		if (dataSet.piParameters != null) {
			PiParameter[] piParameterCopy = dataSet.piParameters.getPiParameterCopy();
			piParameters = new PiParameters(dataSet.piParameters.getOwnerName(), piParameterCopy);
		}

		setWhatIfScenarioDataSet(id,
				name,
				description,
				(ArrayList) CollectionUtils.createDeepCopy(dataSet.arithmeticTransformationList),
				(ArrayList) CollectionUtils.createDeepCopy(dataSet.typicalProfileList),
				(ArrayList) CollectionUtils.createDeepCopy(dataSet.moduleParameterList),
				(ArrayList) CollectionUtils.createDeepCopy(dataSet.moduleDataSetList),
				NEW,
				dataSet.isVisible(),
				dataSet.isPersistent(),
				piParameters);
	}

	/**
	 * Empty scenario: four new lists, status NEW, visible, not persistent and no PiParameters.
	 * createFromCastorNGMS starts from this form and then calls setNGMSWhatIfScenarioDataSet.
	 */
	public WhatIfScenarioDataSet(String id, String name, String description) {
		setWhatIfScenarioDataSet(id,
				name,
				description,
				new ArrayList(),
				new ArrayList(),
				new ArrayList(),
				new ArrayList(),
				NEW,
				true,
				false,
				null);
	}

	/**
	 * Builds one considered WhatIfScenarioTransformationDataSet for each position i, taking
	 * variableList[i], operatorList[i], values[i] and timeSeriesSetList[i]. The loop runs over
	 * variableList.size(), so every other list must have at least that many elements.
	 */
	public WhatIfScenarioDataSet(String id,
			String name,
			String description,
			ArrayList variableList,
			ArrayList operatorList,
			ArrayList values,
			ArrayList timeSeriesSetList) {

		if ((operatorList.size() != variableList.size()) && (values.size() != variableList.size()) && (timeSeriesSetList.size() != variableList.size())) {
			throw new IllegalArgumentException("list size does not match");
		}
		ArrayList list = new ArrayList(variableList.size());
		for (int i = 0; i < variableList.size(); i++) {
			String variable = (String) variableList.get(i);
			String operator = (String) operatorList.get(i);
			// Each value is unboxed from Double; a null element throws NullPointerException.
			double value = ((Double) values.get(i)).doubleValue();

			TimeSeriesSet timeSeriesSet = (TimeSeriesSet) timeSeriesSetList.get(i);
			WhatIfScenarioTransformationDataSet transformationDataSet = new WhatIfScenarioTransformationDataSet(variable, operator, value, timeSeriesSet, true);
			list.add(transformationDataSet);
		}

		// The other three lists start empty. The status is NEW, the scenario is visible and not
		// persistent.
		setWhatIfScenarioDataSet(id, name, description, list, new ArrayList(), new ArrayList(), new ArrayList(), NEW, true, false, null);
	}

	/**
	 * Full constructor used by createFromCastor. It takes the lists as given, with no copying, and
	 * leaves the checks and defaulting to setWhatIfScenarioDataSet.
	 */
	protected WhatIfScenarioDataSet(String id,
			String name,
			String description,
			ArrayList arithmeticTransformationList,
			ArrayList typicalProfileList,
			ArrayList moduleParameterList,
			ArrayList moduleDataSetList,
			String status,
			boolean isVisible,
			boolean isPersistent,
			PiParameters piParameters) {

		setWhatIfScenarioDataSet(id,
				name,
				description,
				arithmeticTransformationList,
				typicalProfileList,
				moduleParameterList,
				moduleDataSetList,
				status,
				isVisible,
				isPersistent,
				piParameters);
	}

	/**
	 * Common initialiser for the constructors. Name and description fall back step by step. For
	 * example, id "S1" with null name and null description gives name "S1" and description "S1".
	 * Each null list throws IllegalArgumentException, and the lists are stored as the same objects
	 * the caller passed in. Both change flags are reset.
	 */
	protected void setWhatIfScenarioDataSet(String id,
			String name,
			String description,
			ArrayList arithmeticTransformationList,
			ArrayList typicalProfileList,
			ArrayList moduleParameterList,
			ArrayList moduleDataSetList,
			String status,
			boolean isVisible,
			boolean isPersistent,
			PiParameters piParameters) {

		this.id = id;
		if (name == null) {
			name = id;
		}
		this.name = name;
		// The fallback is the already defaulted name, so with a null name the description also
		// ends up as the id.
		if (description == null) {
			description = name;
		}
		this.description = description;
		if (arithmeticTransformationList == null) {
			throw new IllegalArgumentException("no arithmeticTransformation  List defined");
		}
		this.arithmeticTransformationList = arithmeticTransformationList;
		if (typicalProfileList == null) {
			throw new IllegalArgumentException("no typicalProfile List defined");
		}
		this.typicalProfileList = typicalProfileList;
		if (moduleParameterList == null) {
			throw new IllegalArgumentException("no moduleParameter List defined");
		}

		this.moduleParameterList = moduleParameterList;
		if (moduleDataSetList == null) {
			throw new IllegalArgumentException("no moduleDataSet Set List defined");
		}

		this.moduleDataSetList = moduleDataSetList;
		this.piParameters = piParameters;

		this.status = status;
		this.isVisible = isVisible;
		this.isPersistent = isPersistent;
		// A freshly initialised data set never reports a visibility change or a pending deletion.
		this.isVisibilityChanged = false;
		this.toDelete = false;
	}

	/**
	 * Initialiser for the formula-based form. It sets workflowId and
	 * complexArithmeticTransformationList and replaces arithmeticTransformationList with an empty
	 * list. Afterwards, getTotalTransformations is 0 and getWhatIfScenarioCastorObject writes no
	 * operator entries. Null lists throw IllegalArgumentException as in setWhatIfScenarioDataSet,
	 * but toDelete is left unchanged.
	 */
	public void setNGMSWhatIfScenarioDataSet(String id,
			String name,
			String description,
			String workflowId,
			ArrayList complexArithmeticTransformationList,
			ArrayList typicalProfileList,
			ArrayList moduleParameterList,
			ArrayList moduleDataSetList,
			String status,
			boolean isVisible,
			boolean isPersistent,
			PiParameters piParameters) {

		this.id = id;
		if (name == null) {
			name = id;
		}
		this.name = name;
		if (description == null) {
			// Here the fallback is the id itself, not the defaulted name.
			description = id;
		}
		this.description = description;
		this.workflowId = workflowId;

		// This assigns the field, not a parameter, so any operator entries held before are
		// dropped.
		arithmeticTransformationList = new ArrayList();
		if (complexArithmeticTransformationList == null) {
			throw new IllegalArgumentException("no arithmeticTransformation  List defined");
		}
		this.complexArithmeticTransformationList = complexArithmeticTransformationList;
		if (typicalProfileList == null) {
			throw new IllegalArgumentException("no typicalProfile List defined");
		}
		this.typicalProfileList = typicalProfileList;
		if (moduleParameterList == null) {
			throw new IllegalArgumentException("no moduleParameter List defined");
		}

		this.moduleParameterList = moduleParameterList;
		if (moduleDataSetList == null) {
			throw new IllegalArgumentException("no moduleDataSet Set List defined");
		}

		this.moduleDataSetList = moduleDataSetList;
		this.piParameters = piParameters;

		this.status = status;
		this.isVisible = isVisible;
		this.isPersistent = isPersistent;
		this.isVisibilityChanged = false;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * The id the user gave this what-if scenario (the id).
	 */
	public String getUserDefinedId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkflowId() {
		return this.workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getStatus() {
		return this.status;
	}

	/**
	 * True when index is below the list size; callers use it to return a default or do nothing for
	 * an index at or past the end.
	 */
	private boolean checkTransformationDataSetSize(int index) {
		if ((this.arithmeticTransformationList.size() != 0) && (this.arithmeticTransformationList.size() > index)) {
			return true;
		}
		return false;
	}

	public int getTotalTransformations() {
		return this.arithmeticTransformationList.size();
	}

	/**
	 * Reading past the end gives "", getValue gives 0.0, getTimeSeriesSet gives null and
	 * getTransformationConsidered gives TRUE; the index setters then do nothing.
	 */
	public String getVariable(int index) {

		if (checkTransformationDataSetSize(index)) {
			return ((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).getVariable();
		} else {
			return "";
		}
	}

	public String getOperator(int index) {

		if (checkTransformationDataSetSize(index)) {
			return ((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).getOperator();
		} else {
			return "";
		}
	}

	/**
	 * The index setters change the entry in place and, unlike the add methods, do not call
	 * setChanged.
	 */
	public void setOperator(int index, String value) {

		if (checkTransformationDataSetSize(index)) {
			((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).setOperator(value);
		}
	}

	/**
	 * The entry's value is boxed into a Double; the 0.0 default for a missing index also boxes.
	 */
	public Double getValue(int index) {

		if (checkTransformationDataSetSize(index)) {
			return ((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).getValue();
		} else {
			return 0.0;
		}
	}

	public void setValue(int index, Double value) {

		if (checkTransformationDataSetSize(index)) {
			((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).setValue(value);
		}
	}

	public Object getTimeSeriesSet(int index) {
		if (checkTransformationDataSetSize(index)) {
			return ((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).getTimeSeriesSet();
		} else {
			return null;
		}
	}

	public Boolean getTransformationConsidered(int index) {

		if (checkTransformationDataSetSize(index)) {
			return ((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).isConsidered();
		} else {
			return Boolean.TRUE;
		}
	}

	public void setTransformationConsidered(int index, Boolean value) {

		if (checkTransformationDataSetSize(index)) {
			((WhatIfScenarioTransformationDataSet) this.arithmeticTransformationList.get(index)).setConsidered(value);
		}
	}

	public void setPiParameterList(PiParameters piParameters) {

		this.piParameters = piParameters;
	}

	public PiParameters getPiParameterList() {

		return this.piParameters;
	}

	/**
	 * Returns the list field itself, so changes made by the caller change this data set directly
	 * and are not marked as changed. The other list getters below behave the same way.
	 */
	public ArrayList getTransformationDataSet() {
		return this.arithmeticTransformationList;
	}

	public ArrayList getComplexTransformationDataSet() {
		return this.complexArithmeticTransformationList;
	}

	public ArrayList getModuleParameterList() {
		return this.moduleParameterList;
	}

	public int getTotalModuleParameter() {
		return this.moduleParameterList.size();
	}

	public ArrayList getModuleDataSetList() {
		return this.moduleDataSetList;
	}

	public int getTotalModuleDataSet() {
		return this.moduleDataSetList.size();
	}

	public ArrayList getTypicalProfileList() {
		return this.typicalProfileList;
	}

	/**
	 * Same bound rule as checkTransformationDataSetSize, applied to typicalProfileList.
	 */
	private boolean checkTypicalProfileDataSetSize(int index) {
		if ((this.typicalProfileList.size() != 0) && (this.typicalProfileList.size() > index)) {
			return true;
		}
		return false;
	}

	public int getTotalTypicalProfile() {
		return this.typicalProfileList.size();
	}

	/**
	 * Ignores indices outside 0 to size-1; it does not call setChanged. The formula list must
	 * already be set by setNGMSWhatIfScenarioDataSet.
	 */
	public void removeComplexArithmetic(int index) {
		if ((complexArithmeticTransformationList.size() > index) && (index >= 0)) {
			complexArithmeticTransformationList.remove(index);
		}
	}

	/**
	 * Removes nothing for an index at or past the end and does not mark the scenario as changed.
	 */
	public void removeTypicalProfile(int index) {
		if (checkTypicalProfileDataSetSize(index)) {
			typicalProfileList.remove(index);
		}
	}

	public String getTypicalProfileVariable(int index) {
		if (checkTypicalProfileDataSetSize(index)) {
			return ((WhatIfScenarioTypicalProfileDataSet) this.typicalProfileList.get(index)).getVariable();
		} else {
			return "";
		}
	}

	public Object getTypicalProfileTimeSeriesSet(int index) {
		if (checkTypicalProfileDataSetSize(index)) {
			return ((WhatIfScenarioTypicalProfileDataSet) this.typicalProfileList.get(index)).getTimeSeriesSet();
		} else {
			return null;
		}
	}

	public WhatIfScenarioTypicalProfileDataSet getTypicalProfileDataSet(int index) {
		if (checkTypicalProfileDataSetSize(index)) {
			return (WhatIfScenarioTypicalProfileDataSet) this.typicalProfileList.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Gives the stored TimeSeriesArray of the profile, or null for an index at or past the end.
	 */
	public TimeSeriesArray getTypicalProfileDataList(int index) {
		if (checkTypicalProfileDataSetSize(index)) {
			return ((WhatIfScenarioTypicalProfileDataSet) this.typicalProfileList.get(index)).getTimeSeriesArray();
		} else {
			return null;
		}
	}

	public Boolean getTypicalProfileConsidered(int index) {
		if (checkTypicalProfileDataSetSize(index)) {
			return ((WhatIfScenarioTypicalProfileDataSet) this.typicalProfileList.get(index)).isConsidered();
		} else {
			return Boolean.TRUE;
		}
	}

	public void setTypicalProfileConsidered(int index, Boolean value) {
		if (checkTypicalProfileDataSetSize(index)) {
			((WhatIfScenarioTypicalProfileDataSet) this.typicalProfileList.get(index)).setConsidered(value);
		}
	}

	/**
	 * Reads the operator-based form of a scenario. Each transformation set with an arithmetic
	 * function becomes one operator entry, and each rule-based set with an output variable becomes
	 * one typical profile. Module data set and parameter files are paired with their versions from
	 * config, and module parameters become PiParameters. A missing description is replaced by the
	 * id; a missing name becomes the id in setWhatIfScenarioDataSet.
	 */
	public static WhatIfScenarioDataSet createFromCastor(WhatIfScenarioComplexType whatIfScenarioComplexType, Config config, String status, long timeZero)
			throws ValidationException {
		String ID = whatIfScenarioComplexType.getId();
		String name = whatIfScenarioComplexType.getName();
		String description = whatIfScenarioComplexType.getDescription();
		if (description == null) {
			description = ID;
		}
		// A persistent scenario is always treated as visible, whatever the castor flag says.
		boolean isVisible = whatIfScenarioComplexType.getIsVisible();
		boolean isPersistent = whatIfScenarioComplexType.getIsPersistent();
		if (isPersistent) {
			isVisible = true;
		}

		ArrayList arithmeticTransformationList = new ArrayList();
		ArrayList typicalProfileList = new ArrayList();
		ArrayList moduleParameterList = new ArrayList();
		ArrayList moduleDataSetList = new ArrayList();

		// set transformation Sets
		if (whatIfScenarioComplexType.getTransformationSets() != null) {
			for (Enumeration e = whatIfScenarioComplexType.getTransformationSets().enumerateTransformationSet(); e.hasMoreElements();) {
				TransformationSetComplexType transformationSet = (TransformationSetComplexType) e.nextElement();

				// Only the first input variable and the first segment of the first arithmetic
				// function are read; further ones are ignored.
				if (transformationSet.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0) {
					// get transformation variable
					String transformationSetID = transformationSet.getInputVariable(0).getVariableId();
					TimeSeriesSet timeSeriesSet = null;
					if (transformationSet.getInputVariable(0).getTimeSeriesSet() != null) {
						timeSeriesSet = TimeSeriesSet.createFromCastor(transformationSet.getInputVariable(0).getTimeSeriesSet(),
								config.getDefaultRegionConfig(),
								DateUtils.GMT);
					}
					// Arithmetic sets without a time series set on their first input are dropped
					// entirely, since every operator entry needs one.
					if (timeSeriesSet == null) {
						continue;
					}
					transformationSetID = WhatIfScenarioUtil.getCorrectedVariableId(transformationSetID);

					// get the user defined function of the first segment
					SegmentsComplexType segmentsComplexType = transformationSet.getTransformationSetComplexTypeChoice().getArithmeticFunction(0).getSegments();

					String userFunction = segmentsComplexType.getSegment(0).getUserDefinedFunction();
					String operator;
					double value;
					// operator indices: 0 add, 1 subtract, 2 multiply, 3 divide, 4 constant, 5 time delay in minutes, 6 missing
					if (timeSeriesSet.getDelayMillis() > 0) {
						operator = WhatIfScenarioUtil.getOperatorName(5);
						// Milliseconds are converted to minutes, for example 1800000 ms gives 30.
						value = timeSeriesSet.getDelayMillis() / (60 * 1000);
					} else {
						// lastIndexOf(...) > 0 needs the symbol after position 0, so a leading
						// sign as in "-3" is not read as subtraction and falls through to the
						// constant parse. Symbols are tried in the order + * / -. The value is the
						// text after the first occurrence, e.g. "x+2.5" gives add with 2.5.
						if (userFunction.lastIndexOf("+") > 0) {
							operator = WhatIfScenarioUtil.getOperatorName(0);
							value = Double.parseDouble(userFunction.substring(userFunction.indexOf("+") + 1));
						} else if (userFunction.lastIndexOf("*") > 0) {
							operator = WhatIfScenarioUtil.getOperatorName(2);
							value = Double.parseDouble(userFunction.substring(userFunction.indexOf("*") + 1));
						} else if (userFunction.lastIndexOf("/") > 0) {
							operator = WhatIfScenarioUtil.getOperatorName(3);
							value = Double.parseDouble(userFunction.substring(userFunction.indexOf("/") + 1));
						} else if (userFunction.lastIndexOf("-") > 0) {
							operator = WhatIfScenarioUtil.getOperatorName(1);
							value = Double.parseDouble(userFunction.substring(userFunction.indexOf("-") + 1));
						} else if (userFunction.equals("missing")) {
							operator = WhatIfScenarioUtil.getOperatorName(6);
							value = MISSINGVALUE;
						} else {
							// Text with no operator symbol, such as "3.5" or "-3", is read as a
							// constant.
							operator = WhatIfScenarioUtil.getOperatorName(4);
							try {
								value = Double.parseDouble(userFunction);
							} catch (NumberFormatException e1) {
								operator = WhatIfScenarioUtil.getOperatorName(6);
								value = MISSINGVALUE;
							}
						}
					}
					// The stored set has the delay removed, so the delay is held only once, as
					// operator and value, and is not applied a second time on export.
					arithmeticTransformationList.add(new WhatIfScenarioTransformationDataSet(transformationSetID, operator, value, timeSeriesSet
							.newWithoutTransformation(), true));

				} else if (transformationSet.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null) {
					// get transformation variable
					String transformationSetID = transformationSet.getInputVariable(0).getVariableId();
					transformationSetID = WhatIfScenarioUtil.getCorrectedVariableId(transformationSetID);
					// get data for the typical profile
					TimeSeriesArray seriesFloatArray = null;
					// Only the first TimeSeriesArray returned for the input variable is kept;
					// without an inline sequence the profile has no data array.
					if (transformationSet.getInputVariable(0).getVariableComplexTypeSequence() != null) {
						TimeSeriesArrays timeSeriesArrays = WorkflowPluginUtils.readVariableData(timeZero, transformationSet.getInputVariable(0));
						seriesFloatArray = timeSeriesArrays.get(0);
					}
					// get timeSeriesSet
					TimeSeriesSet timeSeriesSet = null;
					// A rule-based set with no output variable adds nothing. One with an output
					// variable but no time series set is still added, with a null time series set.
					if (transformationSet.getOutputVariableCount() > 0) {
						if (transformationSet.getOutputVariable(0).getTimeSeriesSet() != null) {
							timeSeriesSet = TimeSeriesSet.createFromCastor(transformationSet.getOutputVariable(0).getTimeSeriesSet(),
									config.getDefaultRegionConfig(),
									DateUtils.GMT);
						}
						typicalProfileList.add(new WhatIfScenarioTypicalProfileDataSet(transformationSetID, seriesFloatArray, timeSeriesSet, true));
					} // else incomplete rule based Transformation
				}
			}
		}
		// set module dataset files
		PiParameters piParameters = null;
		// Each config file entry is looked up in the matching file list of config, so the data set
		// keeps both the version the scenario uses and the configured one.
		if (whatIfScenarioComplexType.getConfigFiles() != null) {
			if (whatIfScenarioComplexType.getConfigFiles().getModuleDataSetFiles() != null) {
				for (Enumeration e = whatIfScenarioComplexType.getConfigFiles().getModuleDataSetFiles().enumerateModuleDataSetFile(); e.hasMoreElements();) {
					ConfigFileComplexType configFileComplexType = (ConfigFileComplexType) e.nextElement();
					String configFileName = configFileComplexType.getName();
					String configFileVersion = configFileComplexType.getVersion();

					ConfigFiles<ModuleInstanceDescriptor> files = config.getModuleDataSetFiles();
					String originalVersion = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(files, configFileName, configFileVersion);

					moduleDataSetList.add(new WhatIfScenarioModuleFile(configFileName, configFileVersion, originalVersion, true));
				}
			}
			// set module parameter files
			if (whatIfScenarioComplexType.getConfigFiles().getModuleParameterFiles() != null) {
				for (Enumeration e = whatIfScenarioComplexType.getConfigFiles().getModuleParameterFiles().enumerateModuleParameterFile(); e.hasMoreElements();) {
					ConfigFileComplexType configFileComplexType = (ConfigFileComplexType) e.nextElement();

					// get the original configFile objects
					String configFileName = configFileComplexType.getName();
					String configFileVersion = configFileComplexType.getVersion();

					// Parameter files are looked up in config.getModuleParFiles, not in the data
					// set file list.
					ConfigFiles<ModuleInstanceDescriptor> files = config.getModuleParFiles();
					String originalVersion = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(files, configFileName, configFileVersion);

					moduleParameterList.add(new WhatIfScenarioModuleFile(configFileName, configFileVersion, originalVersion, true));
				}
			}

			// set module Parameter piParameters
			ModuleParametersComplexType moduleParameters = whatIfScenarioComplexType.getConfigFiles().getModuleParameters();
			if (moduleParameters != null) {
				// The owner id of the PiParameters is the id of the castor module parameters
				// element.
				piParameters = CastorUtils.createPiParametersFromCastor(moduleParameters.getId(), moduleParameters);
			}
		}

		// The returned status is whatever the caller passed; the overload below passes OLD.
		return new WhatIfScenarioDataSet(ID, name, description, arithmeticTransformationList, typicalProfileList, moduleParameterList, moduleDataSetList, status,
				isVisible, isPersistent, piParameters);

	}

	/**
	 * Reads a stored scenario, which is therefore marked OLD.
	 */
	public static WhatIfScenarioDataSet createFromCastor(WhatIfScenarioComplexType whatIfScenarioComplexType, Config config, long timeZero)
			throws ValidationException {

		String status = OLD;

		return createFromCastor(whatIfScenarioComplexType, config, status, timeZero);
	}

	/**
	 * Formula-based reader for stored scenarios, again marked OLD.
	 */
	public static WhatIfScenarioDataSet createFromCastorNGMS(WhatIfScenarioComplexType whatIfScenarioComplexType, Config config, long timeZero)
			throws ValidationException {

		String status = OLD;

		return createFromCastorNGMS(whatIfScenarioComplexType, config, status, timeZero);
	}

	/**
	 * Reads the formula-based form. Arithmetic sets keep the segment's user-defined function as a
	 * formula string instead of being split into operator and value. Typical profiles also keep
	 * the profile type derived from their input variable. The workflow id is read from the castor
	 * object.
	 */
	public static WhatIfScenarioDataSet createFromCastorNGMS(WhatIfScenarioComplexType whatIfScenarioComplexType, Config config, String status, long timeZero)
			throws ValidationException {
		String ID = whatIfScenarioComplexType.getId();

		String description = whatIfScenarioComplexType.getDescription();
		if (description == null) {
			description = ID;
		}

		String name = whatIfScenarioComplexType.getName();

		String workflowId = whatIfScenarioComplexType.getWorkflowId();

		boolean isVisible = whatIfScenarioComplexType.getIsVisible();
		boolean isPersistent = whatIfScenarioComplexType.getIsPersistent();
		if (isPersistent) {
			isVisible = true;
		}

		ArrayList complexArithmeticTransformationList = new ArrayList();
		ArrayList typicalProfileList = new ArrayList();
		ArrayList moduleParameterList = new ArrayList();
		ArrayList moduleDataSetList = new ArrayList();

		// set transformation Sets
		if (whatIfScenarioComplexType.getTransformationSets() != null) {
			for (Enumeration e = whatIfScenarioComplexType.getTransformationSets().enumerateTransformationSet(); e.hasMoreElements();) {
				TransformationSetComplexType transformationSet = (TransformationSetComplexType) e.nextElement();

				if (transformationSet.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0) {
					// get transformation variable
					String transformationSetID = transformationSet.getInputVariable(0).getVariableId();
					TimeSeriesSet timeSeriesSet = null;
					if (transformationSet.getInputVariable(0).getTimeSeriesSet() != null) {
						timeSeriesSet = TimeSeriesSet.createFromCastor(transformationSet.getInputVariable(0).getTimeSeriesSet(),
								config.getDefaultRegionConfig(),
								DateUtils.GMT);
					}

					// Unlike createFromCastor, a missing input time series set does not skip the
					// set here, and a time delay is not turned into an operator.
					transformationSetID = WhatIfScenarioUtil.getCorrectedVariableId(transformationSetID);

					// get the user defined function of the first segment
					SegmentsComplexType segmentsComplexType = transformationSet.getTransformationSetComplexTypeChoice().getArithmeticFunction(0).getSegments();

					String userFunction = segmentsComplexType.getSegment(0).getUserDefinedFunction();

					// The first segment's formula is stored verbatim together with the input set
					// without its transformation.
					complexArithmeticTransformationList.add(new WhatIfScenarioComplexTransformationDataSet(transformationSetID, userFunction, timeSeriesSet
							.newWithoutTransformation(), true));

				} else if (transformationSet.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null) {
					// get transformation variable
					String transformationSetID = transformationSet.getInputVariable(0).getVariableId();
					transformationSetID = WhatIfScenarioUtil.getCorrectedVariableId(transformationSetID);
					// get data for the typical profile
					TimeSeriesArray seriesFloatArray = null;
					if (transformationSet.getInputVariable(0).getVariableComplexTypeSequence() != null) {
						// Profile data here comes from readVariableDataNGMS rather than
						// readVariableData.
						TimeSeriesArrays timeSeriesArrays = WorkflowPluginUtils.readVariableDataNGMS(timeZero, transformationSet.getInputVariable(0));
						seriesFloatArray = timeSeriesArrays.get(0);
					}
					// get timeSeriesSet
					TimeSeriesSet timeSeriesSet = null;
					if (transformationSet.getOutputVariableCount() > 0) {
						if (transformationSet.getOutputVariable(0).getTimeSeriesSet() != null) {
							timeSeriesSet = TimeSeriesSet.createFromCastor(transformationSet.getOutputVariable(0).getTimeSeriesSet(),
									config.getDefaultRegionConfig(),
									DateUtils.GMT);
						}
						WhatIfScenarioTypicalProfileDataSet profileDataSet = new WhatIfScenarioTypicalProfileDataSet(transformationSetID,
								seriesFloatArray,
								timeSeriesSet,
								true);
						// The profile type (1 daily, 2 yearly, 3 historical, as used by
						// setTypicalProfiles) decides later how the profile's times are written
						// back.
						profileDataSet.setProfileType(WhatIfScenarioUtil.getProfileType(transformationSet.getInputVariable(0)));
						typicalProfileList.add(profileDataSet);
					} // else incomplete rule based Transformation
				}
			}
		}
		// set module dataset files
		PiParameters piParameters = null;
		if (whatIfScenarioComplexType.getConfigFiles() != null) {
			if (whatIfScenarioComplexType.getConfigFiles().getModuleDataSetFiles() != null) {
				for (Enumeration e = whatIfScenarioComplexType.getConfigFiles().getModuleDataSetFiles().enumerateModuleDataSetFile(); e.hasMoreElements();) {
					ConfigFileComplexType configFileComplexType = (ConfigFileComplexType) e.nextElement();

					String configFileName = configFileComplexType.getName();
					String configFileVersion = configFileComplexType.getVersion();

					ConfigFiles<ModuleInstanceDescriptor> files = config.getModuleDataSetFiles();
					String originalVersion = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(files, configFileName, configFileVersion);

					moduleDataSetList.add(new WhatIfScenarioModuleFile(configFileName, configFileVersion, originalVersion, true));
				}
			}
			// set module parameter files
			if (whatIfScenarioComplexType.getConfigFiles().getModuleParameterFiles() != null) {
				for (Enumeration e = whatIfScenarioComplexType.getConfigFiles().getModuleParameterFiles().enumerateModuleParameterFile(); e.hasMoreElements();) {
					ConfigFileComplexType configFileComplexType = (ConfigFileComplexType) e.nextElement();

					// get the original configFile objects
					String configFileName = configFileComplexType.getName();
					String configFileVersion = configFileComplexType.getVersion();

					ConfigFiles<ModuleInstanceDescriptor> files = config.getModuleParFiles();
					String originalVersion = WhatIfScenarioUtil.getOriginalVersionModuleConfigFile(files, configFileName, configFileVersion);
					moduleParameterList.add(new WhatIfScenarioModuleFile(configFileName, configFileVersion, originalVersion, true));
				}
			}

			// set module Parameter piParameters
			ModuleParametersComplexType moduleParameters = whatIfScenarioComplexType.getConfigFiles().getModuleParameters();
			if (moduleParameters != null) {
				piParameters = CastorUtils.createPiParametersFromCastor(moduleParameters.getId(), moduleParameters);
			}
		}

		// The three-argument constructor only gives a valid start state.
		// setNGMSWhatIfScenarioDataSet then replaces every field with the values read above and
		// sets the formula list, which nothing else assigns.
		WhatIfScenarioDataSet thisDataSet = new WhatIfScenarioDataSet(ID, name, description);
		thisDataSet.setNGMSWhatIfScenarioDataSet(ID,
				name,
				description,
				workflowId,
				complexArithmeticTransformationList,
				typicalProfileList,
				moduleParameterList,
				moduleDataSetList,
				status,
				isVisible,
				isPersistent,
				piParameters);
		return thisDataSet;
	}

	/**
	 * Each status test has an instance form and a static form for a bare status string; both
	 * ignore case.
	 */
	public boolean isOld() {
		return this.status.equalsIgnoreCase(OLD);
	}

	public static boolean isOld(String status) {
		return status.equalsIgnoreCase(OLD);
	}

	public boolean isNew() {
		return this.status.equalsIgnoreCase(NEW);
	}

	public static boolean isNew(String status) {
		return status.equalsIgnoreCase(NEW);
	}

	public boolean isChanged() {
		return this.status.equalsIgnoreCase(CHANGED);
	}

	public static boolean isChanged(String status) {
		return status.equalsIgnoreCase(CHANGED);
	}

	public boolean isSaved() {
		return this.status.equalsIgnoreCase(SAVED);
	}

	public static boolean isSaved(String status) {
		return status.equalsIgnoreCase(SAVED);
	}

	public boolean isVisible() {
		return this.isVisible;
	}

	/**
	 * Compares the boxed current value with the new one and returns when they match. Only a real
	 * change sets isVisibilityChanged, so setting the same value twice does not flag anything.
	 */
	public void setVisible(boolean visible) {
		if (Boolean.valueOf(isVisible).equals(visible)) {
			return;
		}

		isVisibilityChanged = true;
		isVisible = visible;
	}

	/**
	 * Only records the request; nothing in this class removes the scenario.
	 */
	public void markForDeletion(boolean toDelete) {
		this.toDelete = toDelete;
	}

	public boolean isPersistent() {
		return this.isPersistent;
	}

	public void setPersistent(boolean persistent) {
		this.isPersistent = persistent;
	}

	public boolean isVisibilityChanged() {
		return this.isVisibilityChanged;
	}

	/**
	 * Forces the flag on without changing visibility; setSaved is the only method that clears it
	 * outside the bulk setters.
	 */
	public void setVisibilityChanged() {
		this.isVisibilityChanged = true;
	}

	public boolean isMarkedForDeletion() {
		return this.toDelete;
	}

	/**
	 * After saving, the status is SAVED and the pending visibility change is cleared; toDelete is
	 * not touched.
	 */
	public void setSaved() {
		this.status = SAVED;
		this.isVisibilityChanged = false;
	}

	/**
	 * A NEW scenario stays NEW however often it is edited; only OLD, SAVED or already CHANGED
	 * scenarios become CHANGED.
	 */
	public void setChanged() {
		if (!this.status.equalsIgnoreCase(NEW)) {
			this.status = CHANGED;
		}
	}

	public void addTransformationVariable(String variable, String operator, double value, TimeSeriesSet timeSeriesSet) {
		addTransformationVariable(variable, operator, value, timeSeriesSet, true);
	}

	/**
	 * Appends an operator entry and marks the scenario changed; the four-argument overload passes
	 * isConsidered true.
	 */
	public void addTransformationVariable(String variable, String operator, double value, TimeSeriesSet timeSeriesSet, boolean isConsidered) {
		this.arithmeticTransformationList.add(new WhatIfScenarioTransformationDataSet(variable, operator, value, timeSeriesSet, isConsidered));

		setChanged();
	}

	public void addTransformationVariable(String variable, String formula, TimeSeriesSet timeSeriesSet) {
		addTransformationVariable(variable, formula, timeSeriesSet, true);
	}

	/**
	 * The formula is checked against an allowed-variable list holding only the variable itself. An
	 * invalid formula throws IllegalArgumentException and nothing is added. The formula list must
	 * be set first by setNGMSWhatIfScenarioDataSet.
	 */
	public void addTransformationVariable(String variable, String formula, TimeSeriesSet timeSeriesSet, boolean isConsidered) {
		if (!WhatIfScenarioComplexTransformationDataSet.isValidComplexArithmetic(formula, new String[] { variable })) {
			throw new IllegalArgumentException("Error in expression: " + formula);
		}

		this.complexArithmeticTransformationList.add(new WhatIfScenarioComplexTransformationDataSet(variable, formula, timeSeriesSet, isConsidered));

		setChanged();
	}

	public void addTypicalProfileVariable(String variable, TimeSeriesArray floatArray, TimeSeriesSet timeSeriesSet, int profiletype) {
		addTypicalProfileVariable(variable, floatArray, timeSeriesSet, true, profiletype);
	}

	/**
	 * Builds the profile entry, sets its profile type and then adds it through the single-argument
	 * overload, which calls setChanged.
	 */
	public void addTypicalProfileVariable(String variable, TimeSeriesArray floatArray, TimeSeriesSet timeSeriesSet, boolean isConsidered, int profiletype) {
		WhatIfScenarioTypicalProfileDataSet profileDataSet = new WhatIfScenarioTypicalProfileDataSet(variable, floatArray, timeSeriesSet, isConsidered);
		profileDataSet.setProfileType(profiletype);
		addTypicalProfileVariable(profileDataSet);
	}

	public void addTypicalProfileVariable(WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet) {
		this.typicalProfileList.add(typicalProfileDataSet);

		setChanged();
	}

	public void addModuleParameterFile(String file, String version, String originalVersion) {
		addModuleParameterFile(file, version, originalVersion, true);
	}

	/**
	 * Module parameter and module data set files are appended without checking for an entry that
	 * already has the same name.
	 */
	public void addModuleParameterFile(String file, String version, String originalVersion, boolean isConsidered) {
		this.moduleParameterList.add(new WhatIfScenarioModuleFile(file, version, originalVersion, isConsidered));

		setChanged();
	}

	public void addModuleDataSetFile(String file, String version, String originalVersion) {
		addModuleDataSetFile(file, version, originalVersion, true);
	}

	public void addModuleDataSetFile(String file, String version, String originalVersion, boolean isConsidered) {
		this.moduleDataSetList.add(new WhatIfScenarioModuleFile(file, version, originalVersion, isConsidered));

		setChanged();
	}

	public void addPiParameters(String id, PiParameter piParameter) {
		addPiParameters(id, new PiParameter[] { piParameter });
	}

	/**
	 * A null or empty array is ignored. The first call creates PiParameters owned by id; later
	 * calls add each non-null parameter to the existing object and ignore id. These methods do not
	 * call setChanged.
	 */
	public void addPiParameters(String id, PiParameter[] piParameters) {

		if ((piParameters == null) || (piParameters.length == 0)) {
			return;
		}

		// On this first call the given array is handed to PiParameters as is, including any null
		// elements.
		if (this.piParameters == null) {
			this.piParameters = new PiParameters(id, piParameters);
		} else {
			for (int i = 0; i < piParameters.length; i++) {
				PiParameter piParameter = piParameters[i];
				if (piParameter != null) {
					this.piParameters.addParameter(piParameter);
				}
			}
		}
	}

	public void remove(int index) {
	}

	/**
	 * Builds the operator-based castor form. Operator entries are added first, then typical
	 * profiles, all into one TransformationSets object that is attached only when it holds at
	 * least one set. Config files are added after that. checkCounts returns null when no
	 * transformation set, config file or parameter ended up in the result.
	 */
	public WhatIfScenarioComplexType getWhatIfScenarioCastorObject() {
		WhatIfScenarioComplexType whatIfScenarioComplexType = new WhatIfScenarioComplexType();
		setValues(whatIfScenarioComplexType);

		TransformationSetsComplexType transformationSetsComplexType = new TransformationSetsComplexType();
		setArithmetricTransformations(transformationSetsComplexType);
		setTypicalProfiles(transformationSetsComplexType);
		if (transformationSetsComplexType.getTransformationSetCount() > 0) {
			whatIfScenarioComplexType.setTransformationSets(transformationSetsComplexType);
		}

		createConfigFileSet(whatIfScenarioComplexType);

		return checkCounts(whatIfScenarioComplexType);
	}

	/**
	 * Turns each considered operator entry into one transformation set. Each set has one
	 * arithmetic function with one segment, an input variable with the entry's time series set and
	 * an output variable named from "output". Entries that are not considered are left out.
	 */
	private void setArithmetricTransformations(TransformationSetsComplexType transformationSetsComplexType) {
		if (arithmeticTransformationList.size() > 0) {
			int iSize = arithmeticTransformationList.size();
			for (int i = 0; i < iSize; i++) {
				WhatIfScenarioTransformationDataSet transformationDataSet = (WhatIfScenarioTransformationDataSet) arithmeticTransformationList.get(i);
				if (transformationDataSet.isConsidered()) {
					TransformationSetComplexType transformationSetComplexType = new TransformationSetComplexType();
					String inputVariable = transformationDataSet.getVariable();
					inputVariable = WhatIfScenarioUtil.getCorrectedVariableId(inputVariable);

					// Every operator entry uses the same output variable id; each transformation
					// set has its own variables, so they do not collide.
					String outputVariable = "output";
					outputVariable = WhatIfScenarioUtil.getCorrectedVariableId(outputVariable);
					TimeSeriesSet timeSeriesSet = transformationDataSet.getTimeSeriesSet();

					SegmentComplexType segmentComplexType = new SegmentComplexType();
					segmentComplexType.setOutputVariableId(outputVariable);
					String function = inputVariable;
					String operator = transformationDataSet.getOperator();
					double value = transformationDataSet.getValue();
					// operator indices: 4 constant, 5 time delay in minutes, 6 missing
					if (Double.isNaN(value) || (Double.toString(value).equalsIgnoreCase(String.valueOf(MISSINGVALUE)))
							|| operator.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6))) {
						// A NaN value, a value whose text equals that of MISSINGVALUE ("-9999.0"),
						// or the missing operator all produce TransformationUtils.MISSING,
						// whatever the operator.
						function = TransformationUtils.MISSING;
					} else {
						if (operator.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(5))) {
							// Minutes back to milliseconds, for example 30 gives 1800000. The
							// formula stays the bare input variable, and the shift is carried by
							// the input time series set instead.
							long delayMillis = (long) (value * 60 * 1000);
							timeSeriesSet = timeSeriesSet.newWithTransformation(delayMillis, 1.0F, 1.0F, 0.0F);
						} else if (operator.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(4))) {
							// A constant replaces the series with the number itself, for example 4
							// gives "4.0".
							function = Double.toString(value);
						} else {
							// Other operators join the variable id, the string
							// WhatIfScenarioUtil.getOperator gives for the operator name, and the
							// value, for example variable x, add and 2.5 gives x followed by that
							// string and "2.5". createFromCastor splits this text again.
							function = function + WhatIfScenarioUtil.getOperator(operator) + Double.toString(value);
						}
					}
					segmentComplexType.setUserDefinedFunction(function);

					Parameter parameter = timeSeriesSet.getParameter();
					// Parameters whose group unit is "degrees", compared ignoring case, get the
					// degree-manipulation function type. The parameter, its group and its unit
					// must be non-null here.
					if (parameter.getGroup().getUnit().equalsIgnoreCase("degrees")) {
						segmentComplexType.setFunctionType(FunctionEnumStringType.DEGREEMANIPULATION);
					}

					SegmentsComplexType segmentsComplexType = new SegmentsComplexType();
					segmentsComplexType.addSegment(segmentComplexType);

					ArithmeticFunctionComplexType functionComplexType = new ArithmeticFunctionComplexType();
					functionComplexType.setSegments(segmentsComplexType);

					TransformationSetComplexTypeChoice typeChoice = new TransformationSetComplexTypeChoice();
					typeChoice.addArithmeticFunction(functionComplexType);
					transformationSetComplexType.setTransformationSetComplexTypeChoice(typeChoice);

					VariableComplexType variableComplexType = new VariableComplexType();
					// Only the input carries a delay transformation; the output below is written
					// without any.
					variableComplexType.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					variableComplexType.setVariableId(inputVariable);
					transformationSetComplexType.addInputVariable(variableComplexType);

					variableComplexType = new VariableComplexType();

					variableComplexType.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet.newWithoutTransformation()));
					variableComplexType.setVariableId(outputVariable);
					transformationSetComplexType.addOutputVariable(variableComplexType);

					transformationSetsComplexType.addTransformationSet(transformationSetComplexType);
				}
			}
		}
	}

	/**
	 * Formula-based counterpart of getWhatIfScenarioCastorObject: formula entries replace the
	 * operator entries, and profiles, config files and the null result work the same way.
	 */
	public WhatIfScenarioComplexType getWhatIfScenarioCastorObjectNGMS() {
		WhatIfScenarioComplexType whatIfScenarioComplexType = new WhatIfScenarioComplexType();
		setValues(whatIfScenarioComplexType);

		TransformationSetsComplexType transformationSetsComplexType = new TransformationSetsComplexType();
		setArithmeticTransformationsNgms(transformationSetsComplexType);
		setTypicalProfiles(transformationSetsComplexType);
		if (transformationSetsComplexType.getTransformationSetCount() > 0) {
			whatIfScenarioComplexType.setTransformationSets(transformationSetsComplexType);
		}
		createConfigFileSet(whatIfScenarioComplexType);

		return checkCounts(whatIfScenarioComplexType);
	}

	/**
	 * Turns each considered typical profile into a rule-based typical-profile-to-time-series set.
	 * The input variable holds the profile data inline with the time step and relative view period
	 * of the profile's time series set. A profile whose array, or the cut part of it, is null is
	 * skipped and adds no set.
	 */
	private void setTypicalProfiles(TransformationSetsComplexType transformationSetsComplexType) {
		if (typicalProfileList.size() > 0) {
			int iSize = typicalProfileList.size();
			for (int i = 0; i < iSize; i++) {
				WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet = (WhatIfScenarioTypicalProfileDataSet) typicalProfileList.get(i);
				if (typicalProfileDataSet.isConsidered()) {
					TransformationSetComplexType transformationSetComplexType = new TransformationSetComplexType();
					String inputVariable = typicalProfileDataSet.getVariable();
					inputVariable = WhatIfScenarioUtil.getCorrectedVariableId(inputVariable);

					// The output id is "o_" plus the already corrected input id, then corrected
					// again, so each profile gets its own output variable.
					String outputVariable = "o_" + inputVariable;
					outputVariable = WhatIfScenarioUtil.getCorrectedVariableId(outputVariable);
					TimeSeriesSet timeSeriesSet = typicalProfileDataSet.getTimeSeriesSet();

					SegmentComplexType segmentComplexType = new SegmentComplexType();
					segmentComplexType.setOutputVariableId(outputVariable);

					SegmentsComplexType segmentsComplexType = new SegmentsComplexType();
					segmentsComplexType.addSegment(segmentComplexType);

					RuleBasedTransformationComplexType ruleBasedTransformationComplexType = new RuleBasedTransformationComplexType();
					ruleBasedTransformationComplexType.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);
					ruleBasedTransformationComplexType.setSegments(segmentsComplexType);

					TransformationSetComplexTypeChoice typeChoice = new TransformationSetComplexTypeChoice();
					typeChoice.setRuleBasedTransformation(ruleBasedTransformationComplexType);
					transformationSetComplexType.setTransformationSetComplexTypeChoice(typeChoice);

					VariableComplexType variableComplexType = new VariableComplexType();
					variableComplexType.setVariableId(inputVariable);
					variableComplexType.setVariableType(PredefinedVariableEnumStringType.TYPICALPROFILE);
					VariableComplexTypeSequence variableComplexTypeSequence = new VariableComplexTypeSequence();
					TimeStepComplexType timeStepComplexType = CastorUtils.getTimeStepCastorObject(timeSeriesSet.getTimeStep());
					variableComplexTypeSequence.setTimeStep(timeStepComplexType);
					variableComplexTypeSequence.setRelativeViewPeriod(CastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
					TimeSeriesArray timeSeriesFloatArray = typicalProfileDataSet.getTimeSeriesArray();
					ArrayList<TimeSeriesDataComplexType> data = new ArrayList<TimeSeriesDataComplexType>();
					// Calendar in the default time zone, used only to pull month and day for
					// yearly profiles.
					Calendar instance = Calendar.getInstance();

					// profile type 1: daily, 2: yearly, 3: historical
					if (typicalProfileDataSet.getProfileType() == 1) {
						long startTime = timeSeriesFloatArray.getStartTime();

						// A daily profile keeps only its first day: start to start plus 86399999
						// ms.
						long endTime = startTime + 86400000L - 1;
						timeSeriesFloatArray = timeSeriesFloatArray.subArray(new Period(startTime, endTime));

					} else if (typicalProfileDataSet.getProfileType() == 2) {
						long startTime = timeSeriesFloatArray.getStartTime();
						// A yearly profile keeps 365 days from its start, so start plus
						// 31535999999 ms.
						long endTime = startTime + 365 * 86400000L - 1;
						timeSeriesFloatArray = timeSeriesFloatArray.subArray(new Period(startTime, endTime));
					}

					// Also covers a profile with no data array at all; the profile then adds no
					// transformation set.
					if (timeSeriesFloatArray == null) {
						continue;
					}
					for (int iData = 0; iData < timeSeriesFloatArray.size(); iData++) {
						TimeSeriesDataComplexType complexType = new TimeSeriesDataComplexType();
						complexType.setValue(timeSeriesFloatArray.getValue(iData));
						long time;
						boolean skipMissing;
						// For an irregular time step each value is written with its full date and
						// time and NaN values are dropped, whatever the profile type.
						if (!typicalProfileDataSet.getTimeSeriesSet().getTimeStep().isRegular()) {
							skipMissing = true;
							complexType.setDateTime(new Date(timeSeriesFloatArray.getTime(iData)));
						} else {
							switch (typicalProfileDataSet.getProfileType()) {
								case 1:
									// Daily values keep only their time of day and NaN values stay
									// in, so every slot of the day is written.
									skipMissing = false;
									time = timeSeriesFloatArray.getTime(iData);
									complexType.setTime(new Time(WhatIfScenarioUtil.getTimeOfDay(time)));
									break;
								case 2:
									skipMissing = true;
									instance.setTimeInMillis(timeSeriesFloatArray.getTime(iData));
									// Calendar months start at 0, so 1 is added; a value at 15
									// March becomes month 3, day 15.
									complexType.setMonthDay(new GMonthDay(instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH)));
									break;
								case 3:
									skipMissing = true;
									complexType.setDateTime(new Date(timeSeriesFloatArray.getTime(iData)));
									break;
								// Any other profile type writes the value with no time field and
								// keeps NaN.
								default:
									skipMissing = false;
									break;
							}
						}

						// A value is written unless the case asked to skip missing values and the
						// value is NaN.
						if (!skipMissing || !Float.isNaN(timeSeriesFloatArray.getValue(iData))) {
							data.add(complexType);
						}
					}

					variableComplexTypeSequence.setData(data.toArray(new TimeSeriesDataComplexType[data.size()]));
					variableComplexType.setVariableComplexTypeSequence(variableComplexTypeSequence);
					transformationSetComplexType.addInputVariable(variableComplexType);

					variableComplexType = new VariableComplexType();

					variableComplexType.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet.newWithoutTransformation()));
					variableComplexType.setVariableId(outputVariable);
					transformationSetComplexType.addOutputVariable(variableComplexType);

					transformationSetsComplexType.addTransformationSet(transformationSetComplexType);
				}
			}
		}
	}

	/**
	 * Writes each considered formula entry as one arithmetic set whose segment holds the formula
	 * verbatim. Like the operator form, it uses the "output" variable and the degrees function
	 * type, but it has no missing, constant or delay handling.
	 */
	private void setArithmeticTransformationsNgms(TransformationSetsComplexType transformationSetsComplexType) {
		if (complexArithmeticTransformationList.size() > 0) {
			int iSize = complexArithmeticTransformationList.size();
			for (int i = 0; i < iSize; i++) {
				WhatIfScenarioComplexTransformationDataSet transformationDataSet = (WhatIfScenarioComplexTransformationDataSet) complexArithmeticTransformationList
						.get(i);
				if (transformationDataSet.isConsidered()) {
					TransformationSetComplexType transformationSetComplexType = new TransformationSetComplexType();
					String inputVariable = transformationDataSet.getVariable();
					inputVariable = WhatIfScenarioUtil.getCorrectedVariableId(inputVariable);

					String outputVariable = "output";
					outputVariable = WhatIfScenarioUtil.getCorrectedVariableId(outputVariable);

					TimeSeriesSet timeSeriesSet = transformationDataSet.getTimeSeriesSet();

					SegmentComplexType segmentComplexType = new SegmentComplexType();
					segmentComplexType.setOutputVariableId(outputVariable);
					segmentComplexType.setUserDefinedFunction(transformationDataSet.getFormula());

					Parameter parameter = timeSeriesSet.getParameter();
					if (parameter.getGroup().getUnit().equalsIgnoreCase("degrees")) {
						segmentComplexType.setFunctionType(FunctionEnumStringType.DEGREEMANIPULATION);
					}

					SegmentsComplexType segmentsComplexType = new SegmentsComplexType();
					segmentsComplexType.addSegment(segmentComplexType);

					ArithmeticFunctionComplexType functionComplexType = new ArithmeticFunctionComplexType();
					functionComplexType.setSegments(segmentsComplexType);

					TransformationSetComplexTypeChoice typeChoice = new TransformationSetComplexTypeChoice();
					typeChoice.addArithmeticFunction(functionComplexType);
					transformationSetComplexType.setTransformationSetComplexTypeChoice(typeChoice);

					VariableComplexType variableComplexType = new VariableComplexType();
					variableComplexType.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet));
					variableComplexType.setVariableId(inputVariable);
					transformationSetComplexType.addInputVariable(variableComplexType);

					variableComplexType = new VariableComplexType();

					variableComplexType.setTimeSeriesSet(TimeSeriesSet.getCastorObject(timeSeriesSet.newWithoutTransformation()));
					variableComplexType.setVariableId(outputVariable);
					transformationSetComplexType.addOutputVariable(variableComplexType);

					transformationSetsComplexType.addTransformationSet(transformationSetComplexType);
				}
			}
		}
	}

	/**
	 * Copies the header fields into the castor object. The id is passed through TextUtils.left
	 * with 64. A null or empty description, or a null name, is replaced by the id, and this
	 * replacement is also stored back into this object's fields.
	 */
	private void setValues(WhatIfScenarioComplexType whatIfScenarioComplexType) {
		whatIfScenarioComplexType.setId(TextUtils.left(id, 64));

		if (description == null) {
			description = id;
		}
		if (description.equalsIgnoreCase("")) {
			description = id;
		}

		if (name == null) {
			name = id;
		}
		whatIfScenarioComplexType.setName(name);
		whatIfScenarioComplexType.setDescription(description);

		whatIfScenarioComplexType.setIsPersistent(isPersistent);
		whatIfScenarioComplexType.setIsVisible(isVisible);
		// workflowId is written only when it is set and not empty, so the operator-based form
		// usually has none.
		if ((workflowId != null) && (!workflowId.equals(""))) {
			whatIfScenarioComplexType.setWorkflowId(workflowId);
		}
	}

	/**
	 * Returns early when there are no module files and no PiParameters with content. Otherwise it
	 * builds a ConfigComplexType with only the considered files and the module parameters, and
	 * attaches it only when at least one of those parts is non-empty.
	 */
	private void createConfigFileSet(WhatIfScenarioComplexType whatIfScenarioComplexType) {
		// The third test is true when piParameters is null or empty.
		if ((moduleDataSetList.size() <= 0) && (moduleParameterList.size() <= 0) && (!(piParameters != null) || (piParameters.size() <= 0))) {
			return;
		}
		ConfigComplexType configComplexType = new ConfigComplexType();
		if (moduleDataSetList.size() > 0) {
			ModuleDataSetFilesComplexType dataSetFilesComplexType = new ModuleDataSetFilesComplexType();

			for (int i = 0; i < moduleDataSetList.size(); i++) {
				ConfigFileComplexType moduleDataSetconfigFileComplexType = new ConfigFileComplexType();
				WhatIfScenarioModuleFile moduleFile = (WhatIfScenarioModuleFile) moduleDataSetList.get(i);
				// Files that are not considered are left out. The file container is still set even
				// if this leaves it empty; the count check at the end handles that case.
				if (moduleFile.isConsidered()) {
					moduleDataSetconfigFileComplexType.setName(moduleFile.getModuleFile());
					moduleDataSetconfigFileComplexType.setVersion(moduleFile.getModuleVersion());
					dataSetFilesComplexType.addModuleDataSetFile(moduleDataSetconfigFileComplexType);
				}
			}
			configComplexType.setModuleDataSetFiles(dataSetFilesComplexType);
		}
		if (moduleParameterList.size() > 0) {
			ModuleParameterFilesComplexType parameterFilesComplexType = new ModuleParameterFilesComplexType();

			for (int i = 0; i < moduleParameterList.size(); i++) {
				ConfigFileComplexType moduleParameterFileComplexType = new ConfigFileComplexType();
				WhatIfScenarioModuleFile moduleFile = (WhatIfScenarioModuleFile) moduleParameterList.get(i);
				if (moduleFile.isConsidered()) {
					moduleParameterFileComplexType.setName(moduleFile.getModuleFile());
					moduleParameterFileComplexType.setVersion(moduleFile.getModuleVersion());
					parameterFilesComplexType.addModuleParameterFile(moduleParameterFileComplexType);
				}
			}
			configComplexType.setModuleParameterFiles(parameterFilesComplexType);
		}

		if (piParameters != null) {
			ModuleParametersComplexType moduleParameters = CastorUtils.getModuleParametersCastorObject(piParameters);
			configComplexType.setModuleParameters(moduleParameters);
		}

		// The result gets a config section only when at least one part has entries, so a set of
		// files that are all unconsidered leaves no empty config element.
		if ((configComplexType.getModuleDataSetFiles() != null && configComplexType.getModuleDataSetFiles().getModuleDataSetFileCount() > 0)
				|| (configComplexType.getModuleParameterFiles() != null && configComplexType.getModuleParameterFiles().getModuleParameterFileCount() > 0)
				|| (configComplexType.getModuleParameters() != null && configComplexType.getModuleParameters().getParamCount() > 0)) {
			whatIfScenarioComplexType.setConfigFiles(configComplexType);
		}
	}

	/**
	 * Returns null when the castor object has no transformation set, no module file and no module
	 * parameter, so callers must expect null for an empty scenario.
	 */
	private WhatIfScenarioComplexType checkCounts(WhatIfScenarioComplexType whatIfScenarioComplexType) {
		if ((checkTransformationSetCount(whatIfScenarioComplexType) > 0) || (checkModuleDataSetFileCount(whatIfScenarioComplexType) > 0)
				|| (checkModuleParameterFileCount(whatIfScenarioComplexType) > 0) || (checkModuleParametersCount(whatIfScenarioComplexType) > 0)) {
			return whatIfScenarioComplexType;
		} else {
			return null;
		}
	}

	/**
	 * Each count helper treats a missing element at any level as a count of 0.
	 */
	private int checkTransformationSetCount(WhatIfScenarioComplexType whatIfScenarioComplexType) {

		if (whatIfScenarioComplexType.getTransformationSets() == null) {
			return 0;
		} else {
			return whatIfScenarioComplexType.getTransformationSets().getTransformationSetCount();
		}
	}

	private static int checkModuleParameterFileCount(WhatIfScenarioComplexType whatIfScenarioComplexType) {

		if (whatIfScenarioComplexType.getConfigFiles() == null) {
			return 0;
		}
		if (whatIfScenarioComplexType.getConfigFiles().getModuleParameterFiles() == null) {
			return 0;
		} else {
			return whatIfScenarioComplexType.getConfigFiles().getModuleParameterFiles().getModuleParameterFileCount();
		}
	}

	private static int checkModuleDataSetFileCount(WhatIfScenarioComplexType whatIfScenarioComplexType) {

		if (whatIfScenarioComplexType.getConfigFiles() == null) {
			return 0;
		}
		if (whatIfScenarioComplexType.getConfigFiles().getModuleDataSetFiles() == null) {
			return 0;
		} else {
			return whatIfScenarioComplexType.getConfigFiles().getModuleDataSetFiles().getModuleDataSetFileCount();
		}
	}

	private static int checkModuleParametersCount(WhatIfScenarioComplexType whatIfScenarioComplexType) {

		if (whatIfScenarioComplexType.getConfigFiles() == null) {
			return 0;
		}
		if (whatIfScenarioComplexType.getConfigFiles().getModuleParameters() == null) {
			return 0;
		} else {
			return whatIfScenarioComplexType.getConfigFiles().getModuleParameters().getParamCount();
		}
	}

	/**
	 * Gives name, id and description, for example "Dry ( ID: S1); Dry" for a scenario whose
	 * description defaulted to its name.
	 */
	@Override
	public String toString() {
		return name + " ( ID: " + id + ")" + "; " + description;
	}
}
