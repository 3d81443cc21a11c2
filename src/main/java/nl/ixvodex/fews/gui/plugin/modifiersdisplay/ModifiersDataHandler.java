/*
 * Builds the list of modifiers that a modifiers panel shows, and carries out create, copy and
 * delete requests against the runs of the data store. The public constructor maps each active
 * module parameter file to its module instance. setTimeSeriesSets then derives the selectable
 * module instances and parameters from the given sets and rebuilds the cached modifier list. That
 * list joins the visible time series modifiers of the sets with the visible parameter modifiers,
 * sorted new to old. Errors found along the way raise a flag that is cleared when it is read.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Collects, creates, copies and deletes the modifiers shown in a modifiers panel
 */
public class ModifiersDataHandler {
	private static final Logger log = Logger.getLogger(ModifiersDataHandler.class.getName());
    private ModifiersPanel context = null;
    private SystemActivityDescriptor systemActivityDescriptor = null;
    private DataStore dataStore = null;
    
    /**
     * Set when a parameter modifier's config file cannot be resolved or a default modifier type is
     * not supported; isAnyErrorRecentlyDetected clears it on each read.
     */
    private boolean anyErrorRecentlyDetected=false;
    /**
     * isAnyWarningRecentlyDetected clears this on each read.
     */
    private boolean anyWarningRecentlyDetected=false;

    /**
     * The sets last passed to setTimeSeriesSets; until then it is TimeSeriesSets.NONE, and
     * updateModifierList queries with that.
     */
    private TimeSeriesSets contextTimeSeriesSets=TimeSeriesSets.NONE;
    /**
     * Module instance to its active module parameter file, filled once by the public constructor;
     * it stays empty in the handler built without a panel.
     */
    private HashMap<ModuleInstanceDescriptor,ConfigFile> moduleInstanceModuleParFiles=new HashMap<ModuleInstanceDescriptor,ConfigFile>(0);
    
    /**
     * The module instances of the current sets that have an entry in moduleInstanceModuleParFiles.
     */
    private ModuleInstanceDescriptors selectableModuleInstanceModuleParFiles=ModuleInstanceDescriptors.NONE;
    /**
     * Parameter to its sets in the current selection, after sets covered by a wider set are
     * dropped.
     */
    private HashMap<Parameter,TimeSeriesSets> selectableParameters=new HashMap<Parameter,TimeSeriesSets>(0);
       
	/**
	 * Cached result of updateModifierList; getModifiers returns this same array.
	 */
	private Modifier[] modifierList=new Modifier[0];
    
    /**
     * Constructs a data handler for a modifiers panel
     */
    public ModifiersDataHandler(ModifiersPanel context, SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore) {
        // All three arguments are required, because updateModifierList, the copy methods and the
        // parameter file lookup dereference them.
        if (context == null) throw new IllegalArgumentException("context == null");
        if (systemActivityDescriptor == null) throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
        this.context=context;
        this.dataStore=dataStore;
        this.systemActivityDescriptor=systemActivityDescriptor;
                
        // Runs after dataStore is assigned, because the collection reads the active config files
        // and the region config from it.
        moduleInstanceModuleParFiles=collectModuleInstancesSuitableForParameterModifiers();
    }

    /** A handler reading the modifiers of a data store only (no panel). */
    private ModifiersDataHandler(DataStore dataStore) {
        // context and systemActivityDescriptor stay null here, so only code that touches neither,
        // such as getTimeSeriesModifiers(TimeSeriesSets), may run on this handler.
        this.dataStore=dataStore;
    }

    /**
     * The visible time series modifiers of the series the workflow may modify (those of a segment),
     * as a modifiers panel lists them.
     */
    public static Modifier[] getTimeSeriesModifiers(DataStore dataStore, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        // The region's modifier types are added to ModifierEditorType before the sets are looked
        // up.
        ModifierEditorType.addTypes(dataStore.getConfig().getDefaultRegionConfig().getModifierTypes());
        Map<String, TimeSeriesSets> setsPerType = ModifiersUtil.getModifiersTimeSeriesSets(workflowDescriptor);
        // The sets of every modifier type are nested into one TimeSeriesSets and queried through a
        // handler without a panel, so no selection or parameter modifiers are involved.
        ArrayList<Modifier> res=new ModifiersDataHandler(dataStore).getTimeSeriesModifiers(new TimeSeriesSets(setsPerType.values().toArray(new TimeSeriesSets[setsPerType.size()])));
        return res.toArray(new Modifier[res.size()]);
    }

    public void refresh(){
    }
    
    /**
     * Returns the flag and resets it, so a second call returns false until a new error is
     * recorded.
     */
    public boolean isAnyErrorRecentlyDetected(){
    	boolean anyError=anyErrorRecentlyDetected;
    	anyErrorRecentlyDetected=false;
    	return anyError;
    }
    
    public boolean isAnyWarningRecentlyDetected(){
    	boolean anyWarning=anyWarningRecentlyDetected;
    	anyWarningRecentlyDetected=false;
    	return anyWarning;
    }    
    
    /**
     * null is rejected; the sets are stored first because updateForSelection reads the field for
     * the module instances.
     */
    public void setTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
        if (timeSeriesSets==null) throw new IllegalArgumentException("timeSeriesSets == null");
        this.contextTimeSeriesSets=timeSeriesSets;
        updateForSelection(timeSeriesSets);
    }
    
    public ModuleInstanceDescriptors getParamModSelectableModuleInstance(){
    	return selectableModuleInstanceModuleParFiles;
    }
    
    public Parameters getSelectableParameters(){
    	// The order follows HashMap iteration, so it is unspecified.
    	return ParameterUtils.asList(selectableParameters.keySet().toArray(new Parameter[selectableParameters.size()]));
    }
   
    /**
     * Parameters that are not in the current selection give null and are skipped, as are those
     * with no sets; the result nests one TimeSeriesSets per remaining parameter.
     */
    public TimeSeriesSets getSelectableTimeSeriesSets(Parameters parameters){
    	ArrayList<TimeSeriesSets> res=new ArrayList<TimeSeriesSets>();
    	for(int i=0,n=parameters.size();i<n;i++){
    		TimeSeriesSets sets=getSelectableTimeSeriesSets(parameters.get(i));
    		if(sets!=null&&sets.size()>=1){
    			res.add(sets);
    		}
    	}
    	return new TimeSeriesSets(res.toArray(new TimeSeriesSets[res.size()]));
    }
    
    public TimeSeriesSets getSelectableTimeSeriesSets(Parameter parameter){
    	// Returns null for a parameter that is not in the current selection.
    	return selectableParameters.get(parameter);
    }
    
    public void updateModifiers(){
        // Rebuilds the cache from contextTimeSeriesSets, for example after modifiers changed
        // outside this handler.
        modifierList=updateModifierList();    	
    }
    
    public Modifier[] getModifiers(){
    	return modifierList;    	
    }
    
    private void updateForSelection(TimeSeriesSets tmsSets) {
    	// The module instances come from the field, the parameters from the argument;
    	// setTimeSeriesSets passes the same object for both.
    	ModuleInstanceDescriptors moduleInstanceList=contextTimeSeriesSets.getModuleInstanceDescriptors();
    	selectableModuleInstanceModuleParFiles=updateSelectableModuleInstanceModuleParFiles(moduleInstanceList);
    	selectableParameters=updateSelectableParameters(tmsSets);
        modifierList=updateModifierList();
    }
        
    /**
     * Keeps, in input order, only the module instances that have a module parameter file.
     */
    private ModuleInstanceDescriptors updateSelectableModuleInstanceModuleParFiles(ModuleInstanceDescriptors moduleInstanceList) {
    	ArrayList<ModuleInstanceDescriptor> list=new ArrayList<ModuleInstanceDescriptor>();
    	for(int i=0;i<moduleInstanceList.size();i++){
    		ModuleInstanceDescriptor modInstDesc=moduleInstanceList.get(i);
    		if(moduleInstanceModuleParFiles.containsKey(modInstDesc)){
    			list.add(modInstDesc);
    		}    		    		
    	}
    	return ModuleInstanceUtils.asList(list);
	}

	/**
	 * Groups the sets by parameter, leaving out sets that another set in the list covers.
	 */
	private static HashMap<Parameter,TimeSeriesSets> updateSelectableParameters(TimeSeriesSets timeSeriesSets) {
		HashMap<Parameter,ArrayList<TimeSeriesSet>> map=new HashMap<Parameter,ArrayList<TimeSeriesSet>>();    	
    	outer:
    	for(int i=0,n=timeSeriesSets.size();i<n;i++){
    		TimeSeriesSet set=timeSeriesSets.get(i);
    		// A set that a wider set holds (the display groups give a set per location, the workflow one
    		// for all) is the same series: left out, else a modifier would be added to it twice.
    		for(int j=0;j<n;j++){
    			TimeSeriesSet wider=timeSeriesSets.get(j);
    			// The equals test keeps a set from discarding itself; two equal sets both pass
    			// here and are merged by the contains check below.
    			if(!wider.equals(set)&&wider.createSubSet(set.getLocations()).equals(set)) continue outer;
    		}
    		Parameter par=set.getParameter();
    		ArrayList<TimeSeriesSet> list=map.get(par);
    		if(list!=null){
    			// A set that repeats under the same parameter is kept once.
    			if(!list.contains(set)){
    				list.add(set);
    			}
    		}
    		else{
    			list=new ArrayList<TimeSeriesSet>();
    			list.add(set);
    			map.put(par, list);
    		}
    	}
    	// Each parameter's list is wrapped as a TimeSeriesSets, giving one entry per distinct
    	// parameter.
    	HashMap<Parameter,TimeSeriesSets> res=new HashMap<Parameter,TimeSeriesSets>(map.size());
    	for(Parameter par:map.keySet()){
    		ArrayList<TimeSeriesSet> list=map.get(par);
    		res.put(par, new TimeSeriesSets(list));
    	}
    	return res;
	}

	private Modifier[] updateModifierList() {
		ArrayList<Modifier> modList=getTimeSeriesModifiers(contextTimeSeriesSets);
		ArrayList<Modifier> parModList;
		// The "default" environment type, in any letter case, takes the parameter modifiers of the
		// selected segment; any other type takes those of the module instances of the current sets
		// at the panel's time zero.
		if(context.getEnvironmentType().equalsIgnoreCase("default")){
			parModList=getParameterModifiers();
		}
		else{
			parModList=getParameterModifiers(contextTimeSeriesSets);
		}
    	modList.addAll(parModList);
    	Modifier[] modifierDescriptors=modList.toArray(new Modifier[modList.size()]);
        // Time series and parameter modifiers are sorted together, so the panel does not group
        // them by kind.
        Arrays.sort(modifierDescriptors, Modifier.newToOldComparator);
		return modifierDescriptors;
	}
	
    /**
     * Returns the visible time series modifiers for a TimeSeriesSets
     */
    private ArrayList<Modifier> getTimeSeriesModifiers(TimeSeriesSets sets) {
        ModifierDescriptor[] descriptors;
        try {
            // If this lookup fails, the error is logged and an empty list is returned, so the
            // panel shows no time series modifiers for the sets.
            descriptors = ModifiersUtil.getModifierDescriptors(sets);
        } catch (DataStoreException e) {
            this.log.error("Error getting Modifier descriptors for timeSeries sets! ");
            return new ArrayList<Modifier>(0);
        }
        ArrayList<Modifier> res=new ArrayList<Modifier>();
        for (ModifierDescriptor descriptor : descriptors) {
            // The NONE placeholder and hidden descriptors are skipped.
            if (descriptor != ModifierDescriptor.NONE && descriptor.isVisible()) {
            	TimeSeriesSets setsOfModifierType;
				try {
					// A failure here is rethrown unchecked, unlike the first lookup.
					setsOfModifierType = ModifiersUtil.getAllTimeSeriesSetsForDescriptor(descriptor);
				} catch (DataStoreException e) {
					throw new RuntimeException(e);
				}
            	ArrayList<TimeSeriesSet> setsList=new ArrayList<TimeSeriesSet>();
            	ArrayList<TimeSeriesModifier> modsList=new ArrayList<TimeSeriesModifier>();
            	// Starts at 1 and grows by one for each found modifier equal to one already
            	// collected, so it ends at 1 plus the number of repeats. Example: for modifiers m,
            	// m, m the count is 3; for m, m, n it is 2.
            	int numberOfSameMods=1;
            	for(int i=0;i<setsOfModifierType.size();i++){
            		TimeSeriesSet  set=setsOfModifierType.get(i);
                    TimeSeriesModifier modifier;
					try {
						// A failed read for one set is logged and only that set is skipped; sets
						// without a modifier are left out of setsList.
						modifier = dataStore.getRuns().getTimeSeriesBlobs().getFirstTimeSeriesModifier(new TimeSeriesSets(set), descriptor, true);
					} catch (DataStoreException e) {
						this.log.error(e);
						continue;
					}
                    if (modifier != null) {
                    	if(modsList.contains(modifier)){
                    		numberOfSameMods++;
                    	}
                    	setsList.add(set);
                    	modsList.add(modifier);
                    }
            	}
            	if(!modsList.isEmpty()){
                	TimeSeriesSets modSets=new TimeSeriesSets(setsList);
                	TimeSeriesModifier[] timeSeriesModifiers=modsList.toArray(new TimeSeriesModifier[modsList.size()]);
                    Modifier modifier;
                	// The count equals the number of sets only when every found modifier is equal,
                	// such as m, m, m giving 3 of 3, so one shared modifier is stored. Otherwise,
                	// such as m, m, n giving 2 of 3, the array pairs each modifier with its set by
                	// index.
                	if(numberOfSameMods>1&&numberOfSameMods==modSets.size())
                		modifier=new DisplayTimeSeriesModifier(descriptor,timeSeriesModifiers[0],modSets);
                    else
                		modifier=new DisplayTimeSeriesModifier(descriptor,timeSeriesModifiers,modSets);
                	res.add(modifier);
                }            		            	
            }            
        }
        return res;
    }
    
    /**
     * Returns the visible model parameter modifiers of the selected leaf segment
     */
    private ArrayList<Modifier> getParameterModifiers() {
    	ArrayList<Modifier> res=new ArrayList<Modifier>(); 
    	// The segment comes from the global environment's selection; with none selected, or a
    	// segment that is not a leaf, the result is empty.
    	SegmentNode segmentNode=FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
    	if(segmentNode!=null&&segmentNode.isLeaf()){
	    	ModuleParameterModifiers moduleParameterModifiers=dataStore.getRuns().getModuleParameterModifiers();
	    	ConfigFile[] configFileSelection;
			try {
				configFileSelection = ModifiersUtil.getModuleParametersConfigFilesForSegment(FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment());
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
	    	for(int i=0,n=configFileSelection.length;i<n;i++){
	    		ConfigFile configFile=configFileSelection[i];
	    		// Modifiers are looked up by the config file's name.
	    		ArrayList<ModuleParameterModifier> list=moduleParameterModifiers.get(configFile.getName());
	    		for(int j=0;j<list.size();j++){
	    			ModuleParameterModifier modifier=list.get(j);    		
	        		if(modifier.getModifierDescriptor().isVisible()){
	        			DisplayParameterModifier item=new DisplayParameterModifier(modifier.getModifierDescriptor(),configFile,modifier.getConfigXml());
	        			item.setModAppliesToConfigFiles(modifier.getConfigFileNames());
	            		// A modifier that applies to several config files is met once per file;
	            		// the id check keeps only the first DisplayParameterModifier built for it.
	            		if(!listContainsParameterMod(res,modifier.getModifierId()))
	            			res.add(item);
	        		}
	    		}
	    	}    	
    	}    	
		return res;
	}

	/**
	 * Linear scan that compares descriptor ids and ignores entries that are not parameter
	 * modifiers.
	 */
	private static boolean listContainsParameterMod(ArrayList<Modifier> list,int modifierId) {
		for(int i=0;i<list.size();i++){
			Modifier modifier=list.get(i);
			if(modifier instanceof DisplayParameterModifier){
				DisplayParameterModifier moduleParameterModifier=(DisplayParameterModifier)list.get(i);
				if(moduleParameterModifier.getDescriptor().getModifierId()==modifierId) return true;
			}
		}		
		return false;
	}
	
	/**
     * Returns the visible model parameter modifiers for the module instances of the given sets
     */
    private ArrayList<Modifier> getParameterModifiers(TimeSeriesSets sets) {
    	ModuleParameterModifiers moduleParameterModifiers=dataStore.getRuns().getModuleParameterModifiers();
    	ModuleInstanceDescriptors moduleInstanceList=sets.getModuleInstanceDescriptors();
    	// Only the modifiers at the panel's time zero for the module instances of the sets are
    	// returned.
    	ArrayList<ModuleParameterModifier> list=moduleParameterModifiers.get(context.getTimeZero(),moduleInstanceList);
		ArrayList<Modifier> res=new ArrayList<Modifier> (); 
    	for(ModuleParameterModifier modifier:list){
    		// The first config file name serves as the module instance id. An unresolved file
    		// raises the error flag and skips the modifier, and this check runs before the
    		// visibility check, so a hidden modifier can raise it too.
    		ConfigFile configFile=getOriginalConfigFile(modifier.getConfigFileNames()[0]);
    		if(configFile==null){
				this.anyErrorRecentlyDetected=true;
    			continue;
    		}
    		if(!modifier.getModifierDescriptor().isVisible())continue;
    		DisplayParameterModifier item=new DisplayParameterModifier(modifier.getModifierDescriptor(),configFile,modifier.getConfigXml());
    		item.setModAppliesToConfigFiles(modifier.getConfigFileNames());
    		res.add(item);
    	}
    	return res;
	}
	    
    /**
     * Returns list of ModifierDescriptors for the time series of time series set. Excludes invisible modifiers.
     */
    private ArrayList<ModifierDescriptor> getTimeSeriesModifierDescriptors(TimeSeriesSet set) throws DataStoreException {
    	ModifierDescriptor[] descriptors=ModifiersUtil.getModifierDescriptors(new TimeSeriesSets(set));
    	ArrayList<ModifierDescriptor> list=new ArrayList<ModifierDescriptor>();
    	for (ModifierDescriptor modifierDescriptor : descriptors) {
			if(modifierDescriptor!=ModifierDescriptor.NONE&&modifierDescriptor.isVisible()){
				list.add(modifierDescriptor);
			}
		}
		return list;
	}

	/**
	 * The id is resolved to a descriptor in the default region config, then to its active module
	 * parameter file; null is returned with an error logged when either step finds nothing.
	 */
	private ConfigFile getOriginalConfigFile(String moduleInstanceId) {
		RegionConfig regionConfig=dataStore.getConfig().getDefaultRegionConfig();
		ModuleInstanceDescriptors moduleInstanceDescriptors=regionConfig.getModuleInstanceDescriptors();
		ModuleInstanceDescriptor moduleInstanceDescriptor=moduleInstanceDescriptors.get(moduleInstanceId);
		if(moduleInstanceDescriptor==null){
			log.error("Cannot find any ModuleInstanceDescriptor for moduleInstanceId "+moduleInstanceId);
			return null;
		}		
		ActiveConfigFiles activeConfigFiles= dataStore.getConfig().getDefaultConfigFiles();
		ConfigFile moduleParameterFile=activeConfigFiles.getActiveModuleParFiles().get(moduleInstanceDescriptor);
		if(moduleParameterFile==null){
			log.error("Cannot get any module config file to obtain default model parameters. ModuleInstanceId "+moduleInstanceId);
		}
		return moduleParameterFile;
	}

	private TimeSeriesModifier getTimeSeriesModifier(TimeSeriesSet set,ModifierDescriptor descriptor) {
		try {
			return dataStore.getRuns().getTimeSeriesBlobs().getFirstTimeSeriesModifier(new TimeSeriesSets(set), descriptor, true);
		} catch (DataStoreException e) {
			this.log.error(e);
			return null;
		}
	}

	public void createModelParameterModifier(String[] configFileNames, ModifierDescriptor descriptor, String configXml) {
		// The data store creates the modifier from the XML text, then the cached list is rebuilt
		// so that it appears in the panel.
		ModuleParameterModifiers moduleParameterModifiers=dataStore.getRuns().getModuleParameterModifiers();
		moduleParameterModifiers.createFromXmlText(descriptor,configFileNames,configXml);
		modifierList=updateModifierList();		
	}
	
	/**
	 * A new modifier is created under this handler's system activity, with the descriptor's name,
	 * description, enabled period, valid time, enabled flag and type. On a FewsException it
	 * returns false and leaves the cached list unchanged.
	 */
	public boolean copyModelParameterModifier(String[] configFileNames, ModifierDescriptor descriptor, String configXml) {
		ModuleParameterModifiers moduleParameterModifiers=dataStore.getRuns().getModuleParameterModifiers();
		try {
			moduleParameterModifiers.createFromXmlText(systemActivityDescriptor,configFileNames,descriptor.getName(),descriptor.getDescription(),descriptor.getEnabledPeriod(),descriptor.getValidTime(),configXml,descriptor.isEnabled(),descriptor.getModType());
		} catch (FewsException  e) {
			log.error(e.getMessage(),e);
			return false;
		}
		modifierList=updateModifierList();
		return true;
	}
		
        
	public DisplayParameterModifier createNewModifier(DataStore dataStore,SystemActivityDescriptor systemActivityDescriptor,ModifierEditorType type,long defaultValidTime,Period defaultModifierPeriod,ConfigFile configFile){
		// Uses the dataStore and systemActivityDescriptor arguments, not the fields; the
		// descriptor starts invisible and cancelable, and is named and described after the config
		// file.
		ModifierDescriptor descriptor=dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(systemActivityDescriptor,type.getName());
		descriptor.setUserId(System.getProperty("user.name"));
		descriptor.setName(configFile.getName());
		descriptor.setDescription(configFile.getName());
		if(defaultModifierPeriod==null){
			// A null period takes the default enabled period for the type's name.
			descriptor.setEnabledPeriod(ModifiersDisplayUtil.getDefaultEnabledPeriod(type.getName()));
		}
		else{
			descriptor.setEnabledPeriod(defaultModifierPeriod);
		}
		// Long.MIN_VALUE means no valid time was given, so the panel's time zero is used.
		if(defaultValidTime==Long.MIN_VALUE){
			descriptor.setValidTime(context.getTimeZero());
		}
		else{
			descriptor.setValidTime(defaultValidTime);
		}
		descriptor.setEnabled(true);
		// Neither the new descriptor nor the modifier is added to the cached list here.
		return new DisplayParameterModifier(type.getName(),descriptor,configFile);
	}
    /**
     * Loads a default modifier for a TimeSeriesSets
     */
    public DisplayTimeSeriesModifier createNewModifier(ModifierEditorType type, long defaultValidTime,Period defaultModifierPeriod, TimeSeriesSets timeSeriesSets) {
        // The locations and module instances are taken from the sets themselves, so the narrowing
        // in the private overload keeps the sets that match them.
        Locations locations = timeSeriesSets.getLocations();
        ModuleInstanceDescriptors moduleInstanceList= timeSeriesSets.getModuleInstanceDescriptors();
        return createNewModifier(type,defaultValidTime, defaultModifierPeriod,locations, moduleInstanceList, timeSeriesSets);
    }

    /**
     * Loads a default modifier for a TimeSeriesSets for specific locations and module instances.
     * Returns null when the default modifier type is not supported.
     */
    private DisplayTimeSeriesModifier createNewModifier(ModifierEditorType type, long defaultValidTime,Period defaultModifierPeriod, Locations locations, ModuleInstanceDescriptors moduleInstanceList, TimeSeriesSets timeSeriesSets) {
        if (type == null) throw new IllegalArgumentException("type == null");
        if (locations == null) throw new IllegalArgumentException("locations == null");
        if (moduleInstanceList == null) throw new IllegalArgumentException("moduleInstanceList == null");
        if (timeSeriesSets == null) throw new IllegalArgumentException("timeSeriesSets == null");
        log.debug("Creating modifier " + type.getName() + " for : " + ModifiersDisplayUtil.getTimeSeriesSetsInfo(timeSeriesSets));
        // Sub-sets are extracted by module instance first, then by location.
        TimeSeriesSets tmpSets = timeSeriesSets.extractSubSets(moduleInstanceList);
        TimeSeriesSets sets = tmpSets.extractSubSets(locations);

        if(defaultModifierPeriod==null){
        	defaultModifierPeriod=ModifiersDisplayUtil.getDefaultEnabledPeriod(type.getName());
        }

		ModifierDescriptor descriptor=ModifiersDisplayUtil.createModifierDescriptor( dataStore,systemActivityDescriptor, type,sets,defaultModifierPeriod);		
        // defaultValidTime is set as given here; no time zero is substituted for it.
        descriptor.setValidTime(defaultValidTime);
        TimeSeriesModifier newMod=null;
        Object defaultModifierObject = type.getDefaultModifier();
        if (!(defaultModifierObject instanceof TimeSeriesModifier)) {
            throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
        }

        TimeSeriesModifier defaultMod = (TimeSeriesModifier) defaultModifierObject;

        // A fresh modifier of the default's class is built with the default's settings but with
        // the enabled period chosen above.
        if (defaultMod instanceof TransformationTimeSeriesModifier) {
            TransformationTimeSeriesModifier mod = (TransformationTimeSeriesModifier) defaultMod;
            newMod = new TransformationTimeSeriesModifier(defaultModifierPeriod, mod.getDelayMillis(), mod.getMultiplier(), mod.getDivider(), mod.getIncrementer());
        } else if (defaultMod instanceof ConstantValueTimeSeriesModifier) {
            ConstantValueTimeSeriesModifier mod = (ConstantValueTimeSeriesModifier) defaultMod;
            newMod = new ConstantValueTimeSeriesModifier(defaultModifierPeriod, mod.getValue());
        } else if (defaultMod instanceof QualityTimeSeriesModifier) {
            QualityTimeSeriesModifier mod = (QualityTimeSeriesModifier) defaultMod;
            newMod = new QualityTimeSeriesModifier(defaultModifierPeriod, mod.getQuality());
        } else {
            // Any other class of default modifier raises the error flag and yields null, even
            // though a descriptor has already been created for it.
            this.log.error("Creating a TimeSeriesModifier for type" + type.getName() + " and default modifier " + defaultMod.getClass().getName() + " not supported yet !");
            this.anyErrorRecentlyDetected = true;
            return null;
        }
        return new DisplayTimeSeriesModifier(descriptor, newMod, sets);
    }

	/**
	 * Each active module parameter file's name is used as a module instance id. Files whose id has
	 * no descriptor are logged and left out of the map.
	 */
	private HashMap<ModuleInstanceDescriptor, ConfigFile> collectModuleInstancesSuitableForParameterModifiers() {
    	RegionConfig regionConfig=dataStore.getConfig().getDefaultRegionConfig();
    	ModuleInstanceDescriptors  moduleInstanceDescriptors=regionConfig.getModuleInstanceDescriptors();
    	HashMap<ModuleInstanceDescriptor,ConfigFile> map=new HashMap<ModuleInstanceDescriptor,ConfigFile>();
		ActiveConfigFiles activeConfigFiles= dataStore.getConfig().getDefaultConfigFiles();
		ConfigFileSelection<ModuleInstanceDescriptor> configFileSelection=activeConfigFiles.getActiveModuleParFiles();
		for(int i=0,n=configFileSelection.size();i<n;i++){
			ConfigFile configFile=configFileSelection.get(i);
			ModuleInstanceDescriptor modInstDescriptor=moduleInstanceDescriptors.get(configFile.getName());
			if(modInstDescriptor==null){
				this.log.error("Cannot found  ModuleInstanceDescriptor for id "+configFile.getName());
			}
			else{
				map.put(modInstDescriptor, configFile);
			}
		}
		return map;
	}

    public void deleteModifier(Modifier modifier) {
	    // The selected segment, if any, is marked invalid, because its modifiers change.
	    SegmentNode segmentNode=FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
	    if(segmentNode!=null) segmentNode.setSegmentStatusToInvalid();
		ModifierDescriptor descriptor=modifier.getDescriptor();
		// Hiding comes first, so a saved or canceled descriptor is dropped from the visible lists.
		descriptor.setVisible(false);
		// A saved or already canceled descriptor only fires a change event. An unsaved one is
		// canceled in the parameter modifiers, the time series blobs and the descriptors, in that
		// order, and the cached list is not rebuilt here.
		if(descriptor.isEverSaved()||descriptor.isCanceled()){
			dataStore.getRuns().getModifierDescriptors().fireChangeEvent();
		}
		else{
			dataStore.getRuns().getModuleParameterModifiers().cancel(descriptor);
			dataStore.getRuns().getTimeSeriesBlobs().cancelModifier(descriptor);
			dataStore.getRuns().getModifierDescriptors().cancel(descriptor);
		}
    }   
    
    public void copyModifier(Modifier modifier){
	    SegmentNode segmentNode=FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
	    if(segmentNode!=null) segmentNode.setSegmentStatusToInvalid();
		// A time series modifier gets a new invisible, cancelable descriptor with the original's
		// properties, and its modifiers are recreated under it before the cached list is rebuilt.
		if(modifier instanceof DisplayTimeSeriesModifier){
			DisplayTimeSeriesModifier displayModifier=(DisplayTimeSeriesModifier)modifier;
			String modType=modifier.getDescriptor().getModType();
			ModifierDescriptor newDescriptor=dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(systemActivityDescriptor,modType);
			newDescriptor.copyPropertiesFrom(displayModifier.getDescriptor());
			if(displayModifier.hasMultipleModifiers()){
				copyMultipleModifiers(displayModifier,newDescriptor);
			}
			else{
				ModifiersCreationUtil.createTimeSeriesModifier(newDescriptor,displayModifier.getTimeSeriesModifier(),displayModifier.getTimeSeriesSets(),dataStore);
			}
	        modifierList=updateModifierList();
		}
		if(modifier instanceof DisplayParameterModifier){
			DisplayParameterModifier paramModifier=(DisplayParameterModifier)modifier;
			// Parameter modifiers are copied with their own descriptor; copyModelParameterModifier
			// rebuilds the list, and its boolean result is ignored.
			copyModelParameterModifier(paramModifier.getModAppliesToConfigFiles(),paramModifier.getDescriptor(),paramModifier.getConfigXml());
		}
	}

	private void copyMultipleModifiers(DisplayTimeSeriesModifier displayModifier, ModifierDescriptor newDescriptor) {
		// Modifiers and sets pair by index, with one modifier created for each set under the new
		// descriptor.
		TimeSeriesModifier[] mods=displayModifier.getTimeSeriesModifiers();
		TimeSeriesSets sets=displayModifier.getTimeSeriesSets();
		// The equal length is checked only when Java assertions are enabled.
		assert(mods.length==sets.size());
		for(int i=0,n=mods.length;i<n;i++){
			ModifiersCreationUtil.createTimeSeriesModifier(newDescriptor,mods[i],new TimeSeriesSets(sets.get(i)),dataStore);
		}		
	}    	    
}
