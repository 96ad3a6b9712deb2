package de.elvevio.railroad.payment;

import java.io.Serializable;

/**
 * this POJO class describes a purchase of an article in a shop.
 */
public class PaymentInfo implements Serializable {
	/**
	 * name of the shop.
	 */
	private final String shopname;
	private final String articleId;
	private final int amount;
	/**
	 * All fields are final, so an instance never changes after construction; amount is not
	 * range-checked.
	 */
	public PaymentInfo(String shopname, String articleId, int amount) {
		this.shopname = shopname;
		this.articleId = articleId;
		this.amount = amount;
	}
	public String getShopname() {
		return shopname;
	}
	public String getArticleId() {
		return articleId;
	}
	public int getAmount() {
		return amount;
	}

}
