/*
 * greenDAO converter that stores a List<String> property as a JSON array in one TEXT column; for
 * example, ["a","b"] is saved as the text ["a","b"].
 */
package net.cylalix.app.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 字符串列表与数据库TEXT列互转（存为JSON数组）
 */
public class StringConverter implements PropertyConverter<List<String>, String> {

    private static final Gson GSON = new Gson();

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        // Null maps to null in both directions, while an empty list becomes "[]" and reads back as
        // an empty ArrayList.
        if (databaseValue == null) {
            return null;
        }
        return GSON.fromJson(databaseValue, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GSON.toJson(entityProperty);
    }
}
