/* Stand-in for Play Games sign-in, which no registry here serves: signed out unless a test signs a player in. */
package com.google.android.gms.games.gamessignin;

public enum AuthScope {
    EMAIL,
    OPEN_ID,
    PROFILE
}
