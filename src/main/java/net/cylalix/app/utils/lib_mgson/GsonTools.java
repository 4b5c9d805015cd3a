/*
 * Builds lenient Gson adapters for strings, numbers and booleans. Each peeks at the next token and
 * accepts several forms. Tokens it cannot use, including null, objects and arrays, are consumed
 * with skipValue and read as null, so the reader always ends past the value. Writing passes the
 * value straight to JsonWriter.
 */
package net.cylalix.app.utils.lib_mgson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lenient adapters for MGson: numbers and booleans may come as strings and the reverse; an empty
 * string reads as 0 or false; an object or array where a value is expected reads as null.
 */
public class GsonTools {

    public static TypeAdapter<String> stringTypeAdapter() {
        return new TypeAdapter<String>() {
            @Override
            public void write(JsonWriter out, String value) throws IOException {
                out.value(value);
            }

            @Override
            public String read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.BOOLEAN) {
                    // Boolean tokens become "true" or "false".
                    return String.valueOf(in.nextBoolean());
                }
                if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                    // A number keeps its JSON text exactly, so 1.50 reads as "1.50", not "1.5".
                    return in.nextString();
                }
                // null, objects and arrays all come back as null.
                in.skipValue();
                return null;
            }
        };
    }

    /**
     * @param kind 0 int, 1 short, 2 long, 3 double, 4 float
     */
    public static TypeAdapter<Number> longAdapter(final int kind) {
        // kind selects the boxed result: 0 to 2 give whole numbers (Integer, Short, Long), and 3
        // and 4 give Double and Float.
        return new TypeAdapter<Number>() {
            @Override
            public void write(JsonWriter out, Number value) throws IOException {
                out.value(value);
            }

            @Override
            public Number read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                double d;
                if (token == JsonToken.BOOLEAN) {
                    // true reads as 1 and false as 0, then converts to the requested kind.
                    d = in.nextBoolean() ? 1 : 0;
                } else if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                    String s = in.nextString().trim();
                    // Parsing as long first keeps whole values exact: "9007199254740993" stays
                    // exact for kind 2, while going through a double would round it to ...992.
                    if (kind <= 2) {
                        // Whole numbers are parsed as long first, so large values keep their precision.
                        try {
                            return toKind(Long.parseLong(s));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    d = s.length() == 0 ? 0 : StringConversionUtils.toDouble(s);
                } else {
                    in.skipValue();
                    return null;
                }
                // For whole kinds, the double is truncated toward zero, so "3.9" gives 3. The long
                // is then narrowed, and out-of-range values wrap: 4294967297 becomes int 1.
                return kind <= 2 ? toKind((long) d) : toKind(d);
            }

            private Number toKind(long l) {
                switch (kind) {
                    case 0: return (int) l;
                    case 1: return (short) l;
                    default: return l;
                }
            }

            private Number toKind(double d) {
                // Kind 4 narrows to float and loses precision beyond about seven significant
                // digits.
                return kind == 4 ? (Number) (float) d : (Number) d;
            }
        };
    }

    public static TypeAdapter<Boolean> booleanTypeAdapter() {
        return new TypeAdapter<Boolean>() {
            @Override
            public void write(JsonWriter out, Boolean value) throws IOException {
                out.value(value);
            }

            @Override
            public Boolean read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                if (token == JsonToken.BOOLEAN) {
                    return in.nextBoolean();
                }
                if (token == JsonToken.NUMBER) {
                    // Any nonzero number is true: 0.5 gives true, and 0 gives false.
                    return in.nextDouble() != 0;
                }
                if (token == JsonToken.STRING) {
                    String s = in.nextString().trim();
                    return "true".equalsIgnoreCase(s) || StringConversionUtils.toDouble(s) != 0;
                }
                in.skipValue();
                return null;
            }
        };
    }
}
