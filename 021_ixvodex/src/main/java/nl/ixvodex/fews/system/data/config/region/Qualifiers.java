/*
 * Holds the qualifiers defined in one config file, looked up by id through a concurrent map and by
 * position through an array. createFromCastor fills both, dropping invalid and duplicate entries.
 * When the file allows referencing undefined qualifiers, get(String) creates a qualifier for an
 * unknown id on first request and appends it. The map and array can therefore grow after
 * construction, while lookups may run from several threads.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.QualifiersComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class Qualifiers
{
    private static final Logger log = Logger.getLogger( Qualifiers.class );

    public static final Qualifiers NONE = new Qualifiers();

    private final ConcurrentMap<String, Qualifier> map;
    private Qualifier[] array;
    private int size;
    /**
     * Read from the config file; when false, get(String) returns null for unknown ids.
     */
    private boolean allowReferencingUndefined;

    private Qualifiers()
    {
        this.map = new ConcurrentHashMap<String, Qualifier>( 0 );
        this.array = Qualifier.EMPTY_ARRAY;
        this.size = 0;
        this.allowReferencingUndefined = false;
    }

    public static Qualifiers createFromCastor( ConfigFile configFile ) throws DataStoreException
    {
        final QualifiersComplexType castor = configFile.unmarshal( QualifiersComplexType.class );
        final ConcurrentMap<String, Qualifier> map = new ConcurrentHashMap<String, Qualifier>( castor.getQualifierCount() );
        final Qualifier[] array = new Qualifier[castor.getQualifierCount()];
        int j = 0;
        for ( int i = 0, n = castor.getQualifierCount(); i < n; i++ )
        {
            Qualifier qualifier = Qualifier.createFromCastor( castor.getQualifier( i ), configFile );
            if ( qualifier != null )
            {
                // On a duplicate id, put has already replaced the first entry, so it is put back:
                // the first definition wins, and the later one is logged and left out of the
                // array.
                final Qualifier existing = map.put( qualifier.getId(), qualifier );
                if ( existing != null )
                {
                    log.error( "Config.Error: qualifier id " + qualifier.getId() + " listed twice\n" + configFile );
                    map.put( existing.getId(), existing );
                }
                else
                {
                    array[j++] = qualifier;
                }
            }
        }
        // The array was sized for every element, so it is trimmed to the j accepted qualifiers.
        return new Qualifiers( map, ObjectArrayUtils.resize( array, j ), castor.getAllowReferencingUndefinedQualifiers() );
    }

    private Qualifiers( ConcurrentMap<String, Qualifier> map, Qualifier[] array, boolean allowReferencingUndefined )
    {
        this.map = map;
        this.array = array;
        this.size = array.length;
        this.allowReferencingUndefined = allowReferencingUndefined;
    }

    public Qualifier get( int index )
    {
        // Only the upper bound is checked; a negative index fails in the array access.
        if ( index >= size )
            throw new IllegalArgumentException( "index >= size" );
        return array[index];
    }

    public Qualifier get( String id )
    {
        if ( id == null )
            throw new IllegalArgumentException( "id == null" );
        Qualifier res = map.get( id );
        if ( res != null )
            return res;
        if ( !allowReferencingUndefined )
            return null;
        if ( ParameterQualifierSetLocationIdsCompressUtils.containsSpecialChar( id ) )
            throw new IllegalArgumentException( "ParameterQualifierSetLocationIdsCompressUtils.containsSpecialChar(id)" );
        if ( id.indexOf( '.' ) != -1 )
            throw new IllegalArgumentException( "id.indexOf('.') != -1" );
        res = new Qualifier( id, id, id, "" );
        // putIfAbsent makes concurrent callers agree on one instance per id; a thread that loses
        // the race returns the winner's qualifier and does not append.
        final Qualifier existing = map.putIfAbsent( id, res );
        if ( existing != null )
            return existing;
        synchronized ( map )
        {
            // Grows when at most one free slot remains, before writing at position size.
            if ( array.length <= size + 1 )
                array = ObjectArrayUtils.ensureCapacity( array, size + 1 );
            array[size++] = res;
        }
        return res;
    }

    public int size()
    {
        return array.length;
    }

    public boolean contains( String id )
    {
        return map.containsKey( id );
    }
}
