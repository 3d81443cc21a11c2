/*
 * Models a time step whose valid instants are a fixed set of whole-hour local times of day in a
 * time zone with daylight saving, so the milliseconds between steps can change at a clock change.
 * The public queries (previous, next and nearest time, index, count and array fill) all place a
 * shared Calendar at a local date, set a slot's time of day on it and read the instant back.
 * getOtherTime then finds a second instant with the same local time one hour away, which handles
 * the repeated hour when clocks go back. Where the slots are evenly spaced and no clock change is
 * likely, plain millisecond arithmetic replaces the calendar walk. Instances can be rebuilt from
 * the id text or from the marshalled form.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public class TimesOfDayDaylightSavingTimeStep implements TimeStep {

  /**
   * Source of the Calendar that every method repositions with setTimeInMillis before reading it,
   * so no date state is carried from one call to the next.
   */
  private final TimeStepCalendarThreadLocal calendarThreadLocal;
  /**
   * Milliseconds since local midnight, sorted ascending with no duplicates and each a whole hour,
   * so every binary search below works on it.
   */
  private final int[] timesOfDay;
  private final TimeZone timeZone;
  /**
   * Shortest and longest gap between consecutive slots, including the wrap from the last slot to
   * the first slot of the next day; equal values mean the slots are evenly spaced.
   */
  private final long minimumStepMillis;
  private final long maximumStepMillis;
  private final String label;
  private final String id;

  /**
   * Zero means not yet computed, so a real hash of zero is recomputed on every call.
   */
  private int cachedHashCode = 0;
  private String cachedToString = null;


  /**
   * Parses ids of the form DTOD_<time>_<time>...TZ_<zone>, as built by generateId, and returns
   * null instead of throwing for any text that does not fit, including times that are not whole
   * hours.
   */
  public static TimesOfDayDaylightSavingTimeStep getInstance(String id) {
    if (id == null) throw new IllegalArgumentException("id == null");

    if (!id.startsWith("DTOD_")) return null;
    if (id.length() == "DTOD_".length()) return null;

    try {
      // Times and zone are split at the first TZ_, so the zone part is everything after it.
      final int tzPos = id.indexOf("TZ_");
      if (tzPos == -1) return null;
      final String timesText = id.substring("DTOD_".length(), tzPos);
      final String[] timesTexts = TextUtils.split(timesText, '_');
      final String timeZoneText = id.substring(tzPos + "TZ_".length());

      final int[] times = new int[timesTexts.length];
      for (int i = 0; i < timesTexts.length; i++) {
        times[i] = parseTime(timesTexts[i]);
      }

      final TimeZone timeZone = TimeZoneUtils.parseTimeZone(timeZoneText);
      return new TimesOfDayDaylightSavingTimeStep(times, timeZone, null);
    }catch (Exception e) {
      return null;
    }

  }

  /**
   * Input is copied before sorting, so the caller's array is not reordered, and the id is built
   * only after the sorted times and the zone are assigned because generateId reads both.
   */
  TimesOfDayDaylightSavingTimeStep(int[] timesOfDay, TimeZone timeZone, final String label) {
    if (timesOfDay == null) throw new IllegalArgumentException("timesOfDay == null");
    this.timesOfDay = IntArrayUtils.copyOf(timesOfDay);
    Arrays.sort(this.timesOfDay);

    if (IntArrayUtils.containsDuplicates(this.timesOfDay)) {
      throw new IllegalArgumentException("IntArrayUtils.containsDuplicates(this.timesOfDay)");
    }

    for (final int timeOfDay : this.timesOfDay) {
      if (timeOfDay % 3600000L != 0L) {
        throw new IllegalArgumentException("timesOfDay[i] % TimeUnit.HOUR_MILLIS != 0L");
      }
    }

    this.timeZone = timeZone;

    final long minStepMillis = detectMinStepMillis(this.timesOfDay);
    final long maxStepMillis = detectMaxStepMillis(this.timesOfDay);

    this.minimumStepMillis = minStepMillis;
    this.maximumStepMillis = maxStepMillis;
    this.label = label;
    this.id = generateId();
    this.calendarThreadLocal = TimeStepCalendarThreadLocal.getInstance(timeZone);
  }

  public int getTimesOfDayCount() {
    return timesOfDay.length;
  }

  public int getTimeOfDay(final int index) {
    return timesOfDay[index];
  }

  /**
   * Joins the sorted slots after DTOD, each preceded by an underscore, then appends TZ_ and the
   * zone id directly, with no separator before TZ_; getInstance parses this format back.
   */
  private String generateId() {
    final StringBuilder res = new StringBuilder(10);
    res.append("DTOD");
    for (final int timeOfDay : timesOfDay) {
      res.append('_');
      formatTime(timeOfDay, res);
    }
    res.append("TZ_" + timeZone.getID());
    return res.toString();
  }

  /**
   * Writes only as much precision as is non-zero; 6:30 gives "6:30" and 6:00:05 gives "6:00:05".
   * Since the constructor accepts only whole hours, slots of real instances print as the bare
   * hour, for example 21600000 gives "6".
   */
  private static void formatTime(final int timeOfDay, final StringBuilder res) {

    final int hours = timeOfDay / 3600000;
    final int minutes = (int) (timeOfDay % 3600000L / 60000L);
    final int seconds = (int) (timeOfDay % 60000L / 1000L);
    final int millis = (int) (timeOfDay % 1000L);
    res.append(hours);
    if (minutes == 0 && seconds == 0 && millis == 0) return;
    res.append(':');
    if (minutes < 10) res.append('0');
    res.append(minutes);

    if (seconds == 0 && millis == 0) return;
    res.append(':');
    if (seconds < 10) res.append('0');
    res.append(seconds);

    if (millis == 0) return;
    res.append('.');
    if (millis < 10) res.append('0');
    if (millis < 100) res.append('0');
    res.append(millis);
  }

  /**
   * Accepts H, H:MM, H:MM:SS and H:MM:SS.mmm with fixed two-digit minutes and seconds and
   * three-digit millis; for example "6:30" gives 6 * 3600000 + 30 * 60000 = 23400000.
   */
  private static int parseTime(final String text) {
    final int minutePos = text.indexOf(':');
    final int secondPos = minutePos == -1 ? -1 : text.indexOf(':', minutePos + 1);
    final int millisPos = secondPos == -1 ? -1 : text.indexOf('.', secondPos + 1);

    final String hourText = minutePos == -1 ? text : text.substring(0, minutePos);
    int res = (int) (Integer.parseInt(hourText) * 3600000L);
    if (minutePos == -1) return res;

    final String minuteText = text.substring(minutePos + 1, minutePos + 3);
    res += Integer.parseInt(minuteText) * 60000L;
    if (secondPos == -1) return res;

    final String secondText = text.substring(secondPos + 1, secondPos + 3);
    res += Integer.parseInt(secondText) * 1000L;

    if (millisPos == -1) return res;

    final String millisText = text.substring(millisPos + 1, millisPos + 4);
    res += Integer.parseInt(millisText);
    return res;
  }


  /**
   * Finds the local time of day of time and lets the shared walk step back from the matching slot,
   * or from the first slot later than that time of day.
   */
  @Override
  public long previousTime(final long time) {
    if (time == Long.MIN_VALUE) {
      throw new IllegalArgumentException("time == Long.MIN_VALUE");
    }

    final Calendar calendar = calendarThreadLocal.get();
    calendar.setTimeInMillis(time);

    final int timeOfDay = getTimeOfDay(calendar);
    return previousTime(calendar, timesOfDay, time, Arrays.binarySearch(timesOfDay, timeOfDay));
  }

  /**
   * Starts the backward walk at a slot not earlier than time, moving to the first slot of the next
   * day when time is past the last slot, so no candidate is skipped. When a local time occurs
   * twice, the later instant is returned only if the slot one hour later is also present;
   * otherwise the earlier instant is the step.
   */
  private static long previousTime(
      final Calendar calendar, final int[] timesOfDay, final long time, final int binarySearch) {

    int index = binarySearch;
    if (index < 0) {
      index = -(index + 1);
      if (index == timesOfDay.length) {
        index = 0;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
    }

    while (true) {
      // Past the first slot, the walk continues from the last slot of the previous day.
      if (index < 0) {
        index = timesOfDay.length - 1;
        calendar.add(Calendar.DAY_OF_MONTH, -1);
      }

      final int timeOfDay = timesOfDay[index--];
      setTimeOfDay(calendar, timeOfDay);
      final long t1 = calendar.getTimeInMillis();
      final long t2 = getOtherTime(calendar, t1, timeOfDay);
      final long min = Math.min(t1, t2);
      final long max = Math.max(t1, t2);

      if (min != max && max < time) {
        if (Arrays.binarySearch(timesOfDay, (int) (timeOfDay + 3600000L)) >= 0) {
          return max;
        }
      }

      if (min < time) {
        return min;
      }
    }
  }

  /**
   * Local wall-clock position of the calendar in milliseconds since midnight, the value that is
   * compared with the slots.
   */
  private static int getTimeOfDay(final Calendar calendar) {
    return (int)
        (calendar.get(Calendar.HOUR_OF_DAY) * 3600000L
            + calendar.get(Calendar.MINUTE) * 60000L
            + calendar.get(Calendar.SECOND) * 1000L
            + calendar.get(Calendar.MILLISECOND));
  }

  /**
   * Keeps the calendar's current local date and only replaces the time fields, so callers move
   * between days with add(DAY_OF_MONTH).
   */
  private static void setTimeOfDay(final Calendar calendar, final int timeOfDay) {
    calendar.set(Calendar.HOUR_OF_DAY, timeOfDay / 3600000);
    calendar.set(
        Calendar.MINUTE, (int) (timeOfDay % 3600000L / 60000L));
    calendar.set(
        Calendar.SECOND, (int) (timeOfDay % 60000L / 1000L));
    calendar.set(Calendar.MILLISECOND, (int) (timeOfDay % 1000L));
  }

  /**
   * Mirrors previousTime: a non-matching time of day starts the walk at the last slot before it,
   * on the previous day when there is none.
   */
  @Override
  public long nextTime(final long time) {
    if (time == Long.MAX_VALUE) {
      throw new IllegalArgumentException("time == Long.MAX_VALUE");
    }

    final Calendar calendar = calendarThreadLocal.get();
    calendar.setTimeInMillis(time);

    final int timeOfDay = getTimeOfDay(calendar);
    return nextTime(calendar, timesOfDay, time, Arrays.binarySearch(timesOfDay, timeOfDay));
  }

  /**
   * A time that is itself the earlier occurrence of a repeated local time gets the later
   * occurrence back when the slot one hour later exists, because min equals time and only max is
   * greater.
   */
  private static long nextTime(
      final Calendar calendar, final int[] timesOfDay, final long time, final int binarySearch) {

    int index = binarySearch;
    if (index < 0) {
      index = -(index + 1);
      if (--index == -1) {
        index = timesOfDay.length - 1;
        calendar.add(Calendar.DAY_OF_MONTH, -1);
      }
    }

    while (true) {
      if (index == timesOfDay.length) {
        index = 0;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }

      final int timeOfDay = timesOfDay[index++];
      setTimeOfDay(calendar, timeOfDay);
      final long t1 = calendar.getTimeInMillis();
      final long t2 = getOtherTime(calendar, t1, timeOfDay);
      final long min = Math.min(t1, t2);
      final long max = Math.max(t1, t2);

      if (min > time) {
        return min;
      }

      if (min != max && max > time) {
        if (Arrays.binarySearch(timesOfDay, (int) (timeOfDay + 3600000L)) >= 0) {
          return max;
        }
      }
    }
  }

  /**
   * Returns time unchanged when it is on a slot; otherwise a tie goes to the next time, so with
   * slots 0:00 and 6:00 and no clock change, 3:00 returns 6:00.
   */
  @Override
  public long nearestTime(final long time) {
    if (time == Long.MIN_VALUE)
      throw new IllegalArgumentException("time == Long.MIN_VALUE");
    if (time == Long.MAX_VALUE)
      throw new IllegalArgumentException("time == Long.MAX_VALUE");

    final Calendar calendar = calendarThreadLocal.get();
    calendar.setTimeInMillis(time);

    final int timeOfDay = getTimeOfDay(calendar);
    final int[] timesOfDay = this.timesOfDay;

    final int binarySearch = Arrays.binarySearch(timesOfDay, timeOfDay);
    if (binarySearch >= 0) {
      return time;
    }

    final long previousTime =
            previousTime(calendar, timesOfDay, time, binarySearch);

    // previousTime moved the calendar to another day, so it is reset before the forward walk
    // reuses the same search result.
    calendar.setTimeInMillis(time);

    final long nextTime =
            nextTime(calendar, timesOfDay, time, binarySearch);

    return time - previousTime < nextTime - time ? previousTime : nextTime;
  }

  /**
   * Applies single steps nrOfTimes times; zero or a negative count returns time unchanged.
   */
  public long previousTime(long time, final int nrOfTimes) {
    for (int i = 0; i < nrOfTimes; i++) {
      time = previousTime(time);
    }
    return time;
  }

  public long nextTime(long time, final int nrOfTimes) {
    for (int i = 0; i < nrOfTimes; i++) {
      time = nextTime(time);
    }
    return time;
  }

  /**
   * Counts the steps from startTime to time. Arithmetic is used only when the span is under 60
   * days, the slots are evenly spaced and both instants share daylight status; otherwise both must
   * be slots and calendar logic is used.
   */
  @Override
  public int indexOfTime(final long time, final long startTime) {
    if (time - startTime >= 5184000000L
        || minimumStepMillis != maximumStepMillis
        || timeZone.inDaylightTime(new Date(startTime))
            != timeZone.inDaylightTime(new Date(time))) {
      final int[] timesOfDay = this.timesOfDay;
      final Calendar calendar = calendarThreadLocal.get();

      calendar.setTimeInMillis(time);
      final int endIndex = Arrays.binarySearch(timesOfDay, getTimeOfDay(calendar));
      if (endIndex < 0) {
        throw new IllegalArgumentException("!isValidTime(time))");
      }
      final int dstOffset = calendar.get(Calendar.DST_OFFSET);

      calendar.setTimeInMillis(startTime);
      int timeOfDay = getTimeOfDay(calendar);
      int index = Arrays.binarySearch(timesOfDay, timeOfDay);
      if (index < 0) {
        throw new IllegalArgumentException("!isValidTime(startTime)");
      }

      // A differing DST offset or a span of 90 days or more forces a walk over every slot instant
      // from startTime, with res starting at -1 so that startTime itself counts as index 0.
      if (calendar.get(Calendar.DST_OFFSET) != dstOffset || time - startTime >= 7776000000L) {
        // presumably a daylight saving time change
        int res = -1;

        long t = Long.MIN_VALUE;
        for (; t < time; ) {
          if (index == timesOfDay.length) {
            index = 0;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
          }

          timeOfDay = timesOfDay[index++];
          setTimeOfDay(calendar, timeOfDay);
          final long t1 = calendar.getTimeInMillis();
          final long t2 = getOtherTime(calendar, t1, timeOfDay);
          final long min = Math.min(t1, t2);
          final long max = Math.max(t1, t2);
          // Requiring each instant to exceed t, the later instant of the previous slot, keeps
          // counted instants strictly increasing, so none is counted twice.
          if (startTime <= min && min <= time && min > t) {
            res++;
          }

          if (min != max && startTime <= max && max <= time && max > t) {
            if (Arrays.binarySearch(timesOfDay, (int) (timeOfDay + 3600000L)) >= 0) {
              res++;
            }
          }

          t = max;
        }

        return res;
      }

      // Same slot and same offset means whole days apart, for example 2 days with 3 slots gives 6.
      if (endIndex == index) {
        return (int) ((time - startTime) / 86400000L) * timesOfDay.length;
      }

      // Puts the end slot on startTime's date; with slots 0, 6, 12 and 18, a start at 6:00 on day
      // 1 (index 1) and a time at 0:00 on day 3 (index 0) gives 2 * 4 + 0 - 1 = 7.
      setTimeOfDay(calendar, timesOfDay[endIndex]);
      return (int) ((time - calendar.getTimeInMillis()) / 86400000L) * timesOfDay.length
          + endIndex
          - index;
    }

    if (!isValidTime(time)) {
      throw new IllegalArgumentException("!isValidTime(startTime)");
    }
    if (time < startTime) {
      return -1;
    }

    final long delta = time - startTime;
    if (delta % minimumStepMillis != 0) {
      throw new IllegalArgumentException("!isValidTime(time))");
    }

    // For example, evenly spaced 6-hour slots and a delta of 18 hours give index 3.
    return (int) (delta / minimumStepMillis);
  }

  // Returns the other instant one hour apart with the same local time of day (around a DST change),
  // or the given time when there is none; the calendar is reset to the given time.
  private static long getOtherTime(final Calendar calendar, final long time, final int timeOfDay) {
    // The finally step matters because callers keep adding days to this same calendar after the
    // call.
    try {
      calendar.setTimeInMillis(time + 3600000L);
      if (getTimeOfDay(calendar) == timeOfDay) return time + 3600000L;
      calendar.setTimeInMillis(time - 3600000L);
      if (getTimeOfDay(calendar) == timeOfDay) return time - 3600000L;
      return time;
    } finally {
      calendar.setTimeInMillis(time);
    }
  }


  /**
   * Returns the span from the preceding step time up to time, which must itself be a slot instant.
   */
  public Period getAggregationPeriod(final long time) {
    if (!isValidTime(time)) {
      throw new IllegalArgumentException(new Date(time) + " is not valid according to time step "
        + this);
    }

    return new Period(previousTime(time), time);
  }

  /**
   * Moves the start forward and the end back to slot instants before counting; with slots 0:00 and
   * 12:00, 1:00 on day 1 to 13:00 on day 2 becomes 12:00 to 12:00, index 2, so 3 times.
   */
  @Override
  public int getNrOfTimesInPeriod(final Period period) {
    if (period == Period.NEVER) return 0;

    long start = period.getStartTime();
    if (!isValidTime(start)) {
      start = nextTime(start);
    }

    long end = period.getEndTime();
    if (!isValidTime(end)) {
      end = previousTime (end);
    }

    if (start>end) return 0;
    
    return indexOfTime(end, start) + 1;
  }


  @Override
  public boolean isEquidistantMillis() {
    return false;
  }


  @Override
  public long getStepMillis() {
    throw new UnsupportedOperationException("Millis between two times are not constant for time "
        + "step " + this);
  }

  /**
   * Raw offset only, so the daylight saving shift is not included.
   */
  @Override
  public long getTimeZoneOffset() {
    return timeZone.getRawOffset();
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  @Override
  public long[] createTimesArray(final Period period) {
    if (period == Period.ANY_TIME) throw new IllegalArgumentException("period == Period.ANY_TIME");
    if (!isValidTime(period.getStartTime())) {
      throw new IllegalArgumentException("!isValidTime(period.getStartTime())");
    }
    if (!isValidTime(period.getEndTime())) {
      throw new IllegalArgumentException("!isValidTime(period.getEndTime())");
    }

    final int size = getNrOfTimesInPeriod(period);
    final long[] res = new long[size];
    fillTimesArray(res, 0, res.length, period.getStartTime());
    return res;
  }

  @Override
  public void fillTimesArray(final long[] times, final int pos, final int length, final long startTime) {
    LongArrayUtils.checkArg("times", times, pos, length);
    if (startTime == Long.MIN_VALUE) {
      throw new IllegalArgumentException("startTime == Long.MIN_VALUE");
    }
    if (startTime == Long.MAX_VALUE) {
      throw new IllegalArgumentException("startTime == Long.MAX_VALUE");
    }
    if (!isValidTime(startTime)) {
      throw new IllegalArgumentException("!isValidTime(period.getEndTime())");
    }

    if (!hasProbablyDaylightTimeChange(startTime, length) && minimumStepMillis == maximumStepMillis) {
      long time = startTime;
      times[pos] = time;
      final long millis = minimumStepMillis;
      int n = pos + length;
      for (int i = pos + 1; i < n; i++) {
        times[i] = time += millis;
      }
      return;
    }


    final Calendar calendar = calendarThreadLocal.get();
    calendar.setTimeInMillis(startTime);
    int timeOfDay = getTimeOfDay(calendar);
    final int[] timesOfDay = this.timesOfDay;
    int index = Arrays.binarySearch(timesOfDay, timeOfDay);
    if (index < 0) {
      throw new IllegalArgumentException("!isValidTime(period.getStartTime())");
    }

    long t = Long.MIN_VALUE;
    // Same walk as the slow path of indexOfTime; the i < n check before the later instant is
    // needed because the earlier one may have filled the last position.
    for (int i = pos, n = pos + length; i < n; ) {
      if (index == timesOfDay.length) {
        index = 0;
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }
      timeOfDay = timesOfDay[index++];
      setTimeOfDay(calendar, timeOfDay);
      final long t1 = calendar.getTimeInMillis();
      final long t2 = getOtherTime(calendar, t1, timeOfDay);
      final long min;
      final long max;
      {
        min = Math.min(t1, t2);
        max = Math.max(t1, t2);
      }
      if (startTime <= min) {
        if (min > t) {
          times[i++] = min;
        }
      }

      if (min != max) {
        if (startTime <= max && i < n) {
          if (max > t) {
            if (Arrays.binarySearch(timesOfDay, (int) (timeOfDay + 3600000L)) >= 0) {
              times[i++] = max;
            }
          }
        }
      }
      // Recording the later instant of this slot stops the next slot from writing an instant at or
      // before one already written.
      t = max;
    }

  }

  /**
   * Estimates the covered days as size / slot count + 1, for example 10 times with 4 slots gives 3
   * days, then compares daylight status only at startTime and one hour past that many days; more
   * than 60 days is always treated as a change.
   */
  private boolean hasProbablyDaylightTimeChange(final long startTime, final int size) {
    final int days = size / timesOfDay.length + 1;
    if (days > 60) return true;

    final Date date = new Date(startTime);
    final boolean startInDST = timeZone.inDaylightTime(date);
    date.setTime(startTime + (((long) days) * 86400000L) + 3600000L);
    final boolean endInDST = timeZone.inDaylightTime(date);
    return startInDST != endInDST;
  }

  @Override
  public TimesOfDayDaylightSavingTimeStep forTimeZone(final TimeZone timeZone) {
    if (timeZone == null) {
      throw new IllegalArgumentException("timeZone == null");
    }

    if (!timeZone.useDaylightTime()) {
      throw new IllegalArgumentException("!timeZone.useDaylightTime(), use TimeOfDayTimeSept " + "instead");
    }

    return new TimesOfDayDaylightSavingTimeStep(this.timesOfDay, timeZone, null);
  }


  @Override
  public long getMinimumStepMillis() {
    return this.minimumStepMillis;
  }

  @Override
  public long getMaximumStepMillis() {
    return this.maximumStepMillis;
  }


  /**
   * A time is valid when its local time of day equals a slot exactly; the extreme long values are
   * always invalid.
   */
  @Override
  public boolean isValidTime(final long time) {
    if (time==Long.MIN_VALUE || time==Long.MAX_VALUE) {
      return false;
    }

    final Calendar calendar = calendarThreadLocal.get();
    calendar.setTimeInMillis(time);
    final int timeOfDay = getTimeOfDay(calendar);
    return Arrays.binarySearch(timesOfDay, timeOfDay) >= 0;
  }

  @Override
  public TimeStepType getType() {
    return TimeStepType.TIMES_OF_DAY_DAYLIGHT_SAVING;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public boolean isRegular() {
    return true;
  }

  /* serialization -----------------------------------------------------------------------------*/
  @Override
  public void marshal(final DataOutput out) throws IOException {
    out.writeInt(timesOfDay.length);
    for (int timeOfDay : timesOfDay) {
      out.writeInt(timeOfDay);
    }

    out.writeUTF(timeZone.getID());
  }


  public static TimeStepUnmarshaller getUnmarshaller() {
    return new TimeStepUnmarshaller() {
      @Override
      public TimeStep unmarshal(final DataInput in) throws IOException {
        // The constructor re-checks the read slots, and a zone id that cannot be parsed becomes an
        // IOException.
        final int count = in.readInt();
        final int[] times = new int[count];
        for (int i = 0; i < times.length; i++) {
          times[i] = in.readInt();
        }

        final String timeZoneId = in.readUTF();

        try {
          final TimeZone timeZone = TimeZoneUtils.parseTimeZone(timeZoneId);
          return new TimesOfDayDaylightSavingTimeStep(times, timeZone, null);
        } catch (final ParseException e) {
          throw new IOException("Unknown time zone id " + timeZoneId);
        }
      }
    };
  }


  /* object behavior ---------------------------------------------------------------------------*/
  
  @Override
  public boolean equals(final Object o) {
    // Comparing the cached hash codes first rejects most unequal pairs before the zone and array
    // are compared.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (hashCode() != o.hashCode()) return false;

    final TimesOfDayDaylightSavingTimeStep that = (TimesOfDayDaylightSavingTimeStep) o;
    if (!timeZone.equals(that.timeZone)) return false;
    return Arrays.equals(timesOfDay, that.timesOfDay);
  }

  @Override
  public int hashCode() {
    int h = cachedHashCode;
    if (h != 0) return h;

    h = Arrays.hashCode(timesOfDay);
    h = 31 * h + timeZone.getID().hashCode();
    return cachedHashCode = h;
  }

  /**
   * A label takes precedence; otherwise slots print as H:MM with optional seconds and millis,
   * separated by spaces and followed by the zone id, for example "0:00 6:00" plus the zone.
   */
  @Override
  public String toString() {
    if (label != null) return label;
    String res = cachedToString;
    if (res != null) return res;

    final StringBuilder sb = new StringBuilder(timesOfDay.length * 10);
    for (final int timeOfDay : timesOfDay) {
      if (sb.length() > 0) sb.append(' ');
      final int hours = (int) (timeOfDay / 3600000L);
      final int minutes = (int) (timeOfDay % 3600000L / 60000L);
      final int seconds = (int) (timeOfDay % 60000L / 1000L);
      final int millis = (int) (timeOfDay % 1000L);
      sb.append(hours);
      sb.append(':');
      if (minutes < 10) sb.append('0');
      sb.append(minutes);
      if (seconds == 0 && millis == 0) continue;
      sb.append(':');
      if (seconds < 10) sb.append('0');
      sb.append(seconds);
      if (millis == 0) continue;
      sb.append('.');
      if (millis < 10) sb.append('0');
      if (millis < 100) sb.append('0');
      sb.append(millis);
    }

    sb.append(' ');
    sb.append(timeZone.getID());

    res = sb.toString();
    cachedToString = res;
    return res;
  }


  @Override
  public int compareTo(final TimeStep o) {
    return TimeStepUtils.compare(this, o);
  }


  /**
   * One slot gives one day. Otherwise the wrap gap is the first slot minus (last slot - 1 day);
   * with slots 0, 6 and 18 the wrap is 6 hours and the other gaps are 6 and 12 hours, so the
   * minimum is 6 hours.
   */
  private static long detectMinStepMillis(final int[] timesOfDay) {
    if (timesOfDay.length == 1) return 86400000L;

    final int lastDayTime = timesOfDay[timesOfDay.length - 1] - 86400000;
    int previousTime = timesOfDay[0];
    int res = previousTime - lastDayTime;

    for (int i = 1; i < timesOfDay.length; i++) {
      final int time = timesOfDay[i];
      final int step = time - previousTime;
      if (step < res) res = step;
      previousTime = time;
    }

    return res;
  }

  /**
   * Same gaps as detectMinStepMillis, keeping the largest; for slots 0, 6 and 18 the result is 12
   * hours.
   */
  private static long detectMaxStepMillis(final int[] timesOfDay) {
    if (timesOfDay.length == 1) return 86400000L;

    final int lastDayTime = timesOfDay[timesOfDay.length - 1] - 86400000;
    int previousTime = timesOfDay[0];
    int res = previousTime - lastDayTime;

    for (int i = 1; i < timesOfDay.length; i++) {
      final int time = timesOfDay[i];
      final int step = time - previousTime;
      if (step > res) res = step;
      previousTime = time;
    }

    return res;
  }
}
