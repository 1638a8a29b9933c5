/*
 * Stores a Location column as TEXT by serializing it directly with Gson, and reads it back as a
 * Location. No class name is recorded, so values are always rebuilt as Location itself.
 */
package com.ralnonex.data.lib.db.converter;

import com.google.gson.Gson;
import com.ralnonex.data.lib.model.Location;
import com.turbomanage.storm.api.Converter;
import com.turbomanage.storm.types.TypeConverter;

/**
 *  JSON Converter for Location class
 */
@Converter(bindType = TypeConverter.BindType.STRING,
           forTypes = Location.class,
           sqlType = TypeConverter.SqlType.TEXT)
public class LocationConverter extends TypeConverter<Location, String>  {

    /**
     * Shared instance; each call builds its own Gson, so no state is kept between calls.
     */
    public static final LocationConverter GET = new LocationConverter();
    private static final String TAG = LocationConverter.class.getSimpleName();

    public LocationConverter() {
        super();
    }

    @Override
    public String toSql(final Location javaValue) {
        Gson gson = new Gson();
        gson.toJson(javaValue);
        return gson.toJson(javaValue);
    }

    @Override
    public Location fromSql(final String sqlValue) {
        Gson gson = new Gson();
        return gson.fromJson(sqlValue, Location.class);
    }

    @Override
    public String fromString(final String strValue) {
        return strValue;
    }
}
