/*
 * A popup, opened for a tapped map position, that offers to build a junction or a goods station
 * there. Each offer is a row with an image, a price label and a "build for" button. A button gets
 * a click listener only when its checks pass. A tap calls the game to build, reports success to
 * the ResultListener and closes the popup through the owning screen. Both rows are placed relative
 * to the base popup's background bg, with the junction row at bs() * 3.5 and the goods station row
 * at bs() * 1.5 above its bottom.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.Station;
import de.elvevio.tools.ScaledImage;

public class BuildSpecialStationUI extends PopupWindowUI {

    private final int x;
    private final int y;
    private final ResultListener resultListener;
    private final Station existingStation;
    private TextButton buildJunction;
    private TextButton buildGoodsStation;

    /**
     * Receives true when the chosen build succeeded and false when it failed.
     */
    interface ResultListener {
        void onResult(boolean result);
    }

    public BuildSpecialStationUI(BaseGameScreen gameScreen, int x, int y, ResultListener resultListener, Station existingStation) {
        super(gameScreen);

        this.x = x;
        this.y = y;
        this.resultListener = resultListener;
        this.existingStation = existingStation;
        // Called last, after x, y, the listener and existingStation are set, because update reads
        // all of them.
        update(i8n("question"));
    }

    @Override
    protected void update(String s) {
        // Builds the base popup first; everything below is positioned against bg and sized with
        // bs() and margin.
        super.update(s, true, false);

        ScaledImage junctionImage = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/junction.png")));
        junctionImage.setSize(bs() * 1.5f, bs());
        junctionImage.setPosition(bg.getX() + bs() / 2, bg.getY() + bs() * 3.5f);
        addActor(junctionImage);

        // The junction price appears in this label, the button text and the cash check.
        String text = game.i8n("build_junction_here_question", "").replace("§a", Integer.toString(TheGame.JUNCTION_COST));
        Label label = new Label(text, labelStyle);
        label.setSize(bs() * 5, bs());
        label.setAlignment(Align.center);

        label.setPosition(bg.getX() + bs() * 3, bg.getY() + bs() * 3.5f);
        addActor(label);


        // The "§p" placeholder in the button text is replaced by the price, so with a cost of 500
        // "for §p" reads "for 500".
        buildJunction = new TextButton(i8n("build_for").replace("§p", Integer.toString(TheGame.JUNCTION_COST)), buttonStyle);
        buildJunction.setPosition(bg.getRight() - margin - bs() * 4, bg.getY() + bs() * 3.5f);
        buildJunction.setSize(bs() * 4, bs());
        // The junction button is disabled if the spot is not buildable, if cash is below its price, or
        // if the station here is already a junction.
        if (!game.canBuildJunction(x, y) || game.getPlayer().getCash() < TheGame.JUNCTION_COST || (existingStation != null && existingStation.isJunction())) {
            buildJunction.setDisabled(true);
        } else {
            // A disabled button gets no listener, so tapping it has no effect.
            buildJunction.addListener(new SimpleClickListener(this, () -> {
                Gdx.app.log("LRM/BaseGameUI", "tapped build junction");
                // The result is reported before the popup closes; closePopupWindow2 disposes this
                // popup and sends input back to the next layer.
                resultListener.onResult(game.buildJunction(x, y));
                gameScreen.closePopupWindow2();
            }));
        }
        addActor(buildJunction);

        ScaledImage goodsstationImage = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/goodsstation.png")));
        goodsstationImage.setSize(bs() * 1.5f, bs());
        goodsstationImage.setPosition(bg.getX() + bs() / 2, bg.getY() + bs() * 1.5f);
        addActor(goodsstationImage);

        // The goods station price is repeated in the button text and the cash check below.
        String text2 = game.i8n("build_goodsstation_here_question", "build goods station here for §a?").replace("§a", Integer.toString(TheGame.GOODSSTATION_COST));
        label = new Label(text2, labelStyle);
        label.setSize(bs() * 5, bs());
        label.setAlignment(Align.center);

        label.setPosition(bg.getX() + bs() * 3, bg.getY() + bs() * 1.5f);
        addActor(label);

        // The note is only shown; neither button's enabled state depends on this check.
        if (!game.getSimulation().hasScience("junctions"))  {
            Label toResearchLabel = new Label(i8n("requires_research")+ i8n("research_junctions"), labelStyleRed);
            toResearchLabel.setPosition(bg.getX() + bs(), bg.getY() + bs()*1.5f);
            addActor(toResearchLabel);

        }

        buildGoodsStation = new TextButton(i8n("build_for").replace("§p", Integer.toString(TheGame.GOODSSTATION_COST)), buttonStyle);
        buildGoodsStation.setPosition(bg.getRight() - margin - bs() * 4, bg.getY() + bs() * 1.5f);
        buildGoodsStation.setSize(bs() * 4, bs());
        // The button is enabled if the spot is buildable or a station already exists here, and
        // cash is at least its price. Exactly the price counts as enough.
        if ((!game.canBuildGoodsStationHere(x, y) && existingStation==null) || game.getPlayer().getCash() < TheGame.GOODSSTATION_COST) {
            buildGoodsStation.setDisabled(true);
        } else {
            buildGoodsStation.addListener(new SimpleClickListener(this, () -> {
                Gdx.app.log("LRM/BaseGameUI", "tapped build goodsstation");
                String name = i8n("goodsstation");
                // The new station is numbered after the existing goods stations, so with two
                // already built it is named "<goodsstation> 3".
                int gsCount = game.getSimulation().getRailNetwork().findStationByType("GoodsStation").size();
                name += " " + Integer.toString(gsCount + 1);
                Station station = game.buildGoodsStation(name, x, y);
                if (station != null) {
                    // The build sound plays only when a station was returned.
                    gameScreen.playSound("buildtrack");
                }
                // A null station counts as failure.
                resultListener.onResult(station == null ? false : true);
                gameScreen.closePopupWindow2();
            }));
        }
        addActor(buildGoodsStation);

    }


}
