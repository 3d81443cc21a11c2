/*
 * Builds the region's registry of what-if templates from all what-if template config files and
 * checks config-file properties against the active config files. create parses each file, collects
 * the template ids defined across all files and builds the value types from every parsed file
 * together. It then makes one builder per template with its modifiers, properties and location
 * set, links references by id through WhatIfTemplatesUtil.addWhatIfReferences, builds each
 * template and stores the results in a map keyed by id. Bad entries are logged and skipped. If no
 * file parses, or a final duplicate id is found, NONE is returned.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.fews.castor.WhatIfTemplateComplexType;
import nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem;
import nl.ixvodex.fews.castor.WhatIfTemplatePropertyComplexType;
import nl.ixvodex.fews.castor.WhatIfTemplatesComplexType;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.WildcardPattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WhatIfTemplates implements None {
   
	/**
	 * Used only for NONE: empty value types and an empty immutable map, so getWhatIfTemplate
	 * returns null for every id.
	 */
	private WhatIfTemplates() {
    	valueTypes = WhatIfTemplateValueTypes.NONE;
    	whatIfTemplates = Collections.emptyMap();
    	
    }
    
    /**
     * isNone compares identity, so only this instance counts as none; an instance built with zero
     * templates does not.
     */
    public static final WhatIfTemplates NONE = new WhatIfTemplates();
	private static final Logger log = LogManager.getLogger();
	private final WhatIfTemplateValueTypes valueTypes;
	/**
	 * Keyed by template id; the building constructor rejects a second template with an id already
	 * present.
	 */
	private final Map<String,WhatIfTemplate> whatIfTemplates;
	
    
    public WhatIfTemplateValueTypes getValueTypes()
    {
    	return this.valueTypes;
    }
	
	/**
	 * Templates are gathered in a HashSet, so templates that are equal collapse into one.
	 * Templates that differ but share an id are only caught later, in the constructor called by
	 * build.
	 */
	public static final class WhatIfTemplatesBuilder 
	{
	    private final ConfigFile configFile;
		private final WhatIfTemplateValueTypes valueTypes;
		private final Set<WhatIfTemplate> whatIfTemplates = new HashSet<WhatIfTemplate>();
		
		/**
		 * Private, so only create makes builders; it passes ConfigFile.NONE, and any duplicate-id
		 * error is raised through that file.
		 */
		private WhatIfTemplatesBuilder(ConfigFile configFile, WhatIfTemplateValueTypes valueTypes )
		{
			this.configFile = configFile;
			this.valueTypes = valueTypes;
		}

		public void addWhatIfTemplate(WhatIfTemplate whatIfTemplate)
		{
			this.whatIfTemplates.add(whatIfTemplate);
		}
		 
		/**
		 * Throws when two collected templates have the same id.
		 */
		public WhatIfTemplates build() throws Exception
		{
			return new WhatIfTemplates(valueTypes,this.whatIfTemplates,configFile);
		}
	}

	/**
	 * Returns every config-file value type whose type and pattern match no active config file,
	 * including those of all templates reached through references, searched depth first. A value
	 * type can appear more than once when several templates reach the same one. An empty list
	 * means every such property has at least one candidate file.
	 */
	public static List<WhatIfTemplateConfigFileType> validate(ActiveConfigFiles activeConfigFiles, WhatIfTemplate whatIfTemplate)
	{
		List<WhatIfTemplateConfigFileType> errors = new ArrayList<WhatIfTemplateConfigFileType>();
        for (WhatIfProperty whatIfProperty: whatIfTemplate.getWhatIfProperties())
        {
			       if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
			        	    WhatIfTemplateConfigFileType configFileType = (WhatIfTemplateConfigFileType)whatIfProperty.getValueType();
                    String pattern = configFileType.getPattern();
	            	// The value type stores the config type as a string, which ConfigType.get
	            	// turns into the lookup key.
	            	ArrayList<ConfigFile> configFiles = getConfigFiles(activeConfigFiles, ConfigType.get(configFileType.getType()), pattern);
	            	if (configFiles.isEmpty()) 
	            		errors.add(configFileType);
                    }
		}
        for (WhatIfTemplateReference whatIfTemplateReference :whatIfTemplate.getWhatIfTemplateReferences()) 
        	errors.addAll(validate(activeConfigFiles,whatIfTemplateReference.getWhatIfTemplate()));

        return errors;
	}
	
	/**
	 * Returns the active files of the given type whose names match the wildcard pattern, in the
	 * order of the selection. The pattern "*" skips building a matcher and uses ANY. With no
	 * active files of that type, the result is a new empty list.
	 */
	public static ArrayList<ConfigFile>  getConfigFiles(ActiveConfigFiles activeConfigFiles, ConfigType configType, String pattern)
	{
		 ConfigFileSelection activeFiles = activeConfigFiles.getActiveConfigFiles(configType);
		 if (activeFiles.isEmpty())
			 return new ArrayList<ConfigFile>();
		 ConfigFiles configFilesForActiveConfigFiles = activeFiles.getConfigFiles();
		 WildcardPattern wildcardPattern = pattern.equals("*") ? WildcardPattern.ANY : new WildcardPattern(pattern);
		 ArrayList<ConfigFile> arrayList = new ArrayList<ConfigFile>(configFilesForActiveConfigFiles.size());
		 for (int i = 0 ; i < configFilesForActiveConfigFiles.size() ;i ++)
			 if (wildcardPattern.matches(configFilesForActiveConfigFiles.get(i).getName()))
				 arrayList.add(configFilesForActiveConfigFiles.get(i));
		return arrayList;
	}

	/**
	 * A file that cannot be unmarshalled is logged and yields null, which create treats as "skip
	 * this file".
	 */
	private static WhatIfTemplatesComplexType getComplexType(ConfigFile template)
	{
		
		try
		{
			return template.unmarshal(WhatIfTemplatesComplexType.class);
		}
	    catch (Exception e)
	    {
		 log.error("Config.Error: %s",e);
		 return null;
	    }
	   }
	
	/**
	 * Runs in two passes so that references can point to templates defined in any file or later in
	 * the same file.
	 */
	static WhatIfTemplates create(ConfigFileSelection<RegionConfigType> configFileSelection,WorkflowDescriptors workflowDescriptors, ModifierTypes modifierTypes,LocationSets locationSets)
	{
		ConfigFile[] templateFiles = configFileSelection.getAll(RegionConfigType.WHAT_IF_TEMPLATES);
		if (templateFiles.length==0)
			return NONE;
		// Sorting fixes the processing order, and the LinkedHashMap below keeps it for the second
		// pass. Because builders are merged with putAll, a template id defined in several files
		// ends up with the builder from the last file in that order.
		Arrays.sort(templateFiles);
		Map<ConfigFile, WhatIfTemplatesComplexType> templateMapByFile = new LinkedHashMap<ConfigFile, WhatIfTemplatesComplexType>(templateFiles.length);
	   // First pass over all parsed files: every referenced template id is collected once. The
	   // defined template ids are collected too; the second pass only accepts references to those.
	   UniqueList<String> whatIfTemplateRefs =Clasz.strings.newUniqueList() ;
	   UniqueList<String> whatIfTemplateIds =Clasz.strings.newUniqueList() ;
		for (ConfigFile configFile : templateFiles) 
		{
				WhatIfTemplatesComplexType template = getComplexType(configFile);
				if (template==null)
					continue;
				 templateMapByFile.put(configFile, template);
	             // Logs a referenced id that was already seen in any earlier template or file; the
	             // list itself keeps each id once.
	             addWhatIfTemplateReferences(whatIfTemplateRefs, template);
	             // Defined ids from all files are gathered before any reference is checked.
	             for (WhatIfTemplateComplexType definedTemplate : template.getWhatIfTemplate())
	            	 if (!whatIfTemplateIds.contains(definedTemplate.getId()))
	            		 whatIfTemplateIds.add(definedTemplate.getId());
		}
		// Reached only when every template file failed to parse.
		if (templateMapByFile.isEmpty())
			return NONE;
		// Built from all files at once, so a property in one file can use a value type declared in
		// another.
		WhatIfTemplateValueTypes valueTypes = WhatIfTemplateValueTypes.createFromCastor(templateMapByFile.values().toArray(new WhatIfTemplatesComplexType[]{}));
		
		Map<String, nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder> allWhatIfTemplates =
				new HashMap<String, nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder>();
		Map<nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> whatIfReferencesToWhatIfTemplates = new HashMap<nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder, Set<String>>();
		// A failure while building one file's templates is logged and drops only that file's
		// templates; the other files are still processed.
		templateMapByFile.forEach((ConfigFile configFile, WhatIfTemplatesComplexType complexType) ->
		{
			try {
				Map<String, nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder> whatIfTemplates = 
				createWhatIfBuilderWithoutWhatIfReferences(modifierTypes,workflowDescriptors,locationSets,valueTypes,complexType,configFile);

				// Needs the builders of this file first, because the reference map is keyed by
				// builder, not by id.
				Map<nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> references = getWhatIfReferences(complexType,whatIfTemplates,whatIfTemplateIds);
				
				allWhatIfTemplates.putAll(whatIfTemplates);
				whatIfReferencesToWhatIfTemplates.putAll(references);
			} catch (Exception e) {
				log.error("Config.Error: It was not possible to create the what if templates %s" , e);
			}
			
		});
		// Links references only after every file has its builders, so each referenced id can be
		// found in any file.
		WhatIfTemplatesUtil.addWhatIfReferences(whatIfReferencesToWhatIfTemplates);
		// All templates go into one registry with no owning file, hence ConfigFile.NONE.
		WhatIfTemplatesBuilder whatIfTemplateBuilder = new  WhatIfTemplatesBuilder(ConfigFile.NONE, valueTypes);
		
		
		// Each builder is built once; the HashMap order does not matter because the result is
		// stored by id again.
		allWhatIfTemplates.values().forEach((WhatIfTemplate.WhatIfTemplateBuilder templateBuilder) ->  {
			whatIfTemplateBuilder.addWhatIfTemplate(templateBuilder.build());
		});
		
		// Building the registry throws if two built templates report the same id; that case is
		// logged and NONE is returned.
		try {
			return whatIfTemplateBuilder.build();
			
		} catch (Exception e) {
			 log.error("Config.Error: It was not possible to create the what if templates %s",e);
			 return NONE;
		}
	}
    
	/**
	 * Records each referenced id once across all files. For example, if template A refers to B and
	 * template C also refers to B, the second B is logged as a duplicate and B stays in the list
	 * once.
	 */
	private static void addWhatIfTemplateReferences(UniqueList<String> whatIfTemplateRefs,WhatIfTemplatesComplexType template) 
	{
		Map<String,WhatIfTemplate.WhatIfTemplateBuilder> whatIfTemplates = new HashMap<String, WhatIfTemplate.WhatIfTemplateBuilder>();
		Set<String> whatIfTemplateRefsSet = Arrays.stream(template.getWhatIfTemplate()).map(WhatIfTemplateComplexType::getId).collect(Collectors.toSet());

		for (WhatIfTemplateComplexType whatIfTemplate :template.getWhatIfTemplate()) 
		{
			Arrays.stream(whatIfTemplate.getWhatIfTemplateId()).forEach(whatIf-> {
				// Add it to the reference list
				if (whatIfTemplateRefs.contains(whatIf)) 
					log.error("Config.Error: What-if template %s has an duplicated reference to what-if template %s",whatIfTemplate.getId(),whatIf);
				else
					whatIfTemplateRefs.add(whatIf);
			});
		}
	}
	/**
	 * The third argument is the list of defined template ids. A reference to an id that is not
	 * defined is logged and dropped. The LinkedHashSet keeps reference order and removes repeats,
	 * so references [B, X, B] with defined ids {A, B} give {B}, and X is logged.
	 */
	private static Map<nl.ixvodex.fews.system.data.config.region.WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> getWhatIfReferences(WhatIfTemplatesComplexType template,Map<String,WhatIfTemplate.WhatIfTemplateBuilder> whatIfTemplates, UniqueList<String> whatIfTemplateRefs) {
		Map<WhatIfTemplate.WhatIfTemplateBuilder,Set<String>> referencesMap = new HashMap<WhatIfTemplate.WhatIfTemplateBuilder,Set<String>>();
		Set<String> whatIfTemplateRefsSet = Arrays.stream(template.getWhatIfTemplate()).map(WhatIfTemplateComplexType::getId).collect(Collectors.toSet());
		// Collect the known references of each what-if template per builder
			for (WhatIfTemplateComplexType whatIfTemplate :template.getWhatIfTemplate()) 
			{
				LinkedHashSet<String> references = new LinkedHashSet<String>();
				Arrays.stream(whatIfTemplate.getWhatIfTemplateId()).forEach(whatIf-> 
				{

					if (!whatIfTemplateRefs.contains(whatIf)) 
					{
						log.error("Config.Error: What-if template %s has an invalid what-if reference %s",whatIfTemplate.getId(),whatIf);
						return;
					}
					references.add(whatIf);
				});
				// For an id defined twice in this file, the lookup returns the later builder, so
				// the later template's references replace the earlier ones under that key.
				referencesMap.put(whatIfTemplates.get(whatIfTemplate.getId()),references);
			}
			return  referencesMap;
	}

	/**
	 * When one file defines an id twice, the later template replaces the earlier one and the
	 * duplicate is logged.
	 */
	private static Map<String,WhatIfTemplate.WhatIfTemplateBuilder> createWhatIfBuilderWithoutWhatIfReferences(ModifierTypes modifierTypes,WorkflowDescriptors workflowDescriptors, LocationSets locationSets, WhatIfTemplateValueTypes valueTypes, WhatIfTemplatesComplexType template, ConfigFile configFile) throws Exception
	{
		Map<String,WhatIfTemplate.WhatIfTemplateBuilder> whatIfTemplates = new HashMap<String, WhatIfTemplate.WhatIfTemplateBuilder>();

		for (WhatIfTemplateComplexType whatIfTemplate :template.getWhatIfTemplate()) 
		{
			WhatIfTemplate.WhatIfTemplateBuilder build = createWhatIfTemplate(modifierTypes,workflowDescriptors, locationSets, valueTypes, whatIfTemplate, configFile);
			WhatIfTemplate.WhatIfTemplateBuilder alreadyExists = whatIfTemplates.put(whatIfTemplate.getId(),build);
			if (alreadyExists != null)
				log.error("Config.Error: Duplicate what-if id found:%s", whatIfTemplate.getId());
		}
		return whatIfTemplates;
	}


	/**
	 * The name falls back to the id when it is absent. Properties are added only when a properties
	 * block exists. Modifiers and the location set are always processed and skip bad entries
	 * themselves.
	 */
	private static WhatIfTemplate.WhatIfTemplateBuilder createWhatIfTemplate(ModifierTypes modifierTypes,WorkflowDescriptors workflowDescriptors, LocationSets locationSets, WhatIfTemplateValueTypes valueTypes, WhatIfTemplateComplexType template, ConfigFile configFile) throws Exception
	{
			
			final String id = template.getId();
			String name = template.getName() != null ? template.getName() : id;

			WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder = new WhatIfTemplate.WhatIfTemplateBuilder(id,name);
			
			addModifiers(modifierTypes, template, id, whatIfTemplateBuilder);
			if (template.getProperties()!=null)
			    addWhatIfProperties(template.getProperties(), whatIfTemplateBuilder,valueTypes,configFile);
                addWhatIfLocationSet(locationSets, template, whatIfTemplateBuilder);
               
			return whatIfTemplateBuilder;
	}

	/**
	 * With no location set id, the template gets no location set. An id that is not in
	 * locationSets is logged and the template also gets none.
	 */
	private static void addWhatIfLocationSet(LocationSets locationSets, WhatIfTemplateComplexType template, WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder) {
		if(template.getWhatIfLocationSetId() == null) return;
		String whatIfLocationSetId = template.getWhatIfLocationSetId();
		if(locationSets.get(whatIfLocationSetId) == null){
			log.error("Config.Error: Location set %s is not a valid location set id", whatIfLocationSetId);
			return;
		}

		whatIfTemplateBuilder.setLocationSet(locationSets.get(whatIfLocationSetId));
	}
	
	
	/**
	 * Properties are added in file order; a property whose value type id is not among the known
	 * value types is logged and left out.
	 */
	private static void addWhatIfProperties(WhatIfTemplatePropertiesComplexType properties, WhatIfTemplate.WhatIfTemplateBuilder whatIftemplateBuilder,WhatIfTemplateValueTypes valueTypes, ConfigFile configFile) throws Exception
	{
		
		   WhatIfTemplatePropertiesComplexTypeItem[] list =	properties.getWhatIfTemplatePropertiesComplexTypeItem();
		   for (WhatIfTemplatePropertiesComplexTypeItem whatIfTemplateProperty : list )
		   {
			   WhatIfTemplatePropertyComplexType property = whatIfTemplateProperty.getProperty();
			   String id = property.getId();
			   String name = property.getName();
			   String valueTypeID = property.getValueTypeId();
			   WhatIfTemplateValueType whatIfTemplateValueType = valueTypes.getValueType(valueTypeID);
			   if (whatIfTemplateValueType==null)
				   		log.error("Config.Error: valueTypeId %s is not defined", valueTypeID);
			   else
				  whatIftemplateBuilder.addWhatIfProperty(new WhatIfProperty(id, name, whatIfTemplateValueType));
		   }
	}

	/**
	 * Each listed modifier type id is looked up; unknown ids are logged with the template id and
	 * skipped, and the rest are added in order.
	 */
	private static void addModifiers(ModifierTypes modifierTypes, WhatIfTemplateComplexType template, final String id, WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder)
	{
		 Arrays.stream(template.getModifierType()).forEach(modifierTypeId ->  
			    {	
		                   ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
			    	         if (modifierType==null) 
			    	        		 log.error("Config.Error: Modifier type %s is configured in the what-if templates but does not exist in the modifier types, this type wil not be included in the what-if template with id:%s",modifierTypeId, id);
			                 else 
			                    		whatIfTemplateBuilder.addModifier(modifierType);
		         });
	}
	

	/**
	 * Throws through the given config file on the first duplicate id. No partial registry is
	 * returned.
	 */
	private WhatIfTemplates(WhatIfTemplateValueTypes valueTypes,Set<WhatIfTemplate>  whatIfTemplates,ConfigFile configFile) throws Exception
	{
		this.valueTypes = valueTypes;
		this.whatIfTemplates = new HashMap<String, WhatIfTemplate>();
		for (WhatIfTemplate whatIfTemplate : whatIfTemplates) 
		{
		       WhatIfTemplate alreadyExisting = this.whatIfTemplates.put(whatIfTemplate.getId(), whatIfTemplate);
		       if (alreadyExisting!=null)
		    	  throw configFile.error("There a multiple what if templates configured with id :%s",alreadyExisting.getId());
		}
	}

	/**
	 * Returns null for an id that is not registered, and for every id on NONE.
	 */
	public WhatIfTemplate getWhatIfTemplate(String id) 
	{
		return this.whatIfTemplates.get(id);
	}
	
	public boolean isNone()
	{
		return this == NONE;
	}
}
