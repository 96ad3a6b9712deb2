/*
 * Command that buys an amount of shares in one industry at a given price by delegating to
 * TheGame.buyIndustryShare, and passes that call's boolean result back from execute.
 */
package de.elvevio.railroad.model;

import de.elvevio.railroad.TheGame;

public class BuyIndustrySharesCommand extends BaseCommand {

	private final String industryId;
	private final int price;
	private final int amount;

	public BuyIndustrySharesCommand(String industryId, int price, int amount) {
		this.industryId = industryId;
		this.price = price;
		this.amount = amount;
	}

	@Override
	public boolean execute(TheGame game) {
		return game.buyIndustryShare(industryId, price, amount);
	}

}
