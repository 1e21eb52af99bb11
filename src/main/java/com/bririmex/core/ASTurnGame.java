/*
 * Wraps turn-based multiplayer matches and invitations from the Games API for the app, and holds
 * the match being played in m_match. startGame and checkGames open the select-opponents and inbox
 * screens, and onActivityResult turns what those screens return into a created, accepted or loaded
 * match. Each API result passes through a processResult overload and checkStatusCode, which update
 * m_match, show a dialog on failure and call doGame to hand the turn to the app through m_view's
 * queue. requestMatchList rebuilds the cached m_matches list behind the index-based accessors, and
 * it runs after each change to a match or invitation. When the player is not signed in, startGame
 * and checkGames store a pending request in m_connectState and call connect, and connected()
 * replays that request once the helper arrives.
 */
package com.bririmex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * registerUpdateListener registers this instance for match updates and invitations, and every
 * callback at the end of the class refreshes the cached match list.
 */
public class ASTurnGame implements OnTurnBasedMatchUpdateReceivedListener, OnInvitationReceivedListener {
    public final static String TAG = "TURN_GAME";

    /**
     * Used as the duration argument of the toast shown when an invitation arrives.
     */
    final static int TOAST_DELAY = Toast.LENGTH_LONG;

    /**
     * These values are stored in m_connectState to remember which request to replay after sign-in.
     * A value of 0 means no request is pending.
     */
    final static int START_GAME = 1;
    final static int CHECK_GAMES = 2;


    /**
     * Row types stored in TurnListItem.type and returned by matchState. requestMatchList adds rows
     * in the order invitations, my-turn, their-turn, completed.
     */
    public static final int END = 0;
    public static final int INVITATION = 1;
    public static final int MY_TURN = 2;
    public static final int THERE_TURN = 3;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Any other
     * code is reported there as not consumed.
     */
    final static int RC_SELECT_PLAYERS=10000;
    final static int RC_LOOK_AT_MATCHES=10001;

    /**
     * One row of the cached match list. For invitation rows ID holds an invitation ID, and for all
     * other rows it holds a match ID; dismissInvitation and playMatch depend on this.
     */
    class TurnListItem
    {
        /**
         * Used for invitation rows, whose fields requestMatchList then overwrites from the
         * invitation and its inviter.
         */
        TurnListItem()
        {
            name = "Unknow";
            icon = "";
            game = 0;
            type = 0;
            ID = "";
        }

        /**
         * The icon comes from the pending participant, or, when no one is pending, from the first
         * participant who is not the current player. For example, with participants [p1, p2], the
         * current player p1 and no one pending, the icon is p2's. An exception during the lookup
         * is swallowed, which leaves pID null and the icon empty.
         */
        TurnListItem(TurnBasedMatch m, int t)
        {
            String pID = m.getPendingParticipantId();

            // m_helper is the outer static field and must already be set by connected for this
            // lookup to succeed.
            if (pID == null) try {
                String playerId = Games.Players.getCurrentPlayerId(m_helper.getApiClient());
                String myParticipantId = m.getParticipantId(playerId);

                ArrayList<String> participantIds = m.getParticipantIds();
                for (int i = 0; i < participantIds.size(); ++i) {
                    if (!participantIds.get(i).equals(myParticipantId)) {
                        pID = participantIds.get(i);
                        break;
                    }
                }
            }
            catch (Exception e)
            {}

            icon="";
            // Each link of the chain is checked before toString, so a participant without an image
            // leaves the icon empty.
            if (pID != null && m.getParticipant(pID) != null && m.getParticipant(pID).getIconImageUri() != null)
            {
                icon = m.getParticipant(pID).getIconImageUri().toString();
            }
            name = m.getDescription();
            game = m.getVariant();
            type = t;
            ID = m.getMatchId();
        }
        String name;
        String icon;
        int game;
        int type;
        String ID;
    }

    /**
     * Static, so every instance shares it. connected sets it and signOut clears it, and
     * isConnected treats null as signed out.
     */
    static GameHelper m_helper = null;
    /**
     * Replaced by the match in each API result, by inbox and load results, and by update
     * callbacks. Most actions do nothing while it is null.
     */
    TurnBasedMatch m_match = null;

    /**
     * Set by doGame and cleared by turnDone. processResult recomputes it from the turn status, and
     * isMyTurn requires it as well as the turn status.
     */
    boolean isDoingTurn = false;
    int m_connectState = 0;
    /**
     * Saved so a replayed startGame uses the same arguments. m_gameId also becomes the match
     * variant in onActivityResult.
     */
    int m_min = 1;
    int m_max = 2;
    int m_gameId = 0;

    /**
     * requestMatchList replaces this with a newly built list after clearing it.
     */
    List<TurnListItem> m_matches = new ArrayList<TurnListItem>();

    /**
     * A match carried by the helper takes priority: it is played and any pending request is
     * dropped. Otherwise a pending START_GAME or CHECK_GAMES is replayed once and then reset.
     * Listeners are registered in both branches.
     */
    public void connected(GameHelper h) {
        m_helper = h;

        if (m_helper.hasTurnBasedMatch()) {
            m_match = m_helper.getTurnBasedMatch();
            doGame(false);
            m_connectState = 0;
            registerUpdateListener();
        } else {
            if (m_connectState != 0) {
                switch (m_connectState) {
                    case START_GAME:
                        startGame(m_min, m_max, m_gameId);
                        break;
                    case CHECK_GAMES:
                        checkGames();
                        break;
                }
                m_connectState = 0;
            }
            registerUpdateListener();
        }
    }

    /**
     * The failure is passed to the app through m_view's event queue.
     */
    public void signInFailed()
    {
        ASCore.core.m_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                ASCore.core.m_app.signInFailed();
            }
        });
    }

    void registerUpdateListener()
    {
        // While not signed in, registration is skipped.
        if (m_helper != null && isConnected()) {
            Games.TurnBasedMultiplayer.registerMatchUpdateListener(m_helper.getApiClient(), this);
            Games.Invitations.registerInvitationListener(m_helper.getApiClient(), this);
        }
    }

    void unregisterUpdateListener()
    {
        if (m_helper != null && isConnected()) {
            Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(m_helper.getApiClient());
            Games.Invitations.unregisterInvitationListener(m_helper.getApiClient());
        }
    }

    /**
     * Connection is requested through m_score, and any pending request is replayed later in
     * connected.
     */
    public void connect() {
        ASCore.core.m_score.connectTurnGame(this);
    }

    public boolean isConnected() {
        return m_helper == null ? false : m_helper.isSignedIn();
    }

    /**
     * The pending request is cleared first so nothing is replayed. Exceptions thrown while posting
     * reinitHelper are ignored, so the sign-out and the clearing of m_helper and m_match still
     * happen.
     */
    public void signOut() {
        m_connectState = 0;
        try
        {
        ASCore.core.context().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ASCore.core.m_score.reinitHelper();
            }
        });
        }
        catch (Exception e)
        {}
        // Without a helper (never connected, or signed out already) there is nothing to sign out.
        if (m_helper != null)
            m_helper.signOut();
        m_helper = null;
        m_match = null;
    }

    /**
     * Falls back in order: the match's own data, then the app's initial data for the match
     * variant, then a new 128-byte array. The array is used when there is no match or when
     * initGameData throws.
     */
    public byte[] data() {

        if (m_match != null) {
            if (m_match.getData() != null)
                return m_match.getData();
            else
            {
                try
                {
                    return ASCore.core.m_app.initGameData(m_match.getVariant());
                }
                catch (Exception e)
                {}
            }

        }
        return new byte[128];
    }

    /**
     * Returns the match variant, not the match ID, and 0 when there is no match.
     */
    public int matchId()
    {
        return m_match != null ? m_match.getVariant() : 0;
    }

    public void startGame(int min, int max) {
        startGame(min, max, 0);
    }

    /**
     * When not connected, START_GAME is recorded only if nothing is pending, so an earlier
     * CHECK_GAMES request keeps priority. When connected, allowLoggOff(false) stays in effect
     * until onActivityResult sets it back to true, and the true argument lets the picker offer
     * automatch.
     */
    public void startGame(int min, int max, int gameId) {
        m_min = min;
        m_max = max;
        m_gameId = gameId;

        if (!isConnected()) {
            if (m_connectState == 0)
                m_connectState = START_GAME;
            connect();
        } else {
            ASCore.core.m_score.allowLoggOff(false);
            Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(m_helper.getApiClient(), min, max, true);
            ASCore.core.context().startActivityForResult(intent, RC_SELECT_PLAYERS);
        }
    }

    /**
     * Follows the same pending-request and allowLoggOff pattern as startGame, but opens the match
     * inbox.
     */
    public void checkGames() {

        if (!isConnected()) {
            if (m_connectState == 0)
                m_connectState = CHECK_GAMES;
            connect();
        } else {
            ASCore.core.m_score.allowLoggOff(false);
            Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(m_helper.getApiClient());
            ASCore.core.context().startActivityForResult(intent, RC_LOOK_AT_MATCHES);
        }
    }

    public void turnDone(byte[] data) {
        turnDone(data, false, -1);
    }

    public void turnDone(byte[] data, boolean finish) {
        turnDone(data, finish, -1);
    }

    /**
     * A nextId of -1 picks the seat after the current player. Any other value is used as an index
     * into the participant list. isDoingTurn is cleared even when nothing is sent. Both callbacks
     * pass the returned match to processResult and then refresh the list.
     */
    public void turnDone(byte[] data, boolean finish, int nextId) {
        isDoingTurn = false;

        if (isConnected() && m_match != null) {
            String participantId = getNextParticipantId();
            if (nextId != -1)
                participantId = getNextParticipantId(nextId);

            // An exception from analytics is swallowed so the turn is still submitted.
            try {
                String game = ASCore.core.m_app.gameName(m_match.getVariant());

                ASCore.core.setTrackEvent(ASCore.CATEGORY_TURN_GAME, ASCore.ACTION_GAME_TURN, game);
            } catch (Exception e) {
            }

            // To finish, every participant is given MATCH_RESULT_NONE with an uninitialized
            // placing, and the final data is sent with them.
            if (finish) {
                ArrayList<String> parts = m_match.getParticipantIds();
                ArrayList<ParticipantResult> pr = new ArrayList<ParticipantResult>();

                for (int i = 0; i < parts.size(); ++i) {
                    ParticipantResult p = new ParticipantResult(parts.get(i), ParticipantResult.MATCH_RESULT_NONE,
                            ParticipantResult.PLACING_UNINITIALIZED);
                    pr.add(p);
                }

                Games.TurnBasedMultiplayer.finishMatch(m_helper.getApiClient(),
                        m_match.getMatchId(), data, pr).setResultCallback(
                        new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                                processResult(result);
                                requestMatchList();
                            }
                        });
            } else {
                Games.TurnBasedMultiplayer.takeTurn(m_helper.getApiClient(), m_match.getMatchId(), data, participantId).setResultCallback(
                        new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult updateMatchResult) {
                                processResult(updateMatchResult);
                                requestMatchList();
                            }
                        });
            }
        }
    }

    /**
     * On success the CancelMatchResult overload clears m_match and shows the cancellation dialog.
     * On failure m_match is kept.
     */
    public void gameCancel() {
        if (isConnected() && m_match != null) {
            Games.TurnBasedMultiplayer.cancelMatch(m_helper.getApiClient(),
                    m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.CancelMatchResult>() {
                @Override
                public void onResult(TurnBasedMultiplayer.CancelMatchResult result) {
                    processResult(result);
                    requestMatchList();
                }
            });
        }
    }

    /**
     * In an active match on the player's own turn, leaveMatchDuringTurn passes the turn to the
     * next participant. In an active match on another player's turn, a plain leave is used.
     * Dismiss then runs for any status, and the list is refreshed at once and again in each leave
     * callback.
     */
    public void gameLeave() {
        if (isConnected() && m_match != null) {
            String participantId = getNextParticipantId();
            if (m_match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE) {

                if (m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                    Games.TurnBasedMultiplayer.leaveMatchDuringTurn(m_helper.getApiClient(),
                            m_match.getMatchId(), participantId).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LeaveMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.LeaveMatchResult result) {
                            requestMatchList();
                        }
                    });
                } else {
                    Games.TurnBasedMultiplayer.leaveMatch(m_helper.getApiClient(),
                            m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LeaveMatchResult>() {
                        @Override
                        public void onResult(TurnBasedMultiplayer.LeaveMatchResult result) {
                            requestMatchList();
                        }
                    });
                }
            }
            Games.TurnBasedMultiplayer.dismissMatch(m_helper.getApiClient(), m_match.getMatchId());
            requestMatchList();
        }
    }

    /**
     * finishMatch is called without data, and the list refresh is issued right away instead of
     * waiting for the callback.
     */
    public void gameFinish() {
        if (isConnected() && m_match != null) {
            Games.TurnBasedMultiplayer.finishMatch(m_helper.getApiClient(),
                    m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                @Override
                public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                    processResult(result);

                }
            });
            requestMatchList();
        }
    }

    /**
     * replace is passed through to makeGameTurn. onTurnBasedMatchReceived passes true, and every
     * other caller passes false.
     */
    void doGame(boolean replace) {
        if (m_match != null) {
            // For a complete match on this player's turn, this method calls finishMatch with no
            // data and no result callback before handing the turn to the game.
            if (m_match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE && m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
                Games.TurnBasedMultiplayer.finishMatch(m_helper.getApiClient(),
                        m_match.getMatchId());
                requestMatchList();
            }

            // Set before the turn is queued, so isMyTurn can report true before the app's
            // makeGameTurn has run.
            isDoingTurn = true;

            // The Runnable captures this final copy of the argument.
            final boolean rep = replace;

            ASCore.core.m_view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ASCore.core.m_app.makeGameTurn(rep);
                }
            });
        }
    }

    public void askForRematch() {
    }

    /**
     * m_match is cleared as soon as the request is sent. The callback then sets the new match
     * through the InitiateMatchResult overload, which either plays it or starts it.
     */
    public void rematch() {
        if (isConnected() && m_match != null) {
            Games.TurnBasedMultiplayer.rematch(m_helper.getApiClient(),
                    m_match.getMatchId()).setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                @Override
                public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {

                    processResult(result);
                }
            });
            m_match = null;

        }
    }

    /**
     * Finds the current player's index and returns the participant one seat later. For example,
     * with ids [a, b, c], player b gets c. Player c is past the end, so the result wraps to a if
     * no automatch slots remain and is null otherwise. Requires m_helper and m_match to be set.
     */
    public String getNextParticipantId() {

        String playerId = Games.Players.getCurrentPlayerId(m_helper.getApiClient());
        String myParticipantId = m_match.getParticipantId(playerId);

        ArrayList<String> participantIds = m_match.getParticipantIds();

        int desiredIndex = -1;

        for (int i = 0; i < participantIds.size(); ++i) {
            if (participantIds.get(i).equals(myParticipantId)) {
                desiredIndex = i + 1;
            }
        }

        if (desiredIndex < participantIds.size()) {
            return participantIds.get(desiredIndex);
        }

        if (m_match.getAvailableAutoMatchSlots() <= 0)
            return participantIds.get(0);

        return null;
    }

    /**
     * i is used directly as an index, with the same wrap rule as above. For example, with ids [a,
     * b], i = 1 gives b, and i = 2 gives a when no automatch slots remain.
     */
    public String getNextParticipantId(int i) {

        ArrayList<String> participantIds = m_match.getParticipantIds();


        if (i < participantIds.size()) {
            return participantIds.get(i);
        }

        if (m_match.getAvailableAutoMatchSlots() <= 0)
            return participantIds.get(0);

        return null;
    }

    /**
     * Returns 0 when not connected, when there is no match, or when the player is not found, so 0
     * cannot be told apart from the first seat.
     */
    public int getPlayerIndex()
    {
        if (!isConnected())
            return 0;

        if (m_match != null)
        {
            String playerId = Games.Players.getCurrentPlayerId(m_helper.getApiClient());
            String myParticipantId = m_match.getParticipantId(playerId);

            ArrayList<String> participantIds = m_match.getParticipantIds();

            for (int i = 0; i < participantIds.size(); ++i) {
                if (participantIds.get(i).equals(myParticipantId))
                {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 when there is no match.
     */
    public int getPlayerCount()
    {
        if (m_match == null)
            return 0;

        return m_match.getParticipantIds().size();
    }


    private void processResult(TurnBasedMultiplayer.CancelMatchResult result) {
        if (!checkStatusCode(null, result.getStatus().getStatusCode()))
            return;

        m_match = null;

        showWarning("Match", "This match is canceled.  All other players will have their game ended.");
    }

    /**
     * m_match is assigned before the status check, so a failed result still replaces it. Data
     * present means a turn has already been taken, so the match is played. Null data means a fresh
     * match, so startMatch writes the initial data.
     */
    private void processResult(TurnBasedMultiplayer.InitiateMatchResult result) {
        TurnBasedMatch match = result.getMatch();

        m_match = match;

        if (!checkStatusCode(match, result.getStatus().getStatusCode()))
            return;

        if (match.getData() != null) {
            doGame(false);
        } else {
            startMatch(match);
            return;
        }
    }

    /**
     * Only stores the returned match. Any failure is shown through checkStatusCode.
     */
    private void processResult(TurnBasedMultiplayer.LeaveMatchResult result) {
        TurnBasedMatch match = result.getMatch();
        m_match = match;

        if (!checkStatusCode(match, result.getStatus().getStatusCode()))
            return;
    }

    /**
     * isDoingTurn is recomputed from the returned turn status. For example, startMatch sends its
     * first turn to the current player, so the result comes back as MY_TURN and doGame runs.
     */
    public void processResult(TurnBasedMultiplayer.UpdateMatchResult result) {
        TurnBasedMatch match = result.getMatch();
        m_match = match;

        if (!checkStatusCode(match, result.getStatus().getStatusCode()))
            return;

        if (match.canRematch()) {
            askForRematch();
        }
        isDoingTurn = false;
        if(m_match != null )
        {
            isDoingTurn = (m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
        }
        if (isDoingTurn) {
            doGame(false);
        }
    }

    /**
     * Only 0 and 5 count as success, and 5 is also logged. Each listed failure code shows its own
     * message string. Any other code shows unexpected_status and is logged at debug level. Every
     * failure returns false.
     */
    private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {

        switch (statusCode) {
            case 0:
                return true;
            case 6001:
                showErrorMessage(match, statusCode,
                        R.string.status_multiplayer_error_not_trusted_tester);
                break;
            case 1:
                showErrorMessage(match, statusCode, R.string.internal_error);
                break;
            case 6:
                showErrorMessage(match, statusCode,
                        R.string.network_error_operation_failed);
                break;
            case 2:
                showErrorMessage(match, statusCode, R.string.client_reconnect_required);
                break;
            case 6501:
                showErrorMessage(match, statusCode, R.string.match_error_inactive_match);
                break;
            case 6507:
                showErrorMessage(match, statusCode,
                        R.string.match_error_locally_modified);
                break;
            case 6505:
                showErrorMessage(match, statusCode, R.string.match_error_already_rematched);
                break;
            case 5:
                Log.v(TAG, "Stored action for later.");
                return true;

            default:
                showErrorMessage(match, statusCode, R.string.unexpected_status);
                Log.d(TAG, "Did not have warning or string to deal with: "
                        + statusCode);
        }

        return false;
    }

    /**
     * Runs on m_view's queue. The app's initial data for the variant is submitted as the first
     * turn with the current player as the pending participant, so that player moves first, and the
     * result goes through the UpdateMatchResult overload.
     */
    public void startMatch(final TurnBasedMatch match) {
        m_match = match;

        ASCore.core.m_view.queueEvent(new Runnable() {
            @Override
            public void run() {
                String playerId = Games.Players.getCurrentPlayerId(m_helper.getApiClient());
                String myParticipantId = match.getParticipantId(playerId);

                byte[] data = ASCore.core.m_app.initGameData(match.getVariant());

                Games.TurnBasedMultiplayer.takeTurn(m_helper.getApiClient(), match.getMatchId(),
                        data, myParticipantId).setResultCallback(
                        new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
                                processResult(result);
                            }
                        });
            }
        });
        return;
    }

    /**
     * isMyTurn also requires isDoingTurn, while isGameActive checks only the turn status.
     */
    public boolean isMyTurn() {
        return m_match != null ? (m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN && isDoingTurn) : false;
    }

    public boolean isGameActive() {
        return m_match != null ? (m_match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) : false;
    }

    /**
     * Only the string resource is shown and logged. The match and status code arguments are not
     * used.
     */
    public void showErrorMessage(TurnBasedMatch match, int statusCode, int stringId) {
        showWarning("Warning", ASCore.core.context().getResources().getString(stringId));
        Log.v(TAG, "Warning: " + ASCore.core.context().getResources().getString(stringId));
    }

    /**
     * setCancelable(false) means only the OK button closes the dialog, and its handler does
     * nothing more.
     */
    public void showWarning(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ASCore.core.context());

        // set title
        alertDialogBuilder.setTitle(title).setMessage(message);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        // create alert dialog
        AlertDialog mAlertDialog = alertDialogBuilder.create();

        // show it
        mAlertDialog.show();
    }


    /**
     * Returns true for both request codes, including when the user cancels, and false for any
     * other request so the caller can route it elsewhere.
     */
    public boolean onActivityResult(int request, int response, Intent data) {
        boolean consumedActivityResult = true;

        if (request == RC_LOOK_AT_MATCHES) {
            // Returning from the match inbox

            ASCore.core.m_score.allowLoggOff(true);

            // The list is refreshed before the response is checked, so a cancelled inbox still
            // refreshes it.
            requestMatchList();

            if (response != Activity.RESULT_OK) {

                return consumedActivityResult;
            }

            // m_match is replaced even when the extra is missing, and doGame runs only for a real
            // match.
            TurnBasedMatch match = data.getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
            m_match = match;
            if (match != null) {
               doGame(false);
            }

        } else if (request == RC_SELECT_PLAYERS) {
            ASCore.core.m_score.allowLoggOff(true);

            if (response != Activity.RESULT_OK) {
                // Cancelling the opponent picker tells the app through m_view's queue that game
                // creation was cancelled.
                ASCore.core.m_view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        ASCore.core.m_app.gameCreationCanceld();
                    }
                });
                return true;
            }

            // Any exception while building or creating the match is reported to the app as a
            // cancelled creation.
            try {
                // get the invitee list
                ArrayList<String> invitees = data.getStringArrayListExtra("players");
                // get the automatch criteria
                Bundle autoMatchCriteria = null;
                int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

                // Automatch criteria are built only when a minimum above 0 was chosen, with an
                // exclusive bitmask of 0.
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                            minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                } else {
                    autoMatchCriteria = null;
                }

                // The variant comes from the gameId saved by startGame.
                TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
                        .addInvitedPlayers(invitees)
                        .setVariant(m_gameId)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .build();

                Games.TurnBasedMultiplayer.createMatch(m_helper.getApiClient(), tbmc)
                        .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                                if (result.getMatch() != null) {

                                    String game = ASCore.core.m_app.gameName(result.getMatch().getVariant());
                                    int action = ASCore.ACTION_START_GAME;
                                    // Existing data means an automatch match already in progress
                                    // was joined. Otherwise, automatch criteria mean an automatch
                                    // game was started, and without either it is a plain start.
                                    if (result.getMatch().getData() != null)
                                        action = ASCore.ACTION_JOIN_AUTO_GAME;
                                    else if (result.getMatch().getAutoMatchCriteria() != null)
                                        action = ASCore.ACTION_START_AUTO_GAME;

                                    ASCore.core.setTrackEvent(ASCore.CATEGORY_TURN_GAME, action, game);
                                }
                                processResult(result);
                            }
                        });
            } catch (Exception e) {
                ASCore.core.m_view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        ASCore.core.m_app.gameCreationCanceld();
                    }
                });
            }
        } else {
            consumedActivityResult = false;
        }

        return consumedActivityResult;
    }

    /**
     * Loads matches of every turn status and rebuilds the list on m_view's queue. The result
     * buffer is released on every path: on the early return, after the list is built, or when
     * queueing throws.
     */
    public void requestMatchList() {
        if (isConnected()) {
            Games.TurnBasedMultiplayer.loadMatchesByStatus(m_helper.getApiClient(),
                    TurnBasedMatch.MATCH_TURN_STATUS_ALL).setResultCallback(
                    new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
                        @Override
                        public void onResult(final TurnBasedMultiplayer.LoadMatchesResult result) {

                            // When the core or view is gone, or the status is not 0, the buffer is
                            // released and the cached list is kept.
                            if (ASCore.core == null || ASCore.core.m_view == null || result.getStatus().getStatusCode() != 0) {
                                result.release();
                                return;
                            }

                            try {
                                ASCore.core.m_view.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {

                                        List<TurnListItem> myItems = new ArrayList<TurnListItem>();
                                        List<TurnListItem> theirItems = new ArrayList<TurnListItem>();

                                        // Cleared before the new list is built and then replaced
                                        // by it, so the accessors see an empty list in between.
                                        m_matches.clear();
                                        TurnListItem listItem;
                                        // For an invitation without an inviter, the row keeps the
                                        // default name and an empty icon.
                                        for (int i = 0; i < result.getMatches().getInvitations().getCount(); i++) {
                                            listItem = new TurnListItem();

                                            Invitation inv = result.getMatches().getInvitations().get(i);
                                            Participant p = inv.getInviter();

                                            if (p != null) {
                                                if (p.getIconImageUri() != null)
                                                    listItem.icon = p.getIconImageUri().toString();

                                                listItem.name = p.getDisplayName();
                                            }

                                            listItem.game = inv.getVariant();
                                            listItem.ID = inv.getInvitationId();
                                            listItem.type = INVITATION;
                                            myItems.add(listItem);
                                        }

                                        for (int i = 0; i < result.getMatches().getMyTurnMatches().getCount(); ++i) {
                                            myItems.add(new TurnListItem(result.getMatches().getMyTurnMatches().get(i), MY_TURN));
                                        }

                                        for (int i = 0; i < result.getMatches().getTheirTurnMatches().getCount(); ++i) {
                                            myItems.add(new TurnListItem(result.getMatches().getTheirTurnMatches().get(i), THERE_TURN));
                                        }

                                        // theirItems never has rows added, so this loop appends
                                        // nothing.
                                        for (int i = 0; i < theirItems.size(); i++) {
                                            myItems.add(theirItems.get(i));
                                        }

                                        for (int i = 0; i < result.getMatches().getCompletedMatches().getCount(); ++i) {
                                            myItems.add(new TurnListItem(result.getMatches().getCompletedMatches().get(i), END));
                                        }

                                        // Released only after every buffer has been read, and
                                        // before the new list is published and the app is told to
                                        // update.
                                        result.release();
                                        m_matches = myItems;
                                        ASCore.core.m_app.updateGameList();

                                    }
                                });
                            } catch (Exception e) {
                                result.release();
                            }
                        }
                    });
        }
    }

    public int listCount() {
        return m_matches.size();
    }

    /**
     * An out-of-range index returns "Unknown". The same bounds check in the accessors below
     * returns "", 0 and 0, and a state of 0 equals END.
     */
    public String matchName(int index) {
        return index >= 0 && index < m_matches.size() ? m_matches.get(index).name : "Unknown";
    }

    public String matchIcon(int index) {
        return index >= 0 && index < m_matches.size() ? m_matches.get(index).icon : "";
    }

    public int matchGame(int index) {
        return index >= 0 && index < m_matches.size() ? m_matches.get(index).game : 0;
    }

    public int matchState(int index) {
        return index >= 0 && index < m_matches.size() ? m_matches.get(index).type : 0;
    }

    /**
     * Only invitation rows are dismissed. Any other index or row type does nothing.
     */
    public void dismissInvitation(int index) {
        if (isConnected() && index >= 0 && index < m_matches.size() && m_matches.get(index).type == INVITATION) {
            Games.TurnBasedMultiplayer.dismissInvitation(m_helper.getApiClient(), m_matches.get(index).ID);
            requestMatchList();
        }
    }

    /**
     * Invitation rows are accepted, and the result goes through the InitiateMatchResult overload,
     * which either plays the match or starts it. All other rows are loaded by match ID and, when
     * the status check passes, become m_match and are played.
     */
    public void playMatch(int index) {
        if (isConnected() && index >= 0) {
            if(index < 0 || index >= m_matches.size())
            {
                return;
            }
            if (m_matches.get(index).type == INVITATION) {
                Games.TurnBasedMultiplayer.acceptInvitation(m_helper.getApiClient(), m_matches.get(index).ID)
                        .setResultCallback(new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
                                if (result.getMatch() != null) {
                                    String game = ASCore.core.m_app.gameName(result.getMatch().getVariant());

                                    ASCore.core.setTrackEvent(ASCore.CATEGORY_TURN_GAME, ASCore.ACTION_JOIN_GAME, game);
                                }
                                processResult(result);
                            }
                        });
            } else {
                Games.TurnBasedMultiplayer.loadMatch(m_helper.getApiClient(), m_matches.get(index).ID).setResultCallback(
                        new ResultCallback<TurnBasedMultiplayer.LoadMatchResult>() {
                            @Override
                            public void onResult(TurnBasedMultiplayer.LoadMatchResult result) {
                                // The current m_match is passed only as context, and
                                // checkStatusCode does not use it.
                                if (!checkStatusCode(m_match, result.getStatus().getStatusCode()))
                                    return;

                                m_match = result.getMatch();
                                doGame(false);
                            }
                        });
            }
        }
    }

    /**
     * Only an update to the match in play (IDs compared ignoring case) replaces m_match, and
     * doGame(true) then tells the app the match was replaced. The list is refreshed for any match.
     */
    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch turnBasedMatch) {

        if (turnBasedMatch != null && m_match != null) {
            if (turnBasedMatch.getMatchId().equalsIgnoreCase(m_match.getMatchId())) {
                m_match = turnBasedMatch;
                doGame(true);
            }
        }
        requestMatchList();
    }

    @Override
    public void onTurnBasedMatchRemoved(String s) {
        requestMatchList();
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        requestMatchList();
        // The toast uses m_context and the inviter's display name, after a list refresh has been
        // requested.
        Toast.makeText(ASCore.core.m_context, "An invitation has arrived from " + invitation.getInviter().getDisplayName(), TOAST_DELAY).show();
    }

    @Override
    public void onInvitationRemoved(String s) {
        requestMatchList();
    }
}
