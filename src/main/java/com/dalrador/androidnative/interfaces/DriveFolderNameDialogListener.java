/*
 * One affirmative callback that receives a folder name string.
 */
package com.dalrador.androidnative.interfaces;

public interface DriveFolderNameDialogListener {
    void onAffirmativeCallback(String name);
}
