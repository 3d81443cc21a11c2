/*
 * Holds a parameter, a location and a module instance descriptor, each required to be non-null,
 * and treats two instances as equal only when all three parts are equal. The hash is built from
 * the same three parts and cached after the first call, so equal instances give equal hashes, as
 * hash-based collections need.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;

public class ParameterLocationModule
{
	/**
	 * Zero means "not yet computed". Being transient, the cache is not serialized, so it comes
	 * back as zero and is recomputed on first use.
	 */
	private transient int cachedHashCode = 0;
	private final Parameter parameter;
	private final Location location;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;

	public ParameterLocationModule(Parameter parameter, Location location, ModuleInstanceDescriptor moduleInstanceDescriptor)
	{
		if(parameter==null) throw new IllegalArgumentException("Argument parameter is null !");
		if(location==null) throw new IllegalArgumentException("Argument location is null !");
		if(moduleInstanceDescriptor==null) throw new IllegalArgumentException("Argument moduleInstanceDescriptor is null !");

		this.parameter = parameter;
		this.location = location;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
	}

	public Parameter getParameter(){ return parameter; }
	public Location getLocation(){ return location; }
	public ModuleInstanceDescriptor getModuleInstanceDescriptor(){ return moduleInstanceDescriptor; }


	public boolean equals(Object o)
	{
		if(this==o) return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// base instance, which keeps equals symmetric.
		if(o==null || getClass()!=o.getClass()) return false;

		final ParameterLocationModule that = (ParameterLocationModule)o;

		if(!parameter.equals(that.parameter)) return false;
		if(!location.equals(that.location)) return false;
		if(!moduleInstanceDescriptor.equals(that.moduleInstanceDescriptor)) return false;

		return true;
	}


	public int hashCode()
	{
		// The cached value is reused from then on, so it reflects the parts' hash codes as they
		// were on the first call.
		int h = cachedHashCode;
		if(h!=0) return h;
		h = parameter.hashCode();
		h = 31*h + location.hashCode();
		h = 31*h + moduleInstanceDescriptor.hashCode();
		cachedHashCode = h;
		return h;
	}


	public String toString()
	{
		return parameter+":"+location+":"+moduleInstanceDescriptor;
	}
}
