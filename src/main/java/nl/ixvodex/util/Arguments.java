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

        /** Core S2 (DefaultExtendedDataSource, MemoryResultSet): refuses when the condition holds. */
        public Require not(boolean condition) {
            if (condition) throw fail("Argument check failed");
            return this;
        }

        public Require isTrue(boolean condition) {
            if (!condition) throw fail("Argument check failed");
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

        public <T, E extends Throwable> Require notNullAndNot(Predicate<? super T, E> predicate, T value) throws E {
            notNull(value);
            if (predicate.test(value)) throw fail("Argument " + value + " not allowed");
            return this;
        }

        public Require notNullAndLengthOf(int length, Object[] array) {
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

        // S7 (region.AttributeDef): a nullable argument, accepted as is; names it in the chain
        public Require nullable(Object value) {
            return this;
        }

        // S7 (region.AttributeDef): ends a chain inside a super(...) call, handing value on
        public <T> T toSuper(T value) {
            return value;
        }

        // S7 (region.AttributeText): value may be neither null nor its none instance
        public Require notNullAndNotNone(None value) {
            if (value == null) throw fail("Argument is null");
            if (value.isNone()) throw fail("Argument is none");
            return this;
        }

        // S7 (region.QualifierSetId): the predicate must hold for every element of array
        public <T> Require isTrueForEach(java.util.function.Predicate<? super T> predicate, T[] array) {
            notNull(array);
            for (T element : array) {
                if (!predicate.test(element)) throw fail("Argument check failed for " + element);
            }
            return this;
        }
    }

}
