/*
 * Static helpers grouped by kind: Checker-driven list walks that can stop early (one of which
 * prunes cleared weak references), null and empty argument checks, equality and hashing that
 * descend into arrays, array and collection conversions, string building and random strings,
 * JSON-to-map conversion, UTC date arithmetic and formatting, URL query building and clock-offset
 * adjustment. The shared SimpleDateFormat fields keep mutable state, so each method that formats
 * with them is static synchronized and runs one at a time on the class lock. The static
 * initializer prepares those formats before any method can run.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * A string of 79 dashes built by take(int, char).
	 */
	public static final String DASH_LINE = CommonUtils.take(79, '-');
	/**
	 * Fixed zero offset with no daylight saving, used for all calendar math and the timestamp
	 * format.
	 */
	public static final TimeZone UTC = new SimpleTimeZone(0, "UTC");
	private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS z");
	private static final DateFormat DATE_FORMAT;
	private static final DateFormat FILENAME_FORMAT;
	private static final Long HOUR_MILLIS;
	static {
		// Only TIMESTAMP_FORMAT is pinned to UTC; DATE_FORMAT and FILENAME_FORMAT format in the
		// JVM's default time zone.
		TIMESTAMP_FORMAT.setTimeZone(UTC);
		DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
		FILENAME_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		// 60 * 60 * 1000 = 3,600,000 ms; timeSync uses it when no server time is known.
		HOUR_MILLIS = 60 * 60 * 1000L;
	}
	
	/**
	 * Returns the result of the last check call made: the stopping element's result if stop was
	 * set, otherwise the last element's; an empty list gives null.
	 */
	public static <T, R> R each(final List<T> list, final Checker<T, R> checker) {
		final Box<Boolean> stop = new Box<Boolean>(false);
		R out = null;
		for (final T x : list) {
			out = checker.check(stop, x);
			if (stop.value)
				break;
		}
		return out;
	}

	/**
	 * An empty list, or a null result from the last element without a stop, yields false; a stop
	 * returns that element's result unchanged, null included.
	 */
	public static <T> Boolean eachB(final List<T> list, final Checker<T, Boolean> checker) {
		final Box<Boolean> stop = new Box<Boolean>(false);
		Boolean out = null;
		for (final T x : list) {
			out = checker.check(stop, x);
			if (stop.value)
				return out;
		}
		if (out == null)
			out = false;
		return out;
	}

	/**
	 * Cleared references are skipped and never passed to the checker; they are gathered and
	 * removed only after the loop, so the list is not changed while it is being iterated. After a
	 * stop, cleared entries later in the list stay in place.
	 */
	public static <T, R> R eachWeakReference(final List<WeakReference<T>> list, final Checker<WeakReference<T>, R> checker) {
		final ArrayList<WeakReference<T>> garbage = new ArrayList<WeakReference<T>>();
		final Box<Boolean> stop = new Box<Boolean>(false);
		R out = null;
		for (final WeakReference<T> x : list) {
			if (x.get() == null)
				garbage.add(x);
			else {
				out = checker.check(stop, x);
				if (stop.value)
					break;
			}
		}
		if (garbage.size() > 0)
			list.removeAll(garbage);
		return out;
	}

	/**
	 * Removes the first reference whose referent is the same object as entity (identity, not
	 * equals); cleared references met on the way are pruned as a side effect.
	 */
	public static <T> void deleteWeakReferenceEntity(final List<WeakReference<T>> list, final T entity) {
		final WeakReference<T> search = eachWeakReference(list, new Checker<WeakReference<T>, WeakReference<T>>() {
			private final Object targetValue = entity;

			@Override
			public WeakReference<T> check(final Box<Boolean> stop, final WeakReference<T> x) {
				return matchTarget(stop, x);
			}

			// Misses must return null: eachWeakReference hands back the last result, so when
			// nothing matches the search ends as null and nothing is removed.
			public WeakReference<T> matchTarget(final Box<Boolean> stop, WeakReference<T> x) {
				if (x.get() != this.targetValue)
					x = null;
				else
					stop.value = true;
				return x;
			}
		});
		if (search != null)
			list.remove(search);
	}

	public static void checkNull(final Object arg, final String label) {
		if (arg == null)
			throw new IllegalArgumentException("Null " + label);
	}

	public static void checkEmpty(final String arg, final String label) {
		// Because isEmpty trims, a whitespace-only string is rejected as well as null and "".
		if (isEmpty(arg))
			throw new IllegalArgumentException("Null or empty" + label);
	}

	/**
	 * Passes only when exactly one argument is non-null; for example (x, null) counts 1 and
	 * passes, while (null, null) or (x, y) throws.
	 */
	public static void checkOne(final Object targetNation, final Object userNation) {
		if (1 != z2i(targetNation != null) + z2i(userNation != null))
			throw new IllegalArgumentException();
	}
	
	public static boolean hasNull(final Object... args) {
		boolean out = false;
		for (final Object x : args)
			if (x == null) {
				out = true;
				break;
			}
		return out;
	}
	
	/**
	 * A String[] is passed to hasNull as the varargs array itself, so any null element takes the
	 * labeled break and returns true. Otherwise only an exact "" counts, so " " is not empty here,
	 * unlike isEmpty(String).
	 */
	public static boolean hasEmpty(final String... args) {
		REJECT_NULL: {
			if (hasNull(args))
				break REJECT_NULL;
			for (final String x : args)
				if ("".equals(x))
					return true;
			return false;
			
		}
		return true;
	}
	
	/**
	 * With no arguments the loop never runs and the result is false.
	 */
	public static boolean hasNotNull(final Object... args) {
		boolean out = false;
		for (final Object x : args)
			if (x != null) {
				out = true;
				break;
			}
		return out;
	}

	public static boolean isEmpty(final int[] args) {
		return length(args) == 0;
	}

	public static int length(final int[] args) {
		return args == null ? 0 : args.length;
	}

	public static int length(final Object[] args) {
		return args == null ? 0 : args.length;
	}

	public static boolean isEmpty(final Object[] args) {
		return length(args) == 0;
	}

	public static boolean isTrue(final Boolean x) {
		return x != null && x;
	}

	public static boolean isFalse(final Boolean x) {
		return x != null && !x;
	}
	
	public static int z2i(final boolean x) {
		return x ? 1 : 0;
	}

	public static boolean isArray(final Object object) {
		return object != null && object.getClass().isArray();
	}

	/**
	 * A single Object argument resolves to the non-varargs overload below; this one hashes the
	 * argument list as one array.
	 */
	public static int hashCode(final Object... in) {
		return in == null ? 0 : arrayHashCode(in);
	}

	public static int hashCode(final Object in) {
		return in == null ? 0 : !isArray(in) ? in.hashCode() : arrayHashCode(in);
	}

	/**
	 * Seeds with 17 and folds each element as out * 37 + hash, recursing into nested arrays;
	 * Array.get boxes primitive elements. Example Integer {1, 2}: 17*37+1 = 630, then 630*37+2 =
	 * 23312. An empty array gives 17, and int overflow wraps silently.
	 */
	private static int arrayHashCode(final Object array) {
		final int length = Array.getLength(array);
		int out = 17;
		for (int i = 0; i < length; i++)
			out = out * 37 + hashCode(Array.get(array, i));
		return out;
	}

	/**
	 * Two arrays are compared element by element, even of different component types: int[] {1}
	 * equals Integer[] {1} because Array.get boxes the int. An array against a non-array falls
	 * through to the array's identity equals.
	 */
	public static boolean equals(final Object object1, final Object object2) {
		return object1 == object2 ? true : 
				(object1 != null && object2 != null) ?
					(isArray(object1) && isArray(object2)) ? arrayEquals(object1, object2) : object1.equals(object2) : false;
	}

	private static boolean arrayEquals(final Object object1, final Object object2) {
		boolean out = false;
		final int length1 = Array.getLength(object1);
		// Different lengths return false at once; otherwise the first unequal pair returns false.
		if (length1 == Array.getLength(object2)) {
			for (int i = 0; i < length1; i++)
				if (!CommonUtils.equals(Array.get(object1, i), Array.get(object2, i)))
					return out;
			out = true;
		}
		return out;
	}

	// Set, Map
	public static <T> List<T> newArrayList() {
		return new ArrayList<T>();
	}

	public static <T> Set<T> newHashSet() {
		return new HashSet<T>();
	}

	public static <K, V> Map<K, V> newHashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> ConcurrentMap<K, V> newConcurrentHashMap() {
		return new ConcurrentHashMap<K, V>();
	}

	public static <K, V> Map<K, V> newLinkedHashMap() {
		return new LinkedHashMap<K, V>();
	}
	
	/**
	 * Duplicates collapse, so the set can be smaller than the array.
	 */
	public static <T> Set<T> toSet(final T[] array) {
		final HashSet<T> out = new HashSet<T>(array.length);
		for (final T x : array)
			out.add(x);
		return out;
	}
	
	/**
	 * Consumes the enumeration; it is exhausted afterwards.
	 */
	public static <T> Set<T> toSet(final Enumeration<? extends T> enumeration) {
		final Set<T> out = CommonUtils.newHashSet();
		while (enumeration.hasMoreElements())
			out.add(enumeration.nextElement());
		return out;
	}

	// Array
	public static int[] take(final int length, final int value) {
		if (length < 0)
			throw new IllegalArgumentException("Invalid length: " + length);
		final int[] out = new int[length];
		Arrays.fill(out, value);
		return out;
	}

	/**
	 * classObject supplies the component type because a generic array cannot be created directly;
	 * every slot refers to the same value object.
	 */
	public static <T> T[] take(final int length, final T value, final Class<T> classObject) {
		if (length < 0)
			throw new IllegalArgumentException("Invalid length: " + length);
		@SuppressWarnings("unchecked")
		final T[] out = (T[]) Array.newInstance(classObject, length);
		Arrays.fill(out, value);
		return out;
	}

	/**
	 * The first pass counts the survivors; if nothing matches, the same array instance is
	 * returned, not a copy. Example {1, 2, 1} without 1: present = 1, giving {2}. A null value
	 * removes null elements; a null array gives null.
	 */
	public static Long[] whereNot(Long[] array, final Long value) {
		int present = 0;
		if (array != null) {
			for (final Long x : array)
				if (!CommonUtils.equals(x, value))
					present++;
			if (present != array.length) {
				final Long[] from = array;
				array = new Long[present];
				present = 0;
				for (int i = 0; i < from.length; i++)
					if (!CommonUtils.equals(from[i], value)) {
						array[present] = from[i];
						present++;
					}
			}
		} else
			array = null;
		return array;
	}

	/**
	 * Rotates right by length, or left when it is negative. Example {a, b, c}: 1 gives bringFirst
	 * 1 and {c, a, b}; -1 gives 3 - 1 = 2 and {b, c, a}. The array must be non-empty unless length
	 * is 0, since the modulo divides by its size.
	 */
	public static String[] shift(final int length, final String[] array) {
		final int bringFirst;
		if (length == 0)
			bringFirst = 0;
		else if (length > 0)
			bringFirst = length % array.length;
		else
			bringFirst = array.length - (-length % array.length);
		final String[] out;
		if (bringFirst == 0)
			out = array.clone();
		else {
			out = new String[array.length];
			// Copies the last bringFirst elements to the front, then the rest after them.
			System.arraycopy(array, array.length - bringFirst, out, 0, bringFirst);
			System.arraycopy(array, 0, out, bringFirst, array.length - bringFirst);
		}
		return out;
	}

	/**
	 * Prepends one element; join2 prepends two and join appends list2 after list1, all into a new
	 * array of classObject's type.
	 */
	public static <T> T[] join1(final T elem, final T[] list, final Class<T> classObject) {
		@SuppressWarnings("unchecked")
		final T[] out = (T[]) Array.newInstance(classObject, 1 + list.length);
		out[0] = elem;
		System.arraycopy(list, 0, out, 1, list.length);
		return out;
	}

	public static <T> T[] join2(final T elem1, final T elem2, final T[] list, final Class<T> classObject) {
		@SuppressWarnings("unchecked")
		final T[] out = (T[]) Array.newInstance(classObject, 2 + list.length);
		out[0] = elem1;
		out[1] = elem2;
		System.arraycopy(list, 0, out, 2, list.length);
		return out;
	}

	public static <T> T[] join(final T[] list1, final T[] list2, final Class<T> classObject) {
		@SuppressWarnings("unchecked")
		final T[] out = (T[]) Array.newInstance(classObject, list1.length + list2.length);
		System.arraycopy(list1, 0, out, 0, list1.length);
		System.arraycopy(list2, 0, out, list1.length, list2.length);
		return out;
	}

	public static Long[] box(final long[] array) {
		final Long[] out;
		if (array != null) {
			out = new Long[array.length];
			for (int i = 0; i < array.length; i++)
				out[i] = array[i];
		} else
			out = null;
		return out;
	}

	/**
	 * Sizes a typed array to the collection so toArray fills it in place; a null collection gives
	 * null.
	 */
	public static <T> T[] toArray(final Collection<T> collection, final Class<T> classObject) {
		return collection == null ? null : collection.toArray((T[]) Array.newInstance(classObject, collection.size()));
	}

	/**
	 * Elements must be non-null, since unboxing null throws NullPointerException; iteration order
	 * sets the array order.
	 */
	public static int[] toIntArray(final Collection<Integer> collection) {
		final int[] out;
		if (collection != null) {
			out = new int[collection.size()];
			int i = 0;
			for (final Integer x : collection) {
				out[i] = x;
				i++;
			}
		} else
			out = null;
		return out;
	}

	public static long[] toLongArray(final Collection<Long> collection) {
		final long[] out;
		if (collection != null) {
			out = new long[collection.size()];
			int i = 0;
			for (final Long x : collection) {
				out[i] = x;
				i++;
			}
		} else
			out = null;
		return out;
	}

	// String 
	public static String toString(final Object x) {
		return x == null ? null : x.toString();
	}

	/**
	 * Joins the elements with ", "; an empty collection gives "", and a null element throws from
	 * toString.
	 */
	public static String toString(final Collection<?> collection) {
		if (collection != null) {
			final StringBuffer buffer = new StringBuffer();
			for (final Object x : collection) {
				if (buffer.length() > 0)
					buffer.append(", ");
				buffer.append(x.toString());
			}
			return buffer.toString();
		}
		return null;
	}

	public static int length(final String x) {
		return x == null ? 0 : x.length();
	}

	/**
	 * Whitespace-only strings count as empty.
	 */
	public static boolean isEmpty(final String x) {
		return x == null || x.trim().length() == 0;
	}

	public static String trim(final String x) {
		return x == null ? null : x.trim();
	}

	public static String toUpperCase(final String x) {
		return x == null ? null : x.toUpperCase();
	}
	
	public static String take(final int length, final char ch) {
		if (length < 0)
			throw new IllegalArgumentException("Invalid length: " + length);
		final String out;
		if (length == 0)
			out = "";
		else {
			final char[] temp = new char[length];
			Arrays.fill(temp, ch);
			out = new String(temp);
		}
		return out;
	}

	/**
	 * Here joinLength holds the length of string and stringLength the length of join, so the
	 * buffer is times * len(string) + (times - 1) * len(join). Example: 3 times "ab" joined by ","
	 * needs 3*2 + 2*1 = 8 chars, "ab,ab,ab".
	 */
	public static String repeat(final int times, final String join, final String string) {
		if (times < 0)
			throw new IllegalArgumentException("Invalid length: " + times);
		final String out;
		if (times == 0)
			out = "";
		else {
			final int joinLength = string.length();
			final int stringLength = join.length();
			final char[] joinArray = join.toCharArray();
			final char[] temp = new char[times * joinLength + (times - 1) * stringLength];
			for (int i = 0, offset = 0; i < times; i++) {
				if (i > 0 && stringLength != 0) {
					System.arraycopy(joinArray, 0, temp, offset, stringLength);
					offset += stringLength;
				}
				System.arraycopy(string.toCharArray(), 0, temp, offset, joinLength);
				offset += joinLength;
			}
			out = new String(temp);
		}
		return out;
	}

	/**
	 * Accepts only y, yes, n and no in any case; "true", "false" and null all throw.
	 */
	public static boolean parseBoolean(final String arg) {
		final boolean out;
		if ("y".equalsIgnoreCase(arg) || "yes".equalsIgnoreCase(arg))
			out = true;
		else if ("n".equalsIgnoreCase(arg) || "no".equalsIgnoreCase(arg))
			out = false;
		else
			throw new IllegalArgumentException("Invalid boolean: " + arg);
		return out;
	}

	/**
	 * Each char draws an offset in 0..35: 0..25 map to 'a'..'z' (+97), 26..35 to '0'..'9' (-26
	 * +48). Example 30 gives 52, which is '4'.
	 */
	public static char[] createRandomChars(int length) {
		final char[] out = new char[length];
		int alphaNumericOffset;
		for (int i = 0; i < length; i++) {
			alphaNumericOffset = (int) (36.0 * Math.random());
			if (alphaNumericOffset < 26)
				alphaNumericOffset += 97;
			else {
				alphaNumericOffset -= 26;
				alphaNumericOffset += 48;
			}
			out[i] = (char) alphaNumericOffset;
		}
		return out;
	}

	public static String createRandomString(final int length) {
		return new String(createRandomChars(length));
	}

	/**
	 * A positive count removes chars from the front and a negative one from the end; when the
	 * magnitude reaches the length the result is "". Example drop(2, "hello") is "llo" and
	 * drop(-2, "hello") is "hel"; 0 leaves the string whole.
	 */
	public static String drop(final int countChars, final String str) {
		return str == null ? null
				: Math.abs(countChars) >= str.length() ? ""
						: countChars > 0 ? str.substring(countChars) : str.substring(0, str.length() + countChars);
	}

	// Other
	public static String concat(final String separator, final long... args) {
		// Joins with the separator, e.g. ("-", 1, 2) gives "1-2"; a null array gives null and an
		// empty one "".
		final int length;
		final String out;
		if (args == null)
			out = null;
		else if ((length = Array.getLength(args)) != 0) {
			final StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < length; i++) {
				if (i > 0)
					buffer.append(separator);
				buffer.append(CommonUtils.toString(Long.toString(args[i])));
			}
			out = buffer.toString();
		} else
			out = "";
		return out;
	}

	/**
	 * Arrays.toString gives "[1, 2]", and stripping its outer brackets gives "1, 2"; an empty
	 * array gives "".
	 */
	public static String concat(final long... args) {
		return stripBrackets(Arrays.toString(args));
	}

	/**
	 * deepToString prints nested arrays by content; only the outermost brackets are removed.
	 */
	public static String concat(final Object... args) {
		return stripBrackets(Arrays.deepToString(args));
	}

	private static String stripBrackets(final String str) {
		return str.substring(1, str.length() - 1);
	}

	// JSON
	public static JSONArray createJSONArray(final int... list) {
		final JSONArray jsonArray = new JSONArray();
		for (final int x : list)
			jsonArray.put(x);
		return jsonArray;
	}

	public static JSONArray createJSONArray(final long... list) {
		final JSONArray jsonArray = new JSONArray();
		for (final long x : list)
			jsonArray.put(x);
		return jsonArray;
	}

	/**
	 * Each element is put as an Object, so the JSONArray's own conversion rules apply.
	 */
	public static <T> JSONArray createJSONArray(final T... list) {
		final JSONArray jsonArray = new JSONArray();
		for (final T x : list)
			jsonArray.put(x);
		return jsonArray;
	}

	/**
	 * Converts a JSON object into a map, nested JSON objects recursively.
	 * 
	 * @param jo
	 * @return
	 * @throws JSONException
	 */
	public static HashMap<String, Object> convert(final JSONObject jo) throws JSONException {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		for (final Iterator<String> keys = jo.keys(); keys.hasNext();) {
			final String key = keys.next();
			final Object value = jo.get(key);
			// Only nested JSONObjects become maps; JSONArray values stay JSONArray, and objects
			// inside them are not converted.
			if (value instanceof JSONObject)
				map.put(key, convert((JSONObject) value));
			else
				map.put(key, value);
		}
		return map;
	}

	// Time
	public static int[] splitDate(final long dateTime) {
		// Returns {day of month, month, year} in UTC, with Calendar.MONTH counting January as 0.
		final Calendar date = Calendar.getInstance(UTC);
		date.setLenient(false);
		date.setTimeInMillis(dateTime);
		return new int[] { date.get(Calendar.DATE), date.get(Calendar.MONTH), date.get(Calendar.YEAR) };
	}
	
	/**
	 * Synchronized because the shared SimpleDateFormat is not safe for concurrent use.
	 */
	public static synchronized String utcFormat(final Long dateTime) {
		return dateTime == null ? null : TIMESTAMP_FORMAT.format(dateTime);
	}

	public static synchronized String utcFormat(final Date date) {
		return date == null ? null : TIMESTAMP_FORMAT.format(date);
	}

	public static long createDate(final int date, final int month, final int year) {
		// Starts from the current instant, so hour, minute, second and millisecond are kept from
		// now; month is 0-based, and the non-lenient calendar throws IllegalArgumentException from
		// getTimeInMillis for an invalid date such as day 31 of month 1.
		final Calendar calendar = Calendar.getInstance(UTC);
		calendar.setLenient(false);
		calendar.set(Calendar.DATE, date);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Formats in the default time zone, not UTC.
	 */
	public static synchronized String dateFormat(final Long dateTime) {
		return dateTime == null ? null : DATE_FORMAT.format(dateTime);
	}

	/**
	 * Sanitized format
	 * @param dateTime
	 * @return a format valid when used as a part of a file name, for example
	 */
	public static synchronized String dateFormatFilename(final Long dateTime) {
		// The pattern uses only digits and underscores, so no colons or spaces reach the file
		// name; the default time zone applies.
		return dateTime == null ? null : FILENAME_FORMAT.format(dateTime);
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Midnight (UTC) of the Monday in the following calendar week.
	 * 
	 * @return
	 */
	public static Date nextMonday() {
		// Truncates today to UTC midnight, moves one week ahead, then picks Monday within that
		// week; which Monday that is depends on the calendar's first day of week, taken from the
		// default locale.
		final java.util.Calendar cal = new GregorianCalendar(UTC);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		cal.add(Calendar.WEEK_OF_YEAR, 1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		return cal.getTime();
	}
	
	/**
	 * Keeps the UTC calendar day of moment and sets the time to 12:00:00 with the millisecond
	 * field set to 2; null gives null.
	 */
	public static Long noon(final Long moment) {
		final Long out;
		if (moment == null)
			out = null;
		else {
			final java.util.Calendar calendar = new GregorianCalendar(UTC);
			calendar.setTimeInMillis(moment);
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 2);

			out = calendar.getTimeInMillis();
		}
		return out;
	}
	

	
	/**
	 * Appends "?" for the first parameter and "&" after that; the value is form-encoded (a space
	 * becomes "+") while the name is not. Example ("a?x=1", "y", "b c") gives "a?x=1&y=b+c"; a
	 * null value gives "y=".
	 */
	public static String addGetParam(String url, final String param, final Object value) {
		url = new String(url);
		url += url.contains("?") ? "&" : "?";
		try {
			url += param + "=" + (value == null ? "" : URLEncoder.encode("" + value, "UTF-8"));
		} catch (final UnsupportedEncodingException x) {
			url += param + "=" + (value == null ? "" : URLEncoder.encode("" + value));
		}
		return url;
	}
	
	/**
	 * Applies the pairs in order through addGetParam; a null or empty params array returns url
	 * unchanged.
	 */
	public static String addGetParams(String url, final Pair2<String, ? extends Object> ... params) {
		if (params == null || params.length == 0)
			return url;
		url = new String(url);
		for (final Pair2<String, ? extends Object> param : params)
			url = addGetParam(url, param.first, param.second);
		return url;
	}
	
	public static <T> ArrayList<T> toArrayList(final T[] values) {
		final ArrayList<T> out = new ArrayList<T>(values.length);
		for (final T x : values)
			out.add(x);
		return out;
	}
	
	public static ArrayList<Integer> toArrayList(final int[] values) {
		final ArrayList<Integer> out = new ArrayList<Integer>(values.length);
		for (final int x : values)
			out.add(x);
		return out;
	}

	/**
	 * Null deviceTime gives null; with no server time the device time moves by one hour. Otherwise
	 * diff is the absolute skew plus 120 ms, so its sign is dropped and reverse alone picks the
	 * direction. Example: now 10000, server 9000 gives diff 1120; device 5000 becomes 6120, or
	 * 3880 when reversed.
	 */
	public static Long timeSync(final Long serverTime, final Long deviceTime, final boolean reverse) {
		final Long out;
		if (deviceTime == null)
			out = null;
		else if (serverTime == null)
			out = reverse ? deviceTime - HOUR_MILLIS : deviceTime + HOUR_MILLIS;
		else {
			final long diff = Math.abs(now() - serverTime) + 120;
			out = reverse ? deviceTime - diff : diff + deviceTime;
		}
		return out;
	}

	public static Number convert2NumberOrThrow(final String string) {
		return convert2NumberOrThrow(string, Locale.getDefault());
	}
	
	/**
	 * NumberFormat.parse reads from the start and may ignore trailing text, so "12abc" gives 12;
	 * text with no leading number, "" included, throws NumberFormatException.
	 */
	public static Number convert2NumberOrThrow(final String string, final Locale locale) {
		try {
			return NumberFormat.getInstance(locale).parse(string);
		} catch (final ParseException x) {
			throw new NumberFormatException(string + " is not a number");
		}
	}
}
