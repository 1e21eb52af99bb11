/*
 * Stand-in for BaseGameUtils' GameHelper over Google Play Games services (the game server and
 * sign-in service cannot be had here): connect() signs in the one local player and calls the
 * listener back on the main thread; the match the activity was launched with (a turn-based match
 * notification) is handed over after sign-in.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * Signs the local player in to the stand-in games service and keeps the connection.
 */
public class GameHelper
{
	/**
	 * Told on the main thread how a sign-in started by connect() ended.
	 */
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Result code of a games screen where the player signed out.
	 */
	private final static int RESULT_SIGNED_OUT = 10001;

	private final Activity m_activity;
	private final GoogleApiClient m_client = new GoogleApiClient();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private GameHelperListener m_listener = null;
	private boolean m_connecting = false;
	private TurnBasedMatch m_turnBasedMatch = null;

	/**
	 * clients selects the services the game asks for; the stand-in serves games whatever is asked.
	 */
	public GameHelper(Activity activity, int clients)
	{
		m_activity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		// This stub only stores the listener and can be called again, unlike BaseGameUtils, whose
		// setup() builds the API client and throws IllegalStateException on a second call.
		m_listener = listener;
	}

	/**
	 * Starts a sign-in; it ends on the main thread. It fails only when there is no live activity
	 * to sign in from. A call while a sign-in is running is ignored.
	 */
	public void connect()
	{
		synchronized (this)
		{
			if (m_connecting)
			{
				return;
			}
			m_connecting = true;
		}
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (GameHelper.this)
				{
					m_connecting = false;
				}
				if (m_activity == null || m_activity.isFinishing())
				{
					m_listener.onSignInFailed();
					return;
				}
				m_client.connect();
				m_turnBasedMatch = takeLaunchMatch();
				m_listener.onSignInSucceeded();
			}
		});
	}

	/**
	 * The match in the activity's launch intent, removed from it so it is handed over once.
	 */
	private TurnBasedMatch takeLaunchMatch()
	{
		Intent intent = m_activity.getIntent();
		if (intent == null || !intent.hasExtra(Multiplayer.EXTRA_TURN_BASED_MATCH))
		{
			return null;
		}
		TurnBasedMatch match = intent.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, TurnBasedMatch.class);
		intent.removeExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
		return match;
	}

	public boolean isSignedIn()
	{
		return m_client.isConnected();
	}

	public GoogleApiClient getApiClient()
	{
		return m_client;
	}

	/**
	 * True when the last sign-in found a match in the launch intent.
	 */
	public boolean hasTurnBasedMatch()
	{
		return m_turnBasedMatch != null;
	}

	public TurnBasedMatch getTurnBasedMatch()
	{
		return m_turnBasedMatch;
	}

	public void signOut()
	{
		m_client.disconnect();
		m_turnBasedMatch = null;
	}

	/**
	 * The activity stopped: the connection is closed; connect() signs in again.
	 */
	public void onStop()
	{
		m_client.disconnect();
	}

	/**
	 * Sign-in opens no screen here, so the only result that matters is a games screen reporting
	 * that the player signed out there.
	 */
	public void onActivityResult(int request, int response, Intent data)
	{
		if (response == RESULT_SIGNED_OUT)
		{
			signOut();
		}
	}
}
