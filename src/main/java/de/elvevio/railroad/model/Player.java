/*
 * Keeps one player's saved progress: cash with a ledger of CashItem entries, lifetime score,
 * level, science points, an engineer count held between 0 and 10, delivered cargo and passenger
 * totals, industry shares and mission event sets. addCash logs every nonzero change, stamped with
 * the in-game date and the balance before the change, and then applies it; setCash(0) also empties
 * the ledger. getCashItems and addIndustryShares rebuild their collection when it is null, which
 * can happen after deserialization because Player's own constructor does not run then.
 */
package de.elvevio.railroad.model;

import de.elvevio.railroad.model.Cargo.Type;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Player implements Serializable {
    /**
     * Stream identifier checked on deserialization; changing it makes players written under the
     * old value fail to load.
     */
    static final long serialVersionUID = -7741112301748057610L;
    /**
     * Not set by the constructor, so a new player starts with 0.
     */
    private int cash;
    private int lifetimeScore;
    private String name;
    private int level;
    private int sciencePoints;
    private int engineers;
	private List<String> research;
	/**
	 * Running total per cargo type; as a ConcurrentHashMap it rejects null keys, so
	 * addDeliveredCargoAmount needs a non-null type.
	 */
	private Map<Type, Integer> deliveredCargo;
	private int passengers;
	private int lastTutorialStep;
	private int bridges;
	private int production;
	/**
	 * Null until setDate is called; addCash formats it, so it must be set before any nonzero cash
	 * change.
	 */
	private Date date;
	private int bonus;
	private float maxSpeedFactor;
	private Set<MissionEvent> pastMissionEvents;
	private Set<MissionEvent> missionEvents;
	private Map<String, Integer> industryShares;
	private List<CashItem> cashItems;	
	private int logoId;

	public Player() {
		name = "Player";
		level = 1;
		sciencePoints = 0;
		engineers = 0;
		research = new ArrayList<String>();
		deliveredCargo = new ConcurrentHashMap<Type, Integer>();
		passengers = 0;
		lastTutorialStep = 0;
		bridges = 0;
		production = 0;
		bonus = 0;
		maxSpeedFactor = 1.0f;
		pastMissionEvents = new HashSet<MissionEvent>();
		missionEvents = new HashSet<MissionEvent>();
		industryShares = new ConcurrentHashMap<String, Integer>();
		cashItems = new ArrayList<CashItem>();
	}
	
	public int getCash() {
        return cash;
    }

    /**
     * Sets the balance without a ledger entry; only a value of exactly 0 also clears the ledger,
     * e.g. setCash(5) keeps old entries.
     */
    public void setCash(int cash) {
        this.cash = cash;
        if(cash == 0) {
        	cashItems.clear();
        }
    }
    
    public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Zero amounts are ignored. Each entry receives the balance before the change: with cash 100,
	 * addCash(-30, "fuel") logs 100 and leaves cash at 70.
	 */
	public void addCash(int amount, String description) {
        if(amount!=0) {
        	if(cashItems == null)
        		cashItems = new ArrayList<CashItem>();
            cashItems.add(new CashItem(description, SimpleDateFormat.getDateInstance().format(date), amount, cash));
        	cash += amount;
        }
    }
    
    public int getLifetimeScore() {
        return lifetimeScore;
    }

    public void addPrestige(int lifetimeScore) {
    	this.lifetimeScore += lifetimeScore;
    }

    public int getLevel() {
        return level;
    }

    public void incLevel() {
        level++;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSciencePoints() {
		return sciencePoints;
	}

	public void setSciencePoints(int sciencePoints) {
		this.sciencePoints = sciencePoints;
	}

	public List<String> getResearch() {
		return research;
	}

	public int getEngineers() {
		return engineers;
	}

	/**
	 * Clamps to the range 0 to 10: -3 becomes 0 and 12 becomes 10.
	 */
	public void setEngineers(int engineers) {
		if(engineers<0)
			engineers = 0;
		this.engineers = engineers>10 ? 10 : engineers;
	}

	public void addSciencePoints(int points) {
		sciencePoints += points;		
	}

	/**
	 * The first amount for a type is stored as is, and later ones add to it: 5 then 3 gives 8.
	 */
	public void addDeliveredCargoAmount(Type type, int amount) {
		if(deliveredCargo.get(type)==null)
			deliveredCargo.put(type, amount);
		else
			deliveredCargo.put(type, amount + deliveredCargo.get(type));
	}
	
	/**
	 * A null type returns the sum over all types; a type never delivered returns 0.
	 */
	public int getDeliveredCargoAmount(Type type) {
		if(type==null)
			return calcDeliveredTotalCargoAmount();
		if(deliveredCargo.get(type)==null)
			return 0;
		return deliveredCargo.get(type);
	}

	public int getPassengers() {
		return passengers;
	}

	public void addPassengers(int passengers) {
		this.passengers += passengers;
	}
	
	public int calcDeliveredTotalCargoAmount() {
		int amount = 0;
		for(Integer a : this.deliveredCargo.values()) {
			amount += a;
		}
		return amount;
	}

	public int getLastTutorialStep() {
		return lastTutorialStep;
	}

	public void setLastTutorialStep(int lastTutorialStep) {
		this.lastTutorialStep = lastTutorialStep;
	}

	public int getBridges() {
		return bridges;
	}

	public int getProduction() {
		return production;
	}

	public void setProduction(int production) {
		this.production = production;
	}
	
	public void addProduction(int amount) {
		production += amount;
	}

	public void addBridge() {
		bridges++;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	
	public void addBonus(int amount) {
		bonus += amount;
	}

	public Set<MissionEvent> getPastMissionEvents() {
		return pastMissionEvents;
	}

	public Set<MissionEvent> getMissionEvents() {
		return missionEvents;
	}

	public void setBridges(int bridges) {
		this.bridges = bridges;
	}

	public float getMaxSpeedFactor() {
		return maxSpeedFactor;
	}

	public void setMaxSpeedFactor(float maxSpeedFactor) {
		this.maxSpeedFactor = maxSpeedFactor;
	}

	public int getLogoId() {
		return logoId;
	}

	public void setLogoId(int logoId) {
		this.logoId = logoId;
	}

	/**
	 * Returns 0 when the map is null or has no entry for the id.
	 */
	public int getIndustryShares(String industryId) {
		if(industryShares != null && industryShares.containsKey(industryId))
			return industryShares.get(industryId);
		return 0;
	}
	
	/**
	 * Reads the current share before making sure the map exists, then stores the sum: 4 held plus
	 * 3 gives 7, and a negative amount lowers it.
	 */
	public void addIndustryShares(String industryId, int amount) {
		int m = getIndustryShares(industryId);			
		synchronized (this) {
			if(industryShares == null) {
				industryShares = new HashMap<String, Integer>();
			}
		}
		industryShares.put(industryId, m+amount);
	}

	public Map<String, Integer> getAllIndustryShares() {
		return industryShares;
	}

	public List<CashItem> getCashItems() {
		if(cashItems == null)
			cashItems = new ArrayList<CashItem>();
		return cashItems;
	}
}
