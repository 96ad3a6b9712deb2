/*
 * Groups passengers of one type travelling to the same station at a common ticket price, and
 * tracks how long they have waited. join merges packs with matching type and destination,
 * averaging their prices by head count. remove takes passengers off without going below zero.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class PassengerPack implements Serializable {
    static final long serialVersionUID = -634338151114711054L;
    private Passenger.Type type;
    private long amount;
    private String destinationStationId;
    private int ticketPrice;
    private float waitingTime=0;
    
    public PassengerPack(Passenger.Type type, int amount, String destinationStationId, int ticketPrice) {
        super();
        this.type = type;
        this.amount = amount;
        this.destinationStationId = destinationStationId;
        this.ticketPrice = ticketPrice;
    }

    /**
     * Also copies waitingTime, whereas the main constructor starts it at 0.
     */
    public PassengerPack(PassengerPack o) {
        this.type = o.type;
        this.amount = o.amount;
        this.destinationStationId = o.destinationStationId;
        this.ticketPrice = o.ticketPrice;
        this.waitingTime = o.waitingTime;
    }

    public Passenger.Type getType() {
        return type;
    }
    
    public int getAmount() {
        return (int) amount;
    }
    
    public String getDestinationStationId() {
        return destinationStationId;
    }
    public int getTicketPrice() {
        return ticketPrice;
    }

    public boolean canJoin(PassengerPack passengerPack) {
        if (!passengerPack.type.equals(type)) return false;
        return destinationStationId.equals(passengerPack.destinationStationId);
    }

    /**
     * Takes a float, so it is an overload alongside Object.wait rather than a thread wait; it only
     * adds progress to the waiting time.
     */
    public void wait(float progress) {
        this.waitingTime += progress;
    }

    public float getWaitingTime() {
        return waitingTime;
    }

    public void join(PassengerPack passengerPack) {
        // A combined count of zero returns early, so the average never divides by zero. The long
        // division truncates before rounding, so 10 passengers at 5 joined with 30 at 10 gives
        // 350/40 = 8, not 9. join neither checks canJoin nor merges waiting times.
        if (amount+passengerPack.amount==0) return;
        // weighted average of both ticket prices
        ticketPrice=Math.round((ticketPrice*amount+passengerPack.ticketPrice*passengerPack.amount) / (amount+passengerPack.amount));
        amount+=passengerPack.amount;
    }

    public long calcTotalTicketPrice() {
        return (amount*ticketPrice);
    }

    /**
     * Clamps at zero, so removing 50 from 30 leaves 0.
     */
    public void remove(int amount) {
        this.amount-=amount;
        if (this.amount<0) this.amount=0;
    }
    
    public String toString() {
        return amount + "\u2192" + destinationStationId + "($"+ticketPrice+")";
    }
}
