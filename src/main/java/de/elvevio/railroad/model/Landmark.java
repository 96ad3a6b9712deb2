/*
 * Models a map point with hex coordinates that holds cargo waiting for pickup, material already
 * delivered, waiting passenger packs and its productions. Callers add cargo and passengers. Cargo
 * packs lose a day on each ageCargo call and are dropped when none remain, and are reduced when a
 * load is taken with removeCargo. Several getters hand out the live lists, so changes made through
 * them change this landmark.
 */
package de.elvevio.railroad.model;

import com.badlogic.gdx.math.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/** landmarks are points on the map a train may visit to transfer
 * cargo/passengers
 * 
 * landmarks have generated (yet) undelivered passengers and cargo */
public class Landmark implements Serializable {
	static final long serialVersionUID = -6834838125218892537L;
	/** maximum cargo amount per landmark */
	private static final int MAX_CARGO_PER_LANDMARK = 20;
	/** maximum different packs of cargo */
	private static final int MAX_CARGO_SLOTS = 5;
	/** unique id */
	private String id;
	/** x position in hex coordinates */
	private int x;
	/** y position in hex coordinates */
	private int y;
	/** is this landmark connected */
	private boolean connected;
	/** waiting passengers */
	private List<PassengerPack> waitingPassengers;
	/** not yet delivered cargo */
	private List<CargoPack> availableCargo;
	/**
	 * Not set by the constructor, so it stays null until setWorldCoord is called.
	 */
	private Vector2 worldCoord;

	/**
	 * Cargo packs held at this landmark as material, kept apart from availableCargo and read or
	 * reduced only by countAvailableMaterial and removeMaterial.
	 */
	private List<CargoPack> material;

	private List<Production> productions = new ArrayList<Production>();

	public Landmark(String id2, int x2, int y2) {
		availableCargo = new ArrayList<CargoPack>();
		material = new ArrayList<CargoPack>();
		waitingPassengers = new ArrayList<PassengerPack>();
		productions = new ArrayList<Production>();
		this.id = id2;
		this.x = x2;
		this.y = y2;
	}

	public String getId() {
		return id;
	}

	public void setId(String id2) {
		this.id = id2;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Vector2 getWorldCoord() {
		return worldCoord;
	}

	public void setWorldCoord(Vector2 worldCoord) {
		this.worldCoord = worldCoord;
	}

	/**
	 * Sorts the live list in place on every call, so callers and later iterations see the new
	 * order; the comparator's arguments are swapped, which puts the highest value per unit first.
	 */
	public List<CargoPack> getAvailableCargo() {
		// sort by value, highest first
		Collections.sort(availableCargo, new Comparator<CargoPack>() {
			@Override
			public int compare(CargoPack lhs, CargoPack rhs) {
				return Double.compare(rhs.getValuePerUnit(), lhs.getValuePerUnit());
			}
		});
		return availableCargo;
	}

	/**
	 * The new pack is merged into the first existing pack it can join, and the search stops there;
	 * only when no pack accepts it is it kept as its own entry.
	 */
	public void addAvailableCargo(CargoPack cargoToAdd) {
		// first try to join
		for (CargoPack cp : availableCargo) {
			if (cargoToAdd.canJoin(cp)) {
				cp.join(cargoToAdd);
				return;
			}
		}
		// will not join, so add as new pack
		// TODO if no free slot, join two with
		// similar destination
		availableCargo.add(cargoToAdd);
	}

	public void addWaitingPassengers(PassengerPack pp) {
		waitingPassengers.add(pp);
	}

	/**
	 * Sums the amounts over all packs, so with a total of 19 more cargo may be generated and with
	 * 20 it may not.
	 */
	public boolean canGenerateMoreCargo() {
		int sum = 0;
		for (CargoPack clp : availableCargo) {
			sum += clp.getAmount();
		}
		return sum < MAX_CARGO_PER_LANDMARK;
	}

	/**
	 * Every pack whose type and destination both match is reduced by the load's amount, not only
	 * the first one, and a pack that drops to zero or below is removed through the iterator so the
	 * loop can go on.
	 */
	public void removeCargo(CargoLoad load) {
		Iterator<CargoPack> pitr = availableCargo.iterator();
		while (pitr.hasNext()) {
			CargoPack plp = pitr.next();
			if (plp.getType().equals(load.getType())
					&& plp.getDestination().equals(load.getDestination())) {
				plp.setAmount(plp.getAmount() - load.getAmount());
				if (plp.getAmount() <= 0) {
					pitr.remove();
				}
			}
		}
	}

	public List<PassengerPack> getWaitingPassengers() {
		return waitingPassengers;
	}

	@Override
	public String toString() {
		return id + "@" + x + "/" + y;
	}

	/**
	 * Only packs with an amount of exactly zero are removed; negative amounts stay.
	 */
	public void cleanupWaitingPassengers() {
		Iterator<PassengerPack> itr = waitingPassengers.iterator();
		while (itr.hasNext()) {
			PassengerPack pp = itr.next();
			if (pp.getAmount() == 0) {
				itr.remove();
			}
		}
	}

	/**
	 * A null station id counts passengers for every destination; otherwise only packs headed to
	 * that station are summed.
	 */
	public int calcWaitingPassengers(String stationId) {
		int sum = 0;
		for (PassengerPack p : waitingPassengers) {
			if (stationId == null || stationId.equals(p.getDestinationStationId())) {
				sum += p.getAmount();
			}
		}
		return sum;
	}

	/**
	 * Each pack loses one day first and is discarded once its remaining days reach zero or less,
	 * so a pack with 1 day left is removed on this call.
	 */
	public void ageCargo() {
		Iterator<CargoPack> itr = availableCargo.iterator();
		while (itr.hasNext()) {
			CargoPack cp = itr.next();
			cp.reduceRemainingDays();
			if (cp.getRemainingDays() <= 0) {
				// discard cargo
				itr.remove();
			}
		}
	}

	public int calcTotalCargoValue() {
		int value = 0;
		for (CargoPack cp : availableCargo) {
			value += cp.calcValue();
		}
		return value;
	}

	public int calcTotalCargoAmount() {
		int amount = 0;
		for (CargoPack cp : availableCargo) {
			amount += cp.getAmount();
		}
		return amount;
	}

	/**
	 * Returns a new list: the first pack for each group becomes a new PassengerPack, and later
	 * joinable packs are joined into that new pack rather than into the entries of
	 * waitingPassengers.
	 */
	public List<PassengerPack> getAggregatedWaitingPassengers() {
		// aggregate same destinations
		List<PassengerPack> out = new ArrayList<PassengerPack>();
		for (PassengerPack pp : waitingPassengers) {
			joinPassengerPack(out, pp);
		}
		return out;
	}

	private static void joinPassengerPack(List<PassengerPack> out, PassengerPack pp) {
		for (PassengerPack op : out) {
			// check if can join
			if (op.canJoin(pp)) {
				op.join(pp);
				return;
			}
		}
		out.add(new PassengerPack(pp));
	}

	public List<Production> getProductions() {
		return productions;
	}

	public void setProductions(List<Production> productions) {
		this.productions = productions;
	}

	public List<CargoPack> getMaterial() {
		return material;
	}

	public int countAvailableMaterial(Cargo.Type type) {
		int sum = 0;
		for (CargoPack pack : material) {
			if (type.equals(pack.getType())) {
				sum += pack.getAmount();
			}
		}
		return sum;
	}

	// removes material from the local material list
	public void removeMaterial(Cargo.Type cargoType, int amount) {

		// Takes whole packs of the type in list order until the amount is used up, then trims the
		// next one; with packs of 3 and 5 and an amount of 4, the first pack is removed and the
		// second drops to 4.
		Iterator<CargoPack> pitr = material.iterator();
		while (pitr.hasNext()) {
			CargoPack plp = pitr.next();
			if (!cargoType.equals(plp.getType())) {
				continue;
			}
			if (amount >= plp.getAmount()) {
				amount -= plp.getAmount();
				pitr.remove();
			} else {
				plp.addAmount(-amount);
				amount = 0;
			}

		}
	}

	public HexagonCoord getHexagonCoord() {
		return new HexagonCoord(x, y);
	}

	public int calcAverageWaitingTimeOfCargoLoads(Cargo.Type type) {
		int sum = 0;
		int count = 0;
		for (CargoPack cp : availableCargo) {
			if (cp.getType().equals(type)) {
				// Each matching pack adds 30 minus its remaining days, and integer division gives
				// the mean, so 25 and 10 days left give (5 + 20) / 2 = 12; with no matching pack
				// the result is 0.
				sum += 30 - cp.getRemainingDays();
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}

	public void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Removes one whole pack at a random index, not a single passenger, and a new Random is built
	 * on every call.
	 */
	public void removeRandomPassenger() {
		if (waitingPassengers.isEmpty()) {
			return;
		}
		int rnd = new Random().nextInt(waitingPassengers.size());
		waitingPassengers.remove(rnd);
	}

	/**
	 * Every landmark weighs the same here; calcLandmarkWeights in Landscape stores this value for
	 * each landmark id.
	 */
	public int calcImportance() {
		return 1;
	}
}
