/*
 * Static helpers that pick a template filler and copy model-parameter groups and tables while
 * replacing "@name@" placeholders with a location's attribute values. createTemplateFiller chooses
 * a model-loop or table-loop filler from the template configuration. The string inject methods
 * strip the '@' markers, look the name up in the region's attribute definitions, and render the
 * location's value as text at the run's time0, or at Long.MAX_VALUE when the run descriptor is
 * NONE. createNewModelParameterGroupComplexType deep-copies a group's parameters, passes each copy
 * to an injector chosen by its value kind, and drops parameters whose injection yields null.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import nl.ixvodex.fews.castor.TemplateLocationLoopingComplexType;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.BooleanParameterInjector;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.DateTimeInjector;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.DoubleParameterInjector;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.IntegerParameterInjector;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.ModelParameterTypeInjector;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.TableParameterInjector;
import nl.ixvodex.fews.system.plugin.generaladapter.modelloop.TextParameterInjector;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TemplateFillerUtil {

	private static final Logger log = LogManager.getLogger();

	private TemplateFillerUtil() {
		// inhibit constructor
	}

	/**
	 * Model loops take precedence: when a template has both kinds of loop, only the model loops
	 * are used. A template with neither kind of loop raises a DataStoreException.
	 */
	public static TemplateFiller createTemplateFiller(TemplateLocationLoopingComplexType templateFile, RegionConfig regionConfig, TaskRunDescriptor runDescriptor) throws DataStoreException {
		if ( templateFile.getLocationModelLoopCount() > 0 ) {
			return new ModelTemplateFiller( templateFile.getLocationModelLoop(), regionConfig, runDescriptor );
		} else if ( templateFile.getLocationTableLoopCount() > 0 ) {
			return new TableTemplateFiller(regionConfig.getLocations(), regionConfig.getLocationSets(), regionConfig, runDescriptor, templateFile.getLocationTableLoop());
		} else {
			throw new DataStoreException("It was possible to create a template filler!");
		}
	}

	public static AttributeDef getAttribute( AttributeDefs attributeDefs, String attributeName ) {
		if ( (attributeName != null) && (attributeName.charAt( 0 ) == '@') && (attributeName.charAt( attributeName.length() - 1 ) == '@' ) ) {
			attributeName = attributeName.substring( 1, attributeName.length() - 1 );
			AttributeDef attributeDef = attributeDefs.get( attributeName );
			if ( attributeDef == null ) {
				log.error( "Cannot inject location attributes into parameters file because attribute:" + attributeName + " is not a known attribute" );
				return null;
			}
			return attributeDef;
		}
		return null;
	}

	public static void fillRowComplexType(RowComplexType row, RowComplexType rowIn, Location location, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, boolean applyModifiers ) {
		row.setA(injectLocationAttribute(rowIn.getA(), location, regionConfig,taskRunDescriptor, applyModifiers));
		row.setB(injectLocationAttribute(rowIn.getB(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setC(injectLocationAttribute(rowIn.getC(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setD(injectLocationAttribute(rowIn.getD(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setE(injectLocationAttribute(rowIn.getE(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setF(injectLocationAttribute(rowIn.getF(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setG(injectLocationAttribute(rowIn.getG(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setH(injectLocationAttribute(rowIn.getH(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setI(injectLocationAttribute(rowIn.getI(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setJ(injectLocationAttribute(rowIn.getJ(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setK(injectLocationAttribute(rowIn.getK(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setL(injectLocationAttribute(rowIn.getL(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setM(injectLocationAttribute(rowIn.getM(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setN(injectLocationAttribute(rowIn.getN(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setO(injectLocationAttribute(rowIn.getO(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setP(injectLocationAttribute(rowIn.getP(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setQ(injectLocationAttribute(rowIn.getQ(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setR(injectLocationAttribute(rowIn.getR(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setS(injectLocationAttribute(rowIn.getS(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setT(injectLocationAttribute(rowIn.getT(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setU(injectLocationAttribute(rowIn.getU(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setV(injectLocationAttribute(rowIn.getV(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setW(injectLocationAttribute(rowIn.getW(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setX(injectLocationAttribute(rowIn.getX(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setY(injectLocationAttribute(rowIn.getY(), location, regionConfig, taskRunDescriptor, applyModifiers));
		row.setZ(injectLocationAttribute(rowIn.getZ(), location, regionConfig, taskRunDescriptor, applyModifiers));
	}

	/**
	 * The whole string is evaluated by a TextAttributeFunction instead of the '@' lookup used by
	 * injectLocationAttribute. A null input returns null before any function is built.
	 */
	public static String resolveLocationAttribute(String attribute, Location location, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor ) {
		if ( attribute == null ) {
			return null;
		}
		TextAttributeFunction function = new TextAttributeFunction( regionConfig, taskRunDescriptor, attribute, ConfigFile.NONE, "attribute function %1$s", new Object[]{attribute} );
		// For TaskRunDescriptor.NONE the evaluation time is Long.MAX_VALUE instead of time0.
		// injectLocationAttribute makes the same choice when it reads the location's attributes.
		return function.getText( location, taskRunDescriptor == TaskRunDescriptor.NONE ? Long.MAX_VALUE : taskRunDescriptor.getTime0() );
	}

	/**
	 * When getAttribute finds no definition (null, unwrapped or unknown name), the input text is
	 * returned as it is. This lets callers pass every cell or field through without checking it
	 * first.
	 */
	public static String injectLocationAttribute( String attributeName, Location location, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, boolean applyModifiers ) {
		AttributeDef attributeDef = getAttribute( regionConfig.getAttributeDefs(), attributeName );
		if ( attributeDef == null ) return attributeName;
		return injectLocationAttribute( attributeDef, location, taskRunDescriptor, applyModifiers );
	}

	/**
	 * This overload behaves like the one above but always applies modifiers.
	 */
	public static String injectLocationAttribute( String attributeName, Location location, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor ) {
		AttributeDef attributeDef = getAttribute( regionConfig.getAttributeDefs(), attributeName );
		if ( attributeDef == null ) return attributeName;
		return injectLocationAttribute( attributeDef, location, taskRunDescriptor, true );
	}

	/**
	 * The location's attributes are read at time0, or at Long.MAX_VALUE for a NONE run, and
	 * formatted by the definition's type. With applyModifiers false, every type is read from
	 * getUnmodified() instead. Any type other than the four handled here throws a
	 * RuntimeException.
	 */
	public static String injectLocationAttribute( AttributeDef attributeDef, Location location, TaskRunDescriptor taskRunDescriptor, boolean applyModifiers ) {
		if ( attributeDef == null ) {
			throw new IllegalArgumentException( "attributeDef == null" );
		}
		if ( location == null ) {
			throw new IllegalArgumentException( "location == null" );
		}
		if ( taskRunDescriptor == null ) {
			throw new IllegalArgumentException( "taskRunDescriptor == null" );
		}

		Attributes attributes = location.getAttributes(taskRunDescriptor == TaskRunDescriptor.NONE ? Long.MAX_VALUE : taskRunDescriptor.getTime0());
		// One string can carry only one value, so a location with several values for this
		// attribute is rejected as a configuration error.
		if ( attributes.getValueCount( attributeDef ) > 1 ) {
			throw new RuntimeException( "Config.Error: Multiple values defined for attribute " + attributeDef.getId() + " for location " + location.getId() );
		}
		if ( attributeDef.getType() == AttributeDef.Type.TEXT ) {
			return applyModifiers ? attributes.getText( taskRunDescriptor, attributeDef ) : attributes.getUnmodified().getText( taskRunDescriptor, attributeDef );
		} else if ( attributeDef.getType() == AttributeDef.Type.NUMBER ) {
			// The number is narrowed to float before String.valueOf, which shortens the text. For
			// example, 0.30000000000000004 becomes "0.3" and 12 becomes "12.0".
			return String.valueOf( applyModifiers ? (float) attributes.getNumber( taskRunDescriptor, attributeDef ) : (float) attributes.getUnmodified().getNumber( taskRunDescriptor, attributeDef ) );
		} else if ( attributeDef.getType() == AttributeDef.Type.BOOLEAN ) {
			Boolean bol = applyModifiers ? attributes.getBoolean( taskRunDescriptor, attributeDef ) : attributes.getUnmodified().getBoolean( taskRunDescriptor, attributeDef );
			return bol == null ? null : String.valueOf( bol );
		} else if ( attributeDef.getType() == AttributeDef.Type.DATETIME ) {
			long value = applyModifiers ? attributes.getDateTime( taskRunDescriptor, attributeDef ) : attributes.getUnmodified().getDateTime( taskRunDescriptor, attributeDef );
			// Long.MIN_VALUE is treated as "no date" and gives null instead of a formatted time. A
			// null Boolean is handled the same way.
			return value == Long.MIN_VALUE ? null : DateUtils.toString( value );
		} else {
			throw new RuntimeException( "Unknown attribute type" );
		}
	}

	/**
	 * The id is always resolved through resolveLocationAttribute, while name and locationId are
	 * resolved only when resolveAttributes is true. Description, model, valid period and readonly
	 * are set straight from the source. With resolveAttributes false, no injector runs and every
	 * copied parameter is kept.
	 */
	public static ModelParameterGroupComplexType createNewModelParameterGroupComplexType( ModelParameterGroupComplexType modelParameterGroupComplexTypeSrc, boolean applyModifiers, Location location, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, boolean resolveAttributes) {
		ModelParameterGroupComplexType modelParameterGroupComplexType = new ModelParameterGroupComplexType();
		modelParameterGroupComplexType.setId( resolveLocationAttribute( modelParameterGroupComplexTypeSrc.getId(), location, regionConfig, taskRunDescriptor ) );
		modelParameterGroupComplexType.setDescription( modelParameterGroupComplexTypeSrc.getDescription() );
		modelParameterGroupComplexType.setName( resolveAttributes ? resolveLocationAttribute( modelParameterGroupComplexTypeSrc.getName(), location, regionConfig, taskRunDescriptor ) : modelParameterGroupComplexTypeSrc.getName() );
		modelParameterGroupComplexType.setModel( modelParameterGroupComplexTypeSrc.getModel() );
		modelParameterGroupComplexType.setValidPeriod( modelParameterGroupComplexTypeSrc.getValidPeriod() );
		modelParameterGroupComplexType.setLocationId( resolveAttributes ? resolveLocationAttribute( modelParameterGroupComplexTypeSrc.getLocationId(), location, regionConfig, taskRunDescriptor ) : modelParameterGroupComplexTypeSrc.getLocationId() );

		modelParameterGroupComplexType.setReadonly(modelParameterGroupComplexTypeSrc.getReadonly());

		ModelParameterComplexType[] modelParameters = modelParameterGroupComplexTypeSrc.getModelParameterGroupComplexTypeChoice().getParameter();
		ModelParameterComplexType[] modelParametersNew = new ModelParameterComplexType[modelParameters.length];
		// The injectors receive the copied choice objects, and their result is only checked for
		// null. Copying first therefore keeps any changes they make out of the source group.
		copyModelParameterComplexType( modelParameters, modelParametersNew );


		ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = new ModelParameterGroupComplexTypeChoice();

		// This unbraced if governs the whole for loop that follows.
		if(resolveAttributes)
				for ( int i = 0; i < modelParametersNew.length; i++ ) {
			modelParametersNew[i]= injectLocationAttribute( modelParametersNew[i], applyModifiers, location, taskRunDescriptor, regionConfig );
		}

		// Parameters whose injection returned null are removed here. The resulting array can
		// therefore be shorter than the source's. For example, 5 source parameters with 1 rejected
		// leave 4.
		modelParametersNew = (ModelParameterComplexType[]) Clasz.get( ModelParameterComplexType.class ).removeNull( modelParametersNew );
		modelParameterGroupComplexTypeChoice.setParameter(modelParametersNew);

		modelParameterGroupComplexType.setModelParameterGroupComplexTypeChoice(modelParameterGroupComplexTypeChoice);
		return modelParameterGroupComplexType;
	}

	/**
	 * A null table gives null. Otherwise a new table is built with a fresh row object per source
	 * row, added at the same index i so the order is kept. Column units, ids, metadata and types
	 * are set from the source getters with no further copying.
	 */
	public static GlobalTableComplexType copyGlobalTableComplexType( GlobalTableComplexType globalTableComplexType ) {
		if ( globalTableComplexType == null ) {
			return null;
		}
		GlobalTableComplexType globalTableComplexTypeNew = new GlobalTableComplexType();
		globalTableComplexTypeNew.setColumnUnits( globalTableComplexType.getColumnUnits() );
		globalTableComplexTypeNew.setColumnIds( globalTableComplexType.getColumnIds() );
		globalTableComplexTypeNew.setColumnMetaData( globalTableComplexType.getColumnMetaData() );
		globalTableComplexTypeNew.setColumnTypes( globalTableComplexType.getColumnTypes() );
		for ( int i = 0; i < globalTableComplexType.getRowCount(); i++ ) {
			RowComplexType row = globalTableComplexType.getRow( i );
			RowComplexType rowNew = new RowComplexType();
			// The row is registered before its cells are set. This is harmless because the same
			// object is filled afterwards.
			globalTableComplexTypeNew.addRow( i, rowNew );
			rowNew.setA( row.getA() );
			rowNew.setB( row.getB() );
			rowNew.setC( row.getC() );
			rowNew.setD( row.getD() );
			rowNew.setE( row.getE() );
			rowNew.setF( row.getF() );
			rowNew.setG( row.getG() );
			rowNew.setH( row.getH() );
			rowNew.setI( row.getI() );
			rowNew.setJ( row.getJ() );
			rowNew.setK( row.getK() );
			rowNew.setL( row.getL() );
			rowNew.setM( row.getM() );
			rowNew.setN( row.getN() );
			rowNew.setO( row.getO() );
			rowNew.setP( row.getP() );
			rowNew.setQ( row.getQ() );
			rowNew.setR( row.getR() );
			rowNew.setS( row.getS() );
			rowNew.setT( row.getT() );
			rowNew.setU( row.getU() );
			rowNew.setV( row.getV() );
			rowNew.setW( row.getW() );
			rowNew.setX( row.getX() );
			rowNew.setY( row.getY() );
			rowNew.setZ( row.getZ() );
		}
		return globalTableComplexTypeNew;
	}

	/**
	 * The destination array is filled slot by slot, so it must be at least as long as the source.
	 * Only id, name, description and the six choice values are transferred. The table goes through
	 * copyGlobalTableComplexType, so a null table stays null.
	 */
	private static void copyModelParameterComplexType( ModelParameterComplexType[] modelParametersSrc, ModelParameterComplexType[] modelParametersNew ) {
		for ( int i = 0; i < modelParametersSrc.length; i++ ) {
			ModelParameterComplexType modelParameter = new ModelParameterComplexType();

			modelParameter.setId( modelParametersSrc[i].getId() );
			modelParameter.setName( modelParametersSrc[i].getName() );
			modelParameter.setDescription( modelParametersSrc[i].getDescription() );
			ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = new ModelParameterComplexTypeChoice();
			ModelParameterComplexTypeChoice modelParameterComplexTypeChoiceSrc = modelParametersSrc[i].getModelParameterComplexTypeChoice();
			modelParameterComplexTypeChoice.setDblValue( modelParameterComplexTypeChoiceSrc.getDblValue() );
			modelParameterComplexTypeChoice.setIntValue( modelParameterComplexTypeChoiceSrc.getIntValue() );
			modelParameterComplexTypeChoice.setStringValue( modelParameterComplexTypeChoiceSrc.getStringValue() );
			modelParameterComplexTypeChoice.setBoolValue( modelParameterComplexTypeChoiceSrc.getBoolValue() );
			modelParameterComplexTypeChoice.setDateTimeValue( modelParameterComplexTypeChoiceSrc.getDateTimeValue() );
			modelParameterComplexTypeChoice.setTable( copyGlobalTableComplexType( modelParameterComplexTypeChoiceSrc.getTable() ) );
			modelParameter.setModelParameterComplexTypeChoice( modelParameterComplexTypeChoice );
			modelParametersNew[i] = modelParameter;
		}
	}

	/**
	 * A null result from the injector makes this method return null, which
	 * createNewModelParameterGroupComplexType uses to drop the parameter. Otherwise the same
	 * choice object is set back on the parameter.
	 */
	private static ModelParameterComplexType injectLocationAttribute( ModelParameterComplexType modelParameter, boolean applyModifiers, Location location, TaskRunDescriptor taskRunDescriptor, RegionConfig regionConfig ) {
		ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = modelParameter.getModelParameterComplexTypeChoice();
		ModelParameterTypeInjector attributeInjector = getAttributeInjector( modelParameterComplexTypeChoice );
		attributeInjector.setApplyModifiers( applyModifiers );
		if ( attributeInjector.inject( modelParameterComplexTypeChoice, location, taskRunDescriptor, regionConfig ) == null ) {
			return null;
		} else {
			modelParameter.setModelParameterComplexTypeChoice( modelParameterComplexTypeChoice );
			return modelParameter;
		}
	}

	/**
	 * The value kinds are checked in a fixed order: text, boolean, double, integer, table,
	 * date-time. The first non-null one decides, so a choice with both a string and a double set
	 * gets the text injector. A choice with none of them set throws.
	 */
	private static ModelParameterTypeInjector getAttributeInjector( ModelParameterComplexTypeChoice modelParameterComplexTypeChoice ) {
		if ( modelParameterComplexTypeChoice.getStringValue() != null ) {
			return new TextParameterInjector();
		} else if ( modelParameterComplexTypeChoice.getBoolValue() != null ) {
			return new BooleanParameterInjector();
		} else if ( modelParameterComplexTypeChoice.getDblValue() != null ) {
			return new DoubleParameterInjector();
		} else if ( modelParameterComplexTypeChoice.getIntValue() != null ) {
			return new IntegerParameterInjector();
		} else if ( modelParameterComplexTypeChoice.getTable() != null ) {
			return new TableParameterInjector();
		} else if ( modelParameterComplexTypeChoice.getDateTimeValue() != null ) {
			return new DateTimeInjector();
		} else {
			throw new RuntimeException( "unknown parameter type detected, please add this type to the code" );
		}
	}

}
