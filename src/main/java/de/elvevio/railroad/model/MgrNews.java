package de.elvevio.railroad.model;

/**
 * A news item of the news server.
 */
public class MgrNews {

	private String language;
	private String title;
	private String text;

	public String getLanguage() {
		return language;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
