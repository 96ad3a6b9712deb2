/*
 * Defines the goods types and a Cargo value that pairs a type with a base value. Static sets,
 * filled once in the class initializer, sort types by container (sacks, wooden barrels, barrels,
 * crates) and mark the types that make people happy, which makesHappy queries. Some types, such as
 * gravel or NOTHING, belong to no set. Equality and hashing look only at the type, so two Cargo
 * objects with different base values count as the same in sets and maps.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Cargo implements Serializable {
	public static enum Type {
		potato, planks, beer, gravel, gift, wood, pumpkin, cargo, brick, loam, iron, molybdenum, copper, steel, toy, chemics, grain,
		tomato, strawberry, fish, salt, rice, pineapple, garlic, corn, coffee, carrot, cabbage, wine, meat, milk, cheese, orange, banana, apple, oil,
		mail, coal, scotch, cars, grapes, xmastree, cows, sheep, clothes, eastereggs, tools, furniture, sugarcane, sugar, 
		vodka, diamonds, silver, cotton, bourbon, watches, gold, horses, tea, pasta, machines, rum,
		NOTHING
	}

	/**
	 * Weight that one unit of any cargo adds; CargoPack.calcWeight multiplies a pack's amount by
	 * it.
	 */
	public static final float LOAD_WEIGHT_PER_UNIT=1.0f;
	
	/**
	 * The four container sets are disjoint as filled below, but a type can be in one of them and
	 * in CARGO_MAKING_HAPPY at once, as beer is.
	 */
	public static final Set<Type> CARGO_IN_WOODBARRELS = new HashSet<Cargo.Type>();
	public static final Set<Type> CARGO_IN_BARRELS = new HashSet<Cargo.Type>();
	public static final Set<Type> CARGO_IN_SACKS = new HashSet<Cargo.Type>();
	public static final Set<Type> CARGO_IN_CRATES = new HashSet<Cargo.Type>();
	public static final Set<Type> CARGO_MAKING_HAPPY = new HashSet<Cargo.Type>();
	
	static {
		// The class initializer runs once when Cargo is first used, so the sets are complete
		// before any static method reads them.
		CARGO_IN_SACKS.add(Type.potato);
		CARGO_IN_SACKS.add(Type.pumpkin);
		CARGO_IN_SACKS.add(Type.salt);
		CARGO_IN_SACKS.add(Type.rice);
		CARGO_IN_SACKS.add(Type.garlic);
		CARGO_IN_SACKS.add(Type.corn);
		CARGO_IN_SACKS.add(Type.coffee);
		CARGO_IN_SACKS.add(Type.carrot);
		CARGO_IN_SACKS.add(Type.banana);
		CARGO_IN_SACKS.add(Type.apple);
		CARGO_IN_SACKS.add(Type.mail);
		CARGO_IN_SACKS.add(Type.clothes);
		CARGO_IN_SACKS.add(Type.sugarcane);
		CARGO_IN_SACKS.add(Type.sugar);
		CARGO_IN_SACKS.add(Type.grain);
		CARGO_IN_SACKS.add(Type.tea);
		
		CARGO_IN_WOODBARRELS.add(Type.beer);
		CARGO_IN_WOODBARRELS.add(Type.bourbon);
		CARGO_IN_WOODBARRELS.add(Type.rum);
		
		CARGO_IN_CRATES.add(Type.gift);
		CARGO_IN_CRATES.add(Type.iron);
		CARGO_IN_CRATES.add(Type.molybdenum);
		CARGO_IN_CRATES.add(Type.copper);
		CARGO_IN_CRATES.add(Type.steel);
		CARGO_IN_CRATES.add(Type.toy);
		CARGO_IN_CRATES.add(Type.tomato);
		CARGO_IN_CRATES.add(Type.strawberry);
		// The interleaved wooden-barrel entries (fish, wine, scotch, vodka) go into
		// CARGO_IN_WOODBARRELS, not into the crates set.
		CARGO_IN_WOODBARRELS.add(Type.fish);
		CARGO_IN_CRATES.add(Type.machines);
		CARGO_IN_CRATES.add(Type.pineapple);
		CARGO_IN_CRATES.add(Type.cabbage);
		CARGO_IN_WOODBARRELS.add(Type.wine);
		CARGO_IN_CRATES.add(Type.meat);
		CARGO_IN_CRATES.add(Type.milk);
		CARGO_IN_CRATES.add(Type.cheese);
		CARGO_IN_CRATES.add(Type.orange);
		CARGO_IN_WOODBARRELS.add(Type.scotch);
		CARGO_IN_CRATES.add(Type.grapes);
		CARGO_IN_CRATES.add(Type.eastereggs);
		CARGO_IN_CRATES.add(Type.tools);
		CARGO_IN_CRATES.add(Type.furniture);
		CARGO_IN_WOODBARRELS.add(Type.vodka);
		CARGO_IN_CRATES.add(Type.diamonds);
		CARGO_IN_CRATES.add(Type.pasta);
		
		CARGO_IN_BARRELS.add(Type.oil);
		CARGO_IN_BARRELS.add(Type.chemics);
		
		CARGO_MAKING_HAPPY.add(Type.beer);
		CARGO_MAKING_HAPPY.add(Type.gift);
		CARGO_MAKING_HAPPY.add(Type.toy);
		CARGO_MAKING_HAPPY.add(Type.strawberry);
		CARGO_MAKING_HAPPY.add(Type.coffee);
		CARGO_MAKING_HAPPY.add(Type.wine);
		CARGO_MAKING_HAPPY.add(Type.banana);
		CARGO_MAKING_HAPPY.add(Type.scotch);
		CARGO_MAKING_HAPPY.add(Type.rum);
		CARGO_MAKING_HAPPY.add(Type.sugar);
		CARGO_MAKING_HAPPY.add(Type.bourbon);
		CARGO_MAKING_HAPPY.add(Type.cars);
		CARGO_MAKING_HAPPY.add(Type.silver);
		CARGO_MAKING_HAPPY.add(Type.vodka);
		CARGO_MAKING_HAPPY.add(Type.diamonds);
		CARGO_MAKING_HAPPY.add(Type.xmastree);
		CARGO_MAKING_HAPPY.add(Type.eastereggs);
		CARGO_MAKING_HAPPY.add(Type.gold);
		CARGO_MAKING_HAPPY.add(Type.tea);
		CARGO_MAKING_HAPPY.add(Type.pasta);
	}
	
	/**
	 * Returns true only for types added to CARGO_MAKING_HAPPY; a null type gives false, since
	 * HashSet accepts a null lookup.
	 */
	public static boolean makesHappy(Type type) {
		return CARGO_MAKING_HAPPY.contains(type);
	}
	
	private Type type;
	private float baseValue;

	public Cargo(Type type, float baseValue) {
		this.type = type;
		this.baseValue= baseValue;
	}
	
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}

	public float getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(float baseValue) {
		this.baseValue = baseValue;
	}

	/**
	 * Compares only the type, null-safely, and ignores baseValue; for example Cargo(beer, 2f)
	 * equals Cargo(beer, 5f).
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		Cargo cargo = (Cargo) o;
		
		if (type != null ? !type.equals(cargo.type) : cargo.type != null) return false;
		
		return true;
	}
	
	/**
	 * Hashes the type alone to stay consistent with equals; a null type hashes to 0.
	 */
	@Override
	public int hashCode() {
		return type != null ? type.hashCode() : 0;
	}

}
