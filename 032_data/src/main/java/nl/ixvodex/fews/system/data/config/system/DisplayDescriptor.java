/*
 * Holds the id and class name of one display, read from a Castor-bound config element through the
 * static factory, with both values required non-null. Identity rests on the id alone: equals,
 * hashCode and toString use only it, so two descriptors sharing an id but not a class name compare
 * equal.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.castor.DisplayDescriptorComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

/**
 * Serves for describing all available displays.
 */
@Deprecated
public final class DisplayDescriptor
{
	private final String id;
	private final String className;

	public static DisplayDescriptor createFromCastor(DisplayDescriptorComplexType displayDescriptorCastor)
	{
		Arguments.require.notNull(displayDescriptorCastor);
		String id = displayDescriptorCastor.getId();
		String className = displayDescriptorCastor.getClassName();
		return new DisplayDescriptor(id, className);
	}

	private DisplayDescriptor(String id, String className)
	{
		Arguments.require.notNull(id)
		          .notNull(className);
		this.id = id;
		this.className = className;
	}

	@Deprecated
	public String getId()
	{
		return id;
	}

	@Deprecated
	public String getClassName()
	{
		return className;
	}

   @Override
   public String toString()
   {
      return id;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj) return true;
      if(obj == null) return false;
      // Comparing hash codes first rejects most unequal objects cheaply; equal ids always give
      // equal hashes, so no equal pair is lost.
      if(hashCode() != obj.hashCode()) return false;
      if(DisplayDescriptor.class != obj.getClass()) return false;
      return equals((DisplayDescriptor)obj);
   }

   /**
    * Overload also reached directly by typed callers; it skips the class check, relying on the
    * final class.
    */
   public boolean equals(DisplayDescriptor obj)
   {
      if(this == obj) return true;
      if(obj == null) return false;
      return TextUtils.equals(id, obj.id);
   }

   @Override
   public int hashCode()
   {
      return id.hashCode();
   }
}
