package unnamed;

import ezvcard.VCardVersion;
import ezvcard.util.VCardDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * <p>
 * Base class for marshalling a vCard property, with utility methods for parsing property values.
 * </p>
 * 
 * @param <T> the value class
 */
public abstract class PropertyMarshaller<T extends CardProperty> {
    public final Class<T> type;
    public final String name;
    public final QName qname;

    /**
     * @param type the value class
     * @param name the case-insensitive property name (e.g. "TEL")
     */
    public PropertyMarshaller(Class<T> type, String name) {
        // The XML name defaults to the lowercased property name, so "TEL" becomes "tel".
        this(type, name, new QName(VCardVersion.V4_0.getXmlNamespace(), name.toLowerCase()));
    }

    /**
     * @param type the value class
     * @param name the property name (e.g. "tel")
     * @param qname the XML name of the property
     */
    public PropertyMarshaller(Class<T> type, String name, QName qname) {
        this.type = type;
        this.name = name;
        this.qname = qname;
    }

    public Class<T> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public QName getQName() {
        return qname;
    }

    /**
     * Creates an empty parameter object.
     * @param version the version that the property is being written to
     * @return the parameter object
     */
    public abstract CardParameters newParameters(VCardVersion version);

    /**
     * <p>
     * Unmarshals the property value from its string format.
     * </p>
     * @param propertyValue the value of the property
     * @param parameters the parameters
     * @param version the version the vCard is being parsed from
     * @param context the context information of the vCard
     * @param warnings used to store warnings generated during the unmarshalling process
     * @return the unmarshalled property value
     */
    public abstract T parseValue(String propertyValue, CardParameters parameters, VCardVersion version, ReaderContext context,
            List<String> warnings);

    /**
     * Unmarshals the property value and passes the context to the result.
     * @param propertyValue the value of the property
     * @param parameters the parameters
     * @param version the version the vCard is being parsed from
     * @param context the context information of the vCard
     * @return the unmarshalled value and the warnings generated
     */
    public final ParseResult<T> parse(String propertyValue, CardParameters parameters, VCardVersion version,
            ReaderContext context) {
        // parseValue must not return null, because the context is set on its result.
        List<String> warnings = new ArrayList<String>(0);
        T property = parseValue(propertyValue, parameters, version, context, warnings);
        property.setContext(context);
        return new ParseResult<T>(property, warnings);
    }

    public final CardParameters getParameters(VCardVersion version) {
        CardParameters params = newParameters(version);
        return params;
    }

    public static class ParseResult<T extends CardProperty> {
        public final T value;
        public final List<String> warnings;

        /**
         * @param value the parsed property value
         * @param warnings store warning
         */
        public ParseResult(T value, List<String> warnings) {
            this.value = value;
            this.warnings = warnings;
        }

        /**
         * Gets the parsed property value.
         * @return the parsed value
         */
        public T getValue() {
            return value;
        }

        /**
         * Gets the warnings that were generated during the parsing process.
         * @return the warnings
         */
        public List<String> getWarnings() {
            return warnings;
        }
    }

    /**
     * Unescapes a value from a string encoded as a type vCard 4.0 text.
     * @param value the value to unescape (can be null)
     * @return the unescaped value or null if the original value was null
     */
    public static String unescape(String value) {
        if (value == null) {
            return null;
        }

        // The builder is created only at the first backslash, so input without escapes is returned
        // as the same instance. For example, "a\,b" becomes "a,b".
        StringBuilder sb = null;
        boolean lastWasEscapeChar = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (lastWasEscapeChar) {
                if (sb == null) {
                    sb = new StringBuilder(value.length());
                    // On the first escape, everything before the backslash at i - 1 is copied.
                    sb.append(value.substring(0, i - 1));
                }

                // Both \n and \N become a newline. Any other escaped character stands for itself,
                // so "\;" becomes ";".
                if (ch == 'n' || ch == 'N') {
                    //escaped newline
                    sb.append(TextConstants.NEWLINE);
                } else {
                    sb.append(ch);
                }

                lastWasEscapeChar = false;
                continue;
            }

            if (ch == '\\') {
                lastWasEscapeChar = true;
                continue;
            }

            if (sb != null) {
                sb.append(ch);
            }
        }

        return (sb == null) ? value : sb.toString();
    }

    /**
     * Tokenizes a string value on semicolons, unescaping each token.
     * @param value the value to tokenize
     * @return the token iterator (will not be null)
     */
    public static TokenIterator tokenizeSemicolons(String value) {
        return tokens(value, ';', -1);
    }

    public static TokenIterator tokens(String value, char separator, int limit) {
        ListSplitter splitter = splitter(separator);
        splitter.setUnescape(true);
        splitter.setLimit(limit);
        List<String> tokens = splitter.split(value);
        return new TokenIterator(tokens.iterator());
    }

    /**
     * <p>
     * Tokenizes a string value on commas, unescaping each value.
     * </p>
     * @param value the value to tokenize
     * @return the unescaped values (will not be null)
     */
    public static List<String> splitCommas(String value) {
        // Empty input gives an empty list; split would otherwise return one empty value.
        if (value.length() == 0) {
            return new ArrayList<String>(0);
        }

        ListSplitter splitter = splitter(',');
        splitter.setUnescape(true);
        return splitter.split(value);
    }

    /**
     * Parses the given date-time string.
     * @param value the string
     * @return the parsed date-time
     */
    public static Date parseDate(String value) {
        return VCardDateFormat.parse(value);
    }

    /**
     * Parses a vCard value that contains a bunch of comma-delimited values, each of which can also contain comma-delimited
     * values.
     * @param value the value to parse (e.g. "a,b,c;d,e,f;g,,i")
     * @return the token iterator
     */
    public static ValueListIterator parseValueLists(String value) {
        // The outer split on ';' does not unescape, so escaped commas survive for splitCommas,
        // which does unescape. For example, "a,b;c" gives [[a, b], [c]].
        ListSplitter splitter = splitter(';');
        List<String> valueLists = splitter.split(value);

        List<List<String>> lists = new ArrayList<List<String>>(valueLists.size());
        for (String valueList : valueLists) {
            lists.add(splitCommas(valueList));
        }

        return new ValueListIterator(lists.iterator());
    }

    /**
     * Wraps an {@link Iterator} and returns null when it reaches the end of its list.
     */
    public static class TokenIterator {
        public final Iterator<String> tokens;

        public TokenIterator(Iterator<String> tokens) {
            this.tokens = tokens;
        }

        /**
         * Determines whether there are more values to iterate over.
         * @return true if there are, false if not
         */
        public boolean hasNext() {
            return tokens.hasNext();
        }

        /**
         * Gets the next value of the iterator.
         * @return the next value or null if there are no more values
         */
        public String next() {
            // Returns null at the end instead of throwing.
            return hasNext() ? tokens.next() : null;
        }
    }

    /**
     * Wraps an {@link Iterator} of lists and returns empty lists when it reaches the end of its list of
     * lists.
     */
    public static class ValueListIterator {
        public final Iterator<List<String>> lists;

        public ValueListIterator(Iterator<List<String>> lists) {
            this.lists = lists;
        }

        /**
         * Determines whether there are more lists to iterate over.
         * @return true if there are, false if not
         */
        public boolean hasNext() {
            return lists.hasNext();
        }

        /**
         * Gets the next list of the iterator.
         * <p>
         * If the list contains a single empty string, this method will return an empty list.
         * </p>
         * @return the next list (will be an empty list if there are no more lists)
         */
        public List<String> nextList() {
            if (!hasNext()) {
                //we have reached the end of the list of lists
                return new ArrayList<String>(0);
            }

            List<String> values = lists.next();
            if (values.size() == 1 && values.get(0).length() == 0) {
                //a list containing a single empty string is treated as empty
                return new ArrayList<String>(0);
            }

            return values;
        }

        /**
         * Gets the first value of the next list of the iterator.
         * <p>
         * If the list contains a single empty string, this method will return null.
         * </p>
         * @return the first value of the next list (returns null if (a) the next list is empty, (b) if the next list contains a
         * single empty string, or (c) there are no more lists)
         */
        public String nextFirst() {
            if (!hasNext()) {
                //we have reached the end of the list of lists
                return null;
            }

            // One list is consumed even when the method returns null.
            List<String> values = lists.next();
            if (values.isEmpty()) {
                return null;
            }

            String value = values.get(0);
            if (value.length() == 0) {
                return null;
            }

            return value;
        }
    }

    public static ListSplitter splitter(char delimiter) {
        return new ListSplitter(delimiter);
    }

    /**
     * Splits a string of escaped values.
     */
    public static class ListSplitter {
        public char delimiter;
        public boolean unescapeValues = false;
        public boolean nullIfEmpty = false;
        public int limit = -1;

        public ListSplitter(char delimiter) {
            this.delimiter = delimiter;
        }

        /**
         * Sets whether the string values should be unescaped.
         * @param unescape true to unescape, false not to (defaults to false)
         * @return this for method chaining
         */
        public ListSplitter setUnescape(boolean unescape) {
            this.unescapeValues = unescape;
            return this;
        }

        /**
         * Sets the maximum number of values that can be contained in the list.
         * @param limit the limit or -1 for no limit (defaults to -1)
         * @return this for method chaining
         */
        public ListSplitter setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * The character after a backslash is skipped, so an escaped delimiter does not split.
         * Empty input yields [""]. With a limit, the rest of the string goes into the last value:
         * "a;b;c" with limit 2 gives ["a", "b;c"].
         */
        public List<String> split(String value) {
            List<String> values = new ArrayList<String>();

            boolean lastWasEscapeChar = false;
            int startIndex = 0;
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if (lastWasEscapeChar) {
                    lastWasEscapeChar = false;
                    continue;
                }

                if (ch == delimiter) {
                    addValue(value.substring(startIndex, i), values);
                    startIndex = i + 1;
                    if (limit > 0 && values.size() == limit - 1) {
                        //we've hit the limit so stop parsing
                        break;
                    }
                    continue;
                }

                if (ch == '\\') {
                    lastWasEscapeChar = true;
                    continue;
                }
            }

            addValue(value.substring(startIndex), values);

            return values;
        }

        /**
         * Values are trimmed before unescaping, so surrounding spaces go but escaped characters
         * survive. The nullIfEmpty check runs first and skips unescaping.
         */
        public final void addValue(String value, List<String> values) {
            value = value.trim();

            if (nullIfEmpty && value.length() == 0) {
                value = null;
            } else if (unescapeValues) {
                value = unescape(value);
            }

            values.add(value);
        }
    }
}
