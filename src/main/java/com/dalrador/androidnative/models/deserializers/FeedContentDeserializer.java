package com.dalrador.androidnative.models.deserializers;

import android.util.Log;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.FeedContentTypes;
import com.dalrador.androidnative.interfaces.FeedContent;
import com.dalrador.androidnative.models.content.CondensedPost;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.DLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Class for deserializing feed item instances
 */

public class FeedContentDeserializer implements JsonDeserializer<FeedContent> {

    /**
     * Implements deserialization logic, delegating to gson as necessary
     *
     * @param json JsonElement instance containing the candidate for deserialization
     * @param typeOfT The type which the json instance should be deserialized to
     * @param context The current deserialization context
     * @return the desired FeedContent instance if successful, null if unsuccessful
     * @throws JsonParseException
     */
    @Override
    public FeedContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws if the element is not a JSON object; only objects carry a content_type field.
        JsonObject object = json.getAsJsonObject();
        JsonElement typeElement = object.get("content_type") != null && !object.get("content_type").isJsonNull() ? object.get("content_type") : null;
        // A missing content_type becomes "none" so the lookup below never receives a null string.
        typeElement = typeElement != null ? typeElement : new JsonPrimitive("none");

        String type = "";
        try {
            type = typeElement.getAsString();
        } catch (NullPointerException e) {
            Log.e("FeedContentDeserial", "Got NPE for type: " + json.toString());
        }

        FeedContentTypes feedContentType;

        try {
            // fromString throwing means an unknown type and the item is dropped as null; a null
            // return skips the switch and also yields null.
            feedContentType = FeedContentTypes.fromString(type);
        } catch (IllegalArgumentException e) {
            Log.w("FeedContentDeserial", "Found content that could not be deserialized with type: " + type);
            return null;
        }

        FeedContent content = null;
        if (feedContentType != null) {
            switch(feedContentType) {
                case POST:
                    // Uses the shared Dalrador.mGson, not the context, so the concrete class is
                    // parsed directly without recursing into this deserializer.
                    content = Dalrador.mGson.fromJson(json, Post.class);
                    break;
                case CONDENSED:
                    content = Dalrador.mGson.fromJson(json, CondensedPost.class);
                    break;
                case POLL:
                    content = Dalrador.mGson.fromJson(json, Poll.class);
                    break;
                default:
                    DLog.w("Found content that could not be deserialized with type: " + type);
                    break;
            }
        }

        // Null is returned for unknown or unmapped types, so lists built from this may contain
        // nulls.
        return content;
    }
}
