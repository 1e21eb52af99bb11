package com.bririmex.core;

/**
 * class for the class that will render the App. This is the application implementation. 
 * It has overrides of the framework for easy implementation. 
 * 
 * 
 */
public abstract class ASApp extends ASActivity
{
	/** implements game setup / configure
	 */
	public abstract void configure();
	
	// call to input / logic
	/** game logic implementation
	 */
	public abstract void input();
	
	/** called, when resume game 
	 */
	public abstract void resume();
	
	/** setup game
	 */
	public abstract void setup();
	
	/** implements size change */
	public abstract void sizeChanged(int width, int height);
	
	/** implements stopping of the game 
	 */
	public abstract void stop();
	
	// called via input
	/** key input 
	 * @param down down value
	 * @param up up value
	 */
	public void keyInput(int down, int up) {}
	
	// overload for drawing (i.e. stars etc.)
	/** default drawing (stars etc.) */
	public void drawBackground() {}
	
	/** 2D drawing */
	public void draw2D() {}
	
	/** 3D drawing */
	public void draw3D() {}
	
	// overload for processing all social net related results
	/** results from social net
	 * @param result result string
	 * @param id request id
	 */
	public void processReply(String result, int id) {}
	
	/** page changed */
	public void pageChanged() {}
	
	/** button action
	 * @param type action type
	 * @param button button name
	 */
	public void buttonAction(int type, String button) {}
	
	/** called, if score handling is finished 
	 */
	public void showScore() {}

	/** loop thread - needs implementation, if used
	 * @param threadId id of thread 
	 */
	public void threadLoop(int threadId) 
	{
		// Only logs; an app that starts threads must override this.
		ASCore.logE("THREAD", "missing function! add void threadLoop(int threadId) to your app.");
	}
	
	/** thread finished 
	 * @param threadId id of thread 
	 * @param canceled canceled thread
	 */
	public void threadFinish(int threadId, boolean canceled) {}
	
	/** make a game turn
	 * @param updateGame update game
	 */
	public void makeGameTurn(boolean updateGame) {}
	
	/** implement this method to update the game list
	 */
	public void updateGameList() {}
	
	/** called, if sign in failed
	 */
	public void signInFailed() {}

	/** called, if game creation was canceled. don't need to be implemented.
	 */
	public void gameCreationCanceld() {}
	
	/** call this for initializing a new game
	 * @param game game
	 * @return game data
	 */
	public byte[] initGameData(int game) 
	{
		// New game data is 128 zero bytes unless overridden.
		byte[] data = new byte[128];
		return data;
	}

	/** call this if a new game need a display name 
	 * @param id game id
	 * @return name
	 */
	public String gameName(int id) 
	{
		// null means the game has no display name.
		return null;
	}

	// called when sensors changed
	/** call this when sensor are changing
	 * @param x x-axis
	 * @param y y-axis
	 * @param z z-axis
	 */
	public void sensorChanged(float x, float y, float z) {}
}
