/* Stand-in for Play Games sign-in, which no registry here serves: signed out unless a test signs a player in. */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    static Player signedIn;

    private PlayGames() {}

    /** For tests only: the player that sign-in finds, or null for none. */
    public static void setSignedInPlayer(Player player) {
        signedIn = player;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
