// Stand-in for Google Play services Tasks' OnFailureListener (comes with the ML Kit stand-in).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
