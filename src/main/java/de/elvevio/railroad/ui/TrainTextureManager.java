/*
 * Loads and caches vehicle sprite sheets and returns the 64×64 frame for a vehicle facing a given
 * direction. A single eagerly created instance owns every cached texture until dispose releases
 * them.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import de.elvevio.railroad.model.Rail;

import java.util.HashMap;
import java.util.Map;

public class TrainTextureManager implements Disposable {

	private static TrainTextureManager instance = new TrainTextureManager();
	
	private Map<String,TextureRegion[][]> cache = new HashMap<String, TextureRegion[][]>();
	
	private TrainTextureManager() {
	}
	
	public static TrainTextureManager getInstance(){
		return instance;
	}
	
	/**
	 * On first request the sheet vehicles/<name>_iso.png is loaded and split into 64-pixel cells:
	 * row 0 holds S and N, row 1 NW and NE, row 2 SW and SE. Other directions yield null.
	 */
	public TextureRegion findTextureForVehicle(String vehicleName, Rail.Direction direction) {
		TextureRegion[][] vehicleRegions = cache.get(vehicleName);
		if (vehicleRegions == null) {
			Texture alltextures = new Texture(Gdx.files.internal("vehicles/"+vehicleName+"_iso.png"));
			vehicleRegions = TextureRegion.split(alltextures,64,64);
			cache.put(vehicleName, vehicleRegions);
		}
		if (vehicleRegions==null) return null;
		
		switch(direction) {
			case S: return vehicleRegions[0][0];
			case N: return vehicleRegions[0][1];
			case NW: return vehicleRegions[1][0];
			case NE: return vehicleRegions[1][1];
			case SW: return vehicleRegions[2][0];
			case SE: return vehicleRegions[2][1];
		}
		return null;
	}

	@Override
	public void dispose() {
		// All regions of one grid share the sheet's texture, so disposing the first cell's texture
		// frees the whole sheet.
		for (String s : cache.keySet()) {
			cache.get(s)[0][0].getTexture().dispose();
		}
		cache.clear();
	}

	
}
