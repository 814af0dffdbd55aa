/* Stand-in for Play Games sign-in, which no registry here serves: signed out unless a test signs a player in. */
package com.google.android.gms.games;

import com.google.android.gms.games.gamessignin.AuthResponse;
import com.google.android.gms.games.gamessignin.AuthScope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.UUID;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn != null));
    }

    /** No sign-in screen here: it finds the player that is signed in, if any. */
    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<AuthResponse> requestServerSideAccess(String serverClientId, boolean forceRefreshToken, List<AuthScope> scopes) {
        if (PlayGames.signedIn == null) {
            return Tasks.forException(new IllegalStateException("No player is signed in"));
        }
        return Tasks.forResult(new AuthResponse(UUID.randomUUID().toString()));
    }
}
