/*
 * A popup listing the player's cash items in a vertical scroll pane, iterated from the last list
 * entry to the first. Each row shows date, translated text, signed amount and the balance after
 * the booking. After building the table it makes itself the global input processor.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import de.elvevio.railroad.model.CashItem;

import org.apache.commons.lang3.StringUtils;

public class CashItemsUI extends PopupWindowUI {

    /**
     * Holds the input processor that was active when the popup was created.
     */
    private final InputProcessor inputProcessor;
    private Table scrollTable;
    private ScrollPane scroller;

    public CashItemsUI(GameScreen gameScreen) {
        super(gameScreen);
        this.inputProcessor = Gdx.input.getInputProcessor();
        update();
    }

    private void update() {
        super.update(i8n("cash_items"), false, false);
        scrollTable = new Table();
        for (int i = game.getPlayer().getCashItems().size()-1; i >= 0; i--) {
            addEntryToTable(game.getPlayer().getCashItems().get(i));
        }
        scroller = new ScrollPane(scrollTable);
        scroller.setSize(bg.getWidth() - 2*margin, bg.getHeight() - bs() - margin);
        scroller.setPosition(bg.getX() + margin, bg.getY() + margin);
        scroller.setScrollingDisabled(true, false);
        // Scroll focus lets the mouse wheel scroll the list without first tapping it.
        setScrollFocus(scroller);
        addActor(scroller);
        Gdx.input.setInputProcessor(this);
    }


    private void addEntryToTable(CashItem cashItem) {

        Label label = new Label(cashItem.getDate() + " ", labelStyle);
        scrollTable.add(label).left();

        // The key is "ci_" plus the raw text, with the raw text as default; an empty translation
        // also falls back to the raw text.
        String text = game.i8n("ci_"+cashItem.getText(), cashItem.getText());
        if (StringUtils.isEmpty(text) ) {
            text = cashItem.getText();
        }
        label = new Label(text+" ", labelStyle);
        scrollTable.add(label).left();

        // Only positive amounts get a "+"; negative ones carry their own minus, and zero shows as
        // "0".
        label = new Label(" "+(cashItem.getAmount() > 0 ? "+" : "")+cashItem.getAmount(), labelStyle);
        scrollTable.add(label).right();

        // Balance after the item: a totalBefore of 1000 and an amount of -250 show 750.
        label = new Label(" "+(cashItem.getTotalBefore() + cashItem.getAmount()) , labelStyle);
        scrollTable.add(label).right().row();
    }
}
