package de.elvevio.railroad;

import de.elvevio.railroad.model.Landscape;

/**
 * Shop operations for vehicles and landscapes. Only addVehicleToInventory returns nothing; the
 * other methods report failure by returning false.
 */
public interface IShopService {
    /**
     * sets the vehicle as bought and adds it to the railyard inventory
     * @param vehicleName
     * @param numberVehicles
     * @param shopCampaign
     */
    public void addVehicleToInventory(String vehicleName, int numberVehicles, int shopCampaign);

    /**
     * buying given number of vehicles and adds them to the railyard. returns true if success
     * @param vehicleName
     * @param numberOfVehicles
     * @return true if success
     */
    public boolean buyVehicle(String vehicleName, int numberOfVehicles);

    /**
     * buys a landscape
     * @param landscape
     * @return true if success
     */
    public boolean buyLandscape(String landscape);

    /**
     * install a landscape in given slot
     * @param landscape
     * @param slot
     * @return true if success
     */
    public boolean installCustomLandscape(Landscape landscape, int slot);
}
