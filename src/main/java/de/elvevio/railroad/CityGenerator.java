/*
 * Builds random city names by joining a random prefix to a random suffix. It takes the German word
 * lists when the language is "de" in any letter case and the English lists otherwise. The Random
 * is unseeded, so names vary between runs and may repeat.
 */
package de.elvevio.railroad;

import java.util.Random;

public class CityGenerator {

	private static final String DE1[] = {"Har","Kol","Wern","Dolm","San","Fahl","Torn","Pel","Kern","Veu","Sonn","Den","Lem","Brom","Wort","Tar","Fuhl","Gon","Edel","Park","Vor","Sinkel","Leer","Bolk","Kass","Dähr","Mond","Löhn","Jün"};
	/**
	 * "bach" appears twice, so it comes up twice as often as the other suffixes.
	 */
	private static final String DE2[] = {"burg","berg","bach","stadt","bach","hof","see","mund","tal","dorf","hausen","heim","furt","dom","kirch","zingen","wald","brück","rath","wein","förde","hafen","ingen"};

	private static final String EN1[] = {"Sit","Sun","North","West","Proud","Barn","Lock","Rest","Mourn","Out","Three","River","Left","Nor","Corn","Darn","Dark","Reep","Link","Pil","Worth","Mear","Gree","Tust","Fleer","Yark"};
	private static final String EN2[] = {"field","borough","wood","sea","ham","side","creek","hill"};
	
	private final Random rnd = new Random();
	private final String lang;
	
	public CityGenerator(String lang) {
		this.lang = lang;
	}

	public String generateCityName() {
		if(lang.equalsIgnoreCase("de")) {
			return DE1[rnd.nextInt(DE1.length)] + DE2[rnd.nextInt(DE2.length)];
		} else {
			return EN1[rnd.nextInt(EN1.length)] + EN2[rnd.nextInt(EN2.length)];
		}
	}
	
}
