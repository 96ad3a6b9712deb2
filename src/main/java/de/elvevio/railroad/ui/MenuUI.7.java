package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.DebugGameSlot;
import de.elvevio.railroad.model.DeleteSavedGameCommand;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.LoadSavedGameCommand;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.NewsInfo;
import de.elvevio.tools.ImageDownloader;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import org.apache.commons.lang3.StringUtils;

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {
    private boolean newsBoxIsMoving;
    private float newsBoxY;

    private Image bg;
    private ScaledImage iBanner;
    private Label lNews;
    private Image iCogsLeft;
    private Image iCogsRight;
    private Stack stackNewsBox;

    private List<NewsInfo> newsRotation = new ArrayList<NewsInfo>();
    private int currentNewsIndex = 0;

    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final TextureRegion[][] animatedCogs;
    private final LRMInventory inventory;
    private MapTileManager mapTileManager;
    private MapFeatureManager mapFeatureManager;

    private synchronized void showNews(NewsInfo info) {
        // Removes the previous box from its parent before a new one is built, so only one news box
        // is ever attached.
        if (stackNewsBox != null) {
            stackNewsBox.clear();
            stackNewsBox.remove();
            stackNewsBox = null;
        }
        float newsWidth;
        float newsHeight;

        newsWidth = getWidth() - bs() * 6;
        // The news box keeps a 1000:155 aspect ratio. Its width fills the window minus six bs()
        // units. If the height would pass three units, the height is capped and the width is
        // recomputed from it. For example, with bs() = 50 the cap is 150, so the width becomes
        // 1000 * 150 / 155 ≈ 967.7.
        newsHeight = newsWidth * 155f / 1000f;
        if (newsHeight > bs() * 3) {
            newsHeight = bs() * 3;
            newsWidth = 1000f * newsHeight / 155f;
        }
        stackNewsBox = new Stack();
        stackNewsBox.setSize(newsWidth, newsHeight);
        stackNewsBox.setPosition(bs() * 4.75f, 0);
        ScaledImage bgNewsBox = new ScaledImage(
                new TextureRegionDrawable(getTextureRegion("ui/wood3.png")));
        bgNewsBox.setSize(stackNewsBox.getWidth(), stackNewsBox.getHeight());
        stackNewsBox.addActor(bgNewsBox);
        Image bgNewsBoxBorder = new Image(
                new NinePatchDrawable(new NinePatch(getTextureRegion("ui/window_border_9p.png"), 63, 63, 63,
                        63)));
        bgNewsBoxBorder.setSize(stackNewsBox.getWidth(), stackNewsBox.getHeight());
        stackNewsBox.addActor(bgNewsBoxBorder);
        stackNewsBox.addListener(this);

        if (info.getText() != null) {
            lNews = new Label(info.getText(), labelStyle);
            lNews.setWrap(true);
            lNews.setSize(newsWidth - bs(), bs() * 1.5f);
            lNews.setAlignment(Align.center);
            stackNewsBox.addActor(lNews);
            lNews.setPosition(bs() / 2f, lNews.getHeight() / 2);
        }

        if (info.getImage() != null) {
            iBanner = new ScaledImage(null);
            iBanner.setSize(newsWidth, newsHeight);
            stackNewsBox.addActor(iBanner);

            ImageDownloader d = new ImageDownloader(info.getImage());
            d.downloadImage(new ImageDownloader.OnImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Texture texture) {
                    iBanner.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                }
            });
        }

        // Clicks reach this class through the listener added above; the target travels with the
        // box as its user object.
        stackNewsBox.setUserObject(info.getTarget());

        if (iCogsLeft != null) {
            iCogsLeft.remove();
        }
        iCogsLeft = new Image();
        iCogsLeft.setSize(bs(), bs());
        // The left cog flips a copy of the frame, so the shared region animatedCogs[0][0] used by
        // the right cog stays unflipped.
        TextureRegion tmp = new TextureRegion(animatedCogs[0][0]);
        tmp.flip(true, false);
        iCogsLeft.setDrawable(new TextureRegionDrawable(tmp));
        iCogsLeft.setPosition(bs() * 3.8f, 0);
        // Each addActorAfter(bg, ...) inserts directly above bg and pushes earlier inserts up. The
        // final draw order is bg, stackNewsBox, iCogsRight, iCogsLeft, so both cogs draw over the
        // news box.
        getRoot().addActorAfter(bg, iCogsLeft);
        if (iCogsRight != null) {
            iCogsRight.remove();
        }
        iCogsRight = new Image();
        iCogsRight.setSize(bs(), bs());
        iCogsRight.setDrawable(new TextureRegionDrawable(animatedCogs[0][0]));
        iCogsRight.setPosition(bs() * 4.5f + newsWidth - bs() * 0.3f, 0);
        getRoot().addActorAfter(bg, iCogsRight);

        // The box starts a full height below the bottom edge, so it is hidden until moveNewsBoxUp
        // slides it in.
        newsBoxY = -newsHeight;
        stackNewsBox.setPosition(bs() * 4.5f, newsBoxY);
        getRoot().addActorAfter(bg, stackNewsBox);
        // If the executor rejects the task, the box stays at its start position below the edge.
        try {
            executor.submit(moveNewsBoxUp);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Wraps to the first entry after the last one. newsRotation must not be empty, or get(0)
     * throws.
     */
    private void showNextNews() {
        currentNewsIndex++;
        if (currentNewsIndex >= newsRotation.size()) {
            currentNewsIndex = 0;
        }
        showNews(newsRotation.get(currentNewsIndex));
    }

    /**
     * The flag makes repeated calls return without queuing another slide-down while one is in
     * progress. It is only set here.
     */
    private synchronized void startNewsSwitch() {
        if (newsBoxIsMoving) {
            return;
        }
        newsBoxIsMoving = true;
        executor.submit(moveNewsBoxDown);
    }

    private Button newGameButton;
    private ScrollPane scroller;
    private String landscapeId;

    private void updateChooseSavedGame() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Label lChoose = new Label(i8n("choose_saved_game"), labelStyle);
        lChoose.setSize(totalWidth, bs());
        lChoose.setAlignment(Align.center);
        lChoose.setPosition(0, totalHeight - bs());
        addActor(lChoose);

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);


        // The two-space label acts as left padding. addSavedGameToGroup adds another after each
        // card as a gap.
        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left | Align.top);
        group.setWidth(totalWidth);
        group.setHeight(totalHeight - bs() * 2);
        group.addActor(new Label("  ", labelStyle));
        addSavedGamesToGroup(group);

        scroller = new ScrollPane(group);

        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        // Scrolling is horizontal only; the cards form a single row.
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        // Lays out the pane before the move starts, so it begins with its content sized.
        scroller.layout();

        startMoveBy(scroller, 0, scroller.getHeight());
    }

    /**
     * Slots are keyed "endless.<id>" and "per_landscape.<id>" for every installed landscape, plus
     * a single "import" slot. A landscape can contribute two cards.
     */
    private void addSavedGamesToGroup(HorizontalGroup group) {
        for (String s : game.getInventory().getInstalledLandscapeIds()) {
            if (game.getInventory().hasSavedGame("endless." + s)) {
                addSavedGameToGroup(group, "endless." + s);
            }
            if (game.getInventory().hasSavedGame("per_landscape." + s)) {
                addSavedGameToGroup(group, "per_landscape." + s);
            }
        }
        if (game.getInventory().hasSavedGame("import")) {
            addSavedGameToGroup(group, "import");
        }
    }

    /**
     * Unlike addSavedGamesToGroup, the "import" slot is not counted here.
     */
    private boolean hasAnySavedGame() {
        for (String s : game.getInventory().getInstalledLandscapeIds()) {
            if (game.getInventory().hasSavedGame("endless." + s)) {
                return true;
            }
            if (game.getInventory().hasSavedGame("per_landscape." + s)) {
                return true;
            }
        }
        return false;
    }

    private void addSavedGameToGroup(HorizontalGroup group, String slotName) {
        NinePatchDrawable bgStroke = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));

        // A slot whose landscape cannot be loaded is cleared from the inventory. A slot whose
        // mission is unknown is only skipped and stays stored.
        Landscape game_landscapeObject = (Landscape) game.getInventory().loadGameData(slotName, "landscape");
        if (game_landscapeObject == null) {
            Gdx.app.log("LRM/BaseGameUI", "could not load game data (landscape) from slot " + slotName);
            Gdx.app.log("LRM/BaseGameUI", "now deleting corrupted slot " + slotName);
            game.getInventory().clearGameData(slotName);
            return;

        }
        Mission game_missionObject = game.getInventory().findMission((String) game.getInventory().loadGameData(slotName, "mission"));
        if (game_missionObject == null) {
            Gdx.app.log("LRM/BaseGameUI", "could not load game data (mission) from slot " + slotName);
            return;
        }

        // Unboxing requires every listed slot to hold a "date" entry; only the year is shown.
        long date = (Long) game.getInventory().loadGameData(slotName, "date");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        Stack stack = new Stack();
        stack.setSize(bs() * 4, bs() * 3);

        // Built-in landscapes with a texture show that texture. Custom landscapes, or ones without
        // a texture, get a preview drawn from the map and feature managers.
        ScaledImage ivLandscape = new ScaledImage(!game.isCustomLandscape(game_landscapeObject.getId()) && getTextureRegion(getLandscapeTextureName(game_landscapeObject.getId())) != null ?
                new TextureRegionDrawable(getTextureRegion(getLandscapeTextureName(game_landscapeObject.getId()))) :
                new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, game_landscapeObject)
        );
        ivLandscape.setSize(stack.getWidth(), stack.getHeight());
        stack.addActor(ivLandscape);
        fadeInActor(ivLandscape);

        VerticalGroup infoGroup = new VerticalGroup();
        infoGroup.setSize(stack.getWidth(), stack.getHeight());

        Stack infoTextStack = new Stack();
        infoTextStack.setSize(stack.getWidth(), bs() / 2f);
        ScaledImage stackBg = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
        stackBg.setSize(infoTextStack.getWidth(), infoTextStack.getHeight());
        infoTextStack.addActor(stackBg);


        Label lDescription = new Label(" "
                + game_landscapeObject.getName()
                + "\n"
                + i8n("mission_" + game_missionObject.getName())
                + " (" + cal.get(Calendar.YEAR) + ")"
                + ("import".equals(slotName) ? "IMPORTED" : "")
                , labelStyle);
        lDescription.setSize(stack.getWidth(), infoTextStack.getHeight());
        lDescription.setWrap(true);
        lDescription.setAlignment(Align.center, Align.left);
        infoTextStack.addActor(lDescription);
        infoTextStack.setSize(stack.getWidth(), bs() / 2f);

        infoGroup.addActor(infoTextStack);

        infoGroup.space(bs() * 1.5f);

        stack.addActor(infoGroup);

        Image bgStrokeImage = new Image(bgStroke);
        bgStrokeImage.setSize(stack.getWidth(), stack.getHeight());
        stack.addActor(bgStrokeImage);

        final ImageButton playButton = newImageButton("ui/icon_next.png");
        playButton.setUserObject(new LoadSavedGameCommand(slotName));
        playButton.addListener(listener);
        playButton.addListener(newTooltip("tooltip_start_game", listener, playButton));
        playButton.setSize(bs(), bs());

        Container containerPlayImageButton = new Container(playButton);
        containerPlayImageButton.align(Align.right | Align.bottom);
        containerPlayImageButton.pad(bs() / 16f);
        stack.addActor(containerPlayImageButton);

        final ImageButton deleteButton = newImageButton("ui/icon_trash.png");
        deleteButton.setUserObject(new DeleteSavedGameCommand(slotName));
        deleteButton.addListener(listener);
        deleteButton.addListener(newTooltip("tooltip_delete_game", listener, deleteButton));
        deleteButton.setSize(bs(), bs());
        Container containerDeleteImageButton = new Container(deleteButton);
        containerDeleteImageButton.align(Align.left | Align.bottom);
        containerDeleteImageButton.pad(bs() / 16f);
        stack.addActor(containerDeleteImageButton);

        if (game.isDebugMode()) {

            final ImageButton shareButton = newImageButton("ui/icon_share.png");
            shareButton.setUserObject(new DebugGameSlot(slotName));
            shareButton.addListener(listener);
            shareButton.setSize(bs(), bs());

            Container containerShareImageButton = new Container(shareButton);
            containerShareImageButton.align(Align.left | Align.bottom);
            containerShareImageButton.pad(bs() / 16f);
            stack.addActor(containerShareImageButton);
        }

        stack.setSize(bs() * 4, bs() * 3);
        group.addActor(stack);
        // Spacer between this card and the next one.
        group.addActor(new Label("  ", labelStyle));

    }

    private void updateChooseMission() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        // Built-in landscapes are checked first, then custom ones. landscapeId must match one of
        // them, or getName() below throws.
        Landscape landscapeObject = game.findLandscape(landscapeId);
        if (landscapeObject == null) {
            landscapeObject = game.getInventory().findCustomLandscape(landscapeId);
        }
        Label lLandscapeName = new Label(landscapeObject.getName() + ": " + i8n("choose_a_mission"), labelStyle);
        lLandscapeName.setSize(totalWidth, bs());
        lLandscapeName.setAlignment(Align.center);
        lLandscapeName.setPosition(0, totalHeight - bs());
        addActor(lLandscapeName);

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);

        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left|Align.top);
        group.setWidth(totalWidth);
        group.setHeight(totalHeight - bs()*2);
        group.addActor(new Label("  ", labelStyle));
        addMissionsToGroup(group);

        scroller = new ScrollPane(group);

        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();

        startMoveBy(scroller, 0, scroller.getHeight());
    }
    /**
     * Matching trims the name and ignores case. Any name other than these three is never
     * available, which hides the item.
     */
    private boolean isSpecialAvailable(String event) {
        if ("halloween".equalsIgnoreCase(event.trim()) && Util.isHalloween()) {
            return true;
        }
        if ("xmas".equalsIgnoreCase(event.trim()) && Util.isXmas()) {
            return true;
        }
        if ("easter".equalsIgnoreCase(event.trim()) && Util.isEaster()) {
            return true;
        }
        return false;
    }
    private boolean isLandscapeVisible(Landscape landscape) {
        // An empty or null special means the landscape is always shown.
        if (!StringUtils.isEmpty(landscape.getSpecial())) {
            return isSpecialAvailable(landscape.getSpecial());
        }
        return true;
    }

    private boolean isMissionVisible(Mission mission) {
        if (!StringUtils.isEmpty(mission.getSpecial())) {
            return isSpecialAvailable(mission.getSpecial());
        }
        return true;
    }
    private void updateChooseCampaignStarter() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Label lCampaign = new Label(i8n("campaign"), labelStyle);
        scaleLabelFont(lCampaign, 1.2f);
        lCampaign.setSize(totalWidth, bs());
        lCampaign.setAlignment(Align.center);
        lCampaign.setPosition(0, totalHeight - bs());
        addActor(lCampaign);

        // The free-game button only appears once the player has a positive score on tutorial1 in
        // riverland or a lifetime score above 1000. Exactly 1000 is not enough.
        if (canPlayNotOnlyCampaign()) {
            newGameButton = new TextButton(i8n("free_game"), buttonStyle);
            newGameButton.setSize(bs() * 4, bs());
            newGameButton.setPosition(totalWidth - bs() * 4, totalHeight - bs());
            newGameButton.addListener(listener);
            newGameButton.addListener(newTooltip("tooltip_new_game", listener, newGameButton));
            addActor(newGameButton);
        }

        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left|Align.top);
        group.setWidth(totalWidth);
        group.setHeight(bs()*3);
        group.addActor(new Label("  ", labelStyle));
        addCampaignStartersToGroup(group);

        scroller = new ScrollPane(group);

        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();

        startMoveBy(scroller, 0, scroller.getHeight());

        // The close button is added after the scroller, so it draws on top and is hit-tested
        // before the scroller where they overlap.
        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);
    }

    private boolean canPlayNotOnlyCampaign() {
        return inventory.getMissionScore("tutorial1", "riverland") > 0 ||
                inventory.getLifetimeScore() > 1000;
    }

    private void updateChooseLandscape() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Label lLandscapeName = new Label(i8n("choose_a_map"), labelStyle);
        scaleLabelFont(lLandscapeName, 1.2f);
        lLandscapeName.setSize(totalWidth, bs());
        lLandscapeName.setAlignment(Align.center);
        lLandscapeName.setPosition(0, totalHeight - bs());
        addActor(lLandscapeName);

        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left|Align.top);
        group.setWidth(totalWidth);
        group.setHeight(bs() * 3);
        group.addActor(new Label("  ", labelStyle));
        addLandscapesToGroup(group);

        scroller = new ScrollPane(group);
        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();


        startMoveBy(scroller, 0, scroller.getHeight());

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);
    }

    /**
     * Lower values mark installed, discounted or new landscapes; higher values mark priced ones.
     * Installed landscapes get -100 minus a tenth of their total mission score, using integer
     * division. For example, a score of 2500 gives -350.
     */
    private int calcLandscapePriority(Landscape landscape) {
        int priority = 0;

        if (game.getInventory().getInstalledLandscapeIds().contains(landscape.getId())) {
            priority -= 100 + game.calcTotalMissionsScore(landscape.getId()) / 10;
        } else {
            // A discount replaces the price in the value. For example, a new landscape with a 30
            // discount gets -30 - 50 = -80, while one priced 199 without a discount gets 199.
            int discount = game.getCatalog().getDiscount(landscape.getId());
            if (discount > 0) {
                priority -= discount;
            } else {
                priority += game.getCatalog().getEffectivePrice(landscape.getId());
            }
            if (game.getCatalog().isNew(landscape.getId())) {
                priority -= 50;
            }
        }
        return priority;
    }
}
