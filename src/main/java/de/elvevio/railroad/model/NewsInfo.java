/*
 * Holds one news item that is either text or an image, plus an optional target. The factory
 * methods leave the unused field null, and the one-argument forms also leave the target null.
 */
package de.elvevio.railroad.model;

public class NewsInfo {
	private String text;
	private String image;
	private String target;

	public NewsInfo(String text, String image, String target) {
		this.text = text;
		this.image = image;
		this.target = target;
	}
	
	public String getTarget() {
		return target;
	}
	
	public String getText() {
		return text;
	}
	
	public String getImage() {
		return image;
	}
	
	public static NewsInfo createTextNewsInfo(String text, String target) {
		return new NewsInfo(text, null, target);
	}
	
	public static NewsInfo createTextNewsInfo(String text) {
		return new NewsInfo(text, null, null);
	}
	
	public static NewsInfo createImageNewsInfo(String image, String target) {
		return new NewsInfo(null, image, target);
	}
	
	public static NewsInfo createImageNewsInfo(String image) {
		return new NewsInfo(null, image, null);
	}

	/**
	 * The target is the only field that can change after construction.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

}
