package com.selnonia.generic.myaccountlibrary.restpojos;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Parcels the REST pojos that travel in Intents and Bundles as their JSON text, so that nested
 * members (plans, cards, addresses) travel with them.
 */
public final class ParcelJson {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private ParcelJson() {
    }

    public static void write(Parcel dest, Object value) {
        try {
            dest.writeString(MAPPER.writeValueAsString(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T read(Parcel in, Class<T> type) {
        try {
            return MAPPER.readValue(in.readString(), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
