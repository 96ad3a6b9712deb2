/*
 * Android base activity that builds storage, asset loading, catalog, inventory and shop in init(),
 * and then imports a saved game from a usergame.json file on external storage. The import reads
 * the whole file and walks its top-level keys, passing each one to importJsonObject. That method
 * turns recognised entries into model objects using a Gson set up with three type-choosing
 * deserializers, and stores them under "saved.import.*" keys. The remaining overrides answer
 * platform questions for shared game code: store page, Firebase analytics (set up in onCreate),
 * screen density, back key and music.
 */
package de.elvevio.android.railroadmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Input;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.elvevio.android.storage.CachedStorage;
import de.elvevio.railroad.BaseAssetsManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.ServerBasedXmlCatalog;
import de.elvevio.railroad.ShopService;
import de.elvevio.railroad.model.CargoLoad;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Load;
import de.elvevio.railroad.model.PassengerLoad;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import de.elvevio.storage.MapStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LRMGdxGameActivity extends BaseGdxGameActivity {

	protected ShopService shopService;
	protected LRMInventory userInventory;
	protected ServerBasedXmlCatalog catalog;
	protected BaseAssetsManager assetsManager;
	protected MapStorage mapStorage;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Builds the collaborators in dependency order: the cached storage comes first because
	 * inventory, catalog and the assets update all take it. Missions are loaded before the shop
	 * service is created, and the user-game import runs last, after assets are initialised or
	 * updated.
	 */
	protected void init() {
		mapStorage = new CachedStorage(this);
		assetsManager = new LocalAssetsManager(this);
		userInventory = new LRMInventory(mapStorage, assetsManager);
		catalog= new ServerBasedXmlCatalog(mapStorage, assetsManager);

        // The count of pre-installed mission ids that were loaded is only printed, not checked.
        int loadedMission = assetsManager.loadMissions(catalog.getPreInstalledMissionIds());
        System.out.println("loaded " + loadedMission + " missions");

        shopService = new ShopService(catalog, userInventory, this);

        assetsManager.initOrUpdate(catalog, mapStorage);
        tryToImportUserGame(mapStorage);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ui analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void tryToImportUserGame(MapStorage mapStorage) {
		// Clears the import marker first, so a marker from an earlier run never survives a run
		// where no file is found.
		mapStorage.put("saved.import", null);

		File file = new File(Environment.getExternalStorageDirectory() + "/usergame.json");

		Log.i("LRM/BaseGdxGame", "now looking for " + file.getAbsolutePath() + "...");

		// A missing or unreadable file imports nothing and leaves only the cleared marker.
		if(file.exists() && file.canRead()) {
			Toast.makeText(this, "now importing a user game...", Toast.LENGTH_SHORT).show();

			try {

				FileInputStream fis = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader reader = new BufferedReader(isr);

				String line;
				// Lines are joined again with newlines, so the JSON text reaches the parser
				// intact.
				StringBuilder textBuffer = new StringBuilder();
				try {
					while((line = reader.readLine()) != null) {
						textBuffer.append(line).append("\n");
					}
				} finally {
					reader.close();
				}

				GsonBuilder gsonBuilder = new GsonBuilder();
				// Dates in the saved game must use this pattern: month abbreviation, day, year and
				// 24-hour time.
				gsonBuilder.setDateFormat("MMM dd, yyyy HH:mm:ss");

				// Vehicle, Landmark and Load are resolved by the deserializers below, so each
				// comes out as a concrete or catalog-backed object.
				gsonBuilder.registerTypeAdapter(Vehicle.class, new VehicleDeserializer());
				gsonBuilder.registerTypeAdapter(Landmark.class, new LandmarkDeserializer());
				gsonBuilder.registerTypeAdapter(Load.class, new LoadDeserializer());

				Gson gson = gsonBuilder.create();


				String json = textBuffer.toString();

				// Parsed with org.json first, so each top-level value can be handled by its own
				// converter before Gson sees it.
				JSONObject jutno = new JSONObject(json);

				Iterator<String> keysIter = jutno.keys();
				while(keysIter.hasNext()) {
					String key = keysIter.next();
					Log.i("LRM/BaseGdxGame", "now trying to import from key " + key + "...");

					Object o = jutno.get(key);

					importJsonObject(mapStorage, gson, key, o);
				}
				// Flushed only after every key was imported; on success the method returns before
				// reaching the error path.
				mapStorage.flush();
				return;

			} catch (Exception e) {
				mapStorage.put("saved.import", null);
				Log.e("LRM/BaseGdxGame", "could not import user game", e);
			}

		}
	}

	/**
	 * Keys are expected as "saved.<name>.<part>", and the second segment is taken as the name. For
	 * example, "saved.game.player" gives "game" and matches the player branch. A key with no dot
	 * makes split[1] throw, which ends the whole import, and keys with an unknown part match no
	 * branch and are ignored.
	 */
	private void importJsonObject(MapStorage mapStorage, Gson gson, String key, Object o) throws JSONException {
		String[] split = TextUtils.split(key, "\\.");
		String saved = split[1];
		if(!"game".equals(saved)) saved = split[1];

		if(("saved." + saved + ".landscape").equals(key)) {
			// The marker holds the current time in milliseconds and is set only when a landscape
			// entry is present, so an import without one leaves the marker null.
			mapStorage.put("saved.import", Long.toString(System.currentTimeMillis()));
			// A string value names a bundled map that the assets manager loads with the max-cash
			// flag set. An object value is the landscape itself.
			if(o instanceof String) {
				mapStorage.put("saved.import.landscape", assetsManager.loadLandscape((String) o, true));
			} else {
				mapStorage.put("saved.import.landscape", importJsonLandscape(gson, o));
			}

		}
		if(("saved." + saved + ".mission").equals(key)) {
			mapStorage.put("saved.import.mission", o.toString());
		}
		if(("saved." + saved + ".player").equals(key)) {
			mapStorage.put("saved.import.player", importJsonPlayer(gson, o));
		}
		if(("saved." + saved + ".science").equals(key)) {
			mapStorage.put("saved.import.science", importJsonScience(gson, o));
		}
		if(("saved." + saved + ".railNetwork").equals(key)) {
			mapStorage.put("saved.import.railNetwork", importJsonRailNetwork(gson, o));
		}
		if(("saved." + saved + ".date").equals(key)) {
			// The date is stored as the raw org.json value, without conversion.
			mapStorage.put("saved.import.date", o);
		}
		if(("saved." + saved + ".trains").equals(key)) {
			mapStorage.put("saved.import.trains", importJsonTrains(gson, o));
		}
	}

	/**
	 * Each array element is written back to text and parsed by Gson. A non-array value throws
	 * ClassCastException, and a JSON null element parses to null, which ConcurrentLinkedQueue
	 * rejects.
	 */
	private Queue<Train> importJsonTrains(Gson gson, Object json) throws JSONException {
		Queue<Train> trains = new ConcurrentLinkedQueue<Train>();
		JSONArray jsonArray = (JSONArray) json;
		for(int i=0 ; i<jsonArray.length() ; i++) {
			trains.add(gson.fromJson(jsonArray.get(i).toString(), Train.class));
		}
		return trains;
	}

	private RailNetwork importJsonRailNetwork(Gson gson, Object json) {
		return gson.fromJson(json.toString(), RailNetwork.class);
	}

	private List<Science> importJsonScience(Gson gson, Object json) throws JSONException {
		List<Science> list = new ArrayList<Science>();
		JSONArray jsonArray = (JSONArray) json;
		for(int i=0 ; i<jsonArray.length() ; i++) {
			list.add(gson.fromJson(jsonArray.get(i).toString(), Science.class));
		}
		return list;
	}

	private Player importJsonPlayer(Gson gson, Object json) {
		return gson.fromJson(json.toString(), Player.class);
	}

	private Landscape importJsonLandscape(Gson gson, Object json) {
		return gson.fromJson(json.toString(), Landscape.class);
	}

	/**
	 * Not static because it needs the activity's catalog. The catalog vehicle with the saved id is
	 * returned after its load is cleared and refilled from the saved "load" array, so other saved
	 * vehicle fields are not applied.
	 */
	class VehicleDeserializer implements JsonDeserializer<Vehicle> {

		@Override
		public Vehicle deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
			JsonObject asJsonObject = jsonElement.getAsJsonObject();
			String id = asJsonObject.get("id").getAsString();
			Vehicle vehicle = catalog.findVehicle(id);

			JsonArray load = jsonElement.getAsJsonObject().get("load").getAsJsonArray();
			vehicle.clearLoad();

			LoadDeserializer loadDeserializer = new LoadDeserializer();
			for (JsonElement jsonElement1 : load) {
				// Elements that the load deserializer cannot type are added as null.
				vehicle.getLoad().add(loadDeserializer.deserialize(jsonElement1, Load.class, jsonDeserializationContext));
			}
			return vehicle;
		}
	}

    /**
     * Picks the subclass by which field is present. currentPopulation is checked first, so an
     * object with both fields becomes a Village, and one with neither yields null.
     */
    static class LandmarkDeserializer implements JsonDeserializer<Landmark> {

		@Override
		public Landmark deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

			if(jsonElement.getAsJsonObject().has("currentPopulation")) {
				return jsonDeserializationContext.deserialize(jsonElement, Village.class);
			}
			if(jsonElement.getAsJsonObject().has("look")) {
				return jsonDeserializationContext.deserialize(jsonElement, Industry.class);
			}
			return null;
		}
	}

	/**
	 * A "type" of GENERIC becomes a PassengerLoad and any other value a CargoLoad. Without a type,
	 * the element is logged at debug level and null is returned.
	 */
	static class LoadDeserializer implements JsonDeserializer<Load> {

		@Override
		public Load deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
			if(jsonElement.getAsJsonObject().has("type")) {
				String loadType = jsonElement.getAsJsonObject().get("type").getAsString();
				if("GENERIC".equals(loadType)) {
					return jsonDeserializationContext.deserialize(jsonElement, PassengerLoad.class);
				} else {
					return jsonDeserializationContext.deserialize(jsonElement, CargoLoad.class);
				}
			} else {
				Log.d("LRM/BaseGdxGame", jsonElement.toString());
			}
			return null;
		}
	}

	@Override
	public void gotoShop() {
		// Opens the app's store listing in whatever activity handles a view intent for that
		// address.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.elvevio.android.railroadmanager"));
		startActivity(browserIntent);
	}

    @Override
    public void recordAnalytics(String event, String value) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, value);
        }
        Log.d(getClass().getSimpleName(), "analytics: " + event);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
	public boolean isHiRes() {
		// Density is the display scale factor and only values above 2 count, so 2.0 is not hi-res
		// while 3.0 is.
		float density = getResources().getDisplayMetrics().density;
		return density>2;
	}

	@Override
	public String getPlatformName() {
		return "android";
	}

    @Override
    public int getBackInputKey() {
        return Input.Keys.BACK;
    }

    @Override
    public boolean withMusic() {
        return false;
    }
}
