/*
 * Text helpers built around toTextOr, which turns streams, readers, arrays and collections into
 * strings. join and joinAll call it for each element. readStream and readText drain their input
 * through copyLong in 4096-char chunks, rethrowing any IOException unchecked.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class StringHelper {

    public static <T> String join(String separator, Collection<T> collection) {
        if (collection != null && !collection.isEmpty()) {
            Iterator<T> iterator = collection.iterator();
            // The first element is kept even when blank, while later blank ones are skipped with
            // their separator; e.g. ["a", "", "b"] joined by "," gives "a,b" but ["", "b"] gives
            // ",b".
            StringBuilder joinBuffer = new StringBuilder(toText(iterator.next()));
            while (iterator.hasNext()) {
                String text = toText(iterator.next());
                if (isNotBlank(text)) {
                    joinBuffer.append(separator).append(text);
                }
            }
            return joinBuffer.toString();
        }
        return "";
    }

    public static <T> String joinAll(String separator, T... values) {
        return join(separator, Arrays.asList(values));
    }

    public static String readStream(InputStream stream) {
        StringWriter writer = new StringWriter();
        // Decodes as UTF-8 regardless of the platform default; the stream is read to its end and
        // is not closed here.
        copy(new InputStreamReader(stream, Charset.forName("UTF-8")), writer);
        return writer.toString();
    }

    public static String readText(Reader reader) {
        StringWriter writer = new StringWriter();
        copy(reader, writer);
        return writer.toString();
    }

    public static int copy(Reader input, Writer output) {
        long count = copyLong(input, output);
        // Counts above Integer.MAX_VALUE return -1 instead of an overflowed int.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLong(Reader input, Writer output) {
        try {
            char[] buffer = new char[4096];
            long count = 0;
            int n = 0;
            // read returns -1 only at end of input; each chunk of n chars is written and counted.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        } catch (IOException ex) {
            // Wrapping keeps callers free of checked exceptions, so read failures surface as
            // RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    public static String toText(Object value) {
        return toTextOr(value, "");
    }

    public static String toTextOr(Object value, String defaultValue) {
        if (value != null) {
            // Streams and readers are read to their end by this call, so converting the same one
            // again yields only what remains.
            if (value instanceof InputStream) {
                defaultValue = readStream((InputStream) value);
            }
            else if (value instanceof Reader) {
                defaultValue = readText((Reader) value);
            }
            else if (value instanceof Object[]) {
                // Array and collection elements each go back through toText, so nested arrays or
                // lists are joined as well.
                defaultValue = joinAll(", ", (Object[]) value);
            }
            else if (value instanceof Collection) {
                defaultValue = join(", ", (Collection) value);
            }
            else {
                defaultValue = value.toString();
            }
        }
        return defaultValue;
    }

    public static boolean isNotBlank(Object value) {
        // Null counts as blank, since toText turns it into "".
        return toText(value).trim().length() != 0;
    }
}
