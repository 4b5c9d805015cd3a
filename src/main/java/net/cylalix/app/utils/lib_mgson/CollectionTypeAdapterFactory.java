/*
 * A Gson factory that claims every Collection type and reads it leniently. create resolves the
 * element type, gets that type's adapter from the same Gson, and pairs it with a constructor for
 * the concrete collection. Adapter.read buffers each array element as a JsonElement tree before
 * converting it, so a conversion failure drops that one element and leaves the reader at the next
 * one. Writing is plain: null, or a JSON array written by the element adapter.
 */
package net.cylalix.app.utils.lib_mgson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Lenient collection adapter: a string or object where an array is expected reads as an empty
 * collection, and elements that fail to convert are skipped.
 */
public class CollectionTypeAdapterFactory implements TypeAdapterFactory {

    private final ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Non-collections get null, so Gson asks the next factory.
        Class<? super T> raw = type.getRawType();
        if (!Collection.class.isAssignableFrom(raw)) {
            return null;
        }
        // For a raw collection type, such as plain List, the element type resolves to Object.
        Type elementType = $Gson$Types.getCollectionElementType(type.getType(), raw);
        TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));
        // ConstructorConstructor picks a concrete class for interface types, for example ArrayList
        // for List.
        return new Adapter(elementAdapter, constructorConstructor.get(type));
    }

    private static class Adapter<E> extends TypeAdapter<Collection<E>> {
        private final TypeAdapter<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        Adapter(TypeAdapter<E> elementAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            this.elementAdapter = elementAdapter;
            this.constructor = constructor;
        }

        @Override
        public Collection<E> read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // JSON null stays null; it is not turned into an empty collection.
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Collection<E> collection = constructor.construct();
            // Any other non-array token (string, number, boolean, object) is skipped whole, so
            // "list": "" reads as an empty collection.
            if (token != JsonToken.BEGIN_ARRAY) {
                in.skipValue();
                return collection;
            }
            in.beginArray();
            while (in.hasNext()) {
                // Reading the whole element as a tree first keeps the reader in step even when
                // conversion then throws.
                JsonElement element = TypeAdapters.JSON_ELEMENT.read(in);
                try {
                    E value = elementAdapter.fromJsonTree(element);
                    // A null is kept only when the JSON itself was null. A null from an adapter
                    // that rejected the value is dropped, so [1, {}] can read as one element.
                    if (value != null || element.isJsonNull()) {
                        collection.add(value);
                    }
                } catch (RuntimeException ignored) {
                }
            }
            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            if (collection == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (E element : collection) {
                // Elements are written by the adapter resolved in create, not by one chosen for
                // each element's runtime class.
                elementAdapter.write(out, element);
            }
            out.endArray();
        }
    }
}
