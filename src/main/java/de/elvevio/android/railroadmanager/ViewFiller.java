/*
 * Fills a given view from an Item and returns the view.
 */
package de.elvevio.android.railroadmanager;

import android.view.View;

import de.elvevio.railroad.model.Item;

public interface ViewFiller {
    View fill(View view, Item item);
}
