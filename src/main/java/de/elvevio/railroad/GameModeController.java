/*
 * Declares switches between the menu, railyard and game screens, plus a return to the previous
 * screen. Each screen also has an overload that takes a UIIntent and an untyped payload.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.ui.BaseGameUI;

public interface GameModeController {
	
	void switchToMenu();
	void switchToRailyard();
	void switchToGame();
	public void switchToPreviousScreen();
	
	/**
	 *  when coming from another screen
	 */
	public void switchToMenu(BaseGameUI.UIIntent uiIntent, Object additionalData);
	/**
	 *  when coming from another screen
	 */
	void switchToRailyard(BaseGameUI.UIIntent uiIntent, Object additionalData);
	void switchToGame(BaseGameUI.UIIntent addedTrainReport, Object additionalData);
}
