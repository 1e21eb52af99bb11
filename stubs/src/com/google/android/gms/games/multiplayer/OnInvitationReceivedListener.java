/*
 * Stand-in for Google Play Games services (the game server and sign-in service cannot be had
 * here): told on the main thread when another player invites the local player to a match.
 */
package com.google.android.gms.games.multiplayer;

/**
 * Registered through Games.Invitations.
 */
public interface OnInvitationReceivedListener
{
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
