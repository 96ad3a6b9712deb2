package de.elvevio.railroad.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The catalog of everything the game offers. Its hash is the sum of the entries' hash codes, so a
 * catalog whose entries were changed by hand no longer matches it.
 */
@Root(name="catalog")
public class Catalog {

	@Attribute(name="hash")
	private long hash;

	@ElementList(name="entries", required=false)
	private List<CatalogEntry> entries = new ArrayList<CatalogEntry>();

	public long getHash() {
		return hash;
	}

	public List<CatalogEntry> getEntries() {
		if (entries == null) {
			entries = new ArrayList<CatalogEntry>();
		}
		return entries;
	}

	public CatalogEntry findEntry(String id) {
		for (CatalogEntry entry : getEntries()) {
			if (entry.getId().equals(id)) {
				return entry;
			}
		}
		return null;
	}
}
