// Stand-in for Google Play services Tasks' OnCompleteListener (comes with the ML Kit stand-in).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
