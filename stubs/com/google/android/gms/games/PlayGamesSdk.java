/* Stand-in for Play Games sign-in, which no registry here serves: signed out unless a test signs a player in. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
    }
}
