/*
 * Holds one landscape's settings as read from XML by the Simple framework. The annotations map
 * name, hxm, id and descr to required attributes, landmarks to a required element list, and cargo
 * and includedVehicles to optional child elements. The start position, zoom, flags and factors are
 * optional attributes. Fields missing from the XML keep their initializers, so drivingOnRight
 * stays false and the three factors stay 1. The getters and setters pass every field through
 * unchanged except the price factor, which is normalised when read.
 */
package de.elvevio.railroad.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class LandscapeDescriptor {
    @Attribute
    private String name;
    @Attribute
    @SuppressWarnings("unused")
    private String hxm;
    @ElementList
    @SuppressWarnings("unused")
    private List<LandmarkDescriptor> landmarks;
    @Attribute
    @SuppressWarnings("unused")
    private String id;
    @Attribute
    @SuppressWarnings("unused")
    private String descr;
	@Element(required=false)
    @SuppressWarnings("unused")
    private String cargo;
    /**
     * Optional; when the attribute is absent the initializer value false remains, because Simple
     * only assigns the attributes it finds.
     */
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private boolean drivingOnRight = false;
    /**
     * One annotation covers both startX and startZoom, so each is read as its own optional
     * attribute and stays 0 when missing.
     */
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private int startX,startZoom;
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private int startY;
    @Element(required=false)
    @SuppressWarnings("unused")
    private String includedVehicles;
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private float yearlyVillageGrowth;
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private boolean noDefaultMissions;
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private String special;
    /**
     * Defaults to 1 so that a landscape without this attribute leaves prices unscaled;
     * getPriceFactor also treats non-positive stored values as 1.
     */
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private float priceFactor = 1;
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private float startCashFactor = 1;
    @Attribute(required=false)
    @SuppressWarnings("unused")
    private float passengerFactor = 1;

    /**
     * Simple creates the object through this no-argument constructor and then fills in the
     * annotated fields.
     */
    public LandscapeDescriptor() {
    }

    public String getName() {
        return name;
    }

    public String getHxm() {
        return hxm;
    }

    public List<LandmarkDescriptor> getLandmarks() {
        return landmarks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHxm(String hxm) {
        this.hxm = hxm;
    }

    public void setLandmarks(List<LandmarkDescriptor> landmarks) {
        this.landmarks = landmarks;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public boolean isDrivingOnRight() {
        return drivingOnRight;
    }

    public void setDrivingOnRight(boolean drivingOnRight) {
        this.drivingOnRight = drivingOnRight;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getStartY() {
        return startY;
    }

    public String getIncludedVehicles() {
        return includedVehicles;
    }

    public void setIncludedVehicles(String includedVehicles) {
        this.includedVehicles = includedVehicles;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public boolean isNoDefaultMissions() {
        return noDefaultMissions;
    }

    public void setNoDefaultMissions(boolean noDefaultMissions) {
        this.noDefaultMissions = noDefaultMissions;
    }

    public float getPriceFactor() {
        // Falls back to 1 for zero or negative stored values, so prices are never zeroed or
        // sign-flipped: 0 or -2 read as 1, while 1.5 reads as 1.5.
        return priceFactor <= 0 ? 1 : priceFactor;
    }

    public void setPriceFactor(float priceFactor) {
        this.priceFactor = priceFactor;
    }

    public float getYearlyVillageGrowth() {
        return yearlyVillageGrowth;
    }

    public void setYearlyVillageGrowth(float yearlyVillageGrowth) {
        this.yearlyVillageGrowth = yearlyVillageGrowth;
    }

    public float getStartCashFactor() {
        // Unlike getPriceFactor, this returns the stored value with no lower bound;
        // passengerFactor behaves the same way.
        return startCashFactor;
    }

    public void setStartCashFactor(float startCashFactor) {
        this.startCashFactor = startCashFactor;
    }

    public int getStartZoom() {
        return startZoom;
    }

    public void setStartZoom(int startZoom) {
        this.startZoom = startZoom;
    }

    public float getPassengerFactor() {
        return passengerFactor;
    }

    public void setPassengerFactor(float passengerFactor) {
        this.passengerFactor = passengerFactor;
    }
}
