package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Parcels the answer data classes as their own JSON, so that what travels in an Intent is what the
 * back end sent.
 */
public final class JsonParcel {

    private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private JsonParcel() {
    }

    public static void write(Parcel dest, Object value) {
        try {
            dest.writeString(MAPPER.writeValueAsString(value));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T read(Parcel in, Class<T> type) {
        try {
            return MAPPER.readValue(in.readString(), type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
