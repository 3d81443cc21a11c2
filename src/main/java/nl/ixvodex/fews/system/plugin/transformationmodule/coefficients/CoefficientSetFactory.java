/*
 * Turns a coefficient set choice object from the configuration into a CoefficientSetReader.
 * createCoefficientSetReaderFromChoiceObject probes the object by reflection for four forms in
 * fixed order: embedded coefficient sets, a reference into a coefficient sets file, a module
 * parameter file and inline coefficient set functions, and the first form found decides the reader
 * type. Readers for the embedded, referenced and function forms are kept in two static caches
 * shared by every factory instance and keyed by the configuration object, so repeated requests for
 * the same object get the same reader. Module parameter readers are built anew on each call,
 * combining the parameters with the modifiers enabled for the current workflow and time0.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CoefficientReferenceGroup;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType;
import nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSets;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Cache;

import org.apache.log4j.Logger;

public class CoefficientSetFactory
{
	private static final Logger log = Logger.getLogger(CoefficientSetFactory.class);
	/**
	 * Supplies coefficient set files, active module parameter files, workflow modifier groups,
	 * time0 and region locations to the builders below.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	private DataStore dataStore = null;

	// readers are cached so that the same configuration object reuses the same reader
	private static final Cache<TransformationCoefficientSetComplexType,CoefficientSetReader> referencedCoefficientSetReaderCache = new Cache<TransformationCoefficientSetComplexType,CoefficientSetReader>();
	/**
	 * Holds readers for two forms at once: embedded coefficient sets keyed by the choice object,
	 * and inline coefficient set functions keyed by the functions object.
	 */
	private static final Cache<Object,CoefficientSetReader> embeddedCoefficientSetReaderCache = new Cache<Object,CoefficientSetReader>();

	public CoefficientSetFactory(TaskRunDescriptor taskRunDescriptor, DataStore dataStore)
	{
		this.taskRunDescriptor = taskRunDescriptor;
		this.dataStore = dataStore;
	}

	public CoefficientSetReader createCoefficientSetReaderFromChoiceObject(Object coefficientSetChoiceObject) throws WorkflowPluginException
	{
		if (log.isDebugEnabled()) log.debug("Start creating coefficient set reader from castor");

		// first try embedded coefficient set
		CoefficientSetBaseComplexType[] embeddedCoefficientSets = (CoefficientSetBaseComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(coefficientSetChoiceObject,"getCoefficientSet",false);
		// A null or empty array means this form is absent, so the next form is tried.
		if (embeddedCoefficientSets != null && embeddedCoefficientSets.length > 0)
		{
			return getEmbeddedCoefficientReader(coefficientSetChoiceObject, embeddedCoefficientSets);
		}

		// see if referenced coefficientSets element
		CoefficientReferenceGroup coefficientReferenceGroup = (CoefficientReferenceGroup)TransformationModuleUtils.invokeMethodWithoutArgs(coefficientSetChoiceObject,"getCoefficientReferenceGroup",false);
		if (coefficientReferenceGroup != null)
		{
			String fileId = coefficientReferenceGroup.getCoefficientSetFile();
			String coefficientSetId = coefficientReferenceGroup.getCoefficientSetId();
			// The set is looked up by id within the named file, and that file's time zone is
			// handed on to the reader builder.
			CoefficientSets coefficientSets = taskRunDescriptor.getCoefficientSets(fileId);
			TransformationCoefficientSetComplexType transformationCoefficientSetComplexType = coefficientSets.getCoefficientSet(coefficientSetId);
			if (transformationCoefficientSetComplexType == null)
			{
				throw new WorkflowPluginException("Invalid configuration: coefficient set with id '" + coefficientSetId + "' not defined in coefficient sets file '" + fileId + "'.");
			}
			return getReferencedCoefficientSetReaderFromComplexType(transformationCoefficientSetComplexType,coefficientSets.getTimeZone());
		}

		// see if module parameter file
		String moduleParameterFile = (String) TransformationModuleUtils.invokeMethodWithoutArgs(coefficientSetChoiceObject,"getModuleParameterFile",false);
		if (moduleParameterFile != null)
		{
			try
			{
				// The parameter file must be one of the task run's active module parameter files;
				// otherwise a WorkflowPluginException names the missing file.
				ConfigFile configFile = this.taskRunDescriptor.getActiveConfigFiles().getActiveModuleParFiles().get(moduleParameterFile);
				if ( configFile == null )
					throw new WorkflowPluginException( "Config file " + moduleParameterFile + " not found, please correct you configuration");

				ModelParametersComplexType parametersComplexType = configFile.unmarshal(ModelParametersComplexType.class, this.taskRunDescriptor);
				// Only modifiers whose types belong to the workflow's enabled modifier groups, and
				// that are enabled for this parameter file, are passed to the reader.
				List<String> enabledModifierGroups = this.taskRunDescriptor.getWorkflowDescriptor().getEnabledModifierGroups();
				ArrayList<String> enabledModifierIds =  this.dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().enabledModifiersIds(enabledModifierGroups);
				ArrayList<ModuleParameterModifier> list = this.dataStore.getRuns().getModuleParameterModifiers().getEnabled( moduleParameterFile,  enabledModifierIds);
				return new ModuleParameterReader(coefficientSetChoiceObject, parametersComplexType, list, this.taskRunDescriptor.getTime0());
			}
			catch (DataStoreException e)
			{
				// Data store failures while unmarshalling or reading modifiers are rethrown
				// unchecked, so they do not surface as the WorkflowPluginException the signature
				// declares.
				throw new RuntimeException(e);
			}
		}

		
		// get inline embedded coefficients
		CoefficientSetFunctionsBaseComplexType embeddedCoefficientSetFunctionsObject = (CoefficientSetFunctionsBaseComplexType)TransformationModuleUtils.invokeMethodWithoutArgs(coefficientSetChoiceObject,"getCoefficientSetFunctions",false);
		// When none of the four forms is present the result is null, so callers must handle a
		// choice object that carries no coefficients.
		if (embeddedCoefficientSetFunctionsObject == null)
			return null;
		return getEmbeddedCoefficientSetFunctionsReaderFromComplexType(embeddedCoefficientSetFunctionsObject);
	}

	private static CoefficientSetReader getEmbeddedCoefficientReader(Object coefficientSetChoiceObject, CoefficientSetBaseComplexType[] embeddedCoefficientSets) throws WorkflowPluginException
	{
		// check cache first
		CoefficientSetReader res = embeddedCoefficientSetReaderCache.get(coefficientSetChoiceObject);
		if (res != null)
			return res;

		// not found - create new reader
		res = new RangeDependentCoefficientSetReader(embeddedCoefficientSets);

		// put in cache for reuse
		return embeddedCoefficientSetReaderCache.cache(coefficientSetChoiceObject,res);  // return previous object that got the same object in cache
	}

	private CoefficientSetReader getEmbeddedCoefficientSetFunctionsReaderFromComplexType(CoefficientSetFunctionsBaseComplexType embeddedCoefficientSetFunctionsObject) throws WorkflowPluginException
	{
		// check cache first
		CoefficientSetReader res = embeddedCoefficientSetReaderCache.get(embeddedCoefficientSetFunctionsObject);
		if (res != null)
			return res;

		// not found - create new reader
		res = new LocationAndPeriodDependentCoefficientSetFunctionsReader(embeddedCoefficientSetFunctionsObject,this.taskRunDescriptor.getRegionConfig().getLocations());

		// put in cache for reuse
		return embeddedCoefficientSetReaderCache.cache(embeddedCoefficientSetFunctionsObject, res);  // return previous object that got the same object in cache
	}

	public static CoefficientSetReader getReferencedCoefficientSetReaderFromComplexType(TransformationCoefficientSetComplexType coefficientSetComplexType, TimeZone timeZone) throws WorkflowPluginException
	{
		// check cache first
		CoefficientSetReader res = referencedCoefficientSetReaderCache.get(coefficientSetComplexType);
		if (res != null )
			return res;

		// not found - create new reader
		if (coefficientSetComplexType.getCoefficientSetChoiceGroup() != null)
		{
			res = new RangeDependentCoefficientSetReader(coefficientSetComplexType.getCoefficientSetChoiceGroup());
		}
		else if (coefficientSetComplexType.getPeriodCoefficientSetCount() > 0)
		{
			res = new PeriodDependentCoefficientSetReader(coefficientSetComplexType.getPeriodCoefficientSet(), timeZone);
		}
		else if (coefficientSetComplexType.getLocationCoefficientSetCount() > 0)
		{
			res = new LocationDependentCoefficientSetReader(coefficientSetComplexType.getLocationCoefficientSet(), timeZone);
		}
		else
		{
			throw new IllegalArgumentException("CoefficientSetFactory: transformationCoefficientSetComplexType contains invalid coefficientSet specification.");
		}

		// put in cache for reuse
		return referencedCoefficientSetReaderCache.cache(coefficientSetComplexType,res);  // return previous object that got the same object in cache
	}
}
