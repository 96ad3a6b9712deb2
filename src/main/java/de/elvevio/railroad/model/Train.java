/*
 * Models a train as an ordered list of vehicles plus a route of station ids and a path of hexagon
 * coordinates with matching waypoints. Movement works on waypoint indices: getDirection derives
 * the travel direction from nextWaypoint versus currentWaypoint, calcVelocity turns locomotive
 * power, weight and vehicle speed limits into a signed velocity, and calcCurrentLocation places
 * each vehicle between waypoints with a curve tilt. A status field and a waiting timer drive
 * station stops: loadPassengers starts a LOADING wait and wait() returns the train to IDLE once
 * the time runs out. Aggregates such as pull load, capacity and cargo value are recomputed by
 * scanning the vehicles, while totalWeight is cached and must be refreshed with updateTotalWeight
 * after vehicle or load changes.
 */
package de.elvevio.railroad.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pools;

import de.elvevio.railroad.LRMInventory;
import de.elvevio.tools.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Trains order by id string through compareTo. Transient fields (currentLocation, needsRepair) are
 * not serialized, so currentLocation is recreated on demand and needsRepair is false after
 * deserialization.
 */
public class Train extends Item implements Serializable, Comparable<Train> {

    static final long serialVersionUID = -3234630629397666007L;
    private static final float DEFAULT_DECELERATION2 = -0.07f;
    private static final float DEFAULT_DECELERATION = -0.05f;
    private static final float DEFAULT_ACCELERATION = 0.5f;
    /**
     * Divisor that scales the power-versus-weight term in calcAcceleration into an acceleration
     * coefficient.
     */
    private static final float REFERENCE_WEIGHT = 100f;
    private static final float REFERENCE_POWER = 50f;
    public static final float LOAD_TIME = 2f;
    public static final float WAIT_TIME = 0.25f;
    /**
     * Converts summed vehicle iso lengths into waypoint-step fractions in calcCurrentLocation,
     * e.g. a 35-unit gap becomes 1.12 steps.
     */
    public static final float TRAIN_LENGTH_SCALE = 0.032f;
    /**
     * Step fraction below which calcCurrentLocation still tilts toward the previous track
     * direction; NEXT_CURVE_START is the fraction above which it tilts toward the next one.
     */
    public static final float PREV_CURVE_END=0.2f;
    public static final float NEXT_CURVE_START=0.8f;
    /**
     * Lower bound for calcMaxVelocity, so a train close to a waypoint never gets a speed cap of
     * zero.
     */
    public static final float MIN_VELOCITY=5f;
    private boolean needsToLoad;


    public enum PassengerTrainType {
        LOCAL, EXPRESS, SPECIAL
    }

    public enum Status {
        IDLE, LOADING, UNLOADING, BLOCKED, LOST, CREATING, DRIVING
    }

    public Train(String id) {
        super(id);
        // Runs after the field initializers, so a new train starts in CREATING rather than the
        // field default IDLE.
        this.status = Status.CREATING;
    }


    /**
     * Sums maintenance over every vehicle, unlike calcMaintenancePerDistance, which counts
     * locomotives only.
     */
    public int calcTotalMaintenance() {
        int totalMaintenance = 0;
        for (Vehicle vehicle : vehicles)
            totalMaintenance += vehicle.getMaintenancePerDistance();
        return totalMaintenance;
    }

    /**
     * Adds each wagon's cargo value, then for passenger trains applies type factors: EXPRESS x1.1,
     * SPECIAL x0.8, and a further x1.25 for either when any vehicle's function is "restaurant"
     * (case-insensitive). E.g. 100 in an express with a restaurant gives 100*1.1*1.25 = 137.5,
     * rounded to 138; a special with one gives 100.
     */
    public int calcTotalCargoValue() {
        float cargoValue = 0;
        boolean recorePresent = false;
        for (Vehicle vehicle : vehicles) {
            if (vehicle instanceof Wagon)
                cargoValue += ((Wagon) vehicle).calcCargoValue();
            if ("restaurant".equalsIgnoreCase(vehicle.getFunction()))
                recorePresent = true;
        }
        if (isPassengerTrain()) {
            if (PassengerTrainType.EXPRESS.equals(passengerTrainType))
                cargoValue *= 1.1f;
            if (PassengerTrainType.SPECIAL.equals(passengerTrainType))
                cargoValue *= .8f;
            if ((PassengerTrainType.SPECIAL.equals(passengerTrainType) || PassengerTrainType.EXPRESS.equals(passengerTrainType)) && recorePresent)
                cargoValue *= 1.25f;
        }
        return Math.round(cargoValue);
    }

    /**
     * EXPRESS and SPECIAL trains rank highest (10), other cargo trains lowest (-10), everything
     * else 0; isExpress is checked first, so an express flagged as cargo still gets 10.
     */
    public int getPriority() {
        if (isExpress())
            return 10;
        if (isCargo())
            return -10;
        return 0;
    }

    private boolean retireAtNextStop;

    /**
     * Only sets the flag; it is read back through isRetireAtNextStop.
     */
    public void retireAtNextStop() {
        this.retireAtNextStop = true;
    }

    /**
     * Picks the last station when travelling forward (nextWaypoint above currentWaypoint),
     * otherwise the first, including when the direction is 0.
     */
    public String findActualDestinationStationId() {
        List<String> stationIds;
        int i;
        if (getDirection() > 0) {
            stationIds = this.stationIds;
            i = stationIds.size() - 1;
        } else {
            stationIds = this.stationIds;
            i = 0;
        }
        return stationIds.get(i);
    }

    /**
     * Per-vehicle render state returned by calcCurrentLocation: a map position, the track
     * direction there, the hexagon, a movement vector and a curve tilt angle. As an inner class it
     * is tied to its Train, which keeps one instance and overwrites it on every call.
     */
    public class LocationAndDirection implements Serializable {
        static final long serialVersionUID = 6272437756373869717L;
        private float angle;
        private boolean enteringCurve;
        private HexagonCoord hexagon;

        /**
         * Shifts x by the offset along the current direction: added for NE and SE, subtracted for
         * NW and SW, unchanged for N and S.
         */
        public float xWithOffset(float offset) {
            float x = location.x;
            if (direction.equals(Rail.Direction.NE) || direction.equals(Rail.Direction.SE))
                x += offset;
            if (direction.equals(Rail.Direction.NW) || direction.equals(Rail.Direction.SW))
                x -= offset;
            return x;
        }

        /**
         * Diagonal directions move y by only 0.36 of the offset while N and S move it fully; e.g.
         * offset 10 heading NE gives x+10 and y+3.6.
         */
        public float yWithOffset(float offset) {
            float y = location.y;
            if (direction.equals(Rail.Direction.NE) || direction.equals(Rail.Direction.NW))
                y += offset*0.36f;
            if (direction.equals(Rail.Direction.N))
                y += offset;
            if (direction.equals(Rail.Direction.SW) || direction.equals(Rail.Direction.SE))
                y -= offset*0.36f;
            if (direction.equals(Rail.Direction.S))
                y -= offset;
            return y;
        }

        public float getAngle() {
            return angle;
        }

        public boolean isEnteringCurve() {
            return enteringCurve;
        }

        /**
         * The int angle is widened into the float field; enteringCurve tells whether the tilt
         * leans into the next curve (true) or out of the previous one (false).
         */
        public void setAngle(int angle, boolean enteringCurve) {
            this.angle = angle;
            this.enteringCurve = enteringCurve;
        }

        public HexagonCoord getHexagon() {
            return hexagon;
        }

        public void setHexagon(HexagonCoord hexagon) {
            this.hexagon = hexagon;
        }

        /**
         * setLocation stores the caller's vector reference; calcCurrentLocation passes the train's
         * shared currentLocation, so the value changes on the next calculation.
         */
        private Vector2 location = new Vector2();

        public void setLocation(Vector2 location) {
            this.location = location;
        }

        public Vector2 getLocation() {
            return location;
        }

        private Rail.Direction direction;

        public Rail.Direction getDirection() {
            return direction;
        }

        public void setDirection(Rail.Direction direction) {
            this.direction = direction;
        }

        private Rail.Direction nextDirection;
        private Rail.Direction prevDirection;

        public void setNextDirection(Rail.Direction nextDirection) {
            this.nextDirection = nextDirection;
        }

        public Rail.Direction getNextDirection() {
            return nextDirection;
        }


        public Rail.Direction getPrevDirection() {
            return prevDirection;
        }

        public void setPrevDirection(Rail.Direction prevDirection) {
            this.prevDirection = prevDirection;
        }

        private Vector2 dir;

        public void setDir(Vector2 dir) {

            // Copies into its own vector, created once, so the caller may reuse or free the
            // argument afterwards; calcCurrentLocation relies on this before returning its pooled
            // vector.
            if (this.dir == null) this.dir = new Vector2();
            this.dir.set(dir);
        }

        public Vector2 getDir() {
            return dir;
        }
    }


    /**
     * Sums each vehicle's own weight and the weight of its load into the cached totalWeight, which
     * calcAcceleration reads.
     */
    public void updateTotalWeight() {
        float w = 0;
        for (Vehicle vehicle : vehicles)
            w += vehicle.getWeight() + vehicle.calcTotalLoadWeight();
        this.totalWeight = w;
    }

    /**
     * Collects empty wagons first and removes them in one call, because the copy-on-write list's
     * iterator works on a snapshot and cannot remove elements itself.
     */
    public void removeEmptyWagons() {
        Iterator<Vehicle> it = vehicles.iterator();
        List<Wagon> empties = new ArrayList<>();
        while (it.hasNext()) {
            Vehicle v = it.next();
            if (v instanceof Wagon) {
                Wagon w = (Wagon) v;
                if (w.isEmpty()) empties.add(w);
            }
        }
        vehicles.removeAll(empties);
    }

    public int countLocomotives() {
        int c = 0;
        for (Vehicle v : vehicles)
            if (v instanceof Locomotive)
                c++;
        return c;
    }

    /**
     * Looks at the loads rather than vehicle types, returning true as soon as any vehicle holds a
     * PassengerLoad.
     */
    public boolean hasPassengers() {

        for (Vehicle v : vehicles) {
           for (Load l : v.getLoad()){
               if (l instanceof PassengerLoad)
                   return true;
           }
        }
        return false;
    }

    /**
     * Builds a new list in vehicle order on each call; hasLocomotive and isPassengerTrain use its
     * emptiness or first element.
     */
    public List<Locomotive> getLocomotives() {
        List<Locomotive> list = new ArrayList<>();
        for (Vehicle v : vehicles)
            if (v instanceof Locomotive)
                list.add((Locomotive) v);
        return list;
    }

    public boolean hasLocomotive() {
        return !getLocomotives().isEmpty();
    }

    public void clear() {
        vehicles.clear();
        updateTotalWeight();
    }

    public void addLocomotive(Locomotive loco) {
        addVehicle(loco);
        updateTotalWeight();
    }

    /**
     * Rejects null and appends at the end, then refreshes the cached weight.
     */
    public void addVehicle(Vehicle v) {
        if (v == null) throw new IllegalArgumentException("cannot add null vehicle");
        vehicles.add(v);
        updateTotalWeight();
    }

    public List<Vehicle> getVehicles() {
        return vehicles;
    }

    public float getLength() {
        float l = 0;
        for (Vehicle v : vehicles)
            l += v.getLength();
        return l;
    }

    public int getTotalAxis() {
        int t = 0;
        for (Vehicle v : vehicles)
            t += v.getAxis();
        return t;
    }

    /**
     * Returns the lowest Vmax of all vehicles, starting from a ceiling of 299, so an empty train
     * reports 299.
     */
    public float getAllowedVmax() {
        float vMax = 299;
        for (Vehicle v : vehicles) {
            if (v.getVmax() < vMax)
                vMax = v.getVmax();
        }
        return vMax;
    }

    /**
     * true, if at least one vehicle has a load
     */
    public boolean hasLoad() {
        for (Vehicle v : getVehicles()) {
            if (v.hasLoad())
                return true;
        }
        return false;
    }

    public void removeVehicle(Vehicle vehicle) {
        getVehicles().remove(vehicle);
        updateTotalWeight();
    }

    public int countNonLocoVehicles() {
        int c = 0;
        for (Vehicle vehicle : getVehicles()) {
            if (!(vehicle instanceof Locomotive))
                c++;
        }
        return c;
    }

    private float velocity;
    private float acceleration;
    private List<String> stationIds = new ArrayList<>();
    /**
     * Copy-on-write list, so the many for-each scans in this class iterate a snapshot and do not
     * fail if vehicles are added or removed meanwhile; getVehicles hands out this live list.
     */
    private List<Vehicle> vehicles = new CopyOnWriteArrayList<>();
    /**
     * Map positions indexed in step with currentPath; the movement code reads waypoints and
     * currentPath with the same indices.
     */
    private List<Vector2> waypoints = Collections.emptyList();
    private PassengerTrainType passengerTrainType;


    /**
     * Progress from the current toward the next waypoint as a step fraction: calcCurrentLocation
     * scales the waypoint difference by it, so 0 is at the current waypoint and 1 at the next.
     */
    private float distance = 0;
    /**
     * Indices into waypoints and currentPath; their order, not the sign of velocity, defines
     * getDirection.
     */
    private int currentWaypoint = 0, nextWaypoint = 0;
    private transient Vector2 currentLocation;

    /**
     * seconds at station, LOAD_TIME for loading...
     */
    private float waiting = 0;
    private float mileage = 0;
    private String lastStationId;
    private float nextStationDistance = 0;
    private int lifetimeDays = 0;
    private int lifetimeEarnings = 0;
    private float smoked = 0;
    private boolean cargo;
    private Status status = Status.IDLE;
    private transient boolean needsRepair;

    public List<String> getStationIds() {
        return stationIds;
    }

    /**
     * Treats SPECIAL like EXPRESS, which affects priority, stopping rules and the express flag
     * passed to vehicles when loading passengers.
     */
    public boolean isExpress() {
        return passengerTrainType.equals(PassengerTrainType.EXPRESS) || passengerTrainType.equals(PassengerTrainType.SPECIAL);
    }

    public PassengerTrainType getPassengerTrainType() {
        return passengerTrainType;
    }

    public void setPassengerTrainType(PassengerTrainType passengerTrainType) {
        this.passengerTrainType = passengerTrainType;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    /**
     * start train at first station
     */
    public void toStart() {
        // Requires at least two station ids. Resets the train to the first waypoint heading
        // forward (next = 1) with zero speed and progress, and starts a fresh visited set holding
        // the hexagon at the start.
        String startId = stationIds.get(0);
        if (startId == null || stationIds.size() < 2)
            throw new IllegalStateException("cannot start a train without <2 stationIds");
        lastStationId = startId;
        velocity = 0;
        currentWaypoint = 0;
        nextWaypoint = currentWaypoint + 1;
        distance = 0;
        status = Status.IDLE;
        clearVisitedPath();
        if(visitedPath==null) visitedPath = new HashSet<>();
        visitedPath.add(calcCurrentHexagon(0));
    }


    public boolean canLoadPassengers() {
        return status == Status.IDLE && !cargo;
    }

    public boolean canUnload() {
        return status == Status.IDLE;
    }

    public void startDriving(float distance) {
        // Switches to DRIVING and sets acceleration from the locomotives, then tries one velocity
        // step; calcVelocity multiplies the speed by getDirection(), so it yields zero when
        // nextWaypoint equals currentWaypoint, and the train then falls back to IDLE.
        status = Status.DRIVING;
        acceleration = calcAcceleration();
        // if vehicle not powerful enough ...
        if (calcVelocity(distance) == 0) {
            status = Status.IDLE;
            acceleration = 0;
        }
    }

    private float calcAcceleration() {
        // Coefficient = (2*power - 10*totalWeight/pullCap) / 100, clamped to 0.5..2, then
        // multiplied by 0.5. E.g. power 100, weight 200, pull load 400: (200 - 5)/100 = 1.95,
        // giving acceleration 0.975.
        float power = calcLocoPower();
        float pullCap = calcMaxPullLoad();

        float coeff = (power * 2 - totalWeight * 10 / pullCap) / REFERENCE_WEIGHT;
        if (coeff > 2) coeff = 2; //max
        if (coeff < 0.5f) coeff = 0.5f;
        return DEFAULT_ACCELERATION * coeff;

    }

    public float calcVelocity(float distance) {
        // Adds acceleration to the unsigned speed and caps it at calcMaxVelocity; hitting the cap
        // zeroes acceleration to cruise, while a moving train below the cap with zero acceleration
        // has it recomputed so it can speed up again. The result is stored signed by
        // getDirection(), e.g. speed 12 heading backwards becomes -12, and is also returned.
        float newVel = Math.abs(velocity) + acceleration;
        float maxVel = calcMaxVelocity(distance);
        if (newVel > maxVel) {
            acceleration = 0;
            newVel = maxVel;
        } else if (maxVel > newVel && acceleration == 0 && newVel != 0) {
            // countermeasures for irregular state
            acceleration = calcAcceleration();
        }
        // not too slow if not stopping
        if(acceleration<0 && newVel<MIN_VELOCITY) newVel=MIN_VELOCITY;
        velocity = newVel * getDirection();
        return velocity;
    }

    public float calcMaxVelocity(float distance) {
        // The cap scales with the passed distance: Vmax 120 at 0.5 gives 60, at 0.01 gives 1.2,
        // which is raised to MIN_VELOCITY 5.
        float res = getAllowedVmax() * distance;
        if (res < MIN_VELOCITY) res = MIN_VELOCITY;
        return res;
    }

    public int loadPassengers(PassengerPack pack) {
        // Offers the pack's remaining amount to each passenger vehicle in order, shrinking the
        // pack by what each accepted and stopping once it is empty. The train enters LOADING for
        // LOAD_TIME seconds even when nothing was loaded, and the weight is refreshed for the new
        // passengers.
        int loaded = 0;

        for (Vehicle v : vehicles) {
            if (!isPassengerVehicle(v))
                continue;
            int l = v.loadPassengers(pack.getAmount(), pack.getDestinationStationId(), pack.getTicketPrice(), isExpress());
            if (l > 0) {
                loaded += l;
                pack.remove(l);
            }
            if (pack.getAmount() <= 0)
                break;
        }
        startWaiting(LOAD_TIME, Status.LOADING);
        updateTotalWeight();
        return loaded;
    }

    public boolean isWaiting() {
        return waiting > 0;
    }

    public boolean isBlocked() {
        return Status.BLOCKED.equals(status);
    }

    /**
     * @return WaitComplete, e.g. if time is over and train will continue
     */
    public boolean wait(float time) {
        // Counts the timer down; only a strictly negative result ends the wait, so waiting 0.25
        // minus 0.25 leaves 0 and returns false, and the following call returns true and sets
        // IDLE.
        waiting -= time;
        if (waiting < 0) {
            waiting = 0;
            status = Status.IDLE;
            return true;
        }
        return false;
    }

    public void setWaypoints(List<Vector2> waypoints) {
        this.waypoints = waypoints;
    }

    public List<Vector2> getWaypoints() {
        return waypoints;
    }

    /**
     * distance  from currentCoord to next TrackCoord
     */
    public float getDistance() {
        return distance;
    }

    public int getCurrentWaypoint() {
        return currentWaypoint;
    }

    public Vector2 getCurrentWaypointCoord() {
        return waypoints.get(currentWaypoint);
    }

    private List<HexagonCoord> currentPath = Collections.emptyList();

    public HexagonCoord getCurrentHexagonCoord() {
        // An index outside currentPath sets the transient needsRepair flag and returns null
        // instead of throwing; clearNeedsRepair resets the flag.
        if(currentWaypoint<0 || currentWaypoint>=currentPath.size() ) {
            needsRepair=true;
            return null;
        }
        return currentPath.get(currentWaypoint);
    }
    public HexagonCoord getNextHexagonCoord() {
        if(nextWaypoint<0 || nextWaypoint>=currentPath.size() ) {
            needsRepair=true;
            return null;
        }
        return currentPath.get(nextWaypoint);
    }

    public void setCurrentWaypoint(int current) {
        // Also records the hexagon at the new index in visitedPath, so the index must be valid for
        // currentPath.
        currentWaypoint = current;
        if(visitedPath==null) visitedPath = new HashSet<>();
        visitedPath.add(currentPath.get(current));
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getNextWaypoint() {
        return nextWaypoint;
    }

    /**
     * @return true, if further waypoints  (waypoints.size()>nextWaypoint)
     */
    public boolean nextWaypoint() {
        // Moves both indices one step by the sign of velocity. Forward, current stops at the last
        // waypoint and false is returned there without moving next; backward, reaching index 0
        // returns false likewise. Zero velocity changes nothing and returns true.
        if (velocity > 0) {
            if (currentWaypoint < waypoints.size() - 1)
                currentWaypoint++;
            if (currentWaypoint == waypoints.size() - 1)
                return false;
            nextWaypoint++;
        } else if (velocity < 0) {
            currentWaypoint--;
            if (currentWaypoint == 0)
                return false;
            nextWaypoint--;
        }
        return true;

    }

    /**
     * Reused result object of calcCurrentLocation, created on first use.
     */
    private LocationAndDirection locationAndDirection;

    /**
     *
     * @param minusVehicles 0 for first vehicle
     */
    public LocationAndDirection calcCurrentLocation(int minusVehicles) {
        // Only the lead vehicle (minusVehicles 0) gets a position while the train is not DRIVING;
        // trailing ones return null.
        if(minusVehicles>0 && !isDriving()) return null;

        Vector2 location = calcCurrentWaypointLocation(0);
        if (location == null) return null;
        if (locationAndDirection == null)
            locationAndDirection = new LocationAndDirection();

        float correction = 0;
        // Sums the half-lengths of each adjacent pair from the front up to vehicle minusVehicles,
        // giving the distance between their centres. E.g. iso lengths 40, 30, 30 with
        // minusVehicles 2: 35 + 30 = 65, scaled to 2.08 steps.
        for (int i = 1; i < vehicles.size() && i <= minusVehicles; i++) {
            Vehicle prevV = vehicles.get(i - 1);
            Vehicle v = vehicles.get(i);
            float vehicleGap = v.getIsoLength()/2 + prevV.getIsoLength()/2 ;
            correction+=vehicleGap;
        }
        correction *= TRAIN_LENGTH_SCALE;

        // If the offset fits inside the current step, the position is interpolated between current
        // and next waypoints; otherwise the code steps back one waypoint at a time against the
        // travel direction, adding one step each time. With progress 0.5 and 2.08: -1.58, then
        // -0.58 one step back, then 0.42 two steps back, interpolated between those waypoints.
        float corrDistance = distance - correction;
        // Scratch vector from the libGDX pool; setDir copies it before it is freed at the end.
        Vector2 v = Pools.obtain(Vector2.class);
        v.setZero();
        int backInTrack = 0;
        if (corrDistance >= 0) {
            v.set(waypoints.get(nextWaypoint)).sub(waypoints.get(currentWaypoint)).scl(corrDistance); //  one tile len
            location.add(v);
        } else if (corrDistance < 0) {
            int w = backInTrack = 1;
            while (corrDistance < 0 ) {
                // we have to go back on tracks...
                backInTrack = -getDirection()*w;
                location = calcCurrentWaypointLocation(backInTrack);
                if (location == null) {
                    return null;
                }
                corrDistance++;
                v.set(waypoints.get(nextWaypoint + backInTrack)).sub(waypoints.get(currentWaypoint + backInTrack)).scl(corrDistance); //  one tile len
                location.add(v);
                w++;
            }
        }
        locationAndDirection.setLocation(location);
        locationAndDirection.setDir(v);
        locationAndDirection.setHexagon(calcCurrentHexagon(backInTrack));
        // The direction comes from the waypoint pair at the final offset, with N when it cannot be
        // determined; next and prev use the pairs one step ahead of and behind that offset in the
        // travel direction.
        locationAndDirection.setDirection(calcDirection(backInTrack)==null? Rail.Direction.N :calcDirection(backInTrack));
        Rail.Direction next = calcDirection(getDirection()+backInTrack);
        Rail.Direction prev = calcDirection(backInTrack-getDirection());
        // The tilt defaults to 0 and is set only in the last 20% of a step, leaning into a change
        // to the next direction, or in the first 20%, leaning out of a change from the previous
        // one. Util.interpolateAngle receives the fraction of that zone covered, e.g. progress 0.9
        // gives (0.9-0.8)/0.2 = 0.5 with the bounds 0 and alpha/2-10.
        locationAndDirection.setAngle(0, false);
        Rail.Direction d = locationAndDirection.getDirection();
        if (corrDistance > NEXT_CURVE_START) {
            if (next != null && next != d) {
                int alpha = Rail.curveAngle(d, next);
                if (alpha != 0) {
                    alpha = Util.interpolateAngle(0,(alpha/2-10),(corrDistance-NEXT_CURVE_START)/(1f-NEXT_CURVE_START));
                    locationAndDirection.setAngle(alpha,true);
                }
            }
        }else if (corrDistance < PREV_CURVE_END) {
            if (prev != null && prev != d) {
                int alpha = Rail.curveAngle(prev, d);
                if (alpha != 0) {
                    alpha = Util.interpolateAngle(-alpha/2,0, (corrDistance)/PREV_CURVE_END);
                    locationAndDirection.setAngle(alpha,false);
                }
            }
        }


        Pools.free(v);
        return locationAndDirection;
    }

    private Rail.Direction calcDirection(int offset) {
        // Classifies the vector between the waypoint pair at the offset: zero x gives N or S by
        // the sign of y (null if y is also 0); otherwise east or west by x and north only for
        // positive y, so a flat horizontal step counts as SE or SW. Indices outside the waypoints
        // give null.
        Rail.Direction dir = null;

        if (nextWaypoint+offset>=0 && nextWaypoint+offset < waypoints.size() && currentWaypoint+offset>=0 && currentWaypoint+offset < waypoints.size()) {
            float xs = waypoints.get(nextWaypoint+offset).x - waypoints.get(currentWaypoint+offset).x;
            float ys = waypoints.get(nextWaypoint+offset).y - waypoints.get(currentWaypoint+offset).y;
            if (xs == 0) {
                if (ys > 0 ) dir = Rail.Direction.N;
                if (ys < 0 ) dir = Rail.Direction.S;
            } else {
                dir = xs > 0 ? (ys > 0 ? Rail.Direction.NE : Rail.Direction.SE) :
                        (ys > 0 ? Rail.Direction.NW : Rail.Direction.SW);
            }
        }
        return dir;
    }

    public Vector2 calcCurrentWaypointLocation(int offset) {

        // Writes into the single transient currentLocation vector, so each call overwrites the
        // previous result; returns null for an index outside the waypoints.
        if(currentWaypoint+offset<0 || currentWaypoint+offset>=waypoints.size() ) return null;
        if (currentLocation == null)
            currentLocation = new Vector2();
        currentLocation.set(waypoints.get(currentWaypoint + offset));
        return currentLocation;

    }

    public HexagonCoord calcCurrentHexagon(int offset) {
        if(currentWaypoint+offset<0 || currentWaypoint+offset>=currentPath.size())
            return null;
        return currentPath.get(currentWaypoint + offset);
    }

    public void setNextWaypoint(int next) {
        this.nextWaypoint = next;
    }

    public int getDirection() {
        // 1 forward, -1 backward, 0 when both indices are equal.
        if(nextWaypoint>currentWaypoint) return 1;
        if(nextWaypoint<currentWaypoint) return -1;
        return 0;
    }


    public void startWaiting(float i, Status status) {
        this.waiting = i;
        this.status = status;
    }

    public void stop() {
        velocity = 0;
        acceleration = 0;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isPassengerTrain() {
        // A train counts as a passenger train either with a coach or when its first locomotive
        // carries railcars.
        return hasCoaches() || getLocomotives().get(0).getRailcars() > 0;
    }

    public boolean hasCoaches() {
        for (Vehicle v : vehicles) {
            if (v instanceof Coach)
                return true;
        }
        return false;
    }

    public boolean hasWagons() {
        for (Vehicle v : vehicles) {
            if (v instanceof Wagon)
                return true;
        }
        return false;
    }


    /**
     * return list of stationIds, which the train will stop
     */
    public List<String> getDestinationStationIds(String stationId) {
        // Lists the stations after the given one in the travel direction; stationIds [A,B,C] from
        // B gives [C] forward and [A] otherwise. A null id returns the whole route; an id not on
        // the route gives every station forward (index -1 + 1 = 0) and none otherwise.
        List<String> list = new ArrayList<>();
        if (stationId != null) {
            int index = stationIds.indexOf(stationId) + (getDirection() > 0 ? 1 : -1);
            while (index >= 0 && index < stationIds.size()) {
                list.add(stationIds.get(index));
                index += getDirection() > 0 ? 1 : -1;
            }
        } else {
            list.addAll(stationIds);
        }
        return list;
    }


    /**
     * total number of available seats
     */
    public int calcMaxPassengers() {
        int max = 0;
        for (Vehicle vehicle : vehicles) {
            if (isPassengerVehicle(vehicle)) {
                max += vehicle.getMaxLoad();
            }
        }
        return max;
    }

    public static boolean isPassengerVehicle(Vehicle v) {
        // Railcar locomotives count as passenger vehicles alongside coaches, for loading, capacity
        // and utilisation.
        return v instanceof Coach || (v instanceof Locomotive && ((Locomotive) v).getRailcars() > 0);
    }

    /**
     * total number of loaded passengers
     */
    public int calcLoadedPassengers() {
        int max = 0;
        for (Vehicle vehicle : vehicles) {
            if (isPassengerVehicle(vehicle))
                max += vehicle.calcTotalLoad();
        }
        return max;
    }

    public int calcUtilisation() {
        // Integer percentage, truncated; e.g. 30 of 120 seats gives 25.
        if (isPassengerTrain())
            return calcLoadedPassengers() * 100 / calcMaxPassengers();
        else
            return 0;
    }

    public boolean stopsAtStation(String id) {
        // Wagon trains stop where they have load to deliver or at the final station; express and
        // special trains stop only at their listed stations; all others stop everywhere.
        if (hasWagons())
            return hasLoadForStation(id) || id.equals(findDestinationStationId()) ;
        else if (isExpress()) {
            return stationIds.contains(id);
        } else {
            return true;
        }
    }

    public boolean hasLoadForStation(String id) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.hasLoadForStation(id))
                return true;
        }
        return false;
    }

    public String findStartStationId() {
        return stationIds.get(0);
    }

    public String findDestinationStationId() {
        return stationIds.get(stationIds.size() - 1);
    }

    /**
     * @return stationId of next station (not current one)
     */
    public String findNextStationId(String currentStationId) {
        // Steps one entry along the route from the given station; with direction 0 there is no
        // next station and null is returned.
        if (getDirection() > 0)
            return stationIds.get(stationIds.indexOf(currentStationId) + 1);
        if (getDirection() < 0)
            return stationIds.get(stationIds.indexOf(currentStationId) - 1);
        return null;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isUnloading() {
        return status == Status.UNLOADING;
    }

    public boolean isDriving() {
        return status == Status.DRIVING;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isIdle() {
        return status == Status.IDLE;
    }

    public int calcCargoAmount(Cargo.Type cargoType) {
        int sum = 0;
        for (Vehicle vehicle : vehicles) {
            if (vehicle instanceof Wagon) {
                sum += ((Wagon) vehicle).calcCargoAmount(cargoType);
            }
        }
        return sum;
    }


    public void setCargo(boolean cargo) {
        this.cargo = cargo;
    }

    public boolean isCargo() {
        return cargo;
    }

    public void setCurrentPath(List<HexagonCoord> currentPath) {
        // Keeps the train on the same hexagon by finding it in the new path, clamping to 0 when it
        // is missing, and sets next one step along the previous direction, clamped to the path.
        // E.g. old [A,B,C] at B going forward, new [X,B,Y] gives current 1, next 2. Waypoints are
        // cleared, so ones matching the new path must be set with setWaypoints.
        int d = getDirection();
        HexagonCoord current = null;
        if (currentWaypoint >=0 && currentWaypoint< this.currentPath.size()) current = this.currentPath.get(currentWaypoint);

        this.currentPath = currentPath;
        if(current!=null)
            currentWaypoint = currentPath.indexOf(current);

        if (currentWaypoint>=currentPath.size())
            currentWaypoint = currentPath.size()-1;
        if (currentWaypoint <0)
            currentWaypoint = 0;
        nextWaypoint = currentWaypoint + d;
        if (nextWaypoint >= currentPath.size())
            nextWaypoint = currentPath.size()-1;
        if (nextWaypoint <0)
            nextWaypoint = 0;
        waypoints.clear();
    }

    public List<HexagonCoord> getCurrentPath() {
        return currentPath;
    }

    public int distanceFromTo(HexagonCoord a, HexagonCoord b) {
        // TODO: curves
        int ai = currentPath.indexOf(a);
        int bi = currentPath.indexOf(b);
        if(ai==-1 || bi==-1) return 0;
        return Math.abs(ai-bi);
    }

    public float getMileage() {
        return mileage;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public void addMileage(float delta) {
        this.mileage += delta;
    }

    public String getLastStationId() {
        return lastStationId;
    }

    public void setLastStationId(String lastStationId) {
        this.lastStationId = lastStationId;
    }

    public int getLifetimeEarnings() {
        return lifetimeEarnings;
    }

    public void addToLifetimeEarnings(int delta) {
        this.lifetimeEarnings += delta;
    }


    public boolean isRetireAtNextStop() {
        return retireAtNextStop;
    }


    public float getSmoked() {
        return smoked;
    }

    public void setSmoked(float smoked) {
        this.smoked = smoked;
    }

    public void addSmoked(float smoked) {
        this.smoked += smoked;
    }

    public boolean isFull() {
        // Also true for a train with no seats, where both counts are 0.
        return calcMaxPassengers() == calcLoadedPassengers();
    }

    public void prepareTrain(String start, String middle, String end, PassengerTrainType type) {

        // Replaces the route with two or three stations (the middle one is skipped when null) and
        // sets the passenger type.
        stationIds.clear();
        stationIds.add(start);
        if (middle != null)
            stationIds.add(middle);
        stationIds.add(end);
        passengerTrainType = type;

    }

    public boolean needsElectric() {
        for (Locomotive loco : getLocomotives())
            if (loco.getType().equals(Locomotive.Type.ELECTRIC))
                return true;

        return false;
    }

    public float getNextStationDistance() {
        return nextStationDistance;
    }

    public void setNextStationDistance(float nextStationDistance) {
        this.nextStationDistance = nextStationDistance;
    }

    public void addLifetimeDays(int days) {
        this.lifetimeDays += days;
    }

    public float calcEarningsPerYear() {
        if (lifetimeDays == 0)
            return 0;
        // Computed in int arithmetic before widening to float: 1000 earned in 30 days gives
        // 365000/30 = 12166, not 12166.67.
        return 365 * lifetimeEarnings / lifetimeDays;
    }

    public int getLifetimeDays() {
        return lifetimeDays;
    }

    private float totalWeight;

    public float getTotalWeight() {
        return totalWeight;
    }

    /**
     * sum of loco.maxPullLoad
     */
    public int calcMaxPullLoad() {
        int max = 0;
        for (Vehicle vehicle : vehicles) {
            if (vehicle instanceof Locomotive)
                max += ((Locomotive) vehicle).getMaxPullLoad();
        }
        return max;
    }

    private float calcLocoPower() {
        int power = 0;

        for (Vehicle vehicle : vehicles) {
            if (vehicle instanceof Locomotive)
                power += ((Locomotive) vehicle).getPower();
        }
        return power;
    }

    public int calcMaintenancePerDistance() {
        // Counts only locomotives, unlike calcTotalMaintenance.
        int sum = 0;
        for (Vehicle vehicle : vehicles) {
            if (vehicle instanceof Locomotive)
                sum += vehicle.getMaintenancePerDistance();
        }
        return sum;
    }

    public void duplicateLoco(LRMInventory inventory) {
        // Acts only on a train with exactly one locomotive. A copy goes to the front, and if it
        // has railcars, each listed railcar vehicle is looked up in the inventory and copied into
        // positions 1 to n, giving [copy, railcars..., original loco, ...]. addVehicleAt does not
        // refresh the weight, so it is updated once at the end.
        if (countLocomotives() != 1) return;

        Locomotive loco = getLocomotives().get(0);
        addVehicleAt(0, loco.copy());

        if (loco.getRailcars() > 0 && loco.getRailcarVehicles().length > 0) {
            for (int i = 0; i < loco.getRailcars(); i++) {
                Vehicle rv = inventory.findRailcarVehicle(loco.getRailcarVehicles()[i]);
                addVehicleAt(i + 1, rv.copy());
            }
        }
        updateTotalWeight();
    }

    public void addVehicleAt(int pos, Vehicle vehicle) {
        // Inserts without refreshing totalWeight, so callers must call updateTotalWeight
        // afterwards.
        vehicles.add(pos, vehicle);
    }


    @Override
    public int compareTo(Train train1) {
        return getId().compareTo(train1.getId());
    }

    public Wagon getLastWagon() {
        // Scans from the rear and returns the last wagon, or null when there is none.
        int i = vehicles.size() - 1;
        while (i >= 0) {
            if (vehicles.get(i) instanceof Wagon)
                return (Wagon) vehicles.get(i);
            i--;
        }
        return null;
    }

    public boolean needsRepair() {
        return needsRepair;
    }

    public void clearNeedsRepair() {
        needsRepair=false;
    }


    /**
     * Hexagons passed by the train since toStart; the getter and clearVisitedPath recreate the set
     * when it is null.
     */
    private Collection<HexagonCoord> visitedPath = new HashSet<>();

    public Collection<HexagonCoord> getVisitedPath() {
        if(visitedPath==null) visitedPath = new HashSet<>();
        return visitedPath;
    }

    public void clearVisitedPath() {
        if(visitedPath==null) visitedPath = new HashSet<>();
        visitedPath.clear();
    }

    public boolean needsToLoad() {
       return needsToLoad;
    }

    public void setNeedsToLoad(boolean needsToLoad) {
        this.needsToLoad=needsToLoad;
    }

    public String dumpPassengers() {
        // Totals passenger counts per destination over coaches only, skipping railcar locomotives,
        // and formats them as "destination(count) " with a trailing space in HashMap order; e.g. 5
        // and 3 to the same stop give one entry with 8.
        Map<String,Integer> lists = new HashMap<>();
        for(Vehicle v : getVehicles() )     {
            if(v instanceof Coach) {
                Coach c = (Coach) v;
                for(Load load : c.getLoad()) {
                    if(load instanceof PassengerLoad) {
                        PassengerLoad passengerLoad = (PassengerLoad) load;
                        int amount = passengerLoad.amount;
                        String target = passengerLoad.destination;
                        Integer t = lists.get(target);
                        if(t==null) t=0;
                        t+=amount;
                        lists.put(target,t);
                    }
                }

            }
        }
        String res="";
        for(String target : lists.keySet())
            res+=target+ "("+lists.get(target)+") ";
        return res;
    }
}
