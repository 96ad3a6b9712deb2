package de.elvevio.railroad.ui;

public interface GameEventListener {
	/**
	 * The meaning of params differs per constant, and x and y are -1 when an event has no
	 * position.
	 */
	public enum GameEventType {
		EVENT_CASH,
		EVENT_MAINTENANCE_MONTH,
		EVENT_MAINTENANCE_YEAR,
		EVENT_SCIENCEPOINTS,
		EVENT_BANKRUPTCY_WARNING,
		EVENT_BUILDING,
		EVENT_TUTORIAL,
		EVENT_COINS_SOUND,
		EVENT_COGS_SOUND,
		EVENT_SCIENCE_DISABLED,
		EVENT_HINT,
		EVENT_MONTH,
		EVENT_BONUS,
		EVENT_BONUS_SUCCESS,
		EVENT_BULLDOZER,
		EVENT_BULLDOZER_FAILED,
		EVENT_VEHICLE_BOUGHT,
		EVENT_NEW_VEHICLES,
		EVENT_GAME_STOPPED,
		EVENT_BANKRUPTCY,
		EVENT_SUCCESS,
		EVENT_LEVELUP,
		EVENT_ENDDATE,
		EVENT_NEW_SUBURB,
		EVENT_TRAIN_CRASHED,
		EVENT_STRING_HINT,
		EVENT_NEW_INDUSTRY,
		EVENT_DIAMONDS,
		EVENT_CARGO_LOST,
		EVENT_NO_PASSENGER_TRAINS,
	}

	/**
	 * the ui receives various events like cash earned
	 * @param x the x coord of the event (-1 if not used)
	 * @param y the y coord of the event (-1 if not used)
	 * @param type the type of the event
	 * @param params additional parameters - meaning depends on type
	 */
	public void onEvent(int x, int y, GameEventType type, Object params);
}
