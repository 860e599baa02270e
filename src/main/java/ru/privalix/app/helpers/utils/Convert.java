/*
 * Turns an untyped Object into a boolean, double, float, int, long, String or Date. Each value
 * converter tests the runtime type in a fixed order inside a do { ... } while (false) block, so a
 * break ends the chain at the first match. Anything that matches no test keeps the default set
 * before the block: false, zero or an empty string. The Object-taking date methods are instance
 * methods reached through INSTANCE; they turn the input into text with stringValue and pass it to
 * the static parser, which takes its locale from the active language and its time zone from an app
 * string resource.
 */
package ru.privalix.app.helpers.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.privalix.app.R;
import ru.privalix.app.helpers.ApplicationHelper;
import ru.privalix.app.helpers.LanguagesHelper;
import ru.privalix.app.models.Language;

public final class Convert {

    /**
     * The only instance, since the constructor is private; it is needed to call the non-static
     * dateValue overloads.
     */
    public final static Convert INSTANCE = new Convert();

    private Convert() {
    }

    /**
     * Numbers count as true when non-zero, and a Boolean passes through; null, Long and any other
     * type give false because no instanceof test matches. A Float or Double NaN gives true, since
     * NaN != 0 holds.
     */
    public static boolean booleanValue(final Object object) {
        boolean result;

        result = false;

        do {

            if (object instanceof Integer) {
                if (Integer.parseInt(object.toString()) != 0) {
                    result = true;
                }
                break;
            }

            if (object instanceof Float) {
                if (Float.parseFloat(object.toString()) != 0f) {
                    result = true;
                }
                break;
            }

            if (object instanceof Double) {
                if (Double.parseDouble(object.toString()) != 0d) {
                    result = true;
                }
                break;
            }

            if (object instanceof Boolean) {
                result = Boolean.parseBoolean(object.toString());
                break;
            }

            // Exact "1" and "true" give true, and exact "0" and "false" give false; anything else
            // goes to Boolean.parseBoolean, which ignores case, so "TRUE" gives true while "yes"
            // or " 1" give false.
            if (object instanceof CharSequence) {

                final String value;

                value = object.toString();

                if (value.equals("1") || value.equals("true")) {
                    result = true;
                    break;
                }
                if (value.equals("0") || value.equals("false")) {
                    break;
                }

                try {
                    result = Boolean.parseBoolean(value);
                } catch (NumberFormatException ignored) {}
                break;
            }

        } while (false);

        return result;
    }

    /**
     * Integer, Float and Double are widened to double by passing their own toString through the
     * matching parser, so the value is unchanged; a Boolean true gives 1 and false gives 0. Null,
     * Long and other types give 0.
     */
    public static double doubleValue(final Object object) {
        double result;

        result = 0d;

        do {

            final Integer intValue;

            intValue = object instanceof Integer ? (Integer)object : null;
            if (intValue != null) {

                final String stringValue;

                stringValue = intValue.toString();
                if (stringValue != null) {
                    result = (double)Integer.parseInt(stringValue);
                    break;
                }
            }

            final Float floatValue;

            floatValue = object instanceof Float ? (Float)object : null;
            if (floatValue != null) {

                final String stringValue;

                stringValue = floatValue.toString();
                if (stringValue != null) {
                    result = (double)Float.parseFloat(stringValue);
                    break;
                }
            }

            final Double doubleValue;

            doubleValue = object instanceof Double ? (Double)object : null;
            if (doubleValue != null) {

                final String stringValue;

                stringValue = doubleValue.toString();
                if (stringValue != null) {
                    result = Double.parseDouble(stringValue);
                    break;
                }
            }

            if (object instanceof Boolean) {
                if (Boolean.parseBoolean(object.toString())) {
                    result = 1d;
                }
                break;
            }

            // Double.parseDouble trims surrounding whitespace and accepts forms like "1e3"
            // (1000.0) and "NaN"; text it rejects, such as "" or "1,5", leaves the result at 0.
            if (object instanceof CharSequence) {
                try {
                    result = Double.parseDouble(object.toString());
                } catch (NumberFormatException ignored) {
                }
                break;
            }

        } while (false);

        return result;
    }

    /**
     * Same type order and defaults as doubleValue, but a Double is narrowed to float, so precision
     * can drop and magnitudes past the float range become infinity, for example 1e39 gives
     * Float.POSITIVE_INFINITY.
     */
    public static float floatValue(final Object object) {
        float result;

        result = 0f;

        do {

            final Integer intValue;

            intValue = object instanceof Integer ? (Integer)object : null;
            if (intValue != null) {

                final String stringValue;

                stringValue = intValue.toString();
                if (stringValue != null) {
                    result = (float)Integer.parseInt(stringValue);
                    break;
                }
            }

            final Float floatValue;

            floatValue = object instanceof Float ? (Float)object : null;
            if (floatValue != null) {

                final String stringValue;

                stringValue = floatValue.toString();
                if (stringValue != null) {
                    result = Float.parseFloat(stringValue);
                    break;
                }
            }

            final Double doubleValue;

            doubleValue = object instanceof Double ? (Double)object : null;
            if (doubleValue != null) {

                final String stringValue;

                stringValue = doubleValue.toString();
                if (stringValue != null) {
                    result = (float)Double.parseDouble(stringValue);
                    break;
                }
            }

            if (object instanceof Boolean) {
                if (Boolean.parseBoolean(object.toString())) {
                    result = 1f;
                }
                break;
            }

            // Float.parseFloat rounds the parsed text to the nearest float, so "0.1" does not
            // yield the exact double 0.1; unparsable text leaves 0.
            if (object instanceof CharSequence) {
                try {
                    result = Float.parseFloat(object.toString());
                } catch (NumberFormatException ignored) {
                }
                break;
            }

        } while (false);

        return result;
    }

    /**
     * Integer passes through; Float and Double are cast, which truncates toward zero (2.9 gives 2,
     * -2.9 gives -2), maps NaN to 0 and clamps values past the int range to Integer.MIN_VALUE or
     * MAX_VALUE. Boolean true gives 1; a Long gives 0 because no branch matches it.
     */
    public static int intValue(final Object object) {
        int result;

        result = 0;

        do {

            final Integer intValue;

            intValue = object instanceof Integer ? (Integer)object : null;
            if (intValue != null) {

                final String stringValue;

                stringValue = intValue.toString();
                if (stringValue != null) {
                    result = Integer.parseInt(stringValue);
                    break;
                }
            }

            final Float floatValue;

            floatValue = object instanceof Float ? (Float)object : null;
            if (floatValue != null) {

                final String stringValue;

                stringValue = floatValue.toString();
                if (stringValue != null) {
                    result = (int)Float.parseFloat(stringValue);
                    break;
                }
            }

            final Double doubleValue;

            doubleValue = object instanceof Double ? (Double)object : null;
            if (doubleValue != null) {

                final String stringValue;

                stringValue = doubleValue.toString();
                if (stringValue != null) {
                    result = (int)Double.parseDouble(stringValue);
                    break;
                }
            }

            if (object instanceof Boolean) {
                if (Boolean.parseBoolean(object.toString())) {
                    result = 1;
                }
                break;
            }

            // Integer.parseInt accepts only an optional sign and digits, so "2.5", " 7" and
            // "3000000000" all throw and leave 0, although doubleValue would read the first two.
            if (object instanceof CharSequence) {
                try {
                    result = Integer.parseInt(object.toString());
                } catch (NumberFormatException ignored) {
                }
                break;
            }

        } while (false);

        return result;
    }

    /**
     * Unlike the other converters, Long is matched first, then Integer.
     */
    public static long longValue(final Object object) {
        long result;

        result = 0L;

        do {

            final Long longValue;

            longValue = object instanceof Long ? (Long)object : null;
            if (longValue != null) {

                final String stringValue;

                stringValue = longValue.toString();
                if (stringValue != null) {
                    result = Long.parseLong(stringValue);
                    break;
                }
            }

            // An Integer is widened directly without a string round trip; Float and Double below
            // are truncated toward zero and clamped to the long range by the cast.
            final Integer intValue;

            intValue = object instanceof Integer ? (Integer)object : null;
            if (intValue != null) {
                result = intValue.longValue();
                break;
            }

            final Float floatValue;

            floatValue = object instanceof Float ? (Float)object : null;
            if (floatValue != null) {

                final String stringValue;

                stringValue = floatValue.toString();
                if (stringValue != null) {
                    result = (long)Float.parseFloat(stringValue);
                    break;
                }
            }

            final Double doubleValue;

            doubleValue = object instanceof Double ? (Double)object : null;
            if (doubleValue != null) {

                final String stringValue;

                stringValue = doubleValue.toString();
                if (stringValue != null) {
                    result = (long)Double.parseDouble(stringValue);
                    break;
                }
            }

            if (object instanceof Boolean) {
                if (Boolean.parseBoolean(object.toString())) {
                    result = 1L;
                }
                break;
            }

            // Long.parseLong reads whole-number text past the int range, so "3000000000" gives
            // 3000000000 here while intValue returns 0 for it.
            if (object instanceof CharSequence) {
                try {
                    result = Long.parseLong(object.toString());
                } catch (NumberFormatException ignored) {
                }
                break;
            }

        } while (false);

        return result;
    }

    /**
     * Text passes through as is; Integer, Float, Double and Boolean use their own toString, so 1f
     * becomes "1.0" and a Double of 1e7 becomes "1.0E7". Null, Long and any other type give an
     * empty string, never null.
     */
    public static String stringValue(final Object object) {
        String result;

        result = "";

        do {

            final String stringValue;

            {

                final CharSequence charSeqValue;

                charSeqValue = object instanceof CharSequence ? (CharSequence)object : null;

                stringValue = charSeqValue != null ? charSeqValue.toString() : null;
            }
            if (stringValue != null) {
                result = stringValue;
                break;
            }

            final Integer integerValue;

            integerValue = object instanceof Integer ? (Integer)object : null;
            if (integerValue != null) {

                final String stringValue_;

                stringValue_ = integerValue.toString();
                if (stringValue_ != null) {
                    result = stringValue_;
                    break;
                }
            }

            final Float floatValue;

            floatValue = object instanceof Float ? (Float)object : null;
            if (floatValue != null) {

                final String stringValue_;

                stringValue_ = floatValue.toString();
                if (stringValue_ != null) {
                    result = stringValue_;
                    break;
                }
            }

            final Double doubleValue;

            doubleValue = object instanceof Double ? (Double)object : null;
            if (doubleValue != null) {

                final String stringValue_;

                stringValue_ = doubleValue.toString();
                if (stringValue_ != null) {
                    result = stringValue_;
                    break;
                }
            }

            final Boolean booleanValue;

            booleanValue = object instanceof Boolean ? (Boolean)object : null;
            if (booleanValue != null) {

                final String stringValue_;

                stringValue_ = booleanValue.toString();
                if (stringValue_ != null) {
                    result = stringValue_;
                    break;
                }
            }

        } while (false);

        return result;
    }

    /**
     * Uses the fixed pattern yyyy-MM-dd HH:mm:ss. Because stringValue returns an empty string for
     * null and unsupported types, those inputs reach the static overload as empty text and come
     * back as null.
     */
    public Date dateValue(final Object object) {
        return dateValue(stringValue(object), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Same path with a caller-supplied SimpleDateFormat pattern; an invalid pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public Date dateValue(final Object object, final String pattern) {
        return dateValue(stringValue(object), pattern);
    }

    /**
     * Empty text returns null before any formatter is built; data must not be null, since its
     * length is read first. A new SimpleDateFormat is made on each call, so no formatter state is
     * shared between calls or threads.
     */
    static public Date dateValue(final String data, final String pattern) {
        if (data.length() == 0) {
            return null;
        }

        // Month and day names in the pattern are read in the active language's locale; with no
        // active language, or no code on it, English is used.
        final Language activeLanguage = LanguagesHelper.getActiveLanguage();
        String languageCode =
                activeLanguage != null ? activeLanguage.getCode() : null;
        if (languageCode == null) {
            languageCode = "en";
        }
        final Locale locale = new Locale(languageCode);

        final SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(pattern, locale);
        // Times are read in the zone named by the server_timezone string resource when an
        // application context is available; otherwise the formatter keeps the device's default
        // zone. An ID that TimeZone does not know is treated as GMT.
        final Context context = ApplicationHelper.Companion.getInstance();
        final Context applicationContext =
                context != null ? context.getApplicationContext() : null;
        final String serverTimeZone = applicationContext != null
                ? applicationContext.getString(R.string.server_timezone)
                : null;
        if (serverTimeZone != null) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(serverTimeZone));
        }

        Date date = null;

        // SimpleDateFormat.parse is lenient by default and reads from the start of the text, so
        // trailing characters are ignored; a ParseException leaves date null, and that null is
        // returned.
        try {
            date = simpleDateFormat.parse(data);
        } catch (ParseException e) {
        }
        return date;
    }
}
