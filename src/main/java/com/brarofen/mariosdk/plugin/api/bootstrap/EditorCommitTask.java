/*
 * Wraps a preferences editor as a task so its blocking commit can run on an executor thread.
 */
package com.brarofen.mariosdk.plugin.api.bootstrap;

import android.content.SharedPreferences;

final class EditorCommitTask implements Runnable {

    final SharedPreferences.Editor editor;

    EditorCommitTask(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.commit();
    }
}
