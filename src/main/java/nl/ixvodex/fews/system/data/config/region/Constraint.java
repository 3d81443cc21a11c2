/*
 * Contract for a test of an attributes provider at a given season time, plus default accessors
 * that describe the constraint. Two shared constants answer false and true for any provider. The
 * defaults return NONE placeholders, null texts and false flags, so an implementation overrides
 * only what it uses.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.ObjectUtils;

public interface Constraint<T extends AttributesProvider & Identifiable>
{
	Clasz<Constraint<?>> clasz = Clasz.get((Class<Constraint<?>>) (Class<?>) Constraint.class);

	Constraint<?> NEVER_VALID_CONSTRAINT = new Constraint()
	{
		@Override
		public boolean isValid(final AttributesProvider provider,final long seasonTime)
		{
			return false;
		}

		@Override
		public String toString()
		{
			return "never valid";
		}
	};

	Constraint<?> ALWAYS_VALID_CONSTRAINT = new Constraint()
	{
		@Override
		public boolean isValid(final AttributesProvider provider,final long seasonTime)
		{
			return true;
		}

		@Override
		public String toString()
		{
			return "always valid";
		}
	};

	/**
	 * Core test; the shared constants ignore both arguments.
	 */
	boolean isValid(T provider, long seasonTime);

	/**
	 * By default this delegates to isValid.
	 */
	default boolean isValidForAnyModifier(T provider, long seasonTime)
	{
		return isValid(provider, seasonTime);
	}

	@Nonnull
	default LocationRelation getLocationRelation()
	{
		return LocationRelation.NONE;
	}

	@Nonnull
	default AttributeDef getAttributeDef()
	{
		return AttributeDef.NONE;
	}

	@Nonnull
	default Constraints<T> getSubConstraints()
	{
		// The untyped Constraints.NONE is cast without checks to fit this constraint's type
		// parameter.
		return ObjectUtils.unchecked(Constraints.NONE);
	}

	@Nullable
	default CharSequence getRequiredAttributeText()
	{
		return null;
	}

	@Nullable
	default CharSequence getRequiredAttributeContainsText()
	{
		return null;
	}

	default boolean isAttributeValueArraySupported()
	{
		return false;
	}

	default boolean isModifierDependent()
	{
		return false;
	}

	default boolean isNegative()
	{
		return false;
	}

	default boolean isAny()
	{
		return false;
	}

	/**
	 * The cast is unchecked, so the compiler no longer guards that the provider type matches.
	 */
	default <K extends AttributesProvider & Identifiable> Constraint<K> cast()
	{
		return (Constraint<K>) ObjectUtils.unchecked(this);
	}

}
