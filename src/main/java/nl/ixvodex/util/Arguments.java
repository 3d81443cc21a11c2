package nl.ixvodex.util;

import java.util.Collection;

import nl.ixvodex.util.function.Predicate;

/**
 * Argument checks for method entries. Every check of {@link #require} throws an
 * IllegalArgumentException when it fails and returns the same checker otherwise, so checks can be
 * chained: {@code Arguments.require.notNull(a).notNegative(n);}
 */
public final class Arguments {
    public static final Require require = new Require();

    private Arguments() {
    }

    public static final class Require {
        private Require() {
        }

        private static IllegalArgumentException fail(String message) {
            return new IllegalArgumentException(message);
        }

        public Require notNull(Object value) {
            if (value == null) throw fail("Argument is null");
            return this;
        }

        // (used by runs.TaskRunDescriptorSelection): refuses a collection that holds the very object reference
        public Require notContainsReference(Object reference, java.util.Collection<?> collection) {
            for (Object o : collection) if (o == reference) throw fail("Argument contains " + reference);
            return this;
        }

        // (used by runs.AttributeModifier): refuses an array that holds value
        public Require notContains(long[] array, long value) {
            for (long v : array) if (v == value) throw fail("Argument contains " + value);
            return this;
        }

        // (used by runs.WhatIf): refuses a value that is not null
        public Require isNull(Object value) {
            if (value != null) throw fail("Argument is not null");
            return this;
        }

        // (used by runs.EnsembleSelection): refuses value when it equals notExpected
        public Require notEquals(Object notExpected, Object value) {
            if (java.util.Objects.equals(notExpected, value)) throw fail("Argument is " + notExpected);
            return this;
        }

        /**
         * Refuses value when it is the very object notExpected.
         */
        public Require notSame(Object notExpected, Object value) {
            if (value == notExpected) throw fail("Argument is " + notExpected);
            return this;
        }

        /** (used by DefaultExtendedDataSource, MemoryResultSet): refuses when the condition holds. */
        public Require not(boolean condition) {
            if (condition) throw fail("Argument check failed");
            return this;
        }

        public Require isTrue(boolean condition) {
            if (!condition) throw fail("Argument check failed");
            return this;
        }

        /**
         * Checks predicate(subject, argument), e.g. isTrue(String::startsWith, "SELECT ", sql). A null
         * subject passes, as with not: nullable arguments are checked only when present.
         */
        public <T, U> Require isTrue(java.util.function.BiPredicate<T, U> predicate, U argument, T subject) {
            if (subject != null && !predicate.test(subject, argument)) throw fail("Argument check failed: " + subject + " " + argument);
            return this;
        }

        public Require notEmpty(CharSequence value) {
            if (value == null || value.length() == 0) throw fail("Argument is null or empty");
            return this;
        }

        public <T> Require max(long max, java.util.function.ToIntFunction<? super T> function, T value) {
            return max(max, function.applyAsInt(value));
        }

        public <A, B> Require not(java.util.function.BiPredicate<? super A, ? super B> predicate, A a, B b) {
            if (predicate.test(a, b)) throw fail("Argument check failed for " + a + ", " + b);
            return this;
        }

        public Require notNullArrayWithValidIndex(nl.ixvodex.util.timeseries.TimeSeriesArray<?> array, int index) {
            if (array == null) throw fail("Argument is null");
            if (index < 0 || index >= array.size()) throw fail("Index " + index + " out of range 0.." + (array.size() - 1));
            return this;
        }

        public Require equals(boolean expected, boolean value) {
            if (expected != value) throw fail("Argument " + value + " != " + expected);
            return this;
        }

        public Require lengthOf(int length, Object[] array) {
            if (array.length != length) throw fail("Array length " + array.length + " != " + length);
            return this;
        }

        public Require notContainsReference(Object reference, Object[] array) {
            for (Object element : array) {
                if (element == reference) throw fail("Array contains " + reference);
            }
            return this;
        }

        /** Checks that function gives equal values for all elements, e.g. the same task run id. */
        public <T> Require allEquals(T[] array, java.util.function.Function<? super T, ?> function) {
            for (int i = 1; i < array.length; i++)
                if (!java.util.Objects.equals(function.apply(array[0]), function.apply(array[i])))
                    throw fail("Argument check failed: " + function.apply(array[0]) + " " + function.apply(array[i]));
            return this;
        }

        public Require notNullAndNotEmpty(Object[] array) {
            if (array == null || array.length == 0) throw fail("Argument is null or empty");
            return this;
        }

        // (used by runs.AttributeModifier): primitive arrays
        public Require notNullAndNotEmpty(double[] array) {
            if (array == null || array.length == 0) throw fail("Argument is null or empty");
            return this;
        }

        public Require notNullAndNotEmpty(long[] array) {
            if (array == null || array.length == 0) throw fail("Argument is null or empty");
            return this;
        }

        public Require notNullAndNotEmpty(boolean[] array) {
            if (array == null || array.length == 0) throw fail("Argument is null or empty");
            return this;
        }

        public Require ascending(long[] array) {
            if (!LongArrayUtils.isAscending(array)) throw fail("Array not ascending");
            return this;
        }

        public Require notContainsNaN(double[] array) {
            for (double d : array) if (Double.isNaN(d)) throw fail("Argument contains NaN");
            return this;
        }

        public Require notContainsInfiniteN(double[] array) {
            for (double d : array) if (Double.isInfinite(d)) throw fail("Argument contains infinite");
            return this;
        }

        public Require notNegative(double value) {
            if (value < 0) throw fail("Argument " + value + " < 0");
            return this;
        }

        public Require max(long max, long value) {
            if (value > max) throw fail("Argument " + value + " > " + max);
            return this;
        }

        /**
         * A null value passes: nullable arguments are checked only when present, notNull checks the others.
         */
        public <T> Require not(java.util.function.Predicate<? super T> predicate, T value) {
            if (value != null && predicate.test(value)) throw fail("Argument check failed for " + value);
            return this;
        }

        public Require notNegative(long value) {
            if (value < 0) throw fail("Argument " + value + " < 0");
            return this;
        }

        public Require equals(long expected, long value) {
            if (expected != value) throw fail("Argument " + value + " != " + expected);
            return this;
        }

        public Require notEquals(long notExpected, long value) {
            if (notExpected == value) throw fail("Argument == " + notExpected);
            return this;
        }

        /**
         * Long.MIN_VALUE and Long.MAX_VALUE are used as "no value" markers and are refused.
         */
        public Require notEqualsMinMax(long value) {
            if (value == Long.MIN_VALUE || value == Long.MAX_VALUE) throw fail("Argument is Long.MIN_VALUE or Long.MAX_VALUE");
            return this;
        }

        /**
         * value must be at least min.
         */
        public Require min(long min, long value) {
            if (value < min) throw fail("Argument " + value + " < " + min);
            return this;
        }

        /**
         * value must be at least min.
         */
        public Require min(double min, double value) {
            if (value < min) throw fail("Argument " + value + " < " + min);
            return this;
        }

        /**
         * Both ends of period must be valid times of timeStep.
         */
        public Require validPeriod(nl.ixvodex.util.timeseries.TimeStep timeStep, Period period) {
            return validTime(timeStep, period.getStartTime()).validTime(timeStep, period.getEndTime());
        }

        public Require validTime(nl.ixvodex.util.timeseries.TimeStep timeStep, long time) {
            if (!timeStep.isValidTime(time)) throw fail("Time " + time + " is not valid for " + timeStep);
            return this;
        }

        /**
         * value may be neither null nor the instance notExpected, e.g. Period.ANY_TIME.
         */
        public Require notNullAndNotSame(Object notExpected, Object value) {
            if (value == null) throw fail("Argument is null");
            if (value == notExpected) throw fail("Argument is " + notExpected);
            return this;
        }

        public <T> Require notNullAnd(java.util.function.Predicate<T> predicate, T value) {
            if (value == null) throw fail("Argument is null");
            if (!predicate.test(value)) throw fail("Argument " + value + " does not qualify");
            return this;
        }

        public Require notNaN(double value) {
            if (Double.isNaN(value)) throw fail("Argument is NaN");
            return this;
        }

        public Require inRange(long min, long max, long value) {
            if (value < min || value > max) throw fail("Argument " + value + " not in range " + min + ".." + max);
            return this;
        }

        public Require multiple(long divider, long value) {
            if (value % divider != 0) throw fail("Argument " + value + " is not a multiple of " + divider);
            return this;
        }

        public Require same(Object expected, Object value) {
            if (expected != value) throw fail("Argument " + value + " is not " + expected);
            return this;
        }

        public Require notNullAndNotEmpty(String value) {
            if (value == null) throw fail("Argument is null");
            if (value.isEmpty()) throw fail("Argument is empty");
            return this;
        }

        public Require notNullAndNotEmpty(UnmodifiableList<?> value) {
            if (value == null) throw fail("Argument is null");
            if (value.isEmpty()) throw fail("Argument is empty");
            return this;
        }

        public Require notContainsNull(Object[] array) {
            notNull(array);
            for (Object o : array) {
                if (o == null) throw fail("Argument array contains null");
            }
            return this;
        }

        public Require notContainsNull(Collection<?> collection) {
            notNull(collection);
            for (Object o : collection) {
                if (o == null) throw fail("Argument collection contains null");
            }
            return this;
        }

        // refuses a null value and a value for which predicate(value, argument) does not hold, e.g.
        // String::startsWith with "1:" requires a value starting with "1:"
        public <T, U, E extends Throwable> Require notNullAnd(nl.ixvodex.util.function.BiPredicate<? super T, ? super U, E> predicate, U argument, T value) throws E {
            notNull(value);
            if (!predicate.test(value, argument)) throw fail("Argument " + value + " not allowed");
            return this;
        }

        // (used by runs.WarmState): refuses a null value and a value for which predicate(value, argument)
        // holds, e.g. (v, prefix) -> v.startsWith(prefix) with "GROUP_" refuses ids starting with it
        public <T, U, E extends Throwable> Require notNullAndNot(nl.ixvodex.util.function.BiPredicate<? super T, ? super U, E> predicate, U argument, T value) throws E {
            notNull(value);
            if (predicate.test(value, argument)) throw fail("Argument " + value + " not allowed");
            return this;
        }

        public <T, E extends Throwable> Require notNullAndNot(Predicate<? super T, E> predicate, T value) throws E {
            notNull(value);
            if (predicate.test(value)) throw fail("Argument " + value + " not allowed");
            return this;
        }

        public Require notNullAndLengthOf(int length, int[] array) {
            if (array == null) throw fail("Argument is null");
            if (array.length != length) throw fail("Array length " + array.length + " != " + length);
            return this;
        }

        public Require notNullAndLengthOf(int length, Object[] array) {
            notNull(array);
            if (array.length != length) throw fail("Argument array length " + array.length + " != " + length);
            return this;
        }

        public Require notNullAndLengthOf(int length, boolean[] array) {
            notNull(array);
            if (array.length != length) throw fail("Argument array length " + array.length + " != " + length);
            return this;
        }

        public Require notNullAndLengthOf(int length, short[] array) {
            notNull(array);
            if (array.length != length) throw fail("Argument array length " + array.length + " != " + length);
            return this;
        }

        /**
         * The range pos..pos+length must lie inside the array.
         */
        public Require notNullArrayWithValidPosLength(Object array, int pos, int length) {
            notNull(array);
            int arrayLength = java.lang.reflect.Array.getLength(array);
            if (pos < 0 || length < 0 || pos + length > arrayLength)
                throw fail("Invalid pos " + pos + " or length " + length + " for array length " + arrayLength);
            return this;
        }

        public Require validListIndex(int size, int index) {
            if (index < 0 || index >= size) throw fail("Index " + index + " out of range 0.." + (size - 1));
            return this;
        }

        // S5a (WarmStateSelection): value may be neither null nor one of the two instances
        public Require notNullAndNotSame(Object notExpected1, Object notExpected2, Object value) {
            notNullAndNotSame(notExpected1, value);
            return notNullAndNotSame(notExpected2, value);
        }

        // S5a (WarmStateSelection): value > 0
        public Require positive(long value) {
            if (value <= 0) throw fail("Argument " + value + " is not positive");
            return this;
        }

        // (used by region.AttributeDef): a nullable argument, accepted as is; names it in the chain
        public Require nullable(Object value) {
            return this;
        }

        // (used by region.AttributeDef): ends a chain inside a super(...) call, handing value on
        public <T> T toSuper(T value) {
            return value;
        }

        // (used by region.AttributeText): value may be neither null nor its none instance
        public Require notNullAndNotNone(None value) {
            if (value == null) throw fail("Argument is null");
            if (value.isNone()) throw fail("Argument is none");
            return this;
        }

        // (used by runs.WarmState): refuses a time in millis that is not a whole number of seconds
        public Require roundedToWholeSeconds(long timeMillis) {
            if (timeMillis % 1000L != 0) throw fail("Argument " + timeMillis + " not rounded to whole seconds");
            return this;
        }

        // (used by runs.WarmStates): the predicate must hold for value
        public <T> Require isTrue(java.util.function.Predicate<? super T> predicate, T value) {
            if (!predicate.test(value)) throw fail("Argument check failed for " + value);
            return this;
        }

        // (used by runs.WarmStates): the predicate must hold for every element
        public <T> Require isTrueForEach(java.util.function.Predicate<? super T> predicate, Iterable<? extends T> elements) {
            notNull(elements);
            for (T element : elements) {
                if (!predicate.test(element)) throw fail("Argument check failed for " + element);
            }
            return this;
        }

        // (used by region.QualifierSetId): the predicate must hold for every element of array
        public <T> Require isTrueForEach(java.util.function.Predicate<? super T> predicate, T[] array) {
            notNull(array);
            for (T element : array) {
                if (!predicate.test(element)) throw fail("Argument check failed for " + element);
            }
            return this;
        }
    }

}
