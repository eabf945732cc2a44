/*
 * Shows one message thread as a scrolling list, loads its history page by page over HTTP, sends
 * new messages with an optional attached drive file, and receives live messages over a Socket.IO
 * connection. The first request has no cursor, and each later page asks for messages before the
 * oldest one shown and is prepended, with mLoadingData and mPaginationEnded gating the scroll
 * listener's requests. The socket is created by onResume or after the first page renders,
 * reconnected in onResume and disconnected in onPause. Local broadcasts for edited and deleted
 * messages patch mDataset in place, and socket messages send an updated thread preview back out as
 * a broadcast.
 */
package com.dalrador.androidnative.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MessageThreadRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.Message;
import com.dalrador.androidnative.models.MessageThread;
import com.dalrador.androidnative.models.responses.MessageThreadResponse;
import com.dalrador.androidnative.models.sockets.MessagingSocketNewMessageResponse;
import com.dalrador.androidnative.models.sockets.MessagingSocketPostConnectData;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.OverlayLoader;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageThreadDetailsActivity extends BaseDalradorActivity {

    /**
     * Intent extra keys: KEY_THREAD carries the whole thread as JSON and KEY_THREAD_ID only its
     * id; onCreate reads both.
     */
    private static final String KEY_THREAD_ID = "thread_id";
    private static final String KEY_THREAD = "thread";
    /**
     * Page size sent as the limit parameter; a page shorter than this marks the end of history in
     * renderData.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Older messages are requested once the first visible row index drops below this, e.g. at
     * position 9 while scrolling up through a 40-row list.
     */
    private static final int PAGINATION_BUFFER = 10;

    private ArrayList<Message> mDataset;
    private String mThreadId;

    private AppCompatImageView mMessageSendButton;
    private EditText mMessageSendInput;
    private OverlayLoader mOverlayLoader;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mRecyclerViewManager;
    private MessageThreadRecyclerAdapter mAdapter;
    private AppCompatImageView mDriveAttachIcon;
    private LinearLayout mDriveFileViewContainer;
    private TextView mDriveFileNameText;
    private ImageView mDriveFileRemoveIcon;

    /**
     * True from getData until renderData runs or the failure completion callback fires, so
     * scrolling cannot start overlapping page requests.
     */
    private boolean mLoadingData = false;
    /**
     * Once set by a short page it is never cleared, so no further older pages are requested.
     */
    private boolean mPaginationEnded = false;
    /**
     * -1 means no page with messages has been rendered yet; that value also selects first-load
     * behaviour: overlay loader, no before parameter and a delayed scroll to the bottom.
     */
    private long mOldestTimestamp = -1;

    private BroadcastReceiver mMessageDeletedReceiver;
    private BroadcastReceiver mMessageUpdatedReceiver;

    private DriveFile mDriveFile;

    private Socket mSocket;
    /**
     * Drops repeat taps while a send is pending; released when validation fails, on success, or in
     * the failure completion callback.
     */
    private boolean mRequestInFlight = false;
    /**
     * Set when the user scrolls up and cleared when they scroll back down to the last row; while
     * set, socket messages do not auto-scroll the list.
     */
    private boolean mUserInterruptedScrolling = false;

    /**
     * Only present when the activity was opened with the full thread; otherwise it stays null and
     * no thread-updated broadcast is sent.
     */
    @Nullable private MessageThread mMessageThread;

    /**
     * The thread is serialized to JSON so onCreate can rebuild it, including its id.
     */
    public static Intent newIntent(Context context, MessageThread messageThread) {
        Intent i = new Intent(context, MessageThreadDetailsActivity.class);
        i.putExtra(KEY_THREAD, Dalrador.mGson.toJson(messageThread));
        return i;
    }

    /**
     * Passes only the id, so mMessageThread stays null for this screen.
     */
    public static Intent newIntent(Context context, String messageThreadId) {
        Intent i = new Intent(context, MessageThreadDetailsActivity.class);
        i.putExtra(KEY_THREAD_ID, messageThreadId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_thread_details);

        if (getIntent().hasExtra(KEY_THREAD)) {
            mMessageThread = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_THREAD), MessageThread.class);
            mThreadId = mMessageThread.id;
        }

        // Checked after KEY_THREAD, so when both extras are present this id replaces the thread's
        // own id.
        if (getIntent().hasExtra(KEY_THREAD_ID)) {
            mThreadId = getIntent().getStringExtra(KEY_THREAD_ID);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_message_thread_details_activity);
        setSupportActionBar(toolbar);

        // mDataset is handed to the adapter here, and the code below follows each change to
        // mDataset with an adapter notify call.
        mDataset = new ArrayList<>();
        mAdapter = new MessageThreadRecyclerAdapter(mDataset);

        // Must run after the adapter exists, because initViews attaches mAdapter to the
        // RecyclerView.
        initViews();

        // The payload is the edited message as JSON under the data extra; handleMessageUpdated
        // swaps it into the list.
        this.mMessageUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Message m = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Message.class);
                MessageThreadDetailsActivity.this.handleMessageUpdated(m);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageUpdatedReceiver, new IntentFilter("com.dalrador.message.updated"));

        // A deleted message is removed from the list, which may finish the activity if the thread
        // becomes empty.
        this.mMessageDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Message m = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Message.class);
                MessageThreadDetailsActivity.this.handleMessageDeleted(m);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageDeletedReceiver, new IntentFilter("com.dalrador.message.deleted"));

        // First load: mOldestTimestamp is still -1, so getData shows the overlay loader and sends
        // no before parameter.
        getData();
    }

    private void initViews() {
        mRecyclerViewManager = new LinearLayoutManager(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.message_thread_details_recycler_view);
        mRecyclerView.setLayoutManager(mRecyclerViewManager);
        mRecyclerView.setAdapter(mAdapter);

        mDriveFileViewContainer = (LinearLayout) findViewById(R.id.message_thread_details_file_view_container);
        mDriveFileNameText = (TextView) findViewById(R.id.message_thread_details_file_name_text_view);
        mDriveFileRemoveIcon = (ImageView) findViewById(R.id.message_thread_details_file_view_remove);
        // Dropping the attachment leaves the send icon enabled only if typed text remains.
        mDriveFileRemoveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDriveFile = null;
                mDriveFileViewContainer.setVisibility(View.GONE);
                /* Disable the send icon if there's no text */
                if (mMessageSendInput.getText().toString().trim().isEmpty()) {
                    disableMessageSendIcon();
                }
            }
        });

        mMessageSendButton = (AppCompatImageView) findViewById(R.id.message_thread_details_comment_send_icon);
        // Starts in the disabled tint because the input is empty and no file is attached.
        disableMessageSendIcon();

        mDriveAttachIcon = (AppCompatImageView) findViewById(R.id.message_thread_details_comment_camera_icon);
        mDriveAttachIcon.setVisibility(View.VISIBLE);
        mDriveAttachIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked file comes back through onActivityResult under the SELECT_DRIVE_FILE
                // request code.
                startActivityForResult(DriveActivity.newIntent(MessageThreadDetailsActivity.this, true, -1, null, false), RequestCodes.SELECT_DRIVE_FILE.getCode());
            }
        });

        mMessageSendInput = (EditText) findViewById(R.id.message_thread_details_comment_edit_text);
        mMessageSendInput.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.post_detail_comment_edit_text_max_height));
        mMessageSendInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text always enables the icon; blank text disables it only when no file
                // is attached, since a file alone can be sent.
                if (s.toString().trim().length() > 0) {
                    enableMessageSendIcon();
                } else if (mDriveFile == null && s.toString().trim().length() == 0) {
                    disableMessageSendIcon();
                }
            }
        });

        mOverlayLoader = (OverlayLoader) findViewById(R.id.message_thread_details_overlay_loader);

        // The icon tint is only visual; empty sends are stopped by validateAndSendMessage, and
        // mRequestInFlight ignores taps while a send is pending.
        mMessageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mRequestInFlight) {
                    mRequestInFlight = true;
                    validateAndSendMessage();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Near the top of the list, fetch the next older page unless one is already
                // loading or history has ended.
                int firstVisibleItem = mRecyclerViewManager.findFirstVisibleItemPosition();
                if (!mLoadingData && !mPaginationEnded && firstVisibleItem < PAGINATION_BUFFER) {
                    getData();
                }

                // Any upward scroll marks the user as reading history; a downward scroll that
                // brings the last row into view, e.g. first visible 30 plus 10 children against 40
                // items, clears the mark so new messages auto-scroll again.
                if (dy < 0) {
                    mUserInterruptedScrolling = true;
                } else {
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mRecyclerView.getLayoutManager().getItemCount();
                    int pastVisibleItems = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if (mUserInterruptedScrolling && (pastVisibleItems + visibleItemCount >= totalItemCount)) {
                        mUserInterruptedScrolling = false;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no socket exists yet, for example on the first resume before renderData has run,
        // setupSocket builds and connects one.
        if (mSocket != null) {
            mSocket.connect();
        } else {
            setupSocket();
        }
    }

    @Override
    public void onPause() {
        // While paused the socket is disconnected, so a send that completes meanwhile sees it as
        // not connected and sendMessage appends the response itself.
        if (mSocket != null && mSocket.connected()) {
            mSocket.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMessageUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageUpdatedReceiver);
        }
        if (mMessageDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageDeletedReceiver);
        }
    }

    /**
     * Requests one page of LOAD_LIMIT messages; after the first page, before carries
     * mOldestTimestamp so the page asks for messages older than any shown.
     */
    private void getData() {
        mLoadingData = true;
        Map<String, Object> params = new HashMap<>();
        params.put("limit", LOAD_LIMIT);
        if (mOldestTimestamp != -1) {
            params.put("before", mOldestTimestamp);
        } else {
            mOverlayLoader.show();
        }

        final String endpoint = Endpoints.getMessageThreadDetails(mThreadId);
        // On success the response is parsed and passed to renderData, which clears mLoadingData;
        // onFailure shows a toast, and onFailureCompletion clears mLoadingData and hides the
        // loader.
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers response, String responseString) {
                MessageThreadResponse res = Dalrador.mGson.fromJson(responseString, MessageThreadResponse.class);
                renderData(res);
            }

            @Override
            protected void onFailure(int statusCode, Headers response, String responseString) {
                Log.e("RecyclerDalradorActivity", "Error getting data from endpoint: " + endpoint);
                Log.e("RecyclerDalradorActivity", "statusCode: " + statusCode + " with response: " + responseString);
                Toast.makeText(MessageThreadDetailsActivity.this, getResources().getString(R.string.get_messages_error), Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailureCompletion() {
                mLoadingData = false;
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Prepends one page to the list, moves the pagination cursor and makes sure a socket exists.
     */
    private void renderData(MessageThreadResponse res) {
        if (res.messages != null) {
            // A page shorter than LOAD_LIMIT ends pagination: 20 messages keeps loading possible,
            // 7 means no further request.
            if (res.messages.length < LOAD_LIMIT)
                mPaginationEnded = true;
            if (res.messages.length > 0) {
                ArrayList<Message> msgs = new ArrayList<>();
                Collections.addAll(msgs, res.messages);
                // Older messages go in at index 0, and only that inserted range is announced so
                // existing rows keep their content.
                mDataset.addAll(0, msgs);
                mAdapter.notifyItemRangeInserted(0, res.messages.length);
                // First page only: scroll to the newest message after a one second delay and hide
                // the loader then; later pages leave the scroll position alone.
                if (mOldestTimestamp == -1) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(mDataset.size() - 1);
                            mOverlayLoader.hide();
                        }
                    }, 1000);
                }
                // The first element is taken as the oldest in the page, so the next request asks
                // for messages before its timestamp.
                mOldestTimestamp = res.messages[0].timestamp;
            }
        }

        // Still -1 here only when the first response had no messages, so the loader is hidden at
        // once instead of by the delayed runnable.
        if (mOldestTimestamp == -1) {
            mOverlayLoader.hide();
        }
        mLoadingData = false;
        // Creates the socket only if onResume has not already done so.
        if (mSocket == null) {
            setupSocket();
        }
    }

    /**
     * A message needs text or an attached file; with neither, the in-flight flag is released so
     * the button responds again.
     */
    private void validateAndSendMessage() {
        if (mDriveFile != null || (!mMessageSendInput.getText().toString().trim().isEmpty()))
            sendMessage();
        else
            mRequestInFlight = false;
    }

    /**
     * Body is the trimmed input, which is empty when only a file is sent; file_key is the file's
     * signed key and is added only when a file is attached.
     */
    private void sendMessage() {
        Map<String, Object> params = new HashMap<>();
        params.put("body", mMessageSendInput.getText().toString().trim());
        params.put("thread_id", mThreadId);
        if (mDriveFile != null) {
            params.put("file_key", mDriveFile.fileKeySigned);
        }

        Request.post(this, Endpoints.createMessage(), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers response, String responseString) {
                mDriveFile = null;
                mDriveFileViewContainer.setVisibility(View.GONE);
                mRequestInFlight = false;
                mMessageSendInput.getText().clear();
                // Manually add the message to the message list ONLY if the socket isn't connected.  This
                // could also happen if the user leaves this activity and the socket disconnects, and then
                // they come back before the HTTP request returns.
                if (mSocket == null || !mSocket.connected()) {
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount());
                    Message newlyAddedMessage = Dalrador.mGson.fromJson(responseString, Message.class);
                    mDataset.add(newlyAddedMessage);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers response, String responseString) {
                // Input and attachment are left in place on failure, so the same message can be
                // sent again.
                Toast.makeText(MessageThreadDetailsActivity.this, R.string.message_thread_details_onfailure, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailureCompletion() {
                mRequestInFlight = false;

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful drive pick with a data extra attaches a file; it replaces any earlier
        // attachment and enables sending even with blank text.
        if (resultCode == Activity.RESULT_OK
                && requestCode == RequestCodes.SELECT_DRIVE_FILE.getCode()
                && data.hasExtra("data")) {
            mDriveFile = Dalrador.mGson.fromJson(data.getStringExtra("data"), DriveFile.class);
            mDriveFileNameText.setText(mDriveFile.name);
            mDriveFileViewContainer.setVisibility(View.VISIBLE);
            enableMessageSendIcon();
        }
    }

    /**
     * Only tints the icon with the disabled colour; clicks are still delivered and filtered in
     * validateAndSendMessage.
     */
    private void disableMessageSendIcon() {
        mMessageSendButton.setColorFilter(
                ResourcesCompat.getColor(this.getResources(), R.color.disabled_black, null),
                PorterDuff.Mode.SRC_IN
        );
    }

    private void enableMessageSendIcon() {
        mMessageSendButton.setColorFilter(
                ResourcesCompat.getColor(this.getResources(), R.color.primary_black, null),
                PorterDuff.Mode.SRC_IN
        );
    }

    /**
     * Builds a websocket-only Socket.IO client, registers its listeners and connects.
     */
    private void setupSocket() {
        try {
            IO.Options options = new IO.Options();
            options.transports = new String[]{ "websocket" };
            // If the endpoint URI is malformed the exception is caught below and mSocket stays
            // null, so later calls from onResume or renderData try again.
            mSocket = IO.socket(Endpoints.getMessagingSocket, options);
            // On each connect the session id is sent in a post connect event.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    MessagingSocketPostConnectData socketPostConnectData = new MessagingSocketPostConnectData(Dalrador.getSessionId());
                    try {
                        mSocket.emit("post connect", new JSONObject(Dalrador.mGson.toJson(socketPostConnectData)));
                    } catch (JSONException jsonException) {
                        DLog.e("Exception trying to emit POST_CONNECT");
                    }
                }
            }).on("post connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // no-op
                }
            }).on("new message", new Emitter.Listener() {
                // Parses the pushed payload, checks that its first entry belongs to this thread,
                // then appends every entry.
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0) {
                        try {
                            final MessagingSocketNewMessageResponse response = Dalrador.mGson.fromJson(args[0].toString(), MessagingSocketNewMessageResponse.class);
                            if (response != null && response.data != null && response.data.size() > 0
                                    && response.data.get(0) != null && response.data.get(0).message != null) {
                            Message m = response.data.get(0).message;
                                // Only the first entry's threadId is compared; the loop below adds
                                // all entries.
                                if (m != null && m.threadId != null && m.threadId.equals(mThreadId)) {
                                    // Socket.IO listeners run off the main thread, so list and
                                    // adapter changes are posted to the RecyclerView to run on the
                                    // UI thread.
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Up to this point, we've always only been concerned about a single item in
                                            // the data array.  However, this socket returns an array of messages, which is
                                            // why we have to loop over it and add them all at once here
                                            for (MessagingSocketNewMessageResponse.SocketMessageParent messageContainer : response.data) {
                                                mDataset.add(messageContainer.message);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            // Auto-scroll to the newest row only if the user has
                                            // not scrolled up to read older messages.
                                            if (!mUserInterruptedScrolling) {
                                                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                                            }
                                            // Get the latest message
                                            Message latestMessage = mDataset.get(mDataset.size() - 1);
                                            // Update the thread preview
                                            if (mMessageThread != null && latestMessage != null && latestMessage.text != null) {
                                                mMessageThread.preview = latestMessage.text.plain;
                                                mMessageThread.latest = latestMessage.timestamp;
                                                // The broadcast carries the whole thread as JSON,
                                                // with preview and latest taken from the newest
                                                // message in the list.
                                                Intent updatedIntent = new Intent("com.dalrador.message.thread.updated");
                                                updatedIntent.putExtra("data", Dalrador.mGson.toJson(mMessageThread));
                                                LocalBroadcastManager.getInstance(MessageThreadDetailsActivity.this).sendBroadcast(updatedIntent);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is logged and reported with the raw payload
                            // attached; the socket keeps running.
                            e.printStackTrace();
                            DLog.e("There was an error parsing the message");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("message_string", args[0].toString());
                            RavenUtils.reportError(new Exception("An error occurred parsing a messaging socket message"), map);
                        }
                    }
                }
            });
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first message with the deleted id, removes it, and closes the screen if none
     * remain.
     */
    private void handleMessageDeleted(Message m) {
        String messageId = m.messageId;
        for (Message d : mDataset) {
            if (d.messageId.equals(messageId)) {
                int index = mDataset.indexOf(d);
                mDataset.remove(index);
                mAdapter.notifyItemRemoved(index);
                if (mDataset.size() == 0) {
                    /* If this was the last message in the thread, finish the activity */
                    finish();
                }
                // Stopping right after the removal matters: continuing the for-each loop over a
                // list that was just modified could throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Replaces the first entry with the same message id in place, skipping entries whose id is
     * null; an update for a message not in the list is ignored.
     */
    private void handleMessageUpdated(Message m) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).messageId != null && mDataset.get(i).messageId.equals(m.messageId)) {
                mDataset.set(i, m);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }
}
