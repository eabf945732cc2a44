/*
 * Picks the concrete PostMedia class for a JSON object from a type string and parses the object
 * with the shared Dalrador.mGson; it also serializes PostMedia values back through that same
 * instance. Deserialization looks for the type under three keys in turn and converts it with
 * Media.valueOf. It then switches to one model class, with the post and share variants all
 * collapsing onto Post. An unknown type string, or a Media constant with no case, returns null
 * instead of a model.
 */
package com.dalrador.androidnative.models.deserializers;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.Media;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.CoverPhotoMedia;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.models.content.media.ProfilePicture;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.content.media.WebMedia;
import com.dalrador.androidnative.util.DLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PostMediaDeserializer implements JsonDeserializer<PostMedia>, JsonSerializer<PostMedia> {

    @Override
    public PostMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        // Keys are tried in the order "type", "media_type", "content_type", and the first one that
        // is present and not JSON null wins, even if a later key holds something else. For example
        // {"type":null,"media_type":"web"} resolves to "web" and becomes WebMedia.
        JsonElement typeElement = object.get("type") != null && !object.get("type").isJsonNull() ?
                object.get("type") : (object.get("media_type") != null && !object.get("media_type").isJsonNull() ?
                object.get("media_type") : (object.get("content_type") != null && !object.get("content_type").isJsonNull() ?
                object.get("content_type") : null));

        typeElement = typeElement != null ? typeElement : new JsonPrimitive("none");

        String type = "";
        try {
            // getAsString handles primitives; an object-valued type field would throw
            // UnsupportedOperationException here, which the NullPointerException catch does not
            // cover.
            type = typeElement.getAsString();
        } catch (NullPointerException e) {
            DLog.e("Got NPE for type: " + json.toString());
        }

        Media mediaType;

        try {
            // Enum.valueOf needs an exact, case-sensitive constant name, so "Web" or "WEB" fail,
            // are logged and return null. The "none" placeholder succeeds only if Media declares a
            // constant spelled exactly that way.
            mediaType = Media.valueOf(type);
        } catch (IllegalArgumentException e) {
            DLog.w("Could not determine media type with type string: " + type);
            return null;
        }

        PostMedia media = null;
        switch (mediaType) {
            // All four post and share variants parse as Post, so the resulting object does not
            // record which of these type strings matched.
            case post:
            case share_album_content:
            case share_stream:
            case share_album:
                media = Dalrador.mGson.fromJson(json, Post.class);
                break;
            case stream:
                media = Dalrador.mGson.fromJson(json, Stream.class);
                break;
            case event:
                media = Dalrador.mGson.fromJson(json, Event.class);
                break;
            case web:
                media = Dalrador.mGson.fromJson(json, WebMedia.class);
                break;
            case album:
                media = Dalrador.mGson.fromJson(json, AlbumMedia.class);
                break;
            case file:
                media = Dalrador.mGson.fromJson(json, DriveFile.class);
                break;
            case profile_picture:
                media = Dalrador.mGson.fromJson(json, ProfilePicture.class);
                break;
            case profile_cover_photo:
                media = Dalrador.mGson.fromJson(json, CoverPhotoMedia.class);
                break;
            case poll:
                media = Dalrador.mGson.fromJson(json, Poll.class);
                break;
            // Reached only by Media constants without a case above; media stays null.
            default:
                DLog.w("Found post media that could not be deserialized with type: " + mediaType);
                break;
        }
        return media;
    }

    /**
     * Gson.toJson(Object) takes the type from the runtime class of src, so the output carries that
     * concrete model's fields rather than only what the PostMedia interface declares.
     */
    @Override
    public JsonElement serialize(PostMedia src, Type typeOfT, JsonSerializationContext context) {
        // Serializes through Dalrador.mGson and reparses the text, which avoids calling back into
        // this serializer through the context.
        return new JsonParser().parse(Dalrador.mGson.toJson(src));
    }
}
