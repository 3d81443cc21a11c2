/*
 * Migrates modifiers that set location attributes into one new modifier per modifier type, as a
 * mapping file directs, and writes the result beside the input. convert validates both XML files
 * and builds a (location, attribute) to modifier-type mapping that is checked against the region
 * configuration. It then lets removeSharedModifiers split each existing modifier into the
 * attribute entries it keeps and those moved into shared maps keyed by modifier type.
 * addSharedModifiersToNewModifierType turns each type's collected entries into a single new
 * modifier, keeping the newest value per location and attribute, and appends it to the filtered
 * list. The shared maps are filled by the removal step and only read afterwards, so the two calls
 * must run in that order.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.sharedmodifiers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.LocationAttributeModifierMigrationDefinitionComplexType;
import nl.ixvodex.fews.castor.LocationAttributeModifierMigrationToolComplexType;
import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType;
import nl.ixvodex.fews.castor.pi.ModifierComplexType;
import nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModifiersComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;

/**
 * Migrates location attribute modifiers into shared modifiers.
 */
public final class SharedModifiersConversionTool
{
    private static final Logger log = LogManager.getLogger();

    /**
     * The private constructor keeps the class from being instantiated, since it offers only static
     * methods.
     */
    private SharedModifiersConversionTool()
    {
    }

    /**
     * Returns false after logging when either file fails schema validation or the mapping refers
     * to unknown configuration. A mixed enabled state among the modifiers of one type surfaces as
     * a RuntimeException instead. The input file is not written; the result goes to a sibling file
     * whose name is the input name without extension plus "_migrated.xml".
     */
    public static boolean convert( File modifiersXmlFile, File modifiersMigrationToolXmlFile, RegionConfig regionConfig )
            throws Exception
    {
        try
        {
            // An invalid file stops the run here, before any object is built from it.
            XmlUtils.validate( modifiersXmlFile.getAbsolutePath(), FileUtils.readText( modifiersXmlFile ), CastorUtils.SCHEMA_FACTORY );
        }
        catch ( Exception e )
        {
            log.error( "The provided modifiers file " + modifiersXmlFile + " is not valid!" );
            return false;
        }

        try
        {
            XmlUtils.validate( modifiersMigrationToolXmlFile.getAbsolutePath(), FileUtils.readText( modifiersMigrationToolXmlFile ),
                    CastorUtils.SCHEMA_FACTORY );
        }
        catch ( Exception e )
        {
            log.error( "The provided mapping file " + modifiersMigrationToolXmlFile + " is not valid!" );
            return false;
        }

        // The modifiers file is unmarshalled only after both validations passed; the mapping file
        // is unmarshalled separately inside createMigrationMapping.
        ModifiersComplexType modifiers = PiCastorUtils.unmarshal( modifiersXmlFile, ModifiersComplexType.class );

        Map<Box<String, String>, String> migrationMapping = new HashMap<>();
        if ( !createMigrationMapping( modifiersMigrationToolXmlFile, migrationMapping, regionConfig ) )
        {
            return false;
        }

        // Both maps are keyed by the target modifier type. The first holds the source modifiers
        // that contributed entries, used for the enabled check. The second holds each moved
        // attribute entry paired with its source modifier's creation time in milliseconds.
        Map<String, Set<ModifierComplexType>> sharedModifiers = new HashMap<>();
        Map<String, Set<Box<LocationAttributeModifierComplexType, Long>>> sharedModifiersValues = new HashMap<>();

        // Must run before the adding step because it fills the two maps. The returned list holds
        // the filtered source modifiers, and the new shared modifiers are appended to it
        // afterwards.
        ModifiersComplexType migratedModifiers = removeSharedModifiers( modifiers, migrationMapping, sharedModifiers,
                sharedModifiersValues );
        if ( ! ( addSharedModifiersToNewModifierType( migratedModifiers, sharedModifiers, sharedModifiersValues ) ) )
        {
            return false;
        }

        String name = FileUtils.getNameWithoutExt( modifiersXmlFile );
        PiCastorUtils.marshal( new File( modifiersXmlFile.getParentFile(), name + "_migrated.xml" ), migratedModifiers, "Modifiers",
                "pi_modifiers.xsd" );
        return true;
    }


    /**
     * Mutates the passed calendar, so callers can share one instance; the date and time parts are
     * read in that calendar's time zone.
     */
    private static DateTimeComplexType getDateTimeComplexType( long dateTime, Calendar calInstance )
    {
        calInstance.setTimeInMillis( dateTime );
        Date casorDate = PiCastorUtils.getCastorDate( calInstance );
        Time castorTime = PiCastorUtils.getCastorTime( calInstance );
        DateTimeComplexType dateTimeComplexType = new DateTimeComplexType();
        dateTimeComplexType.setDate( casorDate );
        dateTimeComplexType.setTime( castorTime );
        return dateTimeComplexType;
    }


    private static boolean addSharedModifiersToNewModifierType( ModifiersComplexType modifiers,
            Map<String, Set<ModifierComplexType>> sharedModifiers,
            Map<String, Set<Box<LocationAttributeModifierComplexType, Long>>> sharedModifiersValues )
    {
        // One calendar is created here and reused for every new modifier's creation time; its
        // initial date does not matter because getDateTimeComplexType overwrites the instant.
        GregorianCalendar calInstance = new GregorianCalendar( 0, 0, 0 );
        // New modifiers are gathered in a separate holder and appended only after every type
        // succeeded, so a false return adds no partial set of shared modifiers to the target list.
        ModifiersComplexType sharedModifiersHolder = new ModifiersComplexType();
        for ( Map.Entry<String, Set<ModifierComplexType>> entry : sharedModifiers.entrySet() )
        {
            if ( !addSingleModifier( sharedModifiersValues, calInstance, sharedModifiersHolder, entry.getKey(), entry.getValue() ) )
            {
                return false;
            }
        }
        for ( int i = 0; i < sharedModifiersHolder.getModifierCount(); i++ )
        {
            modifiers.addModifier( sharedModifiersHolder.getModifier( i ) );
        }
        return true;
    }


    /**
     * modifiersToBeRemoved must be non-empty, because its first element is the reference for the
     * enabled state; removeSharedModifiers creates a set only when it adds to it, so this holds
     * for the sets it builds.
     */
    private static boolean addSingleModifier(
            Map<String, Set<Box<LocationAttributeModifierComplexType, Long>>> sharedModifiersValues,
            Calendar calInstance, ModifiersComplexType sharedModifiersHolder, String modifierType,
            Set<ModifierComplexType> modifiersToBeRemoved )
    {
        ModifierComplexType modifierComplexType = createNewModifierComplexType( calInstance, modifierType,
                isEnabled( modifierType, modifiersToBeRemoved, modifiersToBeRemoved.iterator().next() ) );
        // Both maps receive an entry for a type at the same point in removeSharedModifiers, so a
        // type present in the modifier map also has values here.
        Set<Box<LocationAttributeModifierComplexType, Long>> values = sharedModifiersValues.get( modifierType );

        // Three maps keep the newest value per (location, attribute) pair, separately for numbers,
        // text and booleans, each paired with the creation time used for comparison.
        Map<Box<String, String>, Box<Double, Long>> valueNumberMap = new HashMap<>();
        Map<Box<String, String>, Box<String, Long>> valueTextMap = new HashMap<>();
        Map<Box<String, String>, Box<Boolean, Long>> valueBooleanMap = new HashMap<>();

        for ( Box<LocationAttributeModifierComplexType, Long> elem : values )
        {
            collectSharedModifiers( modifierType, elem.getObject1(), valueNumberMap, valueTextMap, valueBooleanMap,
                    elem.getObject0() );
        }

        List<LocationAttributeModifierComplexType> locationAttributeModifierComplexTypes = new ArrayList<>();
        // Entries are emitted in three groups: numbers, then texts, then booleans. Within a group
        // the order follows HashMap iteration and is not defined. The stored timestamps are
        // dropped here; the new modifier carries only its own creation time.
        valueNumberMap.forEach( ( key, value ) ->
        {
            LocationAttributeModifierComplexType locationAttributeModifierCT = new LocationAttributeModifierComplexType();
            locationAttributeModifierCT.setAttributeId( key.getObject1() );
            locationAttributeModifierCT.setLocationId( key.getObject0() );
            locationAttributeModifierCT.setNumber( value.getObject0() );
            locationAttributeModifierComplexTypes.add( locationAttributeModifierCT );
        } );

        valueTextMap.forEach( ( key, value ) ->
        {
            LocationAttributeModifierComplexType locationAttributeModifierCT = new LocationAttributeModifierComplexType();
            locationAttributeModifierCT.setAttributeId( key.getObject1() );
            locationAttributeModifierCT.setLocationId( key.getObject0() );
            locationAttributeModifierCT.setText( value.getObject0() );
            locationAttributeModifierComplexTypes.add( locationAttributeModifierCT );
        } );

        valueBooleanMap.forEach( ( key, value ) ->
        {
            LocationAttributeModifierComplexType locationAttributeModifierCT = new LocationAttributeModifierComplexType();
            locationAttributeModifierCT.setAttributeId( key.getObject1() );
            locationAttributeModifierCT.setLocationId( key.getObject0() );
            // The boolean goes back as its string form, "true" or "false", because the setter
            // takes text.
            locationAttributeModifierCT.setBoolean( String.valueOf( value.getObject0() ) );
            locationAttributeModifierComplexTypes.add( locationAttributeModifierCT );
        } );

        ModifierComplexTypeChoice modifierComplexTypeChoice = new ModifierComplexTypeChoice();
        modifierComplexType.setModifierComplexTypeChoice( modifierComplexTypeChoice );
        modifierComplexTypeChoice.setLocationAttributeModifier( locationAttributeModifierComplexTypes.toArray(
                new LocationAttributeModifierComplexType[locationAttributeModifierComplexTypes.size()] ) );

        sharedModifiersHolder.addModifier( modifierComplexType );
        return true;
    }


    /**
     * Example: two source modifiers both set a number for location L1 and attribute A1, one
     * created at 100 ms and one at 200 ms. Whichever arrives first is stored, and a later one
     * replaces it only if its time is strictly greater, so the value from 200 wins in either
     * order. With equal times the value stored first stays.
     */
    private static void collectSharedModifiers( String modifierType, long dateTime,
            Map<Box<String, String>, Box<Double, Long>> valueNumberMap,
            Map<Box<String, String>, Box<String, Long>> valueTextMap,
            Map<Box<String, String>, Box<Boolean, Long>> valueBooleanMap, LocationAttributeModifierComplexType elem )
    {
        String locationId = elem.getLocationId();
        String attributeId = elem.getAttributeId();
        Box<String, String> key = new Box<String, String>( locationId, attributeId );
        // add number values; a newer value replaces the stored one and ends the collection for this element
        if ( elem.hasNumber() )
        {
            Box<Double, Long> value = new Box<Double, Long>( elem.getNumber(), dateTime );
            if ( valueNumberMap.containsKey( key ) )
            {
                Box<Double, Long> localValue = valueNumberMap.get( key );
                long localDateTime = valueNumberMap.get( key ).getObject1();
                // When the stored time is equal or newer, the stored number stays and control
                // falls through to the text and boolean checks of the same element.
                if ( localDateTime < dateTime )
                {
                    valueNumberMap.put( key, value );
                    return;
                }
            }
            else
            {
                valueNumberMap.put( key, value );
            }
        }

        // add text values
        if ( elem.getText() != null )
        {
            // Text follows the same strictly-newer rule, and is reached only if no number
            // replacement returned earlier.
            Box<String, Long> value = new Box<String, Long>( elem.getText(), dateTime );
            if ( valueTextMap.containsKey( key ) )
            {
                long localDateTime = valueTextMap.get( key ).getObject1();
                if ( localDateTime < dateTime )
                {
                    valueTextMap.put( key, value );
                    return;
                }
            }
            else
            {
                valueTextMap.put( key, value );
            }
        }

        // add boolean values
        if ( elem.getBoolean() != null )
        {
            // Boolean.valueOf yields true only for "true", ignoring case; any other text becomes
            // false.
            Box<Boolean, Long> value = new Box<Boolean, Long>( Boolean.valueOf( elem.getBoolean() ), dateTime );
            if ( valueBooleanMap.containsKey( key ) )
            {
                Boolean localValue = valueBooleanMap.get( key ).getObject0();
                long localDateTime = valueBooleanMap.get( key ).getObject1();
                if ( localDateTime < dateTime )
                {
                    valueBooleanMap.put( key, value );
                    return;
                }
            }
            else
            {
                valueBooleanMap.put( key, value );
            }
        }
    }


    /**
     * The reference counts as enabled only when its flag is present and true. Every modifier of
     * the type, the reference included, is then compared through getEnabled. On a mismatch this
     * throws rather than returning false, so convert passes the exception on instead of logging
     * it.
     */
    private static boolean isEnabled( String modifierType, Set<ModifierComplexType> modifiersToBeRemoved,
            ModifierComplexType modifierComplexType )
    {
        boolean isEnabled = modifierComplexType.hasEnabled() && modifierComplexType.getEnabled();
        modifiersToBeRemoved.forEach( elem ->
        {
            if ( isEnabled != elem.getEnabled() )
            {
                throw new RuntimeException(
                        "The conversion has failed, because some shared modifiers are enabled and some are disabled "
                                + "for modifier " + modifierType );
            }
        } );
        return isEnabled;
    }


    private static ModifierComplexType createNewModifierComplexType( Calendar calInstance, String modifierType,
            boolean isEnabled )
    {
        ModifierComplexType modifierComplexType = new ModifierComplexType();
        // The fixed name, description and user id mark the modifier as generated; the type id ties
        // it to the modifier type from the configuration.
        modifierComplexType.setEnabled( isEnabled );
        modifierComplexType.setDescription( "created by the shared modifiers migration tool" );
        modifierComplexType.setName( "created by the shared modifiers migration tool" );
        modifierComplexType.setModifierType( modifierType );
        modifierComplexType.setUserId( "migration tool" );
        // Each new modifier gets the time of the run, not the creation time of any source
        // modifier.
        modifierComplexType.setCreationTime( getDateTimeComplexType( DateUtils.roundTimeToWholeSeconds( System.currentTimeMillis() ),
                calInstance ) );
        return modifierComplexType;
    }


    /**
     * Mutates the input: every source modifier loses its modifier id and system activity
     * descriptor id, and kept modifiers get their attribute array replaced. The returned list
     * holds these same objects.
     */
    private static ModifiersComplexType removeSharedModifiers( ModifiersComplexType modifiers,
            Map<Box<String, String>, String> migrationMapping,
            Map<String, Set<ModifierComplexType>> sharedModifiers,
            Map<String, Set<Box<LocationAttributeModifierComplexType, Long>>> sharedModifiersValues )
    {
        ModifiersComplexType newModifiers = new ModifiersComplexType();
        for ( int i = 0; i < modifiers.getModifierCount(); ++i )
        {
            ModifierComplexType modifierComplexType = modifiers.getModifier( i );
            // The creation time becomes epoch milliseconds read in GMT. It is the timestamp
            // attached to each moved entry and decides which value wins in collectSharedModifiers.
            long dateTime = PiCastorUtils.getDateTime(
                    modifierComplexType.getCreationTime(), TimeZone.getTimeZone( "GMT" ) );
            modifierComplexType.deleteModifierId();
            modifierComplexType.setSystemActivityDescriptorId( null );
            LocationAttributeModifierComplexType[] elem = modifierComplexType
                    .getModifierComplexTypeChoice().getLocationAttributeModifier();

            // Modifiers without location attribute entries pass through unchanged apart from the
            // cleared ids.
            if ( elem.length == 0 )
            {
                newModifiers.addModifier( modifierComplexType );
                continue;
            }
            List<LocationAttributeModifierComplexType> attributeModifiers = new ArrayList<>();
            for ( LocationAttributeModifierComplexType l : elem )
            {
                Box<String, String> attributeKey = new Box<String, String>( l.getLocationId(),
                        l.getAttributeId() );
                // Entries whose (location, attribute) pair is mapped leave this modifier and are
                // grouped under the mapped type.
                if ( migrationMapping.containsKey( attributeKey ) )
                {
                    String modifierType = migrationMapping.get( attributeKey );
                    if ( !sharedModifiers.containsKey( modifierType ) )
                    {
                        sharedModifiers.put( modifierType, new HashSet<>() );
                    }
                    // The same source modifier can land in several types' sets when its entries
                    // map to different types.
                    sharedModifiers.get( modifierType ).add( modifierComplexType );

                    if ( !sharedModifiersValues.containsKey( modifierType ) )
                    {
                        sharedModifiersValues.put( modifierType,
                                new HashSet<Box<LocationAttributeModifierComplexType, Long>>() );
                    }
                    sharedModifiersValues.get( modifierType )
                            .add( new Box<LocationAttributeModifierComplexType, Long>( l, dateTime ) );
                }
                else
                {
                    attributeModifiers.add( l );
                }
            }
            // When every entry was moved, the source modifier is dropped from the output;
            // otherwise it keeps only the unmapped entries. Example: with entries for A1 (mapped)
            // and A2 (not mapped), the modifier is kept with just A2.
            if ( !attributeModifiers.isEmpty() )
            {
                modifierComplexType.getModifierComplexTypeChoice()
                        .setLocationAttributeModifier(
                                attributeModifiers.toArray( new LocationAttributeModifierComplexType[attributeModifiers.size()] ) );
                newModifiers.addModifier( modifierComplexType );
            }
        }
        return newModifiers;
    }


    /**
     * Fills the caller's map rather than returning one, and on a false return the map may already
     * hold entries added before the failing definition. Each definition names either a single
     * location or a location set. A set expands to one mapping per member location.
     */
    public static boolean createMigrationMapping( File modifiersMigrationToolXmlFile,
            Map<Box<String, String>, String> migrationMapping, RegionConfig regionConfig ) throws Exception
    {
        LocationAttributeModifierMigrationToolComplexType migrationTool = PiCastorUtils
                .unmarshal( modifiersMigrationToolXmlFile, LocationAttributeModifierMigrationToolComplexType.class );
        int count = migrationTool.getLocationAttributeMigrationCount();
        for ( int i = 0; i < count; ++i )
        {
            LocationAttributeModifierMigrationDefinitionComplexType migration = migrationTool
                    .getLocationAttributeMigration( i );
            // A null location id is taken to mean that the definition uses a location set.
            if ( migration.getLocationAttributeModifierMigrationDefinitionComplexTypeChoice()
                    .getLocationId() != null )
            {
                String locationId = migration.getLocationAttributeModifierMigrationDefinitionComplexTypeChoice()
                        .getLocationId();
                if ( regionConfig.getLocations().get( locationId ) == null )
                {
                    log.error( "location " + locationId + " is not known" );
                    return false;
                }

                // AddMigrationAndCheck returns true on an unknown attribute or modifier type, and
                // that true aborts the mapping here.
                if ( AddMigrationAndCheck( migrationMapping, regionConfig, migration, locationId ) )
                {
                    return false;
                }
            }
            else
            {
                String setId = migration.getLocationAttributeModifierMigrationDefinitionComplexTypeChoice()
                        .getLocationSetId();
                LocationSet locationSet = regionConfig.getLocationSets().get( setId );
                if ( locationSet == null )
                {
                    log.error( "location set " + setId + " is not known" );
                    return false;
                }
                // A member that fails the check stops the loop, and mappings added for earlier
                // members stay in place.
                for ( int j = 0; j < locationSet.size(); ++j )
                {
                    if ( AddMigrationAndCheck( migrationMapping, regionConfig, migration, locationSet.get( j ).getId() ) )
                    {
                        return false;
                    }
                }
            }
        }
        // Reached only when every definition passed its checks.
        return true;
    }


    /**
     * Adds the mapping for the given location; returns true when the attribute or modifier type is unknown.
     */
    private static boolean AddMigrationAndCheck( Map<Box<String, String>, String> migrationMapping, RegionConfig regionConfig,
            LocationAttributeModifierMigrationDefinitionComplexType migration, String locationId )
    {
        String attributeId = migration.getAttribute();
        // The attribute is checked before the modifier type, so when both are unknown only the
        // attribute is logged.
        if ( regionConfig.getAttributeDefs().get( attributeId ) == null )
        {
            log.error( "attribute " + attributeId + " is not known" );
            return true;
        }

        String modifierId = migration.getModifierId();
        if ( regionConfig.getModifierTypes().getModifierType( modifierId ) == null )
        {
            log.error( "modifier " + modifierId
                    + " is not defined in the ModifierTypes.xml. Please add this modifier to your config" );
            return true;
        }
        // A later definition for the same location and attribute overwrites the earlier type, so
        // the last one read wins. Example: a set containing L1 followed by a separate definition
        // for L1 with the same attribute leaves the second definition's modifier type.
        migrationMapping.put( new Box<String, String>( locationId, attributeId ), modifierId );
        return false;
    }
}
