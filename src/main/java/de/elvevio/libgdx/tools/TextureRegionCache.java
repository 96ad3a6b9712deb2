package de.elvevio.libgdx.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * texture region cache, keyed by graphics path.
 * 
 */
public class TextureRegionCache {

	private static final TextureRegionCache instance = new TextureRegionCache();
	public static TextureRegionCache getInstance() {
		return instance;
	}
	
	private Map<String, TextureRegion> cache = new HashMap<String, TextureRegion>();
	
	/**
	 * get a texture region by path
	 */
	public synchronized TextureRegion get(String gfxPath) {
		return get(gfxPath, null);
	}
	
	/**
	 * get a texture region by path, use a placeholder while loading
	 */
	public synchronized TextureRegion get(String gfxPath, TextureLoader delayed) {
		if (contains(gfxPath)) {
			TextureRegion r = cache.get(gfxPath);
			// A handle of 0 means the texture has no GL object behind it; such an entry is not
			// returned but reloaded below, and the new region replaces the old entry.
			if (r.getTexture().getTextureObjectHandle() != 0){
				return r;
			} else {
				Gdx.app.log(getClass().getSimpleName(), "invalid texture, reloading: " + gfxPath);
			}
		}
		// With a loader the cache is not filled here: loading is handed to the loader and its
		// placeholder is returned instead.
		if (delayed != null) {
			delayed.loadDelayed(gfxPath);
			return delayed.getPlaceholder();
		} else {
			try {
				Texture t = new Texture(gfxPath);
				Gdx.app.log(getClass().getSimpleName(), "loaded texture: " + gfxPath);
				cache.put(gfxPath, new TextureRegion(t));
				return cache.get(gfxPath);
			} catch (GdxRuntimeException e) {
				Gdx.app.log(getClass().getSimpleName(), "could not load texture: " + gfxPath);
				// A failed load is not cached, so the next call with this path tries again.
				return null;
			}
		}
	}

	public boolean contains(String gfxPath) {
		return cache.containsKey(gfxPath);
	}
	
	/**
	 * remove a texture from cache, i.e., clear it from gpu as well
	 */
	public synchronized void remove(String gfxPath) {
		if (cache.containsKey(gfxPath)) {
			cache.get(gfxPath).getTexture().dispose();
			cache.remove(gfxPath);
		}
	}

	/**
	 * clear the whole cache; the textures are not disposed
	 */
	public synchronized void clear() {
		cache.clear();
	}
	
	public interface TextureLoader {
		void loadDelayed(String path);
		TextureRegion getPlaceholder();		
	}
}
