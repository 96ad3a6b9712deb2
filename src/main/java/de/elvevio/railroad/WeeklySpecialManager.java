/*
 * Picks one challenge per week (a landscape and a mission), loads that week's leaderboard from the
 * account server and turns it into a localized description, and separately pays diamonds for a top
 * place in the previous week. The choice is seeded by the week number, so every call for the same
 * week picks the same mission. The constructor must create the special before refresh, because
 * loading standings reads its mission and landscape. Server answers arrive in callbacks:
 * extractMyScoreAndPosition feeds a listener that fills the three string fields formatAsString
 * reads. A per-week inventory key keeps a week's diamonds from being paid twice.
 */
package de.elvevio.railroad;

import com.badlogic.gdx.Gdx;

import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.Special;
import de.elvevio.railroad.payment.AccountServerClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklySpecialManager extends BaseSpecialManager {

	private static final String LOG_TAG = "WeeklySpecialManager";
	private static final String[] LANDSCAPES = {"riverland", "northgermany"};
	/**
	 * Score, rank and score-to-beat as text; an empty string means not known yet, and
	 * formatAsString leaves out the matching sentence.
	 */
	private String myTopScore = "";
	private String myPosition = "";
	private String scoreToBeat = "";
	private AccountServerClient accountServerClient = new AccountServerClient();
	/**
	 * Places 1 to 5 earn diamonds, and the 5th-place score is the one shown as the score to beat.
	 */
	public static final int LOWEST_PLACE_WITH_REWARD = 5;

	public WeeklySpecialManager(TheGame game) {
		super(game);
		loadOrCreateSpecial();
		refresh(null);
	}

	/**
	 * Moves forward to the next first day of the week, strictly after today even when today is
	 * one, then steps back a day and sets 23:59:59.000. If the first day were Sunday, a Wednesday
	 * or a Sunday would both give the coming Saturday.
	 */
	public static Calendar calcNextWeekEnd() {
        Calendar it = getStdCalendar();
        int weekend = it.getFirstDayOfWeek();
        if(it.get(Calendar.DAY_OF_WEEK) == weekend) {
            it.add(Calendar.HOUR, 24);
        }
        while (it.get(Calendar.DAY_OF_WEEK) != weekend) {
            it.add(Calendar.HOUR, 24);
        }
        it.add(Calendar.HOUR, -24);
        it.set(Calendar.HOUR_OF_DAY, 23);
        it.set(Calendar.MINUTE, 59);
        it.set(Calendar.SECOND, 59);
        it.set(Calendar.MILLISECOND,0);
        return it;
    }

	/**
	 * Place 1 gives (6-1)*2 = 10 and place 5 gives 2; anything outside 1 to 5, including 0 for not
	 * ranked, gives 0.
	 */
	private int calcWonDiamonds(int pos) {
	    if(pos < 1 || pos > LOWEST_PLACE_WITH_REWARD) 
	        return 0;
	    return (6 - pos)*2;
	}
	
	
	private Special createWeeklySpecial(int weekNumber) {
	    // The landscape is drawn before the mission from the same seed, so reordering the two
	    // draws or LANDSCAPES changes each week's pick.
	    Random r = new Random(weekNumber+1);
	    final String landscapeId = LANDSCAPES[r.nextInt(LANDSCAPES.length)];
	    Landscape l = game.findLandscape(landscapeId);
	    List<Mission> missions = game.getCatalog().getMissions(landscapeId);
	    List<String> validMissions = new ArrayList<String>();
	    for(Mission m:missions) {
	        if(StringUtils.isEmpty(m.getSpecial()) && !m.getId().startsWith("tutorial") && !"endless".equals(m.getType())) {
	            // && binds tighter than ||: a mission with no landscape list counts only where the
	            // landscape allows default missions, while an explicit list must name this
	            // landscape.
	            if(m.getLandscapeIds().isEmpty() && !l.isNoDefaultMissions() || m.getLandscapeIds().contains(l.getId())) {
	                validMissions.add(m.getId());
	            }
	        }
	    }
	    // With no matching mission, nextInt(0) throws IllegalArgumentException.
	    final String missionId = validMissions.get(r.nextInt(validMissions.size()));
	    Calendar end = calcNextWeekEnd();
	    // Validity is always the current week's end, whatever week number was passed in.
	    return new Special(missionId,landscapeId,0,end.getTime().getTime(),0);
	}
    
	private void extractMyScoreAndPosition(JSONArray topScores, OnFoundScoreAndPositionListener l) {
        try {
            Collection<String> seenUserIds = new HashSet<String>();
            // Keeps the first entry of each user and removes later ones in place, moving the index
            // on only when nothing was removed, so places count distinct users. For example A, B,
            // A, C becomes A, B, C, and C is 3rd.
            for(int i=0; i<topScores.length();) {
                String userId = topScores.getJSONObject(i).optString("userId"); 
                if(seenUserIds.contains(userId)) {
                    topScores.remove(i);
                    continue;
                }
                seenUserIds.add(userId);
                i++;
            }
            int topScoreToBeat = 0;
            // Fewer than five distinct users leaves the score to beat at 0.
            if(topScores.length()>=LOWEST_PLACE_WITH_REWARD) {
                topScoreToBeat = topScores.getJSONObject(LOWEST_PLACE_WITH_REWARD-1).optInt("value");
            }
            int topScore = 0;
            int myPos = 0;
            for (int i = 0; i < topScores.length(); i++) {
                JSONObject entry = topScores.getJSONObject(i);
                // Position is 1-based; a user not in the list gets score 0 and position 0.
                if (game.getInventory().getUniqueUserId().equals(entry.optString("userId"))) {
                    topScore = entry.optInt("value");
                    myPos = i+1;
                    Gdx.app.log(LOG_TAG, "my weekly special top score is " + topScore + ", pos " + myPos);
                    break;
                }
            }
           l.onFoundScoreAndPosition(topScore, myPos,topScoreToBeat);
        } catch(Throwable t) {
            throw rethrow(t);
        }
    }
	
	private String formatAsString() {
        Landscape landscape = game.findLandscape(special.getLandscape());
        Mission mission = game.getInventory().findMission(special.getMission());
        String template = i8n("special_weekly");
        // The score sentence needs both values; the low-score hint appears when the player is
        // unranked or below 5th and a 5th-place score is known.
        if(myTopScore.length()>0 && myPosition.length()>0) {
            template += " "+i8n("special_weekly_score");
        }
        if(myPosition.length()==0 || Integer.parseInt(myPosition)>LOWEST_PLACE_WITH_REWARD) {
            if(scoreToBeat.length()>0) {
                template += " "+i8n("special_weekly_low_score");
            }
        }
        // Placeholders are a section sign plus a letter. The reward range reads from the 5th-place
        // to the 1st-place reward, so "2-10" followed by the Æ sign.
        return template
                .replace("\u00A7l", landscape.getName())
                .replace("\u00A7m", i8n("mission_" + mission.getId()))
                .replace("\u00A7r", Integer.toString(calcWonDiamonds(LOWEST_PLACE_WITH_REWARD)) + "-" + Integer.toString(calcWonDiamonds(1))+"Æ")
                .replace("\u00A7s", myTopScore)
                .replace("\u00A7p", myPosition)
                .replace("\u00A7b",scoreToBeat)
                .replace("\u00A7e", SimpleDateFormat.getDateTimeInstance().format(new Date(special.getValidity())));
    }

	public static Calendar getStdCalendar() {
        // UTC with a fixed locale, so week boundaries and week numbers are the same whatever the
        // device's zone or language.
        Calendar it = Calendar.getInstance(TimeZone.getTimeZone("UTC"),Locale.ENGLISH);
        it.setTime(new Date());
        return it;
    }

	private void loadCurrentStandingsFromServer(final OnRefreshDoneListener l) {
        Calendar end = calcNextWeekEnd();
        Calendar start = (Calendar) end.clone();
        // The range spans the seven days up to the current week's end.
        start.add(Calendar.HOUR,-24*7);
        loadStandingsFromServer(special.getMission(), special.getLandscape(), start.getTime(), end.getTime(), new OnFoundScoreAndPositionListener() {
            @Override
            public void onFoundScoreAndPosition(int myTopScore, int myPosition, int scoreToBeat) {
                // Zero means not found, so earlier values are kept rather than cleared; the
                // listener is called either way.
                if(myTopScore>0) {
                    WeeklySpecialManager.this.myTopScore = Integer.toString(myTopScore);
                    WeeklySpecialManager.this.myPosition = Integer.toString(myPosition);
                }
                if(scoreToBeat>0) {
                    WeeklySpecialManager.this.scoreToBeat = Integer.toString(scoreToBeat);
                }
                if(l!=null) l.onRefreshDone();
            }
        });
    }

	private void loadStandingsFromServer(String mission, String landscape, Date start,
            Date end, final OnFoundScoreAndPositionListener l) {
        // Both dates are sent as UTC text, matching the calendars built by getStdCalendar.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        accountServerClient.getTracked(mission,landscape,df.format(start),df.format(end),s->{
            try {
                extractMyScoreAndPosition(new JSONArray(s),l);
            } catch(Throwable t) {
                throw rethrow(t);
            }
        });
    }

	/**
	 * This number seeds createWeeklySpecial, so it decides the mission for the current week.
	 */
	public int calcWeekNumber() {
	    Calendar it = getStdCalendar();
	    int kw = it.get(Calendar.WEEK_OF_YEAR);
	    return kw;
	}
	
	public void checkForWonDiamonds(final OnWonDiamondsListener wonDiamondsListener) {
	    Calendar end = calcNextWeekEnd();
        // Moves end back to the previous week's end, and start to seven days before it, so the
        // standings checked are for the week just over.
        end.add(Calendar.HOUR,-24*7);
        Calendar start = Calendar.getInstance();
        start.setTime(end.getTime());
        start.add(Calendar.HOUR,-24*7);
        // Must equal the number that week's special was created with, so the same seed yields the
        // same mission. Taken from the previous week's end, so week 1 gives the past year's last week.
        int weekNr = end.get(Calendar.WEEK_OF_YEAR);
        Special special = createWeeklySpecial(weekNr);
        final String key = "fulfilled_weekly_special_"+end.get(Calendar.YEAR)+"_"+weekNr;
        // The key is written only when diamonds are won, so a week without a reward is asked for
        // again on every call.
        if(game.getInventory().getStorageValue(key)!=null) {
            return;
        }
        loadStandingsFromServer(special.getMission(), special.getLandscape(), start.getTime(), end.getTime(), new OnFoundScoreAndPositionListener() {
            @Override
            public void onFoundScoreAndPosition(int myTopScore, int myPosition, int scoreToBeat) {
                if(myPosition>=1 && myPosition <= LOWEST_PLACE_WITH_REWARD) {
                    int diamonds = calcWonDiamonds(myPosition);
                    if(diamonds>0) {
                        Gdx.app.log(LOG_TAG, "weekly special: we won "+diamonds+" diamonds!");
                        game.getInventory().putStorageValue(key,Integer.toString(diamonds));
                        wonDiamondsListener.onWonDiamonds(diamonds);
                    }
                }
            }
        });
	}
	
	@Override
	public String getSpecialAsString() {
	    // Also replaces an expired special with this week's before building the text.
	    if(special==null) loadOrCreateSpecial();
	    if(!special.isValid()) {
            special = createWeeklySpecial(calcWeekNumber());
        }
        return formatAsString();
	}
	
	@Override
	public void loadOrCreateSpecial() {
	    if(special==null || !special.isValid()) {
	        special = createWeeklySpecial(calcWeekNumber());
	    }
	}
	
	public void refresh(final OnRefreshDoneListener onRefreshDoneListener) {
        loadCurrentStandingsFromServer(onRefreshDoneListener);
    }

    // rethrows any throwable unchanged, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface OnRefreshDoneListener {
        void onRefreshDone();
    }

    /**
     * Each value is 0 when unknown: no entry for this user, or fewer than five ranked users.
     */
    public interface OnFoundScoreAndPositionListener {
        void onFoundScoreAndPosition(int myTopScore, int myPosition, int scoreToBeat);
    }

    public interface OnWonDiamondsListener {
        void onWonDiamonds(int diamonds);
    }
	
	
}
