/*
 * Keeps each player's best score per board id in local settings and forwards scores, achievement
 * unlocks and increments to the Google Play Games service through a GameHelper. When the helper is
 * not signed in, the public calls queue their work, start one connect, and set m_isSignInProcess.
 * onSignInSucceeded then drains the queues in order and opens any board, achievement list or turn
 * game that was asked for. The service is used only after a sign-in started here succeeds, and
 * that choice is saved as the setting AS_SCORE_USE_SERVICE.
 */
package com.bririmex.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;

public class ASScore implements GameHelper.GameHelperListener
{
	private final static String TAG = "Score";
	/**
	 * Stays null unless onCreate builds it. canShowScore tests this, so without a helper only the
	 * local part of setScore does any work.
	 */
	GameHelper mHelper = null;
	/**
	 * Set before each connect() started here and cleared by the sign-in callbacks. It stops a
	 * second connect while one is pending and keeps onStop from stopping the helper mid sign-in.
	 */
	boolean m_isSignInProcess = false;
	
	final int RC_RESOLVE = 5000;
	final int RC_UNUSED = 5001;

	/**
	 * Parallel with m_sendScoreIds: entry i here is the score for board id i there. Both are
	 * appended and cleared together so the indexes stay aligned.
	 */
	ArrayList<Long> m_sendScores = new ArrayList<Long>();
	ArrayList<String> m_sendScoreIds = new ArrayList<String>();
	
	ArrayList<String> m_unlockAchievements = new ArrayList<String>();
	
	/**
	 * Parallel with m_incAchievementsVals in the same way: id i is incremented by value i.
	 */
	ArrayList<String> m_incAchievements = new ArrayList<String>();
	ArrayList<Integer> m_incAchievementsVals = new ArrayList<Integer>();
	
	/**
	 * Loaded from the setting in onCreate. It becomes true only in onSignInSucceeded, and false
	 * again when onActivityResult handles a sign-out.
	 */
	boolean m_useService = false; 
	
	boolean m_showBoard = false;
	boolean m_showAchievements = false;
	
	ASTurnGame m_turnGame = null;
	
	/**
	 * Returns the locally saved best for the board, or 0 if none was saved.
	 */
	public long score(String id)
	{
		return ASCore.core.loadSetting("AS_SCORE_BEST_" + id, 0);
	}
	
	// Returns true if the passed score is the best one; the score is also sent to the service
	public boolean setScore(String id, long newScore)
	{
		boolean ret = false;
		
		// Strictly greater only. With 120 stored, a new 120 returns false, but it is still
		// submitted below when the service is in use.
		if ( newScore > score(id) )
		{
			ASCore.core.saveSetting("AS_SCORE_BEST_" + id, (int)newScore);
			ret = true;
		}
		
		// Locked on this, as is the draining in onSignInSucceeded, so a score queued during the
		// drain is not lost to the clear().
		synchronized(this)
		{
			if (canShowScore() && m_useService)
			{
				if (mHelper.isSignedIn())
				{
					setScoreInt(id, newScore);
				}
				else
				{
					// A sign-in is already pending, so the score only joins the queue. Only the
					// first queued call starts connect().
					if (m_isSignInProcess)
					{
						m_sendScores.add(Long.valueOf(newScore));
						m_sendScoreIds.add(id);
					}
					else
					{
						m_isSignInProcess = true;
						m_sendScores.add(Long.valueOf(newScore));
						m_sendScoreIds.add(id);
						mHelper.connect();
					}
				}
			}
		}
		
		return ret;
	}
	
	public void showScore(String id, boolean multi)
	{
		if (canShowScore() && !m_isSignInProcess)
		{
			// Saved so onSignInSucceeded can open the same board, or all boards, after the connect
			// finishes.
			m_currentBoradId = id;
			m_multiBoard = multi;
			if (mHelper.isSignedIn())
			{
				showBoardInt(id);
			}
			else
			{
				m_isSignInProcess = true;
				m_showBoard = true;
				long currentScore = score(id);
				// Seeds the leaderboard before the service is enabled. With a local best of 250
				// and a saved online best of 0, 250 is recorded as the online best and queued. A
				// later call finds the online best no longer lower and queues nothing.
				if (ASCore.core.loadSetting("AS_SCORE_BEST_ONLINE_" + id, 0) < currentScore && currentScore > 0 && !m_useService)
				{
					ASCore.core.saveSetting("AS_SCORE_BEST_ONLINE_" + id, (int)currentScore);
					ASCore.log(TAG, "send new init score");
					m_sendScores.add(Long.valueOf(currentScore));
					m_sendScoreIds.add(id);
				}	

				mHelper.connect();
			}
		}
	}
	
	public void showAchievements()
	{
		if (canShowScore())
		{
			if (mHelper.isSignedIn())
			{
				showAchievementsInt();
			}
			else 
			{
				m_showAchievements = true;
				m_isSignInProcess = true;
				mHelper.connect();
			}
		}
	}
	
	/**
	 * Clears the request flag so a later sign-in does not reopen the list.
	 */
	private void showAchievementsInt()
	{
		m_showAchievements = false;
		if (canShowScore())
		{
			m_showAchievements = false;
			
			ASCore.core.context().startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), RC_UNUSED);	
		}
	}	
	
	public void unlockAchievement(String id)
	{
		synchronized (this)
		{
			if (canShowScore() && m_useService) 
			{
				if (mHelper.isSignedIn())
				{
					unlockAchievementInt(id);
				}
				else 
				{
					m_unlockAchievements.add(id);
					if (!m_isSignInProcess)
					{
						m_isSignInProcess = true;
						mHelper.connect();
					}
				}				
			}
		}
	}

	private void unlockAchievementInt(String id)
	{
		// Null or empty ids are skipped. The result status is only logged, and a failed unlock is
		// not queued again.
		if (id != null && id.length() != 0) 
		{
            Games.Achievements.unlockImmediate(mHelper.getApiClient(), id).setResultCallback(
            new ResultCallback<Achievements.UpdateAchievementResult>()
            {
                @Override
                public void onResult(Achievements.UpdateAchievementResult res)
                {
                	ASCore.log(TAG, "unlock achievement code" + String.valueOf(res.getStatus().getStatusCode()));
                }
            });
		}
	}
	
	public void incAchievements(String id, int value)
	{
		synchronized (this)
		{		
			if (canShowScore() && m_useService) 
			{
				if (mHelper.isSignedIn())
				{
					incAchievementsInt(id, value);
				}
				else 
				{
					m_incAchievements.add(id);
					m_incAchievementsVals.add(value);
					if (!m_isSignInProcess)
					{
						m_isSignInProcess = true;
						mHelper.connect();
					}		
				}				
			}
		}
	}
	
	private void incAchievementsInt(String id, int value)
	{		
		if (id != null && id.length() != 0) 
		{			
	            Games.Achievements.incrementImmediate(mHelper.getApiClient(), id, value).setResultCallback(
	             new  ResultCallback<Achievements.UpdateAchievementResult>()
	            {
	                @Override
	                public void onResult(Achievements.UpdateAchievementResult res)
	                {
	                	ASCore.log(TAG, "inc achievement code " + String.valueOf(res.getStatus().getStatusCode()));
	                }
	            });
		}
	}
	
	/**
	 * Any game still waiting from an earlier call is dropped. A signed-in helper is handed over at
	 * once; otherwise the game waits for connected() or signInFailed() from the callbacks.
	 */
	public void connectTurnGame(ASTurnGame game)
	{
		if ( mHelper != null )
		{
			m_turnGame = null;
			if (mHelper.isSignedIn())
			{
				game.connected( mHelper );
			}
			else 
			{
				m_isSignInProcess = true;
				m_turnGame = game;
				mHelper.connect();
			}						
		}
	}
	
	public boolean canShowScore()
	{
		return mHelper != null;
	}
	
	String m_currentBoradId = "";
	boolean m_multiBoard = false;
	/**
	 * m_multiBoard picks the list of all leaderboards; otherwise only the board with the given id
	 * opens.
	 */
	void showBoardInt(String id)
	{
		m_showBoard = false;

		if (m_multiBoard)
		{
			ASCore.core.context().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), RC_UNUSED);			
		}
		else
		{
			ASCore.core.context().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), id), RC_UNUSED);				
		}
	
		ASCore.logD(TAG, "show board");
	}
	
	void setScoreInt(String id, long score)
	{
		Games.Leaderboards.submitScore(mHelper.getApiClient(), id, score);
		
		ASCore.logD(TAG, "send score " + String.valueOf(score));
	}
	
	public void onCreate()
	{
		m_useService = ASCore.core.loadSetting("AS_SCORE_USE_SERVICE", 0) == 1;
		if (m_useService)
		{
			ASCore.logD(TAG, "use service yes");
		}
		else 
		{
			ASCore.logD(TAG, "use service no");
		}
		// Google Android only
		if (ASCore.core.system() == ASCore.ANDROID && Build.VERSION.SDK_INT > 8)
		{
			initHelper();
		}
	}

	public void onStart(ASCore core) 
	{
	}
	
	boolean m_allowLogOff = true;
	
	public void allowLoggOff(boolean allow)
	{
		m_allowLogOff = allow;
	}
	
	public void onStop() 
	{
		// Stopping is skipped during a pending sign-in or when allowLoggOff(false) was called.
		// Exceptions from the helper are ignored.
		if ( mHelper != null && !m_isSignInProcess && m_allowLogOff)
		{
			try
			{
				mHelper.onStop();
			}
			catch (Exception e)
			{
				
			}
		}
	}
    
    private void initHelper()
    {
		if (mHelper == null)
		{
			ASCore.logV(TAG, "init helper");
	        mHelper = new GameHelper(ASCore.core.context(), 3); 
			mHelper.setup(this);			
		}
    }
    
	public void reinitHelper()
    {
    	mHelper = null;
    	initHelper();
    }
    
    public boolean onActivityResult(int request, int response, Intent data)
    {
		if (mHelper != null)
		{
			try
			{
				mHelper.onActivityResult(request, response, data);
			}
			catch (Exception e)
			{
				ASCore.logE(TAG, "onActivityResult error");
			}
			// The code treats response 10001 as a sign-out, as its log says. It turns the service
			// off, saves that choice, and builds a new helper.
			if (response == 10001)
			{
				ASCore.logV(TAG, "sign out");
				// sign out
				m_useService = false;
				ASCore.core.saveSetting("AS_SCORE_USE_SERVICE", 0);
				mHelper = null;
				initHelper();
			}
		}
		// Always false, whatever the helper did with the result.
		return false;
    }
	
	void showMessage(final String title, final String text)
	{
		if (ASCore.core != null)
		{
			try
			{
				// Dialogs must be built on the UI thread, so the builder runs inside
				// runOnUiThread. The OK button only dismisses it.
				ASCore.core.context().runOnUiThread(new Runnable()
				{
			    	@Override
			    	public void run()
			    	{
			    		AlertDialog.Builder dlg = new AlertDialog.Builder(ASCore.core.context());
			    		dlg.setTitle(title);
			    		dlg.setMessage(text);
			    		dlg.setCancelable(false);
			    		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			    		{
			                @Override
			                public void onClick(DialogInterface dialog, int id) 
			                {
			                }
			            });						
			    		dlg.show();
			    	}
				});
			} 
			catch (Exception e)
			{
			
			}
		}
	}
	
	@Override
	public void onSignInFailed() 
	{
		// Queued scores and achievements are kept, not cleared, so a later successful sign-in
		// still sends them.
		m_isSignInProcess = false;
		
		if (m_turnGame != null)
		{
			m_turnGame.signInFailed();
			m_turnGame = null;
		}
	}
	 
	@Override
	public void onSignInSucceeded() 
	{
		// A success that no call here started leaves m_useService and its setting unchanged.
		if ( m_isSignInProcess )
		{
			m_isSignInProcess = false;
			m_useService = true;
			ASCore.core.saveSetting("AS_SCORE_USE_SERVICE", 1);
		}
		synchronized (this)
		{
			// Order: queued scores, then increments, then unlocks, then the requested screens, and
			// last the waiting turn game.
			for (int i = 0 ; i < m_sendScores.size() ; i ++)
			{
				setScoreInt(m_sendScoreIds.get(i), m_sendScores.get(i));
			}
			m_sendScoreIds.clear();
			m_sendScores.clear();
		
			for (int i = 0 ; i < m_incAchievements.size() ; i ++)
			{
				incAchievementsInt(m_incAchievements.get(i), m_incAchievementsVals.get(i));
			}
			m_incAchievements.clear();
			m_incAchievementsVals.clear();
		
			for (int i = 0 ; i < m_unlockAchievements.size() ; i ++)
			{
				unlockAchievementInt(m_unlockAchievements.get(i));
			}
			m_unlockAchievements.clear();
		
			// The board opens only if showScore stored a non-empty id.
			if (m_showBoard && m_currentBoradId.length() > 0)
			{
				showBoardInt(m_currentBoradId);
			}
		
			if (m_showAchievements)
			{
				showAchievementsInt();
			}
		
			if ( m_turnGame != null )
			{
				m_turnGame.connected(mHelper);
				m_turnGame = null;
			}
		}
	}

}
