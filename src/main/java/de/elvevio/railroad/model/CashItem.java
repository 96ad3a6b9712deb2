/*
 * Serializable record of one cash movement: a text, a date kept as a string, the amount, and the
 * total held before it, all changeable through setters. The explicit serialVersionUID keeps stored
 * records readable while the class stays compatible.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class CashItem implements Serializable {
	static final long serialVersionUID = -6641112301321057610L;
	private String text;
	private String date;
	private int amount;
	private int totalBefore;
	
	public CashItem(String text, String date, int amount, int totalBefore) {
		super();
		this.text = text;
		this.date = date;
		this.amount = amount;
		this.totalBefore= totalBefore;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

	public int getAmount() {
		return amount;
	}

	public int getTotalBefore() {
		return totalBefore;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setTotalBefore(int totalBefore) {
		this.totalBefore = totalBefore;
	}
}
