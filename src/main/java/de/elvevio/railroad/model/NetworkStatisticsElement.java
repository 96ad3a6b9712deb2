/*
 * Keeps rolling windows of the last 2500 samples of speed, passengers, goods, line numbers and
 * utilization, and computes averages or sums over them. addStatistics feeds the first four windows
 * per sample and addUtilization feeds the fifth. The calc methods and getLine only read the
 * windows.
 */
package de.elvevio.railroad.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class NetworkStatisticsElement {
	private static final int QUEUE_SIZE = 2500;
	private Queue<Integer> speeds = new ArrayBlockingQueue<Integer>(QUEUE_SIZE);
	private Queue<Integer> passengers = new ArrayBlockingQueue<Integer>(QUEUE_SIZE);
	private Queue<Integer> goods = new ArrayBlockingQueue<Integer>(QUEUE_SIZE);
	private Queue<Integer> lines = new ArrayBlockingQueue<Integer>(QUEUE_SIZE);
	private Queue<Integer> utilization = new ArrayBlockingQueue<Integer>(QUEUE_SIZE);

	
	public void addStatistics(int line, int speed, int passengers, int goods) {
		// ArrayBlockingQueue rejects add when full, so the oldest entry is polled first to keep a
		// sliding window.
		if (this.speeds.size()>=QUEUE_SIZE) this.speeds.poll();
		this.speeds.add(speed);
		if (this.passengers.size()>=QUEUE_SIZE) this.passengers.poll();
		this.passengers.add(passengers);
		if (this.goods.size()>=QUEUE_SIZE) this.goods.poll();
		this.goods.add(goods);
		
		if (this.lines.size()>=QUEUE_SIZE) this.lines.poll();
		if (goods==0) {
			// only passenger trains update the line
			this.lines.add(line);
		}
	}

	public int calcAverageSpeed() {
		int cnt = 0;
		int sum = 0;
		for (Integer i : speeds) {
			sum += i;
			cnt++;
		}
		// Integer division truncates, so speeds 3 and 4 average to 3; an empty window gives 0.
		return cnt != 0 ? sum / cnt : 0;
	}

	public int calcAveragePassengers() {
		int cnt = 0;
		int sum = 0;
		for (Integer i : passengers) {
			sum += i;
			cnt++;
		}
		return cnt != 0 ? sum / cnt : 0;
	}

	public int calcAverageGoods() {
		int cnt = 0;
		int sum = 0;
		for (Integer i : goods) {
			sum += i;
			cnt++;
		}
		return cnt != 0 ? sum / cnt : 0;
	}

	public int calcUtilization() {
		int sum = 0;
		for (Integer i : utilization) {
			sum += i;
		}
		// Returns the sum over the window, not an average.
		return sum;
	}
	
	public int getLine(int defaultLine) {
		if (lines.contains(defaultLine)) return defaultLine;
		if (lines.isEmpty()) return 0;
		// Otherwise returns an arbitrary recorded line, taken from HashSet iteration order.
		return getLines().iterator().next();
	}
	
	public Collection<Integer> getLines() {
		return new HashSet<Integer>(lines);
	}

	public void addUtilization(int used) {
		if (this.utilization.size()>=QUEUE_SIZE) this.utilization.poll();
		this.utilization.add(used);
	}


}
