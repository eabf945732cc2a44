/*
 * Two no-argument callbacks for clicks on the viewer count and the chat log button.
 */
package com.dalrador.androidnative.interfaces;

public interface StreamViewerInfoBottomSheetEventListener {
    void onViewerCountClicked();
    void onChatLogButtonClicked();
}
