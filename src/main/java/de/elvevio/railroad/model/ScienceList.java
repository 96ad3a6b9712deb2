/*
 * Maps a sciencedef XML root holding a sciencelist of Science entries for the Simple XML
 * framework; hasScience scans any collection for an id.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="sciencedef")
public class ScienceList implements Serializable {

	@ElementList(name="sciencelist")
	private List<Science> science;

	public List<Science> getScience() {
		return science;
	}

	public void setScience(List<Science> science) {
		this.science = science;
	}

	/**
	 * Case-insensitive; scienceId must be non-null, and an empty collection gives false.
	 */
	public static boolean hasScience(Collection<Science> science, String scienceId) {
		for(Science sci : science) {
			if(scienceId.equalsIgnoreCase(sci.getId()))
				return true;
		}
		return false;		
	}
}
