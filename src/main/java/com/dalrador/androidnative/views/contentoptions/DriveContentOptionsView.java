/*
 * Builds the option rows shown in a content-options dialog for one drive file or folder, and runs
 * the chosen action against the server. The item arrives as JSON under the "content" key of the
 * params map. It is parsed into mData once, in initView, and every later step reads and updates
 * that same object. A row's click leads to a delete (after a confirmation alert), a privacy toggle
 * or a rename dialog. Each of these posts a request whose endpoint depends on whether the item has
 * a group or an author. On success the fragment is dismissed and the hosting DriveActivity is told
 * of the change; on failure a toast is shown and the server response is reported through
 * RavenUtils.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DriveActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.DriveFolderNameDialogListener;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.DriveContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;
import com.dalrador.androidnative.views.DriveFolderNameDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class DriveContentOptionsView extends ContentOptionsView {
    /**
     * A weak reference does not keep the activity from being collected while a request is pending.
     * Callbacks read it with get() and cast the result to DriveActivity, so the host is expected
     * to be that activity.
     */
    private WeakReference<FragmentActivity> mActivity;
    private HashMap<String, Object> mParams;
    private ContentOptionsDialogFragment mFragment;
    /**
     * Holds the name last sent in a rename request, and is copied into mData.name once that
     * request succeeds.
     */
    public String mTitle;

    /**
     * Stays null when params are null or lack "content"; every option handler below dereferences
     * it.
     */
    private DriveFile mData;

    /**
     * Builds an empty view: no fragment, params or data are set and no option rows are added.
     */
    public DriveContentOptionsView(Context context) {
        super(context);
    }

    /**
     * params must be stored before initView runs, because initView reads mParams to parse the
     * item.
     */
    public DriveContentOptionsView(
            @NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params
    ) {
        super(fragment.getContext());
        mParams = params;
        initView(fragment);
    }

    private void initView(@NonNull ContentOptionsDialogFragment fragment) {
        mFragment = fragment;
        // Captured once here; later callbacks reach the activity only through this reference.
        mActivity = new WeakReference<>(mFragment.getActivity());

        // The "content" value is cast to String, so it must be the item's JSON text; any other
        // type throws ClassCastException.
        if(mParams != null && mParams.containsKey("content")) {
            mData = Dalrador.mGson.fromJson((String) mParams.get("content"), DriveFile.class);
        }

        // Runs after mData is parsed, because both the list of options and the row titles depend
        // on it.
        createOptionViews();
    }

    private void createOptionViews() {
        // Options come in the order getContentOptions returns them, and each one becomes one row
        // appended with addView in that order.
        for(DriveContentOptionsUtils.DriveContentOptions option : DriveContentOptionsUtils.getContentOptions(mData)) {
            switch(option) {
                case DELETE:
                    ContentOptionView deleteOption = new ContentOptionView(mFragment.getContext());
                    // Any type other than "file" is treated as a folder, here and in every later
                    // type check.
                    if(mData.type.equals("file")) {
                        deleteOption.setTitle(getResources().getString(R.string.action_delete_file));
                    } else {
                        deleteOption.setTitle(getResources().getString(R.string.action_delete_folder));
                    }

                    deleteOption.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteConfirmation();
                        }
                    });
                    addView(deleteOption);
                    break;
                case PRIVATE_PUBLIC:
                    ContentOptionView toggleVisibility =
                            new ContentOptionView(mFragment.getContext());

                    // The title follows the current state: a public item shows the toggle-privacy
                    // label, a private one the make-public label.
                    if(mData.isPublic) {
                        toggleVisibility.setTitle(
                                getContext().getString(
                                        R.string.content_options_toggle_file_privacy
                                )
                        );
                    } else {
                        toggleVisibility.setTitle(
                                getContext().getString(
                                        R.string.content_options_make_file_public
                                )
                        );
                    }

                    toggleVisibility.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            togglePrivacy();
                        }
                    });
                    addView(toggleVisibility);
                    break;
                case RENAME:
                    ContentOptionView editDocument = new ContentOptionView(mFragment.getContext());
                    if(mData.type.equals("file")) {
                        editDocument.setTitle(
                                getContext().getString(R.string.content_options_rename_file)
                        );
                    } else {
                        editDocument.setTitle(
                                getContext().getString(R.string.content_options_rename_folder)
                        );
                    }

                    editDocument.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showRenameFileDialog();
                        }
                    });
                    addView(editDocument);
                    break;
            }
        }
    }

    /**
     * Picks endpoint and key by owner. With neither author nor group the community endpoints are
     * used; with a group, the group endpoints for mData.group.id, even when an author is also set;
     * otherwise the personal endpoints. Files are identified by mData.key under "file_key",
     * folders by mData.id under "folder_key".
     */
    private void deleteFileFolder() {
        String url = "";
        Map<String, Object> params = new HashMap<>();
        if(mData.author == null && mData.group == null) {
            if(mData.type.equals("file")) {
                url = Endpoints.deleteCommunityFile();
                params.put("file_key", mData.key);
            } else {
                url = Endpoints.deleteCommunityFolder();
                params.put("folder_key", mData.id);
            }
        } else if(mData.group != null) {
            if(mData.type.equals("file")) {
                url = Endpoints.deleteGroupFile(mData.group.id);
                params.put("file_key", mData.key);
            } else {
                url = Endpoints.deleteGroupFolder(mData.group.id);
                params.put("folder_key", mData.id);
            }
        } else {
            if(mData.type.equals("file")) {
                url = Endpoints.deleteFile();
                params.put("file_key", mData.key);
            } else {
                url = Endpoints.deleteFolder();
                params.put("folder_key", mData.id);
            }
        }

        Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
            // On success the activity receives only the id of the deleted item, and the dialog
            // closes after that call.
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                ((DriveActivity) mActivity.get()).handleFileDeleted(mData.id);
                mFragment.dismiss();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                String errorMessage;
                if(mData.type.equals("file")) {
                    errorMessage = getResources()
                            .getString(R.string.drive_content_options_file_delete_error);
                } else {
                    errorMessage = getResources()
                            .getString(R.string.drive_content_options_folder_delete_error);
                }

                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                // This map shadows the outer request params and carries only the raw server
                // response for the error report.
                HashMap<String, String> params = new HashMap<>();
                params.put("server_error", response);
                RavenUtils.reportError(
                        new Exception("There was an error deleting the drive file."),
                        params
                );
            }

            // Closing the dialog on the failure path is left to this hook, so onFailure only
            // informs the user and reports the error.
            @Override
            protected void onFailureCompletion() {
                mFragment.dismiss();
            }
        });
    }

    private void togglePrivacy() {
        // This path is the default for items without a group; a group replaces it with the group
        // privacy endpoint. No folder key is ever sent, and "file_key" is left out entirely when
        // mData.key is null.
        String url = "filebrowser/files/sample/privacy/";
        Map<String, Object> params = new HashMap<>();
        if(mData.key != null) {
            params.put("file_key", mData.key);
        }

        if(mData.group != null) {
            url = Endpoints.toggleGroupFilePrivacy(mData.group.id);
        }

        Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mFragment.dismiss();
                // The flag is flipped locally only after the server accepts the request. For
                // example, a public file becomes private here, and the updated object is then
                // passed to handleFilePrivacyChanged.
                boolean isPublic;
                if(mData.isPublic) {
                    isPublic = false;
                } else {
                    isPublic = true;
                }
                mData.isPublic = isPublic;
                ((DriveActivity) mActivity.get()).handleFilePrivacyChanged(mData);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                String errorMessage;
                if(mData.type.equals("file")) {
                    errorMessage = getResources()
                            .getString(R.string.drive_content_options_file_privacy_error);
                } else {
                    errorMessage = getResources()
                            .getString(R.string.drive_content_options_folder_privacy_error);
                }

                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                HashMap<String, String> params = new HashMap<>();
                params.put("server_error", response);
                RavenUtils.reportError(
                        new Exception(
                                "There was an error toggling the drive file's privacy."
                        ),
                        params
                );
            }

            @Override
            protected void onFailureCompletion() {
                mFragment.dismiss();
            }
        });
    }

    /**
     * Shows a name dialog prefilled with the current name. On confirm it posts a rename, and a
     * successful result updates mData and notifies the activity.
     */
    private void showRenameFileDialog() {
        final DriveFolderNameDialog dialog =
                new DriveFolderNameDialog(getContext());
        if(mData.type.equals("file")) {
            dialog.setTitle(
                    getContext().getResources().getString(R.string.content_options_rename_file)
            );
            dialog.setHintText(
                    getContext().getResources()
                            .getString(R.string.content_options_rename_file_hint)
            );
        } else {
            dialog.setTitle(
                    getContext().getResources().getString(R.string.content_options_rename_folder)
            );
            dialog.setHintText(
                    getContext().getResources()
                            .getString(R.string.content_options_rename_folder_hint)
            );
        }
        // The prefill appends the extension when the name lacks it, for files and folders alike.
        // For example, name "report" with ext ".pdf" shows "report.pdf". A null or empty ext
        // leaves the name as it is.
        String inputText = mData.name;
        if(mData.ext != null && mData.ext.length() > 0 && !mData.name.endsWith(mData.ext)) {
            inputText += mData.ext;
        }

        dialog.setText(inputText);

        dialog.setAffirmativeCallback(new DriveFolderNameDialogListener() {
            @Override
            public void onAffirmativeCallback(String input) {
                // For files, the extension is put back when the input lacks it. For example,
                // "report" becomes "report.pdf", while "report.pdf" is kept as typed. If ext is
                // null, the input is kept as typed.
                if(mData.type.equals("file") && mData.ext != null && !input.endsWith(mData.ext)) {
                    mTitle = input + mData.ext;
                } else {
                    mTitle = input;
                }

                Map<String, Object> params = new HashMap<>();
                // A null or empty mTitle leaves the "name" field out of the request.
                if(mTitle != null && !mTitle.isEmpty()) {
                    params.put("name", mTitle);
                }

                // A file without a key falls back to "folder_key" with mData.id, the same key that
                // folders use.
                if(mData.type.equals("file") && mData.key != null) {
                    params.put("file_key", mData.key);
                } else {
                    params.put("folder_key", mData.id);
                }

                // Files follow the same three-way owner rule as delete. Folders have no community
                // branch, so a folder with neither group nor author uses the personal renameFolder
                // endpoint.
                String url;
                if(mData.type.equals("file")) {
                    if(mData.author == null && mData.group == null) {
                        url = Endpoints.renameCommunityFile();
                    } else if(mData.group != null) {
                        url = Endpoints.renameGroupFile(mData.group.id);
                    } else {
                        url = Endpoints.renameFile();
                    }
                } else {
                    if(mData.group != null) {
                        url = Endpoints.renameGroupFolder(mData.group.id);
                    } else {
                        url = Endpoints.renameFolder();
                    }
                }

                Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        mFragment.dismiss();

                        // Set only on success, so a failed rename leaves mData unchanged.
                        mData.name = mTitle;
                        ((DriveActivity) mActivity.get()).handleFileRenamed(mData);
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String response) {
                        String errorMessage;
                        if(mData.type.equals("file")) {
                            errorMessage = getResources()
                                    .getString(R.string.drive_content_options_file_rename_error);
                        } else {
                            errorMessage = getResources()
                                    .getString(R.string.drive_content_options_folder_rename_error);
                        }

                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("server_error", response);
                        RavenUtils.reportError(
                                new Exception(
                                        "There was an error renaming the drive file."
                                ),
                                params
                        );
                    }

                    @Override
                    protected void onFailureCompletion() {
                        mFragment.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Asks before deleting: only the confirm button calls deleteFileFolder. Cancel closes just
     * this alert and leaves the options fragment open.
     */
    private void showDeleteConfirmation() {
        String title;
        String message;
        if(mData.type.equals("file")) {
            title = getResources().getString(R.string.delete_file_alert_title);
            message = getResources().getString(R.string.delete_file_alert_message);
        } else {
            title = getResources().getString(R.string.delete_folder_alert_title);
            message = getResources().getString(R.string.delete_folder_alert_message);
        }

        AlertDialog deleteConfirmDialog = new AlertDialog.Builder(mFragment.getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFileFolder();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        deleteConfirmDialog.show();
    }
}
