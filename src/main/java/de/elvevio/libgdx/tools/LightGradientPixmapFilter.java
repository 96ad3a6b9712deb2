package de.elvevio.libgdx.tools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

public class LightGradientPixmapFilter implements PixmapFilter {

	private final Color color = new Color();
	private final float xmin, xmax, ymin, ymax;

	/**
	 * Draws a vertical lighting gradient onto the pixmap, scaling the color
	 * from ymin at the top to ymax at the bottom. xmin and xmax are not used.
	 */
	public LightGradientPixmapFilter(float xmin, float xmax, float ymin, float ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	@Override
	public void filter(Pixmap pixmap) {
		pixmap.setBlending(Pixmap.Blending.None);
		for (int i = 0; i < pixmap.getWidth(); i++) {
			for (int j = 0; j < pixmap.getHeight(); j++) {
				float gradientFactor = (ymin + ((ymax - ymin) * j) / pixmap.getHeight());

				color.set(pixmap.getPixel(i, j));
				color.mul(gradientFactor, gradientFactor, gradientFactor, 1);
				pixmap.drawPixel(i, j, Color.rgba8888(color));
			}
		}
	}

}
