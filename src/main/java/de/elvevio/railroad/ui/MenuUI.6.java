package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LeaderboardService;
import de.elvevio.railroad.LevelManager;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.tools.Logger;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;
import de.elvevio.tools.Util;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

    enum MODE {
        MAIN, CHOOSE_LANDSCAPE, CHOOSE_MISSION, CHOOSE_SAVEDGAME,
        GET_DIAMONDS, BUY_LANDSCAPE, CREATE_LANDSCAPE, MISSION_RESULT, LEADERBOARDS, CHOOSE_CAMPAIGNSTARTER, SETTINGS, MY_COMPANY
    }

    private MODE mode = MODE.MAIN;
    private MissionResult missionResult;

    private final LRMInventory inventory;
    private final LeaderboardService leaderboardService;
    private MapTileManager mapTileManager;
    private MapFeatureManager mapFeatureManager;

    /**
     * A single thread, so delayed tasks (button unlocks, fanfare, leaderboard fetch) run one at a
     * time in order of their due time.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private String missionId;
    private String landscapeId;

    private int availableDiamonds;

    /**
     * Builds the mission result popup centred in the window. The size is 14 by 9 blocks, clamped
     * to the window. For example, with bs() = 64 the popup is 896 by 576, and a 500-pixel-high
     * window cuts h to 500.
     */
    private void updateMissionResult() {
        float w = bs() * 14;
        float h = bs() * 9;
        if (h > getHeight()) h = getHeight();
        if (w > getWidth()) w = getWidth();

        TextureRegion tex = getTextureRegion("ui/wood.png");
        TextureRegionDrawable d = new TextureRegionDrawable(tex);
        Image bgImg = new Image(d);
        bgImg.setSize(w, h);

        bgImg.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        addActor(bgImg);
        NinePatchDrawable bg = newWindowBorder();
        Image frame = new Image(bg);
        frame.setSize(w, h);
        frame.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        addActor(frame);

        String topline = "X";
        if (missionResult.success) {

            topline = i8n("mission_completed");

        } else {
            topline = i8n("mission_failure");

        }
        TextureRegion sign = getTextureRegion("ui/bg_sign_large.png");
        Image bgSign = new Image(new TextureRegionDrawable(sign));
        bgSign.setWidth(bs() * 8);
        bgSign.setHeight(bs());
        // The sign is 8 blocks wide, so it starts 4 blocks left of the popup centre and sits in
        // the top block row.
        bgSign.setPosition(getWidth() / 2 - w / 2 + w / 2 - bs() * 4, getHeight() / 2 - h / 2 + h - bs());
        addActor(bgSign);

        Label toplineLabel = new Label(topline, labelStyleDark);
        scaleLabelFont(toplineLabel, 1.2f);
        toplineLabel.setSize(w, bs());
        toplineLabel.setAlignment(Align.center);
        toplineLabel.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2 + h - bs());
        addActor(toplineLabel);

        Image photoBorder = new Image(this.drawableAlphaBorderBackground);
        photoBorder.setSize(bs() * 5, bs() * 2.2f);
        photoBorder.setPosition(getWidth() / 2 - w / 2 + bs() * 3.75f, getHeight() / 2 - h / 2 + h - bs() * 3.2f);
        addActor(photoBorder);

        // Preview
        Mission m = game.getInventory().findMission(missionResult.missionId);
        // Random maps have no landscape entry, so a generic create_map image and a generated-map
        // title are shown instead.
        if ("random".equalsIgnoreCase(missionResult.landscapeId)) {

            tex = getTextureRegion("create_map");
            ScaledImage img = new ScaledImage(new TextureRegionDrawable(tex));
            img.setSize(bs() * 2, bs() * 1.25f);
            img.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 3);
            addActor(img);

            Label lmission = new Label(game.i8n("generated_map", "") + " - " + game.i8n("mission_" + m.getName(), m.getName()), labelStyle);
            scaleLabelFont(lmission, 1.5f);
            lmission.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 1.6f);
            addActor(lmission);


        } else {
            BaseDrawable drawable;
            // Built-in landscapes with a packed map texture use that image. Custom landscapes, or
            // any without a texture, get a preview drawn from the tile and feature managers.
            if (!game.isCustomLandscape(missionResult.landscapeId) && getTextureRegion(getLandscapeTextureName(missionResult.landscapeId)) != null) {
                tex = getTextureRegion("maps/" + missionResult.landscapeId + ".png");
                drawable = new TextureRegionDrawable(tex);
            } else {
                drawable = new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, game.findLandscape(missionResult.landscapeId));
            }

            ScaledImage img = new ScaledImage(drawable);
            img.setSize(bs() * 2, bs() * 1.25f);
            img.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 3);
            addActor(img);

            Landscape l = game.findLandscape(missionResult.landscapeId);
            // If the landscape cannot be found, the label falls back to the generated-map title,
            // the same as for random maps.
            if (l == null) {
                Label lmission = new Label(game.i8n("generated_map", "") + " - " + game.i8n("mission_" + m.getName(), m.getName()), labelStyle);
                lmission.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 1.6f);
                addActor(lmission);
            } else {
                Label lmission = new Label(l.getName() + " - " + game.i8n("mission_" + m.getName(), m.getName()), labelStyle);
                lmission.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 1.6f);
                addActor(lmission);
            }
        }

        tex = getTextureRegion("missions/mission_" + missionResult.missionId + ".png");
        ScaledImage img2 = new ScaledImage(new TextureRegionDrawable(tex));
        img2.setSize(bs() * 2, bs() * 1.25f);
        img2.setPosition(getWidth() / 2 - w / 2 + bs() * 6.5f, getHeight() / 2 - h / 2 + h - bs() * 3);
        addActor(img2);


        Button okButton = newImageButton("ui/icon_okay.png");
        okButton.setPosition(getWidth() / 2 - w / 2 + w - bs() * 2, getHeight() / 2 - h / 2 + margin);
        addActor(okButton);

        // The OK button cannot be pressed for the first 3 seconds. The scheduled task re-enables
        // it on the executor thread.
        okButton.setDisabled(true);
        executor.schedule(() -> {
            if (okButton != null) okButton.setDisabled(false);
        }, 3, TimeUnit.SECONDS);

        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mode = MODE.MAIN;
                update();
            }
        });

        if (missionResult.success) {

            tex = getTextureRegion("ui/trophy_large.png");
            Image trophy = new Image(tex);
            trophy.setSize(bs() * 3, bs() * 4);
            trophy.setPosition(getWidth() / 2 - w / 2 + bs() / 2, getHeight() / 2 - h / 2 + h - bs() * 5);
            addActor(trophy);

            Image scoreBg = new Image(this.drawableAlphaBorderBackground);

            scoreBg.setSize(bs() * 3.8f, bs());
            scoreBg.setPosition(getWidth() / 2 - w / 2 + w - bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 2.65f);
            addActor(scoreBg);

            tex = getTextureRegion("ui/crown.png");
            Image crown = new ScaledImage(new TextureRegionDrawable(tex));
            crown.setSize(bs(), bs());
            crown.setPosition(getWidth() / 2 - w / 2 + w - crown.getWidth() - bs() * 3, getHeight() / 2 - h / 2 + h - bs() * 2.65f);
            addActor(crown);


            Label score = new Label(" " + missionResult.score, labelStyle);
            scaleLabelFont(score, 2f);
            score.setPosition(crown.getX() + crown.getWidth() + bs() / 10, getHeight() / 2 - h / 2 + h - bs() * 2.4f);
            addActor(score);

            if (missionResult.levelUp) {
                Label levelUp = new Label(i8n("level_up"), labelStyle);
                scaleLabelFont(levelUp, 1.5f);
                levelUp.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 4);
                addActor(levelUp);
            }

            tex = getTextureRegion("ui/icon_diamond.png");
            Image reward = new ScaledImage(new TextureRegionDrawable(tex));
            reward.setSize(bs() / 2, bs() / 2);

            // The diamond line and diamond particles appear only when diamonds were won. Otherwise
            // crowns are shown.
            if (missionResult.wonDiamonds > 0) {
                String str = "+" + missionResult.wonDiamonds + " Æ";
                // The bonus text is added only when part of the reward came from the special.
                if (missionResult.wonDiamondsForSpecial > 0) str += " " + i8n("special_daily_solved");

                Label diamondlabel = new Label(str, labelStyle);
                scaleLabelFont(diamondlabel, 1.5f);
                diamondlabel.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 4.6f);
                addActor(diamondlabel);

                gameScreen.startParticleEffect("diamonds");
            } else {
                gameScreen.startParticleEffect("crowns");
            }


            // The fanfare starts 1 second after the popup. It plays when sound is on, and also
            // when game is null.
            executor.schedule(() -> {
                if (game == null || game.isSoundOn()) gameScreen.playSound("fanfare");
            }, 1, TimeUnit.SECONDS);

            Label nextLevel = new Label(createNextLevelInfoString(), labelStyle);
            nextLevel.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 5.2f);
            addActor(nextLevel);

            Table leaderboardTable = new Table();
            ScrollPane scroll = new ScrollPane(leaderboardTable);

            addActor(scroll);

            // Tutorial missions get no leaderboard.
            if (!missionResult.missionId.contains("tutorial")) {
                // window position captured for the delayed leaderboard layout
                final float left = getWidth() / 2 - w / 2;
                // These are copied into finals because the callback runs later and reads them from
                // the lambda. The local margin shadows the field with its value at scheduling
                // time.
                final float bottom = getHeight() / 2 - h / 2;
                final float margin = this.margin;
                // The leaderboard is fetched 2 seconds after the popup opens. The scroll pane
                // stays empty and unsized until the response arrives, and it is only sized and
                // positioned in the success callback.
                executor.schedule(() -> {
                    leaderboardService.getMyAndTopScores(inventory.getUniqueUserId(),
                            missionResult.landscapeId + "_" + missionResult.missionId, (entries) -> {

                                leaderboardTable.clear();

                                leaderboardTable.setBackground(this.drawableAlphaBorderBackground);

                                // The height runs from the window bottom up to half a block below
                                // the next-level label, so the list never overlaps the texts above
                                // it.
                                scroll.setSize(bs() * 8, nextLevel.getY() - bottom - bs() / 2);
                                scroll.setScrollingDisabled(true, false);
                                scroll.setSmoothScrolling(false);
                                scroll.layout();
                                scroll.setPosition(left + bs() / 2, bottom + margin);

                                addLeaderboardEntries(leaderboardTable, entries, false, true, true);

                            }, (e) -> {
                                Gdx.app.log("LRM/BaseGameUI", "could not get my and top scores");
                            });
                }, 2, TimeUnit.SECONDS);
            }

        } else {
            // The failure reason is used as a translation key.
            Label reason = new Label(i8n(missionResult.failureReason), labelStyleRed);
            reason.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 3.6f);
            addActor(reason);

            Button btnReplay = new TextButton(i8n("try_again"), buttonStyle);
            btnReplay.setHeight(bs());
            btnReplay.setWidth(bs() * 4);
            // Try-again sits one block to the left of the OK button and is locked for 3 seconds
            // like it.
            btnReplay.setPosition(okButton.getX() - btnReplay.getWidth() - bs(), margin);
            addActor(btnReplay);

            btnReplay.setDisabled(true);
            executor.schedule(() -> {
                if (btnReplay != null) btnReplay.setDisabled(false);
            }, 3, TimeUnit.SECONDS);

            btnReplay.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Replays the same landscape and mission. The fields are set before closing
                    // because startNew reads the local copies.
                    missionId = missionResult.missionId;

                    Gdx.app.log("LRM/BaseGameUI", "user selected mission " + missionId + " - starting game!");
                    landscapeId = missionResult.landscapeId;
                    closeSelf();

                    game.startNew(landscapeId, missionId);
                    gameScreen.getController().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
                }
            });

        }


    }

    /**
     * Fills the next_level text. §p is the points still missing to the next level, §l is that
     * level, and §d is the fixed reward of 10.
     */
    private String createNextLevelInfoString() {
        int newDiamondsOnLevelUp = 10;
        String str = i8n("next_level");

        // Worked example: if the lifetime score is 1200, calcLevel returns 3 and
        // calcScoreForLevel(4) is 1500, the text reads 300 points to level 4, plus 10 diamonds.
        int newLevel = LevelManager.calcLevel(game.getInventory().getLifetimeScore()) + 1;

        str = str.replace("§p", Integer.toString(LevelManager.calcScoreForLevel(newLevel) - game.getInventory().getLifetimeScore()));
        str = str.replace("§l", Integer.toString(newLevel));
        str = str.replace("§d", Integer.toString(newDiamondsOnLevelUp));


        return str + " Æ";
    }

    /**
     * Buy dialog at the window origin, one block narrower than the window and 7 blocks high.
     */
    private void updateBuyLandscape() {
        float w = getWidth() - bs();
        float h = bs() * 7;

        TextureRegion tex = getTextureRegion("ui/wood.png");
        TextureRegionDrawable d = new TextureRegionDrawable(tex);
        Image bgImg = new Image(d);
        bgImg.setSize(w, h);
        bgImg.setPosition(0, 0);
        addActor(bgImg);
        NinePatchDrawable bg = newWindowBorder();
        Image frame = new Image(bg);
        frame.setSize(w, h);
        frame.setPosition(0, 0);
        addActor(frame);


        tex = getTextureRegion("ui/bg_sign.png");
        Image bgSign = new Image(new TextureRegionDrawable(tex));
        bgSign.setWidth(bs() * 4);
        bgSign.setHeight(bs());
        bgSign.setPosition(w / 2 - bs() * 2, h - bs());
        addActor(bgSign);

        Label toplineLabel = new Label(i8n("buy_landscape"), labelStyleDark);
        scaleLabelFont(toplineLabel, 1.2f);
        toplineLabel.setSize(w, bs());
        toplineLabel.setAlignment(Align.center);
        toplineLabel.setPosition(0, h - bs());
        addActor(toplineLabel);

        tex = getTextureRegion("maps/" + landscapeId + ".png");
        ScaledImage img = new ScaledImage(new TextureRegionDrawable(tex));
        img.setSize(bs() * 4, bs() * 3);
        img.setPosition(bs() / 2, h - bs() * 6);
        addActor(img);

        Landscape landscape = game.getCatalog().findLandscape(landscapeId);
        // This price is both shown on the button and checked against availableDiamonds.
        int price = game.getCatalog().getEffectivePrice(landscapeId);
        Label desc = new Label(landscape.getName(), labelStyle);
        scaleLabelFont(desc, 1.5f);
        desc.setPosition(bs() / 2, h - bs() * 2.5f);
        addActor(desc);

        // Every corner and edge of the border patch is 31 pixels.
        NinePatch patch = new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31);
        final NinePatchDrawable labelBgDrawable = new NinePatchDrawable(patch);
        Image missionBorder = new Image(labelBgDrawable);
        missionBorder.setPosition(img.getX(), img.getY());
        missionBorder.setSize(img.getWidth(), img.getHeight());
        addActor(missionBorder);

        // The discount badge appears only for a positive percentage.
        int percentDiscount = game.getCatalog().getDiscount(landscapeId);
        if (percentDiscount > 0) {
            Label discount = new Label("-" + percentDiscount + "%", labelStyleRed);
            scaleLabelFont(discount, 4f);
            discount.setPosition(bs() * 0.6f, bs() * 1.2f);
            addActor(discount);
        }

        Label includes = new Label(i8n("includes"), labelStyle);
        includes.setAlignment(Align.left);
        includes.setPosition(w / 2, h - bs() * 3);
        addActor(includes);

        int numMissions = game.getCatalog().getMissions(landscapeId).size();
        // §c is replaced by the mission count.
        String str = i8n("xMissions").replace("§c", Integer.toString(numMissions));

        Label missions = new Label(str, labelStyle);
        missions.setAlignment(Align.left);
        missions.setPosition(w / 2, h - bs() * 4);
        addActor(missions);


        // Included vehicles are a comma-separated id list. The line and icons appear only when it
        // is non-empty.
        List<String> vehicles = Util.splitCsv(landscape.getIncludedVehicles());
        if (!vehicles.isEmpty()) {

            str = "+" + i8n("xVehicles").replace("§c", Integer.toString(vehicles.size()));
            Label availableVehicles = new Label(str, labelStyle);
            availableVehicles.setAlignment(Align.left);
            availableVehicles.setPosition(w / 2, h - bs() * 4.5f);
            addActor(availableVehicles);

            float ax = w / 2;
            float ay = h - bs() * 5.25f;
            for (String vehicleId : vehicles) {
                Vehicle vehicle = game.getCatalog().findVehicle(vehicleId);
                // Included vehicles missing from the catalog are logged and skipped, not shown.
                if (vehicle == null) {
                    Gdx.app.log("LRM/BaseGameUI", "vehicle included in map not found in catalog: " + vehicleId);
                    continue;
                }
                Image img2 = getVehicleImage(vehicle, bs() * 0.75f);
                // Vehicle icons fill the right half row by row. When the next icon would pass the
                // right edge w, the row moves down 0.8 blocks and restarts at w / 2.
                if (img2.getWidth() + ax > w) {
                    ay -= bs() * 0.8f;
                    ax = w / 2;
                }
                img2.setPosition(ax, ay);
                ax += img2.getWidth();
                addActor(img2);
            }
        }

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, h - bs());
        closeButton.addListener(this);
        addActor(closeButton);

        Button btnBuy = new TextButton(i8n("buy_for") + " " + price + "Æ", buttonStyle);
        btnBuy.setPosition(w / 2 - btnBuy.getWidth() / 2, bs() / 2);

        // The buy listener is attached only when the player can afford the price. Otherwise the
        // button is disabled and has no listener.
        if (availableDiamonds >= price) {
            btnBuy.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    doBuyLandscape(landscape.getId(), price);
                }
            });
        } else {
            btnBuy.setDisabled(true);
        }

        addActor(btnBuy);
    }

    /**
     * Rechecks the balance before buying. Either way the menu returns to the landscape list.
     */
    private void doBuyLandscape(String landscapeId, int price) {
        if (availableDiamonds >= price) {
            Logger.log("LRM/BaseGameUI", " buying Landscape...");
            game.getShopService().buyLandscape(landscapeId);
            gameScreen.playSound("coins");
            gameScreen.startParticleEffect("diamonds");
        }
        mode = MODE.CHOOSE_LANDSCAPE;
        update();
    }

}
