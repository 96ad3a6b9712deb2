/*
 * Declares an empty InputAdapter subclass that keeps all inherited callbacks unchanged.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.InputAdapter;

public class IsometricScreen extends InputAdapter {

}
