package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.MessageThread;

import java.util.ArrayList;

public class MessageThreadContentOptionsUtils {

    private MessageThreadContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used in the views.
     *
     * @param messageThread The message thread to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<MessageThreadContentOptions> getContentOptions(MessageThread messageThread) {
        // Both options are always offered, delete first, with no permission check.
        ArrayList<MessageThreadContentOptions> options = new ArrayList<>();

        options.add(MessageThreadContentOptions.DELETE);
        options.add(MessageThreadContentOptions.VIEW_PARTICIPANTS);

        return options;
    }

    public enum MessageThreadContentOptions {
        DELETE,
        VIEW_PARTICIPANTS;
    }
}
