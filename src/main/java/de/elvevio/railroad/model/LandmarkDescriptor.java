/*
 * Carries one landmark entry as read from XML through Simple XML attribute bindings: type,
 * position, name and population are required, and the cargo, production, six suburb directions,
 * look and size attributes may be left out. A missing optional string stays null and a missing
 * size stays 0. The getters hand these raw values to whatever code builds the landmarks.
 */
package de.elvevio.railroad.model;

import org.simpleframework.xml.Attribute;

public class LandmarkDescriptor {
	/**
	 * Attributes without required = false must be present on the element, or Simple XML rejects it
	 * when reading.
	 */
	@Attribute
	private String type;
	@Attribute
	private int x;
	@Attribute
	private int y;
	@Attribute
	private String name;
	@Attribute
	private int population;
	@Attribute(required = false)
	private String cargo; // optional
	@Attribute(required = false)
	private String production;
	/**
	 * One optional attribute for each of the six hex directions, each holding a plain string read
	 * as it stands.
	 */
	@Attribute(required = false)
	private String suburbN;
	@Attribute(required = false)
	private String suburbS;
	@Attribute(required = false)
	private String suburbNW;
	@Attribute(required = false)
	private String suburbSW;
	@Attribute(required = false)
	private String suburbSE;
	@Attribute(required = false)
	private String suburbNE;

	@Attribute(required = false)
	private String look;
	/**
	 * An optional int that stays 0 when the attribute is absent, and it has a getter but no
	 * setter.
	 */
	@Attribute(required = false)
	private int size;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPopulation() {
		return population;
	}

	public void setPopulation(int population) {
		this.population = population;
	}

	public void setCargo(String cargo) {
		this.cargo = cargo;
	}

	public String getCargo() {
		return cargo;
	}

	public String getProduction() {
		return production;
	}

	public void setProduction(String production) {
		this.production = production;
	}

	public String getSuburbN() {
		return suburbN;
	}

	public void setSuburbN(String suburbN) {
		this.suburbN = suburbN;
	}

	public String getSuburbS() {
		return suburbS;
	}

	public void setSuburbS(String suburbS) {
		this.suburbS = suburbS;
	}

	public String getSuburbNW() {
		return suburbNW;
	}

	public void setSuburbNW(String suburbNW) {
		this.suburbNW = suburbNW;
	}

	public String getSuburbSW() {
		return suburbSW;
	}

	public void setSuburbSW(String suburbSW) {
		this.suburbSW = suburbSW;
	}

	public String getSuburbSE() {
		return suburbSE;
	}

	public void setSuburbSE(String suburbSE) {
		this.suburbSE = suburbSE;
	}

	public String getSuburbNE() {
		return suburbNE;
	}

	public void setSuburbNE(String suburbNE) {
		this.suburbNE = suburbNE;
	}

	public String getLook() {
		return look;
	}

	public void setLook(String look) {
		this.look = look;
	}

	public int getSize() {
		return size;
	}
}
