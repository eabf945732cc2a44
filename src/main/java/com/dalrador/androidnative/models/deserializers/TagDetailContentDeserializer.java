/*
 * Resolves tag detail JSON into one concrete TagDetailContent model using a type string mapped by
 * TagDetailTypes.fromString. It prefers "content_type" and falls back to "type". Each handled type
 * is parsed with the shared Dalrador.mGson, and profiles take a second pass so that group profiles
 * become Group instead of Membership. Comments, rejected strings and unhandled constants return
 * null. Unlike the other deserializers here, a failed type lookup is not logged; only the default
 * branch logs.
 */
package com.dalrador.androidnative.models.deserializers;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.DLog;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Class for deserializing tag detail content instances
 */

public class TagDetailContentDeserializer implements JsonDeserializer<TagDetailContent> {

    /**
     * Implements deserialization logic, delegating to gson as necessary
     */
    @Override
    public TagDetailContent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // content_type wins whenever it is present and not JSON null, even if type is also set;
        // type is read only as a fallback. {"type":"post"} therefore uses "post", while
        // {"content_type":null,"type":null} becomes "none".
        JsonElement typeElement =
                object.get("content_type") != null && !object.get("content_type").isJsonNull() ? object.get("content_type") :
                        (object.get("type") != null && !object.get("type").isJsonNull() ? object.get("type") : null);
        typeElement = typeElement != null ? typeElement : new JsonPrimitive("none");

        String type = "";
        try {
            type = typeElement.getAsString();
        } catch (NullPointerException ignored) {}

        TagDetailTypes tagDetailTypes;

        // A rejection from fromString returns null with no log. A null result skips the switch and
        // also returns null.
        try {
            tagDetailTypes = TagDetailTypes.fromString(type);
        } catch (IllegalArgumentException ignored) {
            return null;
        }

        TagDetailContent content = null;
        if (tagDetailTypes != null) {
            switch(tagDetailTypes) {
                case POST:
                    content = Dalrador.mGson.fromJson(json, Post.class);
                    break;
                case COMMENT:
                    //Comments are not deserialized
                    break;
                case ANNOUNCEMENT:
                    content = Dalrador.mGson.fromJson(json, Announcement.class);
                    break;
                case EVENT:
                    content = Dalrador.mGson.fromJson(json, Event.class);
                    break;
                case POLL:
                    content = Dalrador.mGson.fromJson(json, Poll.class);
                    break;
                case ALBUM:
                    content = Dalrador.mGson.fromJson(json, Album.class);
                    break;
                case ALBUM_CONTENT:
                    content = Dalrador.mGson.fromJson(json, AlbumContent.class);
                    break;
                case STREAM:
                    content = Dalrador.mGson.fromJson(json, Stream.class);
                    break;
                // The first parse is needed only to read Membership.type. When that equals "G"
                // exactly, the same element is parsed again as Group and the Membership instance
                // is discarded. Any other value, including a lowercase "g", keeps the Membership.
                case PROFILE:
                    content = Dalrador.mGson.fromJson(json, Membership.class);
                    if (content != null && ((Membership) content).type.equals("G")) {
                        //This is a group and must be reconstructed
                        content = Dalrador.mGson.fromJson(json, Group.class);
                    }
                    break;
                // The case names do not match the model names here: TOPIC maps to Forum,
                // DISCUSSION to ForumDiscussion and LISTING to StoreItem.
                case TOPIC:
                    content = Dalrador.mGson.fromJson(json, Forum.class);
                    break;
                case DISCUSSION:
                    content = Dalrador.mGson.fromJson(json, ForumDiscussion.class);
                    break;
                case LISTING:
                    content = Dalrador.mGson.fromJson(json, StoreItem.class);
                    break;
                // Only constants without a case land here. tagDetailTypes is non-null in this
                // branch because the null result was filtered out above, so toString cannot throw
                // NullPointerException.
                default:
                    DLog.w("Found TagContent that could not be deserialized with type: " + tagDetailTypes.toString());
                    break;
            }
        }
        // Exceptions from the mGson parses, including the Group reparse, are not caught and reach
        // the caller.
        return content;
    }
}
