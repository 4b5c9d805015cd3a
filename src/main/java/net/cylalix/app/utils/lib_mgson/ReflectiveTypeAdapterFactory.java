/*
 * A Gson factory that binds JSON object members to the declared fields of app bean classes,
 * including fields inherited from superclasses. create builds an ordered map from each JSON name
 * to the field and that field's adapter. The adapters come from the same Gson, so the other
 * registered factories serve the field types. Adapter.read fills a newly constructed instance
 * member by member. Adapter.write emits the mapped fields in map order. The map is built once in
 * create and shared by every read and write through the returned adapter.
 */
package net.cylalix.app.utils.lib_mgson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lenient bean adapter: a value that does not fit its field is skipped and the field keeps its
 * default; a string or array where an object is expected reads as null. Only the app's own bean
 * classes are handled; JDK/Android types, collections, maps, enums and arrays are left to the
 * other adapters.
 */
public class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {

    private final ConstructorConstructor constructorConstructor;
    private final FieldNamingStrategy fieldNamingStrategy;
    private final Excluder excluder;

    public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor,
                                        FieldNamingStrategy fieldNamingStrategy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingStrategy = fieldNamingStrategy;
        this.excluder = excluder;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Returns null, leaving the type to Gson's other factories, for primitives, arrays, enums,
        // interfaces, abstract classes, collections and maps. The same goes for any class name
        // that begins with "java" (this also covers javax) or "android.".
        if (raw.isPrimitive() || raw.isArray() || raw.isEnum() || raw.isInterface()
                || Modifier.isAbstract(raw.getModifiers())
                || Collection.class.isAssignableFrom(raw) || Map.class.isAssignableFrom(raw)
                || raw.getName().startsWith("java") || raw.getName().startsWith("android.")) {
            return null;
        }
        Map<String, BoundField> fields = new LinkedHashMap<>();
        Type context = type.getType();
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Exclusion is checked with the serialize flag for both directions, so a field
                // excluded only for deserialization is still bound and read.
                if (excluder.excludeField(field, true)) {
                    continue;
                }
                field.setAccessible(true);
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                // Only the primary @SerializedName value is used; its alternate names are never
                // matched.
                String name = serializedName != null ? serializedName.value()
                        : fieldNamingStrategy.translateName(field);
                // The field's declared type is resolved against the current context, so a type
                // variable becomes a concrete type where one is known.
                Type fieldType = $Gson$Types.resolve(context, c, field.getGenericType());
                // The first name seen wins. Because the walk starts at the subclass, a subclass
                // field shadows any superclass field with the same JSON name.
                if (!fields.containsKey(name)) {
                    fields.put(name, new BoundField(field, gson.getAdapter(TypeToken.get(fieldType))));
                }
            }
            // The context advances with the walk, so in a class extending Page<User>, a superclass
            // field declared as T resolves to User.
            context = $Gson$Types.resolve(context, c, c.getGenericSuperclass());
        }
        return new Adapter<>(constructorConstructor.get(type), fields);
    }

    /**
     * The adapter is kept raw so that read and write can pass values typed as Object.
     */
    private static class BoundField {
        final Field field;
        @SuppressWarnings("rawtypes")
        final TypeAdapter adapter;

        BoundField(Field field, TypeAdapter<?> adapter) {
            this.field = field;
            this.adapter = adapter;
        }
    }

    private static class Adapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> fields;

        Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> fields) {
            this.constructor = constructor;
            this.fields = fields;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // Any non-object token is skipped and gives null, so "user": "" or "user": [] leaves
            // that bean null.
            if (in.peek() != JsonToken.BEGIN_OBJECT) {
                in.skipValue();
                return null;
            }
            T instance = constructor.construct();
            in.beginObject();
            while (in.hasNext()) {
                // Unknown names are skipped. If the JSON repeats a name, the later value
                // overwrites the earlier one.
                BoundField bound = fields.get(in.nextName());
                if (bound == null) {
                    in.skipValue();
                    continue;
                }
                // Read as a tree first, so a value that fails to convert costs only this field.
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(in);
                try {
                    Object value = bound.adapter.fromJsonTree(element);
                    // Null is never assigned to a primitive field, because Field.set would throw.
                    // The field keeps its constructed value, so int age with "age": {} stays 0.
                    // Non-primitive fields do receive null.
                    if (value != null || !bound.field.getType().isPrimitive()) {
                        bound.field.set(instance, value);
                    }
                } catch (RuntimeException | IllegalAccessException ignored) {
                }
            }
            in.endObject();
            return instance;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Fields are written in map order, with subclass fields before superclass fields.
            for (Map.Entry<String, BoundField> entry : fields.entrySet()) {
                try {
                    Object fieldValue = entry.getValue().field.get(value);
                    out.name(entry.getKey());
                    entry.getValue().adapter.write(out, fieldValue);
                } catch (IllegalAccessException e) {
                    // Fields were made accessible in create, so this case is treated as
                    // impossible.
                    throw new AssertionError(e);
                }
            }
            out.endObject();
        }
    }
}
