/*
 * Keeps correlation event set descriptors by id, in insertion order. createFromCastor converts
 * each castor entry, logs and drops any entry that fails or repeats an id seen before, and passes
 * the rest to the array constructor, which fills the map. get, size and iterator only read that
 * map.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorComplexType;
import nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class CorrelationEventsSetsDescriptors {
	private static final Logger log = Logger.getLogger( CorrelationEventsSetsDescriptors.class );

	private Map<String,CorrelationEventsSetsDescriptor> map = new LinkedHashMap<String,CorrelationEventsSetsDescriptor>();

	public static CorrelationEventsSetsDescriptors createFromCastor( CorrelationEventSetsDescriptorsComplexType castor, ConfigFile configFile ) {
		// Sized for every entry; j counts the accepted ones, and the array is cut to j before use.
		// Example: ids A, B, A give j = 2, keeping A and B and logging the second A.
		CorrelationEventsSetsDescriptor[] descriptors = new CorrelationEventsSetsDescriptor[castor.getCorrelationEventSetsDescriptorCount()];
		Set<String> set = new HashSet<String>( descriptors.length );

		int j = 0;
		int n = castor.getCorrelationEventSetsDescriptorCount();
		for( int i = 0; i < n; i++ ) {
			CorrelationEventSetsDescriptorComplexType descriptorComplexType = castor.getCorrelationEventSetsDescriptor(i);
			try {
				CorrelationEventsSetsDescriptor descriptor = CorrelationEventsSetsDescriptor.createFromCastor( descriptorComplexType );
				// HashSet.add returns false for an id already seen, so the first occurrence wins.
				boolean successful = set.add( descriptor.getId() );
				if( !successful ) throw new Exception("duplicate correlation event set id");
				descriptors[j++] = descriptor;
			} catch( Exception e ) {
				log.error( "Config.Error: correlation event set id " + descriptorComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' +  configFile, e );
			}
		}

		return new CorrelationEventsSetsDescriptors( ObjectArrayUtils.resize( descriptors, j ) );
	}

	/**
	 * Every element must be non-null because getId is called on each. When ids repeat, the later
	 * descriptor replaces the earlier one in the map.
	 */
	public CorrelationEventsSetsDescriptors(CorrelationEventsSetsDescriptor[] descriptors) {
		if( descriptors == null ) throw new NullPointerException("argument descriptors");

		for( int i=0; i<descriptors.length; i++ ) {
			CorrelationEventsSetsDescriptor descriptor = descriptors[i];
			map.put( descriptor.getId(), descriptor );
		}
	}

	/**
	 * Creates an empty set of descriptors: size is 0 and get returns null.
	 */
	public CorrelationEventsSetsDescriptors() {
	}

	public CorrelationEventsSetsDescriptor get(String id) {
		if( id == null ) throw new NullPointerException("argument id");

		// Returns null when no descriptor has this id.
		return map.get( id );
	}

	public Iterator<CorrelationEventsSetsDescriptor> iterator() {
		return map.values().iterator();
	}

	public int size() {
		return map.size();
	}
}
