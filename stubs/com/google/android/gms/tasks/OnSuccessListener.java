// Stand-in for Google Play services Tasks' OnSuccessListener (comes with the ML Kit stand-in).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
