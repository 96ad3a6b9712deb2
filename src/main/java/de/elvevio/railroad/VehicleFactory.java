/*
 * Builds default starter vehicles, one steam-type locomotive, one wagon and one coach, each with a
 * fixed id and fixed physical values. Every call returns a new object.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Wagon;

public class VehicleFactory {
	
	public static Locomotive createBasicLocomotive() {
		Locomotive l = new Locomotive("cm1Bn2");
		l.setType(Locomotive.Type.STEAM);
		l.setLength(11F);
		l.setPower(120F);
		// Two of its five axles are powered.
		l.setPoweredAxis(2);
		l.setAxis(5);
		l.setStartYear(1870);
		l.setVmax(65F);
		l.setWeight(45F);
		return l;
	}
	
	public static Wagon createBasicWagon(){
		Wagon w = new Wagon("w1");
		w.setAxis(2);
		w.setLength(7.68F);
		w.setWeight(12F);
		w.setVmax(45F);
		w.setMaxLoad(10);
		return w;
	}
	
	public static Coach createBasicCoach() {
		Coach c = new Coach("CDi_pr");
		c.setAxis(2);
		c.setLength(8F);
		c.setWeight(25F);
		c.setVmax(65F);
		c.setMaxLoad(25);
		return c;
	}


}
