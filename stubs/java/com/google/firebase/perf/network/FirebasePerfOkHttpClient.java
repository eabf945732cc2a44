/* Stand-in for firebase-perf's FirebasePerfOkHttpClient (not served here): hands the call on to
 * OkHttp, without recording its timing. */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
