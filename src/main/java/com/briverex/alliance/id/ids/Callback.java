/*
 * Receives one result; updateIds calls it on its background executor thread.
 */
package com.briverex.alliance.id.ids;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

public interface Callback<T> {
    @WorkerThread
    void onComplete(@NonNull T data);
}
