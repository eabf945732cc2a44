/*
 * Lets the user change the title and description of one stream marker and pass the saved marker on
 * to the rest of the app. newIntent stores the stream and the marker as Gson JSON extras. onCreate
 * reads them back, fills the two fields, and closes the screen if either is missing. The toolbar's
 * update action calls updateStreamMarker, which checks the title, picks an endpoint from the
 * stream's group or author, and posts both fields. On success the marker goes out as a local
 * broadcast and the screen closes; on failure a toast is shown, the error is reported, and the
 * user can try again.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Edits the title and description of one marker of a recorded stream, then broadcasts the updated
 * marker so the markers drawer can replace its row, and finishes.
 */
public class StreamMarkerEditActivity extends BaseDalradorActivity {
    /**
     * Extra keys shared by newIntent and onCreate; both values are JSON strings, not parcelables.
     */
    private static final String KEY_STREAM = "stream";
    private static final String KEY_STREAM_MARKER = "stream_marker";

    @Nullable
    private Stream mStream;
    @Nullable
    private StreamMarker mStreamMarker;

    private EditText mTitleEditText;
    private EditText mDescriptionEditText;
    private OverlayLoader mOverlayLoader;
    /**
     * Blocks a second post while one is pending. It is set just before the post and cleared only
     * in onFailureCompletion, because a success closes the screen.
     */
    private boolean mRequestInFlight = false;

    /**
     * Both travel as Gson JSON; without either of them the screen closes at once.
     */
    public static Intent newIntent(Context context, @Nullable Stream stream, @Nullable StreamMarker streamMarker) {
        Intent intent = new Intent(context, StreamMarkerEditActivity.class);
        // Gson writes a null stream as the text "null", so the extra still exists; fromJson turns
        // it back into null and the check in onCreate catches it.
        intent.putExtra(KEY_STREAM, Dalrador.mGson.toJson(stream));
        intent.putExtra(KEY_STREAM_MARKER, Dalrador.mGson.toJson(streamMarker));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_marker_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_stream_marker_edit_activity);
        toolbar.setTitle(R.string.action_edit_stream_marker);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_STREAM)) {
            mStream = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM), Stream.class);
        }

        if (getIntent().hasExtra(KEY_STREAM_MARKER)) {
            mStreamMarker = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM_MARKER), StreamMarker.class);
        }

        // No endpoint can be built without both the stream and the marker.
        if (mStream == null || mStreamMarker == null) {
            // The report carries no extras. The return keeps the view lookups below from running
            // for a screen that is already closing.
            RavenUtils.reportError(new Exception("StreamMarkerEditActivity was opened without a stream or a stream marker."), null);
            finish();
            return;
        }

        mTitleEditText = (EditText) findViewById(R.id.stream_marker_edit_title_field);
        mDescriptionEditText = (EditText) findViewById(R.id.stream_marker_edit_description_field);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.stream_marker_edit_overlay_loader);

        // The fields start from the marker's current values, so an untouched field is sent back as
        // it was, only trimmed.
        mTitleEditText.setText(mStreamMarker.title);
        mDescriptionEditText.setText(mStreamMarker.description);
    }

    private void updateStreamMarker() {
        // The null checks repeat onCreate's rule; after an early finish the menu could still fire
        // once.
        if (mRequestInFlight || mStream == null || mStreamMarker == null) {
            return;
        }

        // Both values are trimmed, so a title of only spaces counts as empty and is rejected,
        // while an empty description is allowed.
        final String title = mTitleEditText.getText().toString().trim();
        final String description = mDescriptionEditText.getText().toString().trim();

        if (title.isEmpty()) {
            Toast.makeText(this, R.string.stream_marker_edit_error_title_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // The endpoint follows the stream as the delete option does: group first, then a stream
        // with an author, otherwise the community.
        final String endpoint;
        // For example, a stream with a group of id 5 uses editGroupStreamMarker(5, stream id,
        // marker id). A stream with only an author uses editStreamMarker, and one with neither
        // uses the community endpoint.
        if (mStream.group != null) {
            endpoint = Endpoints.editGroupStreamMarker(mStream.group.id, mStream.id, mStreamMarker.id);
        } else if (mStream.author != null) {
            endpoint = Endpoints.editStreamMarker(mStream.id, mStreamMarker.id);
        } else {
            endpoint = Endpoints.editCommunityStreamMarker(mStream.id, mStreamMarker.id);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("description", description);

        // The flag and overlay are set before the request starts, so a quick second tap already
        // finds mRequestInFlight true.
        mRequestInFlight = true;
        mOverlayLoader.show();
        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // An empty body parses to null, which the fallback below handles.
                StreamMarker updatedMarker = Dalrador.mGson.fromJson(response, StreamMarker.class);

                // An answer without the marker still updates the row with what was sent.
                if (updatedMarker == null || updatedMarker.id != mStreamMarker.id) {
                    // This reuses and changes mStreamMarker itself, so the broadcast carries the
                    // trimmed values that were just sent.
                    updatedMarker = mStreamMarker;
                    updatedMarker.title = title;
                    updatedMarker.description = description;
                }

                // Receivers must register with LocalBroadcastManager for this exact action; the
                // marker travels as JSON under "data".
                Intent intent = new Intent("com.dalrador.stream.marker.updated");
                intent.putExtra("data", Dalrador.mGson.toJson(updatedMarker));
                LocalBroadcastManager.getInstance(StreamMarkerEditActivity.this).sendBroadcast(intent);

                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error updating the stream marker.");
                DLog.e(response);
                Toast.makeText(StreamMarkerEditActivity.this, R.string.error_edit_stream_marker, Toast.LENGTH_LONG).show();

                // The report keeps the raw server body and the endpoint used, so a group, author
                // or community path can be told apart.
                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                extras.put("endpoint", endpoint);
                RavenUtils.reportError(new Exception("There was an error updating the stream marker."), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // Runs after a failure: it clears the flag so the update action works again, and
                // removes the overlay.
                mRequestInFlight = false;
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // Any other item, such as the home arrow, falls through to the base class.
        if (item != null && item.getItemId() == R.id.action_update) {
            updateStreamMarker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
