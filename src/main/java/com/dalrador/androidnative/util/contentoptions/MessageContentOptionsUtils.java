package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.Message;

import java.util.ArrayList;

public class MessageContentOptionsUtils {

    private MessageContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used in the views.
     *
     * @param message The message to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<MessageContentOptions> getContentOptions(Message message) {
        ArrayList<MessageContentOptions> options = new ArrayList<>();

        // Delete is always offered, no permission check.
        options.add(MessageContentOptions.DELETE);

        return options;
    }

    public enum MessageContentOptions {
        DELETE
    }
}
