/*
 * Holds the list of pack descriptors that the Simple XML framework maps to and from XML, under a
 * list element named packList.
 */
package de.elvevio.railroad.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AvailablePacks {
	@ElementList(name="packList")
	private List<PackDescriptor> packs;

	public List<PackDescriptor> getPacks() {
		return packs;
	}

	public void setPacks(List<PackDescriptor> packs) {
		this.packs = packs;
	}
	
	
}
