/*
 * Maps a pack XML element for the Simple framework: the id attribute fills packId and the items
 * list fills packItemList, both required under Simple's defaults.
 */
package de.elvevio.railroad.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="pack")
public class PackDescriptor {
	@Attribute(name="id")
	private String packId;

	@ElementList(name="items")
	private List<PackItem> packItemList;

	public String getPackId() {
		return packId;
	}

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public List<PackItem> getPackItemList() {
		return packItemList;
	}

	public void setPackItemList(List<PackItem> packItemList) {
		this.packItemList = packItemList;
	}
}
