package de.elvevio.railroad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import de.elvevio.railroad.model.Catalog;
import de.elvevio.railroad.model.CatalogEntry;
import de.elvevio.storage.MapStorage;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

/**
 * loads the catalog information from the server if the local information is older than twelve hours. The loaded information is stored in de.elvevio.storage.MapStorage.
 */
public class ServerBasedXmlCatalog extends AbstractCategorizedInventory implements CategorizedInventory {

	private static final String LOG_TAG = "LRM/Catalog";
	/**
	 * Twelve hours in milliseconds: 1000*60*60*12 = 43,200,000, which fits in int before it widens
	 * to long.
	 */
	private static final long ONLINE_CATALOG_CACHE_TTL_MS = 1000*60*60*12;
	private static final String CATALOG_URL = Util.serverUrl("https://catalog.example/catalog4.xml");

	public ServerBasedXmlCatalog(MapStorage mapStorage, BaseAssetsManager assetsManager) {
		super(assetsManager, mapStorage);
		// Loading is synchronous and every failure is only logged, so construction never throws.
		loadCatalog();
	}

	private void loadCatalog() {
		try {
			catalog = assetsManager.loadCatalog();

			// calculate local hash
			long localCatalogHash = 0; 
			// The stored hash must equal the sum of all entry hash codes. The sum ignores order,
			// may wrap in long, and is 0 for an empty catalog.
			for(CatalogEntry entry : catalog.getEntries()) {
				localCatalogHash += entry.hashCode();
			}
			// The catalog field is already assigned when this check throws, so the loaded entries
			// stay in place.
			if (catalog.getHash() != localCatalogHash) {
				Logger.log(LOG_TAG, "calculated hash for local catalog: " + localCatalogHash);
				throw new IllegalStateException("catalog has been manipulated");
			}
		} catch (Exception e) {
			Logger.log(LOG_TAG, "loading catalog threw exception: " + e.getMessage());
		}
	}

	/** Updates the catalog information from the server in a new thread.
	 */
	public void updateCatalogFromServerInBackground() {
		// Returns immediately. The callback only logs and runs only after a server catalog was
		// processed.
		new Thread(() -> updateCatalogFromServer(() -> {
			Logger.log(LOG_TAG, "updated server catalog");
		})).start();
	}
	
	/** loads the catalog information from the server if the local information is older than twelve hours. The loaded information is stored in MapStorage.
	 * This method does not start a new thread itself.
	 * @param r to run once the catalog has been loaded
	 */
	private void updateCatalogFromServer(Runnable r) {
		Logger.log(LOG_TAG, "updating catalog from server...");
		// Epoch milliseconds of the last completed server update. It is written only after a
		// successful parse.
		Long lastResponse = (Long) mapStorage.get("lastCatalogUpdate");
		
		// only update when the cached information has expired
		if (lastResponse == null || lastResponse < System.currentTimeMillis()-ONLINE_CATALOG_CACHE_TTL_MS) {
			// start with the local catalog discounts
			for(CatalogEntry entry : catalog.getEntries()) {
				// Local discounts are written first, so entries without a positive server discount
				// keep their local value.
				mapStorage.put("discount."+entry.getId(), entry.getDiscount());
			}		
			loadAndProcessServerCatalog(() -> {
				// The timestamp is set only on success, so a failed or cancelled request is tried
				// again on the next call.
				mapStorage.put("lastCatalogUpdate", System.currentTimeMillis());
				mapStorage.flush();
				r.run();
			});	
		}
	}
	
	@Override public void fixInventory() {	}
	
	private void loadAndProcessServerCatalog(Runnable catalogueLoaded) {
		Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(CATALOG_URL).build();
		Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {			
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				try {
					InputStream fileContent = httpResponse.getResultAsStream();
					
					Persister persister = new Persister();
					Catalog externalCatalog = persister.read(Catalog.class, fileContent);

					// server discounts override the local ones
					for(CatalogEntry entry : externalCatalog.getEntries()) {
						// Zero or negative server discounts are skipped and leave the stored value
						// unchanged.
						if (entry.getDiscount() > 0) {
							Logger.log(LOG_TAG, "(server catalog) discount for "+entry.getId()+": "+entry.getDiscount());
							mapStorage.put("discount."+entry.getId(), entry.getDiscount());
						}
					}
					mapStorage.flush();
					catalogueLoaded.run();
				} catch (Exception e) {
					Logger.log(LOG_TAG, "Exception: "+e.getMessage());
				}				
			}
			
			@Override
			public void failed(Throwable t) {
				Logger.log(LOG_TAG, "failed: "+t.getMessage());				
			}
			
			@Override
			public void cancelled() {
				Logger.log(LOG_TAG, "cancelled");				
			}
		});
	}



}
