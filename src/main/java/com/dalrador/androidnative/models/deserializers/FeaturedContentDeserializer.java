/*
 * Turns a JSON object into one concrete FeaturedContent model. It reads the "content_type" string,
 * maps it through FeaturedContentTypes.fromString and hands the whole element to the shared
 * Dalrador.mGson for the matching class. A string that fromString rejects, a null mapping or a
 * constant without a case all yield null, so callers must expect null entries. Dalrador.mGson must
 * be assigned before Gson invokes this, or the parse calls throw NullPointerException.
 */
package com.dalrador.androidnative.models.deserializers;

import android.util.Log;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.FeaturedContentTypes;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.Stream;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Class for deserializing featured content instances
 */

public class FeaturedContentDeserializer implements JsonDeserializer<FeaturedContent> {

    /**
     * Implements deserialization logic, delegating to gson as necessary
     */
    @Override
    public FeaturedContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException for arrays and primitives, so only JSON
        // objects get past this line; that exception is not caught here.
        JsonObject object = json.getAsJsonObject();
        // A missing key and an explicit JSON null are treated alike: both become the "none"
        // placeholder on the next line, which then goes to fromString like any other string.
        JsonElement typeElement = object.get("content_type") != null && !object.get("content_type").isJsonNull() ? object.get("content_type") : null;
        typeElement = typeElement != null ? typeElement : new JsonPrimitive("none");

        String type = "";
        try {
            type = typeElement.getAsString();
        } catch (NullPointerException e) {
            Log.e("FeaturedContentDeserial", "Got NPE for type: " + json.toString());
        }

        FeaturedContentTypes featuredContentType;

        // If fromString throws IllegalArgumentException, the method logs and returns null at once.
        // If it returns null, the switch is skipped and null is returned too.
        try {
            featuredContentType = FeaturedContentTypes.fromString(type);
        } catch (IllegalArgumentException e) {
            Log.w("FeaturedContentDeserial", "Found content that could not be deserialized with type: " + type);
            return null;
        }

        FeaturedContent content = null;
        if (featuredContentType != null) {
            switch(featuredContentType) {
                case POST:
                    // Parses with the shared Dalrador.mGson rather than the context, so this
                    // deserializer is not re-entered for the concrete class.
                    content = Dalrador.mGson.fromJson(json, Post.class);
                    break;
                // Each case parses the same full element, so the concrete class also receives
                // content_type; exceptions from these parses are not caught and propagate to the
                // caller.
                case EVENT:
                    content = Dalrador.mGson.fromJson(json, Event.class);
                    break;
                case POLL:
                    content = Dalrador.mGson.fromJson(json, Poll.class);
                    break;
                case STREAM:
                    content = Dalrador.mGson.fromJson(json, Stream.class);
                    break;
                // Reached by any FeaturedContentTypes constant without a case here; content stays
                // null.
                default:
                    Log.w("FeaturedContentDeserial", "Found content that could not be deserialized with type: " + type);
                    break;
            }
        }
        return content;
    }
}
