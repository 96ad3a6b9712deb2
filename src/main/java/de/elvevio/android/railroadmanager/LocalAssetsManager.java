/*
 * Android loader that opens catalog, science, campaign, pack, mission, vehicle and map files from
 * the app's bundled assets and hands the streams to the base class's parsing methods. Caught
 * exceptions are logged under one tag and turned into a null result, so callers must handle null.
 */
package de.elvevio.android.railroadmanager;

import android.content.Context;
import android.util.Log;

import de.elvevio.railroad.BaseAssetsManager;
import de.elvevio.railroad.model.AvailablePacks;
import de.elvevio.railroad.model.Campaign;
import de.elvevio.railroad.model.Catalog;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.VehicleEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * Assets manager that loads from the app's bundled assets
 */
public class LocalAssetsManager extends BaseAssetsManager {

	private static final String LOG_TAG = "LRM/LocalAssetsManager";
	/**
	 * Used only for getAssets(), and every path below is relative to the assets root.
	 */
	private Context context;

	public LocalAssetsManager(Context c) {
		this.context = c;
	}

	@Override
	protected VehicleEntry loadVehicleEntry(String path) {
		try {
			InputStream is = context.getAssets().open(path);
			return loadVehicleEntry(is);
		} catch (Exception e) {
			Log.e(LOG_TAG, "loading vehicleEntry threw exception", e);
		}
		return null;
	}

	@Override
	public Landscape loadLandscape(String id, boolean withMaxCash) {
		try {
			String prefix = "maps/";
			InputStream is = context.getAssets().open(prefix + id + ".xml");
			InputStream hxm;
			try {
				hxm = context.getAssets().open(prefix + id + ".hxm");
			} catch (IOException e) {
				is.close();
				throw e;
			}
			return loadLandscapeFromStreams(is, hxm, withMaxCash);

		} catch (Exception e) {
			Log.e(LOG_TAG, "loading landscape threw exception", e);
		}
		return null;
	}

	@Override
	public ScienceList loadScienceList() {
		try {
			InputStream is = context.getAssets().open("catalog/sciencedef.xml");
			return loadScienceList(is);

		} catch (Exception e) {
			Log.e(LOG_TAG, "loading ScienceList threw exception", e);
		}
		return null;
	}

	@Override
	public Campaign loadCampaign() {
        try {
            InputStream is = context.getAssets().open("catalog/campaign.xml");
            return loadCampaign(is);

        } catch (Exception e) {
            Log.e(LOG_TAG, "loading campaign threw exception", e);
        }
        return null;
	}

	@Override
	public Catalog loadCatalog() {
		// Only IOException is caught here, unlike the mission and landscape loaders, so any other
		// exception from parsing reaches the caller.
		try {
			InputStream is = context.getAssets().open("catalog/default.xml");
			return loadCatalog(is);

		} catch (IOException e) {
			Log.e(LOG_TAG, "loading catalog threw exception", e);
		}
		return null;
	}

	@Override
	public Mission loadMission(String id) {

		try {
			String prefix = "missions/";
			InputStream is = context.getAssets().open(prefix + id + ".xml");
			return loadMissionFromStream(is);

		} catch (Exception e) {
			Log.e(LOG_TAG, "loading mission threw exception", e);
		}
		return null;
	}

	@Override
	public AvailablePacks loadPacks() {
		try {
			InputStream is = context.getAssets().open("packs/packs.xml");
			return loadPacks(is);

		} catch (IOException e) {
			Log.e(LOG_TAG, "loading packs threw exception", e);
		}
		return null;
	}

}
