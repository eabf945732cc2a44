/*
 * Builds an AlertDialog that asks for a folder name. On OK it passes the trimmed name to a
 * listener when the name is at least 3 characters. The OK button is enabled or disabled, with a
 * matching text color, when the dialog first shows and on every text change. The OK handler checks
 * the length again and shows a toast when it is too short. The listener is read at click time, so
 * it can be set any time before the click.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.DriveFolderNameDialogListener;
import com.dalrador.androidnative.util.SimpleTextWatcher;

public class DriveFolderNameDialog {

    private DriveFolderCreateInputText mInputText;
    private AlertDialog mAlertDialog;
    private DriveFolderNameDialogListener mListener;

    /**
     * Everything is built here; mAlertDialog is assigned before the show listener and text watcher
     * can run, and both of them read it.
     */
    public DriveFolderNameDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlbumUploadDialog);
        builder.setTitle(context.getResources().getString(R.string.drive_create_folder_dialog_title));
        mInputText = new DriveFolderCreateInputText(context);
        builder.setView(mInputText);
        // Set up the buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User must have at least 3 characters
                if(mInputText.getText().length() < 3){
                    // Too short a name shows a toast; since the positive button dismisses the
                    // dialog by default, the dialog still closes without calling the listener.
                    Toast.makeText(context, R.string.error_create_folder_text_required, Toast.LENGTH_SHORT).show();
                } else if(mListener != null){
                    mListener.onAffirmativeCallback(mInputText.getText());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog without calling the listener.
                dialog.cancel();
            }
        });

        mAlertDialog = builder.create();

        // getButton returns the buttons only once the dialog is shown, so the starting button
        // state is set here; e.g. setText("ab") before show leaves OK disabled.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(mInputText.getText().length() < 3){
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.custom_dialog_disabled_text));
                } else {
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.custom_dialog_primary_text));
                }
            }
        });

        mInputText.setTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes before show, such as from setText, find no button yet and are
                // skipped; onShow sets the state then.
                if(mAlertDialog != null && mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null){
                    // Counts trimmed length like getText does, so "   ab" keeps OK disabled.
                    if (s.toString().trim().length() < 3) {
                        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.custom_dialog_disabled_text));
                    } else {
                        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.custom_dialog_primary_text));
                    }
                }
            }
        });
    }

    public void setAffirmativeCallback (DriveFolderNameDialogListener listener){
        mListener = listener;
    }

    public void setTitle(String title){
        // Replaces the default title set on the builder.
        mAlertDialog.setTitle(title);
    }

    public void setHintText(String hintText) {
        mInputText.setHintText(hintText);
    }

    public void setText(String text) {
        mInputText.setText(text);
    }

    public void show(){
        mAlertDialog.show();
    }
}
