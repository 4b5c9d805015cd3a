/*
 * Builds a Gson whose adapters for String, the numeric primitives and their boxes, and boolean all
 * come from GsonTools. It also registers this package's own reflective and collection adapter
 * factories. Reflection reads GsonBuilder's private instanceCreators map, so both
 * ConstructorConstructor instances use the same creator map the builder holds. If any step throws,
 * the exception is printed, and the builder is created with only the factories registered before
 * the failure. If the field lookup itself fails, that gives a default Gson.
 */
package net.cylalix.app.utils.lib_mgson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.bind.TypeAdapters;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

public class MGson {
    public static Gson newGson() {
        GsonBuilder builder = new GsonBuilder();
        @SuppressWarnings("rawtypes")
        Class clazz = builder.getClass();
        Field fInstanceCreators;
        try {
            // This depends on the private field name in GsonBuilder. If the field is absent,
            // NoSuchFieldException lands in the catch below.
            fInstanceCreators = clazz.getDeclaredField("instanceCreators");
            fInstanceCreators.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Type, InstanceCreator<?>> instanceCreators = (Map<Type, InstanceCreator<?>>) fInstanceCreators
                    .get(builder);
            // 用自定义的字符串、数值和布尔适配器替换默认适配器
            builder.registerTypeAdapterFactory(TypeAdapters
                    .newFactory(String.class, GsonTools.stringTypeAdapter()));
            // Each numeric type passes its own argument to longAdapter: 0 for int, 1 for short, 2
            // for long, 3 for double and 4 for float.
            builder.registerTypeAdapterFactory(TypeAdapters.newFactory(
                    int.class, Integer.class, GsonTools
                            .longAdapter(0)));
            builder.registerTypeAdapterFactory(TypeAdapters.newFactory(
                    short.class, Short.class, GsonTools
                            .longAdapter(1)));
            builder.registerTypeAdapterFactory(TypeAdapters.newFactory(
                    long.class, Long.class, GsonTools
                            .longAdapter(2)));
            builder.registerTypeAdapterFactory(TypeAdapters.newFactory(
                    double.class, Double.class, GsonTools
                            .longAdapter(3)));
            builder.registerTypeAdapterFactory(TypeAdapters.newFactory(
                    float.class, Float.class, GsonTools
                            .longAdapter(4)));
            builder.registerTypeAdapterFactory(TypeAdapters.newFactory(
                    boolean.class, Boolean.class,
                    GsonTools.booleanTypeAdapter()));
            // Gson consults factories registered on the builder before its built-in String,
            // number, reflective and collection adapters, so these take their place.
            builder.registerTypeAdapterFactory(new ReflectiveTypeAdapterFactory(
                    new ConstructorConstructor(instanceCreators, true, java.util.Collections.emptyList()),
                    FieldNamingPolicy.IDENTITY, Excluder.DEFAULT));
            builder.registerTypeAdapterFactory(new CollectionTypeAdapterFactory(
                    new ConstructorConstructor(instanceCreators, true, java.util.Collections.emptyList())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.create();
    }
}
