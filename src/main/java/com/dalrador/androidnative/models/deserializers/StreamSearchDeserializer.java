/*
 * Resolves a stream search JSON object to either a Stream or a StreamMarker, chosen by its
 * "content_type" string through StreamSearchResultTypes.fromString, and parses it with the shared
 * Dalrador.mGson. A missing or null content_type is replaced by "none", and a string that
 * fromString rejects, a null mapping or an unhandled constant all end in a null result.
 */
package com.dalrador.androidnative.models.deserializers;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.StreamSearchResultTypes;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.StreamSearchResult;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.DLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class StreamSearchDeserializer implements JsonDeserializer<StreamSearchResult> {
    @Override
    public StreamSearchResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // Only content_type is read here; an absent key and a JSON null both become the "none"
        // placeholder before the lookup.
        JsonElement typeElement = object.get("content_type") != null && !object.get("content_type").isJsonNull() ? object.get("content_type") : null;
        typeElement = typeElement != null ? typeElement : new JsonPrimitive("none");

        String type = "";
        try {
            type = typeElement.getAsString();
        } catch (NullPointerException e) {
            DLog.e("Got NPE for type: " + json.toString());
        }

        StreamSearchResultTypes searchResultType;

        try {
            // An IllegalArgumentException from fromString is logged and the method returns at
            // once. A null return is guarded before the switch, because switching on a null enum
            // would throw NullPointerException.
            searchResultType = StreamSearchResultTypes.fromString(type);
        } catch (IllegalArgumentException e) {
            DLog.w("Could not determine streamSearchResult type with type string: " + type);
            return null;
        }

        StreamSearchResult streamSearchResult = null;

        if (searchResultType != null) {
            switch (searchResultType) {
                case STREAM:
                    // Parsed with Dalrador.mGson, not the context, so this deserializer is not
                    // re-entered.
                    streamSearchResult = Dalrador.mGson.fromJson(json, Stream.class);
                    break;
                case STREAM_MARKER:
                    streamSearchResult = Dalrador.mGson.fromJson(json, StreamMarker.class);
                    break;
                // Any other constant leaves streamSearchResult null, so the caller gets null just
                // as for a rejected string.
                default:
                    DLog.w("Found stream search result that could not be deserialized with type: " + searchResultType);
                    break;
            }
        }

        return streamSearchResult;
    }
}
