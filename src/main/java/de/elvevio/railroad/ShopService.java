/*
 * Sells catalog items for the user's premium currency: each purchase looks the item up in the
 * catalog, checks the balance against its effective price, then updates the user inventory,
 * deducts the price and queues a tracking record holding the new balance. Buying a landscape also
 * grants each vehicle listed as included in it, through addVehicleToInventory with a price of
 * zero, so those grants cost nothing and are not tracked. Refusals are logged and returned as
 * false rather than thrown.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

public class ShopService implements IShopService {
	private static final String LOG_TAG = "LRM/ShopService";

	/**
	 * Supplies item lookups and effective prices; this class only reads from it.
	 */
	private final CategorizedInventory catalog;
	private final LRMInventory userInventory;
	private final TrackingService trackingService;


	public ShopService(CategorizedInventory catalog, LRMInventory userInventory, IPlatformSpecifics platformSpecifics) {
		this.catalog = catalog;
		this.userInventory = userInventory;
		// Every tracking record carries the app version code read once here.
		this.trackingService = new TrackingService(platformSpecifics.getAppVersionCode());
	}


	/* (non-Javadoc)
	 * @see de.elvevio.railroad.IShopService#buyVehicle(java.lang.String, int)
	 */
	@Override
	public boolean buyVehicle(String vehicleId, int count) {
		int inventoryCurrency = userInventory.getPremiumCurrency();
		Vehicle vehicle = catalog.findVehicle(vehicleId);

		if (vehicle != null) {
			// The price scales with count: an effective price of 50 for 3 vehicles gives 150, and
			// with a balance of 120 the purchase is refused and nothing changes.
			int effectivePrice = catalog.getEffectivePrice(vehicleId) * count;
			if (inventoryCurrency < effectivePrice) {
				Logger.log(LOG_TAG, "not enough diamonds to pay "+effectivePrice+" for "+count+"x"+vehicleId);
				return false;
			}

			addVehicleToInventory(vehicleId, count, effectivePrice);
			return true;
		} else {
			Logger.log(LOG_TAG, "vehicle "+vehicleId+" not found in catalog");
			return false;
		}
	}


	/* (non-Javadoc)
	 * @see de.elvevio.railroad.IShopService#addVehicleToInventory(java.lang.String, int, int)
	 */
	@Override
	public void addVehicleToInventory(String vehicleId, int count, int effectivePrice) {
		Vehicle userVehicle = userInventory.findVehicle(vehicleId);
		if (userVehicle != null) {
			// A vehicle the user already owns has its count raised, e.g. 2 owned plus 3 bought
			// gives 5, instead of a second entry being added.
			userInventory.setVehicleCount(userVehicle.getId(), userVehicle.getCount()+count);
		} else {
			userInventory.addVehicle(vehicleId, count);
		}

		// Zero-price grants, such as vehicles included with a landscape, skip both the deduction
		// and the tracking record.
		if (effectivePrice > 0) {
			userInventory.addPremiumCurrency(-effectivePrice);
			// The balance is read after the deduction, so the record holds the new total.
			trackingService.addToTracking(userInventory.getUniqueUserId(), "bought vehicle " + vehicleId + " x" + count, -effectivePrice, (userInventory.getPremiumCurrency()));
			Logger.log(LOG_TAG, "bought vehicle "+vehicleId+" x"+count+" for " + effectivePrice);
		}
	}


	/* (non-Javadoc)
	 * @see de.elvevio.railroad.IShopService#buyLandscape(java.lang.String)
	 */
	@Override
	public boolean buyLandscape(String landscapeId) {
		int inventoryCurrency = userInventory.getPremiumCurrency();
		Landscape landscape = catalog.findLandscape(landscapeId);

		if (landscape != null) {
			// Unlike buyVehicle, a landscape is priced as a single item with no count.
			int effectivePrice = catalog.getEffectivePrice(landscapeId);
			if (inventoryCurrency < effectivePrice) {
				Logger.log(LOG_TAG, "not enough diamonds to pay "+effectivePrice+" for landscape "+landscapeId);
				return false;
			}
			Logger.log(LOG_TAG, "bought landscape "+landscapeId+" for " + Integer.toString(effectivePrice));
			userInventory.addLandscape(landscapeId);
			userInventory.addPremiumCurrency(-effectivePrice);
			trackingService.addToTracking(userInventory.getUniqueUserId(), "bought landscape " + landscapeId, -effectivePrice, (userInventory.getPremiumCurrency()));
			// Included vehicles come from a comma-separated list, and each one adds a single
			// vehicle free of charge.
			for (String vehicleId : Util.splitCsv(landscape.getIncludedVehicles())) {
				Logger.log(LOG_TAG,"adding included vehicle "+vehicleId);
				addVehicleToInventory(vehicleId, 1, 0);
			}
			return true;
		}
		// An unknown landscape id returns false without logging.
		return false;
	}


	/* (non-Javadoc)
	 * @see de.elvevio.railroad.IShopService#installCustomLandscape(de.elvevio.railroad.model.Landscape, int)
	 */
	@Override
	public boolean installCustomLandscape(Landscape landscape, int price) {
		// The price comes from the caller; the catalog is not consulted for custom landscapes.
		if (userInventory.getPremiumCurrency() < price) {
			Logger.log(LOG_TAG, "not enough diamonds to pay "+price+" for landscape "+ landscape.getId());
			return false;
		}
		Logger.log(LOG_TAG, "installed landscape "+ landscape.getId() +" for " + Integer.toString(price));
		userInventory.addLandscape(landscape.getId());
		userInventory.addPremiumCurrency(-price);
		userInventory.addCustomLandscape(landscape);
		trackingService.addToTracking(userInventory.getUniqueUserId(), "created landscape " + landscape.getId(), -price, userInventory.getPremiumCurrency());
		return true;
	}

}
