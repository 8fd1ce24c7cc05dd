package com.quickblox.core;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;

/** Stand-in for the answer of a QuickBlox request (see QBUsers). */
public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException e);
}
