/*
 * Loads the pack catalogue once through BaseAssetsManager when constructed and answers id and
 * content queries from it. If loading gave null, both queries return empty lists.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.AvailablePacks;
import de.elvevio.railroad.model.PackDescriptor;
import de.elvevio.railroad.model.PackItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PackManager {

	private AvailablePacks availablePacks;
	
	/**
	 * fetches list of available packs
	 */
	public PackManager(BaseAssetsManager baseAssetsManager) {
		
		availablePacks = baseAssetsManager.loadPacks();
		
	}
	
	/**
	 * returns strings ids of alls available packs
	 */
	public List<String> getAvailablePackIds() {
		if (availablePacks==null) {
			return Collections.emptyList();
		}
		List<String> result = new ArrayList<String>();
		for (PackDescriptor packDesc : availablePacks.getPacks()) {
			// Ids are returned in the catalogue's order, duplicates included.
			result.add(packDesc.getPackId());
		}
		return result;
	}

	
	/**
	 * returns all pack' items for the selected pack with given id
	 */
	public List<PackItem> getPackContent(String packId) {
		
		if (availablePacks==null || StringUtils.isEmpty(packId)) {
			return Collections.emptyList();
		}
		
		for (PackDescriptor pack : availablePacks.getPacks()) {
			// Ids match ignoring case, and the first matching pack wins; null, empty and unknown
			// ids all give an empty list.
			if (packId.equalsIgnoreCase(pack.getPackId())) {
				return pack.getPackItemList();
			}	
		}
		return Collections.emptyList();
	}
}
