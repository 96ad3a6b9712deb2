package de.elvevio.railroad.model;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A science of sciencedef.xml: its cost in science points, the science it depends on and its
 * image; "" means no dependency or no image.
 */
@Root(name="science")
public class Science implements Serializable {

	@Attribute(name="id")
	private String id;

	@Attribute(name="cost")
	private int cost;

	@Attribute(name="dependency", required=false)
	private String dependency = "";

	@Attribute(name="img", required=false)
	private String img = "";

	public String getId() {
		return id;
	}

	public int getCost() {
		return cost;
	}

	public String getDependency() {
		return dependency;
	}

	public String getImg() {
		return img;
	}

	@Override
	public String toString() {
		return id;
	}
}
