/*
 * Stores an ExtractedNeighborsCell, iterated as a sequence of Cell objects, as one TEXT column.
 * Each cell is serialized with Gson and wrapped in a JsonType with its concrete class name, and
 * the wrappers are written as a JSON array. Reading parses that array and rebuilds each cell as
 * its recorded class, adding it to a new ExtractedNeighborsCell.
 */
package com.ralnonex.data.lib.db.converter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnonex.data.lib.model.ExtractedNeighborsCell;
import com.ralnonex.data.lib.model.JsonType;
import com.ralnonex.sce.lib.model.cell.Cell;
import com.turbomanage.storm.api.Converter;
import com.turbomanage.storm.types.TypeConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

@Converter(bindType = TypeConverter.BindType.STRING,
           forTypes = ExtractedNeighborsCell.class,
           sqlType = TypeConverter.SqlType.TEXT)
public class ExtractedNeighboursCellInfoConverter extends TypeConverter<ExtractedNeighborsCell, String>  {

    public static final ExtractedNeighboursCellInfoConverter GET = new ExtractedNeighboursCellInfoConverter();
    private static final String TAG = ExtractedNeighboursCellInfoConverter.class.getSimpleName();

    @Override
    public String toSql(final ExtractedNeighborsCell javaValue) {
        if (javaValue == null) {
            return null;
        } else {
            Gson gson = new Gson();
            ArrayList<JsonType> jsonTypeArrayList = new ArrayList<> ();
            JsonType jsonType;
            String jsonData;
            // An empty collection still serializes, to an empty JSON array.
            Iterator<Cell> iterator = javaValue.iterator();
            while (iterator.hasNext()) {
                Cell cell = iterator.next();
                jsonData = gson.toJson(cell);
                jsonType = new JsonType(jsonData, cell.getClass().getCanonicalName());
                jsonTypeArrayList.add(jsonType);
            }

            return gson.toJson(jsonTypeArrayList);
        }
    }

    @Override
    public ExtractedNeighborsCell fromSql(final String sqlValue) {
        ExtractedNeighborsCell cellList = null;
        if (sqlValue != null) {
            Gson gson = new Gson();
            // A TypeToken keeps the ArrayList<JsonType> element type, which a plain class literal
            // would lose to erasure, so Gson yields JsonType objects.
            Type type =  new TypeToken<ArrayList<JsonType>>(){}.getType();
            ArrayList<JsonType> jsonTypeArrayList = gson.fromJson(sqlValue, type);
            // An empty array yields null rather than an empty collection, so an empty neighbour
            // list written by toSql reads back as null.
            if (jsonTypeArrayList != null && !jsonTypeArrayList.isEmpty()) {
                try {
                    cellList = new ExtractedNeighborsCell();
                    Iterator<JsonType> iterator = jsonTypeArrayList.iterator();
                    while (iterator.hasNext()) {
                        JsonType jsonType = iterator.next();
                        // Null or invalid entries are skipped one by one, without failing the
                        // rest.
                        if (jsonType != null && jsonType.isValid()) {
                            cellList.add((Cell) gson.fromJson(jsonType.getJson(), Class.forName(jsonType.getType())));
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    Log.e(TAG, "Could not convert " + TAG + " = " + ex.getMessage());
                    // A single class name that cannot be loaded discards the whole list, not just
                    // that entry.
                    cellList = null;
                }
            }
        }
        return cellList;
    }

    @Override
    public String fromString(final String strValue) {
        return strValue;
    }
}
