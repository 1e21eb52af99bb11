/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): where the game registers to hear of invitations sent to the local player.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

/**
 * One invitation listener for the process; RemotePlayers.invite tells it.
 */
public final class Invitations
{
	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener)
	{
		TurnBasedMultiplayer.setInvitationListener(listener);
	}

	public void unregisterInvitationListener(GoogleApiClient client)
	{
		TurnBasedMultiplayer.setInvitationListener(null);
	}
}
