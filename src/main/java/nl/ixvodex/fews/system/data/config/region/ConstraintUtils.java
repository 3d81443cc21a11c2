/*
 * Turns region configuration parsed by Castor into Constraint predicates that test attribute
 * providers such as locations, and derives from those predicates the attribute texts a provider
 * must carry. createAllValidConstraintFromCastor walks each ConstraintChoice recursively: not,
 * allValid and anyValid wrap nested constraints, and the leaf forms test the provider id, an
 * attribute's presence, text or boolean value, or a related location. Attribute leaves can read
 * the attributes of a location reached through a one-to-one LocationRelation, named by a
 * "relation:attribute" prefix. Configuration errors are logged and replaced by a never-valid
 * constraint, so loading carries on. getRequiredAttributeText walks an already built tree and
 * keeps its last composite result in a static single-entry cache.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributeExistsComplexType;
import nl.ixvodex.fews.castor.AttributeTextContainsComplexType;
import nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType;
import nl.ixvodex.fews.castor.AttributeTextEqualsComplexType;
import nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType;
import nl.ixvodex.fews.castor.AttributeTrueOrFalseComplexType;
import nl.ixvodex.fews.castor.ConstraintChoice;
import nl.ixvodex.fews.castor.ConstraintComplexType;
import nl.ixvodex.fews.castor.ConstraintsComplexType;
import nl.ixvodex.fews.castor.IdContainsComplexType;
import nl.ixvodex.fews.castor.IdEndsWithComplexType;
import nl.ixvodex.fews.castor.IdStartsWithComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.RelatedLocationExistsComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.AnyNode;

/**
 * Static factory and helper methods only; the private constructor stops instantiation.
 */
public final class ConstraintUtils {
	/**
	 * Receives the Config.Error messages written while config elements are turned into
	 * constraints.
	 */
	private static final Logger log = LogManager.getLogger();

	private ConstraintUtils() {
	}

	/**
	 * Logical AND over the given constraints. An empty list gives the shared always-valid
	 * constraint, and a single entry is returned unwrapped, so no needless wrapper ends up in the
	 * tree. The wrapper reads the list on every call, so it sees the Constraints instance as it is
	 * at that time.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAllValidConstraint(final Constraints<T> constraints) {
		if (constraints.size() == 0) return  Constraint.ALWAYS_VALID_CONSTRAINT.cast();
		if (constraints.size() == 1) return constraints.get(0);
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				// Stops at the first failing child, so cheaper or more selective constraints
				// listed first save work.
				for (int i = 0, size = constraints.size(); i < size; i++) {
					if (!constraints.get(i).isValid(provider, modifier)) {
						return false;
					}
				}
				return true;
			}

			@Override
			public boolean isValidForAnyModifier(T provider, long modifiers) {
				// Same short-circuit AND, but each child answers for the whole modifiers value
				// rather than one modifier.
				for (int i = 0, size = constraints.size(); i < size; i++) {
					if (!constraints.get(i).isValidForAnyModifier(provider, modifiers)) return false;
				}
				return true;
			}

			// Exposing the children lets getRequiredAttributeText recurse into AND groups.
			@Override
			public Constraints<T> getSubConstraints() {
				return constraints;
			}

			@Override
			public boolean isAttributeValueArraySupported() {
				// Array-valued attributes are supported only if every child supports them.
				return constraints.isAttributeValueArraySupportedForAll();
			}

			@Override
			public boolean isModifierDependent() {
				return constraints.isModifierDependent();
			}

			@Override
			public String toString() {
				return "all(" + constraints + ")";
			}
		};
	}

	/**
	 * Logical OR over the given constraints. As with AND, an empty list yields always-valid (not
	 * never-valid), and a single entry is returned as is. With children A and B, a provider valid
	 * for B alone passes once A fails and B is checked.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAnyValidConstraint(final Constraints<T> constraints) {
		if (constraints.size() == 0) return  Constraint.ALWAYS_VALID_CONSTRAINT.cast();
		if (constraints.size() == 1) return constraints.get(0);
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				for (int i = 0, size = constraints.size(); i < size; i++) {
					if (constraints.get(i).isValid(provider, modifier)) return true;
				}
				return false;
			}

			@Override
			public boolean isValidForAnyModifier(T provider, long modifiers) {
				for (int i = 0, size = constraints.size(); i < size; i++) {
					if (constraints.get(i).isValidForAnyModifier(provider, modifiers)) return true;
				}
				return false;
			}

			@Override
			public Constraints<T> getSubConstraints() {
				return constraints;
			}

			@Override
			public boolean isAttributeValueArraySupported() {
				return constraints.isAttributeValueArraySupportedForAll();
			}

			@Override
			public boolean isModifierDependent() {
				return constraints.isModifierDependent();
			}

			// Marks the group as an alternative, so getRequiredAttributeText and
			// collectRequiredAttributeText skip it: no single child's text is needed when another
			// child can match.
			@Override
			public boolean isAny() {
				return true;
			}

			@Override
			public String toString() {
				return "any(" + constraints + ")";
			}
		};
	}

	/**
	 * Negates one constraint's isValid and reports isNegative, so required-text collection skips
	 * it, because a negated equals or contains test requires the text to be absent. Relation and
	 * attribute definition are passed on from the wrapped constraint.
	 */
	private static <T extends AttributesProvider & Identifiable> Constraint<T> createNotConstraint(final Constraint<T> constraint) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				return !constraint.isValid(provider, modifier);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return constraint.getLocationRelation();
			}

			@Override
			public AttributeDef getAttributeDef() {
				return constraint.getAttributeDef();
			}

			@Override
			public boolean isNegative() {
				return true;
			}

			@Override
			public boolean isAttributeValueArraySupported() {
				return constraint.isAttributeValueArraySupported();
			}

			@Override
			public String toString() {
				return "not(" + constraint + ")";
			}
		};
	}

	/**
	 * True when the attribute is available on the provider, or on the related location when
	 * relation is not NONE.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeExistsConstraint(final LocationRelation relation, final AttributeDef attributeDef) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				// getAttributes resolves the relation first, so a missing related location counts
				// as the attribute being unavailable.
				return ConstraintUtils.getAttributes(provider, relation, modifier).isAvailable(attributeDef);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return relation;
			}

			@Override
			public AttributeDef getAttributeDef() {
				return attributeDef;
			}

			@Override
			public boolean isAttributeValueArraySupported() {
				return true;
			}

			@Override
			public String toString() {
				return summarize("attributeExists", relation, attributeDef);
			}
		};
	}

	/**
	 * Tests only the provider's own id and never follows a relation; the three id constraints
	 * differ only in the string test used.
	 */
	private static <T extends AttributesProvider & Identifiable> Constraint<T> createIdStartWithConstraint(final String prefix) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				return provider.getId().startsWith(prefix);
			}

			@Override
			public String toString() {
				return summarize("idStartWith", prefix);
			}
		};
	}

	private static <T extends AttributesProvider & Identifiable> Constraint<T> createIdEndsWithConstraint(final String postfix) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				return provider.getId().endsWith(postfix);
			}

			@Override
			public String toString() {
				return summarize("idEndsWith", postfix);
			}
		};
	}

	private static <T extends AttributesProvider & Identifiable> Constraint<T> createIdContainsConstraint(final String contains) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				// TextUtils.contains is used instead of String.contains, matching the contains
				// test applied to attribute text.
				return TextUtils.contains(provider.getId(), contains);
			}

			@Override
			public String toString() {
				return summarize("idContains", contains);
			}
		};
	}

	/**
	 * Passes when the attribute text begins with prefix; an absent attribute yields null text and
	 * therefore fails.
	 */
	private static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeTextStartsWithConstraint(final CharSequence prefix,
			final LocationRelation relation, final AttributeDef attributeDef) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				final CharSequence value = getAttributes(provider, relation, modifier).getTextAsCharSequence(TaskRunDescriptor.NONE,
						attributeDef, Integer.MIN_VALUE);
				return value != null && TextUtils.startsWith(value, prefix);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return relation;
			}

			@Override
			public AttributeDef getAttributeDef() {
				return attributeDef;
			}

			@Override
			public String toString() {
				return summarize("attributeTextStartsWith", relation, attributeDef, prefix);
			}
		};
	}

	/**
	 * Same pattern as starts-with, using TextUtils.endWith on the attribute text; null text fails.
	 */
	private static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeTextEndsWithConstraint(final String postFix,
			final LocationRelation relation, final AttributeDef attributeDef) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				final CharSequence value = getAttributes(provider, relation, modifier).getTextAsCharSequence(TaskRunDescriptor.NONE, attributeDef);
				return value != null && TextUtils.endWith(value, postFix);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return relation;
			}

			@Override
			public AttributeDef getAttributeDef() {
				return attributeDef;
			}

			@Override
			public String toString() {
				return summarize("attributeTextEndsWith", relation, attributeDef, postFix);
			}
		};
	}

	/**
	 * A null or empty expected text is read as "attribute must be missing", so the first branch
	 * passes exactly when the attribute is unavailable. Otherwise the constraint passes when any
	 * of the attribute's values equals the text, which is why array values are supported here.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeTextEqualsConstraint(@Nullable final CharSequence equals,
			final LocationRelation relation, final AttributeDef attributeDef) {
		if (equals == null || equals.isEmpty()) {
			return new Constraint<T>() {
				@Override
				public boolean isValid(T provider, long modifier) {
					return !getAttributes(provider, relation, modifier).isAvailable(attributeDef);
				}

				@Override
				public LocationRelation getLocationRelation() {
					return relation;
				}

				@Override
				public AttributeDef getAttributeDef() {
					return attributeDef;
				}

				@Override
				public boolean isAttributeValueArraySupported() {
					return true;
				}

				@Override
				public String toString() {
					return summarize("attributeTextEmpty", relation, attributeDef);
				}
			};
		} else {
			return new Constraint<T>() {
				@Override
				public boolean isValid(T provider, long modifier) {
					final Attributes attrs = getAttributes(provider, relation, modifier);
					// anyValueEquals lets one match among several array values suffice.
					return attrs.anyValueEquals(TaskRunDescriptor.NONE, attributeDef, equals);
				}

				@Override
				public LocationRelation getLocationRelation() {
					return relation;
				}

				@Override
				public AttributeDef getAttributeDef() {
					return attributeDef;
				}

				@Override
				public boolean isAttributeValueArraySupported() {
					return true;
				}

				// Publishes the exact text so getSingleRequiredAttributeText can list it as a
				// required equals text.
				@Override
				public CharSequence getRequiredAttributeText() {
					return equals;
				}

				@Override
				public String toString() {
					return summarize("attributeTextEquals", relation, attributeDef, equals);
				}
			};
		}
	}

	/**
	 * Passes when the attribute text contains the fragment; missing text fails.
	 */
	private static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeTextContainsConstraint(final CharSequence contains,
			final LocationRelation relation, final AttributeDef attributeDef) {
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				final CharSequence value = getAttributes(provider, relation, modifier).getTextAsCharSequence(TaskRunDescriptor.NONE, attributeDef);
				return value != null && TextUtils.contains(value, contains);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return relation;
			}

			@Override
			public AttributeDef getAttributeDef() {
				return attributeDef;
			}

			@Override
			public String toString() {
				return summarize("attributeTextContains", relation, attributeDef, contains);
			}

			// Publishes the fragment so getSingleRequiredAttributeText records it with the
			// contains flag set to true.
			@Override
			public CharSequence getRequiredAttributeContainsText() {
				return contains;
			}
		};
	}

	/**
	 * Convenience overload for a boolean test that does not depend on the modifier.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeTrueFalseConstraint(final Boolean value,
			final LocationRelation relation, final AttributeDef attributeDef) {
		return createAttributeTrueFalseConstraint(value, relation, attributeDef, false);
	}

	/**
	 * Boolean attribute test: passes when any value of the attribute equals value.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeTrueFalseConstraint(final Boolean value,
			final LocationRelation relation, final AttributeDef attributeDef, final boolean modifierDependent) {
		Arguments.require.not(ObjectUtils.isExplicitBoxedBoolean(value));
		return new Constraint<T>() {
			@Override
			public boolean isValid(T provider, long modifier) {
				return getAttributes(provider, relation, modifier).anyValueEquals(TaskRunDescriptor.NONE, attributeDef, value);
			}

			@Override
			public boolean isValidForAnyModifier(T provider, long modifier) {
				// A modifier-dependent test cannot be decided for the whole modifiers value, so it
				// reports true and leaves the decision to isValid for each single modifier;
				// otherwise it runs the normal check.
				return modifierDependent ? true : isValid(provider, modifier);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return relation;
			}

			@Override
			public AttributeDef getAttributeDef() {
				return attributeDef;
			}

			@Override
			public boolean isModifierDependent() {
				return modifierDependent;
			}

			@Override
			public String toString() {
				String modifierDependentPrefix = modifierDependent ? "modifier dependent " : "";
				// Output is "attributeTrue(...)" or "attributeFalse(...)", prefixed with "modifier
				// dependent " when that flag is set.
				if (ObjectUtils.boxedBooleanEquals(value, Boolean.TRUE)) return modifierDependentPrefix + summarize("attributeTrue", relation, attributeDef);
				else return modifierDependentPrefix + summarize("attributeFalse", relation, attributeDef);
			}
		};
	}

	/**
	 * Long.MIN_VALUE is the "no date" marker: that case passes only when the attribute is
	 * unavailable, and any other value passes when some attribute value equals it.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeDateTimeEqualsConstraint(final long equals,
			final LocationRelation relation, final AttributeDef attributeDef) {
		if (equals == Long.MIN_VALUE) {
			return new Constraint<T>() {
				@Override
				public boolean isValid(T provider, long modifier) {
					return !getAttributes(provider, relation, modifier).isAvailable(attributeDef);
				}

				@Override
				public LocationRelation getLocationRelation() {
					return relation;
				}

				@Override
				public AttributeDef getAttributeDef() {
					return attributeDef;
				}

				@Override
				public String toString() {
					return summarize("attributeDateTimeMissing", relation, attributeDef);
				}
			};
		} else {
			return new Constraint<T>() {
				@Override
				public boolean isValid(T provider, long modifier) {
					return getAttributes(provider, relation, modifier).anyValueEquals(TaskRunDescriptor.NONE, attributeDef, equals);
				}

				@Override
				public LocationRelation getLocationRelation() {
					return relation;
				}

				@Override
				public AttributeDef getAttributeDef() {
					return attributeDef;
				}

				@Override
				public String toString() {
					return summarize("attributeNumberEquals", relation, attributeDef, equals);
				}
			};
		}
	}

	/**
	 * NaN is the "no number" marker and yields a missing-attribute check. NaN must be caught
	 * before equality matching, because NaN compares unequal to every double.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAttributeNumberEqualsConstraint(final double equals,
			final LocationRelation relation, final AttributeDef attributeDef) {
		if (Double.isNaN(equals)) {
			return new Constraint<T>() {
				@Override
				public boolean isValid(T provider, long modifier) {
					return !getAttributes(provider, relation, modifier).isAvailable(attributeDef);
				}

				@Override
				public LocationRelation getLocationRelation() {
					return relation;
				}

				@Override
				public AttributeDef getAttributeDef() {
					return attributeDef;
				}

				@Override
				public String toString() {
					return summarize("attributeNumberMissing", relation, attributeDef);
				}
			};
		} else {
			return new Constraint<T>() {
				@Override
				public boolean isValid(T provider, long modifier) {
					final Attributes attributes = getAttributes(provider, relation, modifier);
					return attributes.anyValueEquals(TaskRunDescriptor.NONE, attributeDef, equals);
				}

				@Override
				public LocationRelation getLocationRelation() {
					return relation;
				}

				@Override
				public AttributeDef getAttributeDef() {
					return attributeDef;
				}

				@Override
				public String toString() {
					return summarize("attributeNumberEquals", relation, attributeDef, equals);
				}
			};
		}
	}

	/**
	 * Entry point for a constraints element; a missing element means no restriction. The top-level
	 * choices are ANDed together.
	 */
	public static <T extends AttributesProvider & Identifiable> Constraint<T> createAllValidConstraintFromCastor(final AttributeDefs defs,
			final LocationRelations relations, @Nullable final ConstraintsComplexType type, final String context, final RegionConfigType regionConfigType,
			ConfigFile configFile) {
		if (type == null) return  Constraint.ALWAYS_VALID_CONSTRAINT.cast();
		return createAllValidConstraint(createConstraintsFromCastor(defs, relations, type, context, regionConfigType, configFile));
	}

	/**
	 * Builds the attribute set of a location from its Castor child nodes, in document order. Nodes
	 * whose namespace prefix is "relatedLocationId" are skipped here and are not turned into
	 * attributes. The error context is formatted lazily with the location id, so it is only built
	 * when needed.
	 */
	static Attributes createAttributesFromCastor(final LocationComplexType type, final AttributeDefs defs,
			final AttributeModifiers modifiers, final ConfigFile configFile) {
		final Attributes attributes = new Attributes(defs, modifiers);
		for (int i = 0, size = type.getLocationComplexTypeSequenceCount(); i < size; i++) {
			final AnyNode anyObject = (AnyNode) type.getLocationComplexTypeSequence(i).getLocationComplexTypeSequenceItem().getAnyObject();
			if (!TextUtils.equals(anyObject.getNamespacePrefix(), "relatedLocationId")) {
				DataStoreCastorUtils.createAttribute(defs, anyObject, 1, attributes, configFile, TextUtils.lazyFormat("location %s", type.getId()));
			}
		}
		return attributes;
	}

	/**
	 * Applies to Location only; passes when the location has a related location for this relation
	 * under the given modifier.
	 */
	private static Constraint<Location> createRelatedLocationExistsConstraint(final LocationRelation locationRelation) {
		return new Constraint<Location>() {
			@Override
			public boolean isValid(Location location, long modifier) {
				return location.getRelatedLocations(modifier).isAvailable(locationRelation);
			}

			@Override
			public LocationRelation getLocationRelation() {
				return locationRelation;
			}

			@Override
			public String toString() {
				return "relatedLocationExists(" + locationRelation + ")";
			}
		};
	}

	/**
	 * Resolves whose attributes a leaf tests: the provider itself when the relation is NONE,
	 * otherwise the related location. That cast requires the provider to be a Location, which
	 * parsing ensures by accepting relation prefixes only for LOCATIONS regions. A missing related
	 * location yields Attributes.NONE rather than null, so callers need no null check.
	 */
	private static Attributes getAttributes(AttributesProvider provider, LocationRelation relation, long modifier) {
		if (relation.isNone()) {
			return provider.getAttributes(modifier);
		} else {
			Location instance = (Location) provider;
			Location location = instance.getRelatedLocations(modifier).get(relation);
			if (location == null) return Attributes.NONE;
			return location.getAttributes(modifier);
		}
	}

	/**
	 * One constraint per choice, kept in config order. The array is sized from the choice count
	 * before the loop fills it.
	 */
	private static <T extends AttributesProvider & Identifiable> Constraints<T> createConstraintsFromCastor(final AttributeDefs defs,
			final LocationRelations relations, final ConstraintsComplexType type, final String context, RegionConfigType regionConfigType,
			ConfigFile configFile) {
		@SuppressWarnings("unchecked")
		Constraint<T>[] constraints = (Constraint<T>[]) Constraint.clasz.clasz().newArray(type.getConstraintChoiceCount());
		for (int i = 0, size = type.getConstraintChoiceCount(); i < size; i++) {
			constraints[i] = createConstraintFromCastor(defs, relations, type.getConstraintChoice(i), context, regionConfigType, configFile);
		}
		return new Constraints<T>(constraints);
	}

	/**
	 * Checks the choice elements in a fixed order: not, allValid and anyValid first, then the id
	 * tests, relatedLocationExists, and finally the attribute-based forms. Only the first non-null
	 * element in that order is used.
	 */
	private static<T extends AttributesProvider & Identifiable> Constraint<T> createConstraintFromCastor(final AttributeDefs defs,
			final LocationRelations relations, final ConstraintChoice choice, String context, RegionConfigType regionConfigType, ConfigFile configFile) {
		final IdStartsWithComplexType idStartsWith = choice.getIdStartsWith();
		final IdEndsWithComplexType idEndsWith = choice.getIdEndsWith();
		final IdContainsComplexType idContains = choice.getIdContains();
		final AttributeExistsComplexType exists = choice.getAttributeExists();
		final AttributeTextStartsWithComplexType textStartsWith = choice.getAttributeTextStartsWith();
		final AttributeTextEndsWithComplexType textEndsWith = choice.getAttributeTextEndsWith();
		final AttributeTextContainsComplexType textContains = choice.getAttributeTextContains();
		final AttributeTextEqualsComplexType textEquals = choice.getAttributeTextEquals();
		final AttributeTrueOrFalseComplexType attributeTrue = choice.getAttributeTrue();
		final AttributeTrueOrFalseComplexType attributeFalse = choice.getAttributeFalse();
		final ConstraintComplexType not = choice.getNot();
		final ConstraintsComplexType allValid = choice.getAllValid();
		final ConstraintsComplexType anyValid = choice.getAnyValid();

		if (not != null) {
			// A not element holds exactly one nested choice, built recursively before it is
			// negated.
			Constraint<T> notConstraint = createConstraintFromCastor(defs, relations, not.getConstraintChoice(), context, regionConfigType, configFile);
			return createNotConstraint(notConstraint);
		} else if (allValid != null) {
			Constraints<T> allConstraints = createConstraintsFromCastor(defs, relations, allValid, context, regionConfigType, configFile);
			return createAllValidConstraint(allConstraints);
		} else if (anyValid != null) {
			Constraints<T> anyConstraints = createConstraintsFromCastor(defs, relations, anyValid, context, regionConfigType, configFile);
			return createAnyValidConstraint(anyConstraints);
		} else if (idStartsWith != null) {
			return createIdStartWithConstraint(idStartsWith.getPrefix());
		} else if (idEndsWith != null) {
			return createIdEndsWithConstraint(idEndsWith.getPostfix());
		} else if (idContains != null) {
			return createIdContainsConstraint(idContains.getContains());
		} else {
			final RelatedLocationExistsComplexType relatedLocationExists = choice.getRelatedLocationExists();
			if (relatedLocationExists != null) {
				// Relations exist only between locations. In other region types the error is
				// logged and a never-valid constraint is returned, so the misconfiguration
				// excludes everything instead of stopping the load.
				if (regionConfigType != RegionConfigType.LOCATIONS) {
					log.error("Config.Error: Location relation %s specified in constraints in %s only allowed for locations%n%s",
							relatedLocationExists.getLocationRelationId(), context, configFile);
					return Constraint.NEVER_VALID_CONSTRAINT.cast(); // >>>>>>>>>>>>>>>>>>>>>> RETURN HERE <<<<<<<<<<<<<<<<<<<<<
				}
				final String id = relatedLocationExists.getLocationRelationId();
				final LocationRelation relation = relations.get(id);
				if (relation == null) {
					log.error("Config.Error: Location relation %s specified in constraints in  %s is unknown%n%s",
							relatedLocationExists.getLocationRelationId(), context, configFile);
					return Constraint.NEVER_VALID_CONSTRAINT.cast(); // >>>>>>>>>>>>>>>>>>>>>> RETURN HERE <<<<<<<<<<<<<<<<<<<<<
				}
				return ObjectUtils.<Constraint<T>>unchecked(createRelatedLocationExistsConstraint(relation));
			} else {
				// Reads the attribute id from whichever attribute form is present; only the equals
				// and boolean forms also carry a modifierDependent setting.
				String attributeId;
				boolean modifierDependent = false;
				if (exists != null) {
					attributeId = exists.getId();
				} else if (textStartsWith != null) {
					attributeId = textStartsWith.getId();
				} else if (textEndsWith != null) {
					attributeId = textEndsWith.getId();
				} else if (textContains != null) {
					attributeId = textContains.getId();
				} else if (textEquals != null) {
					attributeId = textEquals.getId();
					modifierDependent = textEquals.getModifierDependent();
				} else if (attributeTrue != null) {
					attributeId = attributeTrue.getId();
					modifierDependent = attributeTrue.getModifierDependent();
				} else if (attributeFalse != null) {
					attributeId = attributeFalse.getId();
					modifierDependent = attributeFalse.getModifierDependent();
				} else {
					// Reached only when the choice holds none of the known elements.
					throw new RuntimeException();
				}
				AttributeDef attributeDef = defs.get(attributeId);
				LocationRelation relation = LocationRelation.NONE;
				// An id that is not itself a defined attribute may be "relation:attribute", but
				// only in a LOCATIONS region. For example "up:level" is split into relation "up"
				// and attribute "level", and each part is then looked up.
				if (attributeDef == null && regionConfigType == RegionConfigType.LOCATIONS) {
					String relationId = TextUtils.leftFrom(attributeId, ':');
					if (relationId != null) {
						relation = relations.get(relationId);
						if (relation == null) {
							log.error("Config.Error: Relation %s in %s attribute specified in constraints in  %s does not exist %n%s", relationId, attributeId, context, configFile);
							return Constraint.NEVER_VALID_CONSTRAINT.cast(); // >>>>>>>>>>>>>>>>>>>>>> RETURN HERE <<<<<<<<<<<<<<<<<<<<<
						}
						// One-to-many relations are rejected because getAttributes follows a
						// relation to one related location only.
						if (relation.isOneToMany()) {
							log.error("Config.Error: One to many relation %s in %s attribute specified in constraints in  %s is not allowed %n%s",
									relationId, attributeId, context, configFile);
							return Constraint.NEVER_VALID_CONSTRAINT.cast(); // >>>>>>>>>>>>>>>>>>>>>> RETURN HERE <<<<<<<<<<<<<<<<<<<<<
						}
						// Drops the relation part and the colon: with relationId "up" (length 2),
						// substring(3) of "up:level" gives "level".
						attributeId = attributeId.substring(relationId.length() + 1);
						attributeDef = defs.get(attributeId);
					}
				}
				if (attributeDef == null) {
					log.error("Config.Error: %s attribute specified in constraints in %s does not exist %n%s", attributeId, context, configFile);
					return Constraint.NEVER_VALID_CONSTRAINT.cast(); // >>>>>>>>>>>>>>>>>>>>>> RETURN HERE <<<<<<<<<<<<<<<<<<<<<
				} else if (exists != null) {
					return createAttributeExistsConstraint(relation, attributeDef);
				} else {
					// True/false elements need a BOOLEAN attribute; every other remaining form
					// needs TEXT. A mismatch is logged and yields never-valid.
					final AttributeDef.Type expectedType = attributeTrue == null && attributeFalse == null ? AttributeDef.Type.TEXT : AttributeDef.Type.BOOLEAN;
					if (attributeDef.getType() != expectedType) {
						log.error("Config.Error: %s attribute specified in constraints in %s is not a %s attribute%n%s", attributeId, context, expectedType, configFile);
						return Constraint.NEVER_VALID_CONSTRAINT.cast(); // >>>>>>>>>>>>>>>>>>>>>> RETURN HERE <<<<<<<<<<<<<<<<<<<<<
					}
					if (textStartsWith != null) {
						// The configured text is passed through TextUtils.tryCompact before it is
						// stored in the constraint; contains and equals pass an extra true flag to
						// that call.
						final CharSequence prefix = TextUtils.tryCompact(textStartsWith.getPrefix());
						return createAttributeTextStartsWithConstraint(prefix, relation, attributeDef);
					} else if (textEndsWith != null) {
						return createAttributeTextEndsWithConstraint(textEndsWith.getPostfix(), relation, attributeDef);
					} else if (textContains != null) {
						return createAttributeTextContainsConstraint(TextUtils.tryCompact(textContains.getContains(), true), relation, attributeDef);
					} else if (textEquals != null) {
						return createAttributeTextEqualsConstraint(TextUtils.tryCompact(textEquals.getEquals(), true), relation, attributeDef);
					} else if (attributeTrue != null) {
						return createAttributeTrueFalseConstraint(Boolean.TRUE, relation, attributeDef, modifierDependent);
					} else {
						return createAttributeTrueFalseConstraint(Boolean.FALSE, relation, attributeDef, modifierDependent);
					}
				}
			}
		}
	}

	/**
	 * Single-entry cache keyed by constraint identity (==). A call for a different composite
	 * replaces it, so only repeated calls for the same composite hit the cache. It is static and
	 * not synchronized.
	 */
	@Nullable
	private static Box<Constraint<?>, AttributeText[]> last = null; // result cached for the last constraint with sub constraints

	/**
	 * Lists the attribute texts a provider must have for the constraint to pass. Negated and
	 * any-type constraints give an empty array, a leaf gives zero or one text, and an AND
	 * composite gives its flattened leaves. Only composite results are cached.
	 */
	static AttributeText[] getRequiredAttributeText(Constraint<?> constraint) {
		if (constraint.isNegative()) return AttributeText.clasz.emptyArray();
		if (constraint.isAny()) return AttributeText.clasz.emptyArray();
		final Constraints subConstraints = constraint.getSubConstraints();
		if (subConstraints.isNone()) {
			AttributeText single = getSingleRequiredAttributeText(constraint);
			return single == null ? AttributeText.clasz.emptyArray() : new AttributeText[]{single};
		} else {
			Box<Constraint<?>, AttributeText[]> last = ConstraintUtils.last;
			// The cached array itself is returned, so callers share it with later calls.
			if (last != null && last.getObject0() == constraint) return last.getObject1();
			ArrayBuilder<AttributeText> builder = AttributeText.clasz.newArrayBuilder();
			collectRequiredAttributeText(subConstraints, builder);
			AttributeText[] attributeTexts = builder.build();
			ConstraintUtils.last = new Box<>(constraint, attributeTexts);
			return attributeTexts;
		}
	}

	/**
	 * Depth-first collection in child order. Negated and any-type children are skipped at every
	 * level, and nested AND groups are flattened into the same builder.
	 */
	private static void collectRequiredAttributeText(Constraints<?> constraints, ArrayBuilder<AttributeText> builder) {
		for (int i = 0, size = constraints.size(); i < size; i++) {
			Constraint<?> constraint = constraints.get(i);
			if (constraint.isNegative() || constraint.isAny()) continue;
			Constraints<?> fromAllSubConstraints = constraint.getSubConstraints();
			if (!fromAllSubConstraints.isNone()) {
				collectRequiredAttributeText(fromAllSubConstraints, builder);
			} else {
				AttributeText single = getSingleRequiredAttributeText(constraint);
				if (single != null) builder.add(single);
			}
		}
	}

	/**
	 * Prefers an exact equals text (contains flag false) over a contains fragment (flag true); a
	 * leaf that requires neither gives null.
	 */
	@Nullable
	private static AttributeText getSingleRequiredAttributeText(Constraint<?> constraint) {
		final CharSequence requiredAttributeText = constraint.getRequiredAttributeText();
		if (requiredAttributeText != null) {
			return new AttributeText(constraint.getAttributeDef(), constraint.getLocationRelation(), requiredAttributeText, false);
		} else {
			final CharSequence requiredAttributeContainsText = constraint.getRequiredAttributeContainsText();
			if (requiredAttributeContainsText != null) {
				return new AttributeText(constraint.getAttributeDef(), constraint.getLocationRelation(), requiredAttributeContainsText, true);
			}
		}
		return null;
	}

	/**
	 * Builds the toString form, e.g. "attributeExists(up:level)" for a relation or
	 * "attributeExists(level)" without one.
	 */
	private static String summarize(String function, LocationRelation relation, AttributeDef attributeDef) {
		return function + "(" + summarize(relation, attributeDef) + ")";
	}

	private static String summarize(String function, String id) {
		return function + "(" + id + ")";
	}

	/**
	 * Appends the text argument after a comma, e.g. "attributeTextEquals(level, high)".
	 */
	private static String summarize(String function, LocationRelation relation, AttributeDef attributeDef, CharSequence stringArgument) {
		return function + "(" + summarize(relation, attributeDef) + ", " + stringArgument + ")";
	}

	private static String summarize(String function, LocationRelation relation, AttributeDef attributeDef, double numberArgument) {
		return function + "(" + summarize(relation, attributeDef) + ", " + numberArgument + ")";
	}

	/**
	 * Qualifies the attribute name with the relation id only when a relation is set, mirroring the
	 * "relation:attribute" syntax parsed above.
	 */
	private static String summarize(LocationRelation relation, AttributeDef attributeDef) {
		return relation.isNone() ? attributeDef.getName() : relation.getId() + ":" + attributeDef.getName();
	}
}
