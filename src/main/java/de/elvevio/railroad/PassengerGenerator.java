/*
 * Spawns waiting passengers at villages that have a non-junction station, per tick through act and
 * as a warm-up through preproduce. Each call for a landmark rolls a chance derived from village
 * size, happiness, the landscape passenger factor, game speed and a science bonus. A successful
 * roll creates a passenger pack bound for a weighted random destination station, priced by
 * distance. Researched sciences alter both the spawning chance and the base pack size, and calls
 * slower than a fixed threshold are logged.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Passenger;
import de.elvevio.railroad.model.PassengerPack;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.PointOfInterest;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.util.Collection;

public class PassengerGenerator extends BaseTrainLoadGenerator {

    private static final String LOG_TAG = "LRM/PassengerGenerator";

    /**
     * maximum of waiting passenger a station can have before the village
     * doesnt generate more waiting people; index is size of the station
     * minus one. this way villages connected to a larger
     * station may be more attractive as travel options
     */
    public final static int MAX_WAITING_PASSENGERS[] = { 50, 500, 5000 };

    // the following are used by generatePassengers
    private final static int BASE_PASSENGER_PACK_AMOUNT = 2;
    private final static int BASE_PASSENGER_SPAWNING_RATE_PER_DAY_PERCENT = 5;
    private final static float PASSENGER_SPAWNING_FACTOR = 30.0f;

    // these are used by calcTravelPrice
    private static final float BASE_TRAVEL_PRICE = 2.0f;
    private final static float MIN_TRAVEL_PRICE = 1.0f;
    /**
     * Travel prices are clamped to this range before rounding.
     */
    private final static float MAX_TRAVEL_PRICE = 190.0f;

    /**
     * Threshold in milliseconds above which act and generatePassengers log their duration.
     */
    private final static long LOG_FUNCTION_DURATION_MS = 20;

    private final PassengerTrainManager passengerTrainManager;

    public PassengerGenerator(RailNetwork _railNetwork, Landscape _landscape,
            Player _player, PassengerTrainManager _passengerTrainManager) {
        super(_railNetwork, _landscape, _player);

        passengerTrainManager = _passengerTrainManager;
    }

    @Override
    public void preproduce(Landmark lm, int days, int progressDaysFactor) {
        // add some waiting
        // passenger for starters
        for (int i = 0; i < progressDaysFactor + 150.0f; i++) {
            generatePassengers(lm, 1.0f, 0, BASE_PASSENGER_PACK_AMOUNT);
        }
    }

    public void act(float gameSpeed, Collection<Science> doneSciences) {

        // Bonuses are computed once per tick and shared by all landmarks.
        int departmentBonus = calcBonus(doneSciences);
        int passengerConnection = calcChangeBonus(doneSciences);

        long startTime = System.currentTimeMillis();
        for (Landmark landmark : landscape.getLandmarks()) {
            generatePassengers(landmark, gameSpeed, departmentBonus,
                    BASE_PASSENGER_PACK_AMOUNT + passengerConnection);
        }
        long elapsed = System.currentTimeMillis() - startTime;

        if (elapsed > LOG_FUNCTION_DURATION_MS) {
            Logger.log(LOG_TAG, "act took " + elapsed + "ms");
        }

    }

    private int calcChangeBonus(Collection<Science> doneSciences) {
        // if railway guides researched, passenger packs get larger
        for (Science science : doneSciences) {
            // Finding railway_guides raises the pack amount passed on from 2 to 3.
            if ("railway_guides".equalsIgnoreCase(science.getId())) {
                return 1;
            }
        }
        return 0;
    }

    private int calcBonus(Collection<Science> doneSciences) {
        int bonus = 0;
        // if advertising researched, villages spawn more passengers
        for (Science science : doneSciences) {
            if ("advertising".equalsIgnoreCase(science.getId())) {
                // Each science with id advertising adds 20, which later scales spawning by 1 +
                // bonus/100; one such science gives a factor of 1.2.
                bonus += 20;
            }
        }
        return bonus;
    }
    
    private void generatePassengers(Landmark lm, float gameSpeed, int departmentBonus, int packAmount) {
        long startTime = System.currentTimeMillis();
        
        // generate a new passenger batch
        Station station = railNetwork.findStationAt(lm.getX(), lm.getY());
        // Other landmarks, villages without a station and villages at junctions spawn nothing, and
        // only this branch marks the landmark as connected.
        if ((lm instanceof Village) && (station!=null) && !station.isJunction()) {
            lm.setConnected(true);
            Village v = (Village)lm;
            
            // This count is compared with MAX_WAITING_PASSENGERS at index station size minus one,
            // and the check is strict, so a size 1 station still spawns at exactly 50 waiting and
            // stops at 51.
            int waitingPassengers = v.calcWaitingPassengers(null);
            
            // spawning of passengers only at villages
            
            //don't create more passengers a station can handle
            if (waitingPassengers> MAX_WAITING_PASSENGERS[station.getSize()-1]) {                 
                Logger.log(LOG_TAG, v + " has already "+waitingPassengers+" passengers waiting, generating no more");
                return;                                 
            }

            //More likely to create more passengers for larger and happier villages
            float pa = v.calcSizeFactor()* calcProductionCorrectionFactor() * (v.getHappiness() / 10 + 1);                
            // The result is a threshold out of 1000. Example: bonus 20, passenger factor 1, pa 1
            // and speed 1 give 1.2 * 1 * 30 * (1 * 2 + 5) * 1 = 252, about a 25 percent chance per
            // call; values of 1000 or more always spawn.
            float passengerSpawning = (((float)departmentBonus * 0.01f + 1.0f) * landscape.getPassengerFactor() * PASSENGER_SPAWNING_FACTOR) * ( ((pa * BASE_PASSENGER_PACK_AMOUNT) + BASE_PASSENGER_SPAWNING_RATE_PER_DAY_PERCENT) * gameSpeed);                                 

            if (rnd.nextInt(1000)<passengerSpawning) {
                // create a passenger pack with a weighted random destination
                Collection<Station> passengerStations = railNetwork.getPassengerStations();
                // The village itself is excluded as a destination.
                Landmark destination = getRandomWeightedLandmarkForCargoExcept(null, v.getId()); 
                
                if (destination!=null) {
                    Station destStation = railNetwork.findStationAt(destination.getX(), destination.getY());
                    if (destStation!=null) {
                        // A pack is created only if the destination landmark has a station among
                        // the passenger stations; otherwise the successful roll produces nothing.
                        if (passengerStations.contains(destStation)) {
                            
                            // only generate passenger if a station there
                            
                            int newAmount = Util.plusMinus50Percent(packAmount);
                            
                            // The amount comes from Util.plusMinus50Percent applied to packAmount.
                            PassengerPack newPack = new PassengerPack(Passenger.Type.GENERIC, newAmount, destStation.getId() , calcTravelPrice(lm, destStation));
                            v.addWaitingPassengers(newPack);
                            
                            // waitingPassengers in this message is the count taken before the new
                            // pack was added.
                            Logger.log(LOG_TAG, "generated waiting passengers "+newPack+" in village "+v+", now total waiting "+waitingPassengers+", prop. was "+passengerSpawning);
                        }
                    }
                }
            }            
        } else if (lm instanceof PointOfInterest) {
            // points of interest don't spawn passengers yet
        }

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed>LOG_FUNCTION_DURATION_MS) {
            Logger.log(LOG_TAG, "generatePassengers took "+elapsed+"ms for "+lm);
        }
    }
    
   
    private int calcTravelPrice(Landmark startLandmark, Station destinationStation) {

        float pricePerUnit = BASE_TRAVEL_PRICE;

        // Example: distance 10 with price factor 1.5 gives 10 * 2 * 1.5 = 30; distance 100 with
        // factor 1 gives 200, clamped to 190.
        float price = calcPriceDistance(startLandmark, destinationStation)*pricePerUnit*landscape.getPriceFactor();

        if (price>MAX_TRAVEL_PRICE) {
            price = MAX_TRAVEL_PRICE;
        }
        if (price < MIN_TRAVEL_PRICE) {
            price=MIN_TRAVEL_PRICE;
        }
        // Rounding happens after clamping, so the result always lies between 1 and 190.
        return Math.round(price);
    }

    
    private boolean landmarkHasPassengersForDestinations(Landmark lm, Collection<Station> stations) {
        for (PassengerPack pp : lm.getWaitingPassengers()) {
            for (Station s : stations) {
                // Returns true as soon as any waiting pack's destination id matches the id of any
                // given station.
                if (pp.getDestinationStationId().equals(s.getId())) {
                    return true;
                }
            }
        }
                
        return false;
    }

}
