package de.elvevio.railroad.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of the catalog: a vehicle, landscape, mission or improvement with its price in
 * diamonds, the count a new player starts with (above 0: preinstalled) and a discount in percent.
 */
@Root(name="entry")
public class CatalogEntry {

	@Attribute(name="id")
	private String id;

	@Attribute(name="type")
	private String type;

	@Attribute(name="price", required=false)
	private int price;

	@Attribute(name="startCount", required=false)
	private int startCount;

	@Attribute(name="discount", required=false)
	private int discount;

	@Attribute(name="new", required=false)
	private boolean isNew;

	@Attribute(name="packExclusive", required=false)
	private boolean packExclusive;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getStartCount() {
		return startCount;
	}

	public int getDiscount() {
		return discount;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isPackExclusive() {
		return packExclusive;
	}

	/**
	 * From the content, not the discount, which the catalog server changes.
	 */
	@Override
	public int hashCode() {
		int result = id.hashCode();
		result = 31 * result + type.hashCode();
		result = 31 * result + price;
		result = 31 * result + startCount;
		result = 31 * result + (isNew ? 1 : 0);
		result = 31 * result + (packExclusive ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CatalogEntry)) return false;
		CatalogEntry that = (CatalogEntry) o;
		return id.equals(that.id) && type.equals(that.type) && price == that.price && startCount == that.startCount
				&& isNew == that.isNew && packExclusive == that.packExclusive;
	}
}
