package com.quickblox.core.server;

import com.quickblox.core.QBEntityCallback;

/** Stand-in for a QuickBlox request (see QBUsers). */
public interface Performer<T> {

    void performAsync(QBEntityCallback<T> callback);
}
