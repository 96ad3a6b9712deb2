/*
 * XML-mapped campaign root whose campaignStarters list holds CampaignStarter entries, each pairing
 * a landscape with a mission, filled in by the Simple XML framework.
 */
package de.elvevio.railroad.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="campaign")
public class Campaign {
	@ElementList(name="campaignStarters")
	private List<CampaignStarter> campaignStarters;

	public List<CampaignStarter> getCampaignStarters() {
		return campaignStarters;
	}

	public void setCampaignStarters(List<CampaignStarter> campaignStarters) {
		this.campaignStarters = campaignStarters;
	}
	
}
