package de.elvevio.tools;

import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

/**
 * Picks its elements at random in proportion to their weights.
 */
public class WeightedCollection<E> {

	private final NavigableMap<Integer, E> map = new TreeMap<Integer, E>();
	private final Random random;
	private int total = 0;

	public WeightedCollection(Random random) {
		this.random = random;
	}

	/**
	 * A weight of 0 or less is ignored.
	 */
	public WeightedCollection<E> add(int weight, E element) {
		if (weight <= 0) return this;
		total += weight;
		map.put(total, element);
		return this;
	}

	public E next() {
		return map.higherEntry(random.nextInt(total)).getValue();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
}
