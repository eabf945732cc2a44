package com.dalrador.androidnative.models.deserializers;

import android.util.Log;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.WalkthroughModuleTypes;
import com.dalrador.androidnative.models.walkthroughs.CompletionWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.EventsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.ForumsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.GroupsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.InterestsWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.IntroWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.InvitesWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.MembersWalkthroughModule;
import com.dalrador.androidnative.models.walkthroughs.WalkthroughModule;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Deserializer for walkthrough modules
 */
public class WalkthroughModuleDeserializer implements JsonDeserializer<WalkthroughModule> {

    /**
     * Picks the concrete WalkthroughModule subclass from the "module_type" key and hands the whole
     * element back to the shared Gson instance. Returns null for a missing, unknown or unmapped
     * type, so callers must expect null entries.
     */
    @Override
    public WalkthroughModule deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException if the element is not a JSON object, such as an array or a
        // primitive.
        JsonObject json = element.getAsJsonObject();
        // set the JsonElement (moduleType) to whatever key we're using for the type key (module_type)
        JsonElement moduleType = (json.get("module_type") != null) ? json.get("module_type") : null;
        // We need a fall back because we don't know what type this is until we parse it
        if (moduleType == null || moduleType.isJsonNull()) {
            // A missing key or a JSON null value becomes the literal type "none". That name then
            // goes through fromString like any other.
            moduleType = new JsonPrimitive("none");
        }
        // Grab the type name as a string so we can use deserialize
        String moduleTypeName = "";
        // A JSON null value is held as a JsonNull element rather than a Java null, so the
        // fallback above checks for it explicitly.
        try {
            moduleTypeName = moduleType.getAsString();
        } catch (NullPointerException npe) {
            Log.e("WalkthroughModuleDeseri", "Got NPE for type: " + element.toString());
        }

        // Log and return null if the type is unknown
        WalkthroughModuleTypes typeToDeserialize;
        try {
            // Only IllegalArgumentException from fromString is caught; other exceptions reach
            // Gson's caller.
            typeToDeserialize = WalkthroughModuleTypes.fromString(moduleTypeName);
        } catch (IllegalArgumentException e) {
            Log.w("WalkthroughModuleDeseri", "Found content that could not be deserialized with type: " + moduleTypeName);
            return null;
        }

        // The switch runs only for a non-null type. A null from fromString falls through and
        // returns null without logging.
        if (typeToDeserialize != null) {
            switch (typeToDeserialize) {
                case INTRO:
                    // Each branch parses with the subclass's own type rather than
                    // WalkthroughModule. This keeps the call from coming back into this
                    // deserializer if it is registered for the base type only.
                    return Dalrador.mGson.fromJson(element, IntroWalkthroughModule.class);
                case INTERESTS:
                    return Dalrador.mGson.fromJson(element, InterestsWalkthroughModule.class);
                case MEMBERS:
                    return Dalrador.mGson.fromJson(element, MembersWalkthroughModule.class);
                // PAGES is parsed into the same class as MEMBERS.
                case PAGES:
                    return Dalrador.mGson.fromJson(element, MembersWalkthroughModule.class);
                case GROUPS:
                    return Dalrador.mGson.fromJson(element, GroupsWalkthroughModule.class);
                // TOPICS maps to the forums module class.
                case TOPICS:
                    return Dalrador.mGson.fromJson(element, ForumsWalkthroughModule.class);
                case EVENTS:
                    return Dalrador.mGson.fromJson(element, EventsWalkthroughModule.class);
                case COMPLETION:
                    return Dalrador.mGson.fromJson(element, CompletionWalkthroughModule.class);
                case INVITES:
                    return Dalrador.mGson.fromJson(element, InvitesWalkthroughModule.class);
                default:
                    Log.w("WalkthroughModuleDeseri", "Found content that could not be deserialized with type: " + moduleTypeName);
                    break;
            }
        }

        // Reached for a null type and for enum values the switch does not list.
        return null;
    }
}
