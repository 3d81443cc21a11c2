package nl.ixvodex.archive.util.metadata;

import java.util.Set;

/**
 * Metadata whose data sets carry source ids.
 */
public interface SourceIdProvider
{
	Set<String> getSourceIds();
}
