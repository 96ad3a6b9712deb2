package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LandscapeGenerator;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.UserProfileService;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

    /**
     * Selects which screen the menu shows. The company screen sets it back to MAIN after a
     * successful save.
     */
    enum MODE {
        MAIN, CHOOSE_LANDSCAPE, CHOOSE_MISSION, CHOOSE_SAVEDGAME, GET_DIAMONDS, BUY_LANDSCAPE, CREATE_LANDSCAPE,
        MISSION_RESULT, LEADERBOARDS, CHOOSE_CAMPAIGNSTARTER, SETTINGS, MY_COMPANY
    }

    private MODE mode = MODE.MAIN;
    private final LRMInventory inventory;
    private final UserProfileService userProfileService;
    private int availableDiamonds;
    private LandscapeGenerator.Settings landscapeGeneratorSettings;


    /**
     * Builds the company panel centred in the window. Logo, name and score-publishing choices are
     * sent to the profile service when saved.
     */
    private void updateMyCompany() {
        float w = bs() * 12;
        float h = bs() * 9;
        // The height is capped at the window height so the panel never overflows vertically. The
        // width is not capped.
        if (h > getHeight()) h = getHeight();

        final Image imgWood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        imgWood.setSize(w, h);
        imgWood.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        addActor(imgWood);

        final NinePatchDrawable border = newWindowBorder();
        final Image imgBorder = new Image(border);
        imgBorder.setSize(w, h);
        imgBorder.setPosition(getWidth() / 2 - w / 2, imgWood.getY());
        addActor(imgBorder);

        Image imgSign = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
        imgSign.setWidth(bs() * 8);
        imgSign.setHeight(bs());
        // The w / 2 terms cancel, so x = getWidth() / 2 - 4 * bs() and the 8*bs sign is centred.
        // For example, width 1000 and bs 50 give x = 300, so the sign spans 300..700.
        imgSign.setPosition(getWidth() / 2 - w / 2 + w / 2 - bs() * 4, imgWood.getTop() - bs());
        addActor(imgSign);

        // A logo id of 0 marks a player who has not set up a company yet. The title, description,
        // name field and save path all depend on this flag.
        boolean newCompany = inventory.getLogoId() == 0;
        String title = newCompany ? i8n("new_company") : inventory.getCompanyName();
        final Label cap = new Label(title, labelStyleDark);
        scaleLabelFont(cap, 1.2f);
        cap.setSize(w, bs());
        cap.setAlignment(Align.center);
        cap.setPosition(getWidth() / 2 - w / 2, imgWood.getTop() - bs());
        addActor(cap);

        final Table table = new Table();
        table.setPosition(getWidth() / 2 - w / 2 + bs() / 2, imgWood.getY() + bs() / 2);
        table.setSize(w - bs(), h - 2 * bs());
        final Label desc = new Label(i8n(newCompany ? "new_company_info" : "modify_company_info"), labelStyle);
        desc.setAlignment(Align.left);
        desc.setWrap(true);
        table.add(desc).width(table.getWidth()).align(Align.left).fill().colspan(2).row();
        addActor(table);

        Table t = new Table();
        // A new company starts at logo 1, the lowest slider value.
        int init = newCompany ? 1 : inventory.getLogoId();
        // The logo id is zero-padded to two digits, e.g. 7 gives "ui/company_logo_07.png".
        TextureRegion logoRegion = getTextureRegion(String.format("ui/company_logo_%02d.png", init));
        final TextureRegionDrawable logo = new TextureRegionDrawable(logoRegion);
        final Image imgLogo = new Image(logo);
        imgLogo.setSize(bs() * 2, bs() * 2);
        imgLogo.setScaling(Scaling.fillX);
        t.add(imgLogo).align(Align.center).row();
        Slider.SliderStyle widgetColorStyle = this.sliderStyle;
        // One step per logo, so positions 1..17 map to files company_logo_01..company_logo_17.
        final Slider slider = new Slider(1, 17, 1, false, widgetColorStyle);
        slider.setValue(init);
        slider.addListener(event -> {
            // Reacts only to change events whose target is this slider. Returning false leaves the
            // event unhandled, so other listeners still get it.
            if (event instanceof ChangeListener.ChangeEvent && ((ChangeListener.ChangeEvent) event).getTarget() == slider) {
                int s = (int) slider.getValue();
                synchronized (imgLogo) {
                    TextureRegion logoRegion1 = getTextureRegion(String.format("ui/company_logo_%02d.png", s));
                    imgLogo.setDrawable(new TextureRegionDrawable(logoRegion1));
                    imgLogo.setSize(bs() * 2, bs() * 2);
                    imgLogo.setScaling(Scaling.fillX);
                }
            }
            return false;
        });
        t.setWidth(bs() * 4.5f);
        t.add(slider).size(bs() * 4.5f, bs()).align(Align.center).fill().row();
        table.add(t).align(Align.left);
        t = new Table();
        t.add(new Label(i8n("name"), labelStyle)).align(Align.left).row();
        String name = newCompany ? "" : inventory.getCompanyName();
        TextField.TextFieldStyle tfStyle = this.textFieldStyle;
        final TextField tfName = new TextField(name, tfStyle);
        tfName.setTextFieldFilter((textField, c) -> Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c));
        // Only a new company can type a name. An existing company's name is shown but cannot be
        // changed here.
        tfName.setDisabled(!newCompany);
        // At most 15 characters before uppercasing and trimming.
        tfName.setMaxLength(15);
        tfName.setBlinkTime(1);
        setKeyboardFocus(tfName);
        // This filter replaces the one set a few lines up, so only letters, digits and the plain
        // space character get through, not other space characters.
        tfName.setTextFieldFilter((textField, c) -> Character.isLetter(c) || c == ' ' || Character.isDigit(c));
        t.add(tfName).align(Align.left).width(bs() * 4).height(bs()).fill().row();
        table.add(t).align(Align.left).bottom().fill().row();

        final ImageButton ibPublishScores = newImageButton("ui/empty.png", "ui/icon_okay.png");
        // The stored value defaults to 1, so the box is checked unless 0 was explicitly saved.
        ibPublishScores.setChecked(game.getOptionalValue("publish_scores", 1) != 0);
        Label l = new Label(i8n("publish_scores"), labelStyle);
        t = new Table();
        t.add(ibPublishScores).size(bs(), bs());
        t.add(l).left().fill().row();
        table.add(t).align(Align.left).colspan(2).row();

        Button btn = new TextButton(i8n("save"), buttonStyle);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                game.putOptionalValue("publish_scores", ibPublishScores.isChecked() ? 1 : 0);
                // The name is uppercased and trimmed before sending, and written back into the
                // field so the user sees the exact name that is saved.
                tfName.setText(tfName.getText().toUpperCase().trim());
                String user = tfName.getText();
                // With no stored access key a new profile is created; otherwise the existing one
                // is updated under that key. The logo id is sent as a decimal string.
                if (inventory.getUserAccessKey() == null)
                    userProfileService.createProfile(user, "" + (int) slider.getValue(), game.getPlatformSpecifics().getDeviceIdString(), game.getPlatformSpecifics().getLocalAccountName(), "", (ak, id, accountName) -> {

                        Gdx.app.log("LRM/BaseGameUI", "created profile successfully, userId=" + id + ", accountname=" + accountName);
                        // The stored UserId is the account name returned by the service, not the
                        // name typed into the field.
                        inventory.putStorageValue("UserId", accountName);
                        inventory.saveUserAccessKey(ak);
                        // The logo id is read from the slider when the reply arrives, so a move
                        // made after pressing save is what gets stored.
                        inventory.saveLogoId((int) slider.getValue());
                        if (game.getPlayer() != null)
                            game.getPlayer().setName(accountName);
                        // Only success returns to the main menu and rebuilds the window. On
                        // failure a toast is shown and the form stays open for another try.
                        mode = MODE.MAIN;
                        update();
                    }, s -> {
                        showToast(i8n("error") + ": " + s);
                    });
                else {
                    userProfileService.updateProfile(inventory.getUserAccessKey(), user, "" + (int) slider.getValue(), game.getPlatformSpecifics().getLocalAccountName(), "", (ak, id, accountName) -> {
                        int logoId = (int) slider.getValue();
                        Gdx.app.log("LRM/BaseGameUI", "updated profile successfully, userId=" + id + ", accountname=" + accountName + ", logoId=" + logoId);
                        inventory.putStorageValue("UserId", accountName);
                        inventory.saveUserAccessKey(ak);
                        inventory.saveLogoId(logoId);
                        inventory.saveCompanyName(user);
                        if (game.getPlayer() != null)
                            game.getPlayer().setName(accountName);
                        mode = MODE.MAIN;
                        update();
                    }, s -> {
                        showToast(i8n("error") + ": " + s);
                    });
                }
            }
        });
        table.add(btn).width(bs() * 4).height(bs()).align(Align.right).colspan(2).row();

        // The close button sits at the panel's top-left corner and reports clicks to this window.
        this.closeButton = newCloseImageButton();
        closeButton.setPosition(getWidth() / 2 - w / 2, imgWood.getTop() - bs());
        closeButton.addListener(this);
        addActor(closeButton);

        clearKeyHandlers();
    }

    /**
     * Builds the full-height landscape generator panel, one bs narrower than the window. Rows are
     * placed at fixed bs offsets from the top edge, about 1.3 bs apart: 2.5, 3.8, 5.1, 6.4, 7.7,
     * 9, 10.3.
     */
    private void updateLandscapeGenerator() {
        clearKeyHandlers();
        final float w = getWidth() - bs();
        final float h = getHeight();

        final Image imgWood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        imgWood.setSize(w, h);
        imgWood.setPosition(0, 0);
        addActor(imgWood);

        final Image imgBorder = new Image(newWindowBorder());
        imgBorder.setSize(w, h);
        imgBorder.setPosition(0, 0);
        addActor(imgBorder);

        Image imgSign = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
        imgSign.setWidth(bs() * 8);
        imgSign.setHeight(bs());
        imgSign.setPosition(w / 2 - bs() * 4, h - bs());
        addActor(imgSign);

        final Label cap = new Label(i8n("create_landscape"), labelStyleDark);
        scaleLabelFont(cap, 1.2f);
        cap.setSize(w, bs());
        cap.setAlignment(Align.center);
        cap.setPosition(0, h - bs());
        addActor(cap);
        Label l = new Label(i8n("name"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 2.5f);
        addActor(l);
        final TextField tfName = new TextField(landscapeGeneratorSettings.name, textFieldStyle);
        tfName.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c);
            }
        });
        tfName.setWidth(bs() * 7);
        tfName.setHeight(bs());
        tfName.setPosition(bs() * 2, h - bs() * 2.5f);
        addActor(tfName);
        Stack preview = new Stack();
        preview.setSize(bs() * 4, bs() * 3);
        final ScaledImage imgPreview = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/create_map.png")));
        imgPreview.setSize(preview.getWidth(), preview.getHeight());
        imgPreview.setScaling(Scaling.fit);
        preview.addActor(imgPreview);
        // The frame keeps a 31-pixel border on every side, and only its middle stretches to the
        // preview size.
        Drawable ninePatchDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31,31,31,31));
        Image imgFrame = new Image(ninePatchDrawable);
        imgFrame.setSize(preview.getWidth(), preview.getHeight());
        preview.addActor(imgFrame);
        preview.setPosition(w - bs() * 4.5f, bs() * 2);
        addActor(preview);

        l = new Label(i8n("small"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 3.8f);
        addActor(l);
        l = new Label(i8n("large"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() * 7, h - bs() * 3.8f);
        addActor(l);
        // Map size has three steps, 1..3. Changing it also changes the upper bound of the cities
        // slider.
        final Slider sliderSize = new Slider(1, 3, 1, false, sliderStyle);
        sliderSize.setValue(landscapeGeneratorSettings.size);
        sliderSize.setSize(bs() * 4.5f, bs());
        sliderSize.setPosition(bs() * 2, h - bs() * 3.8f);

        l = new Label(i8n("ratio"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 5.1f);
        addActor(l);
        final Slider sliderRatio = new Slider(5, 20, 1, false, sliderStyle);
        // The slider holds ten times the ratio so it can step in whole units: 5..20 maps to a
        // ratio of 0.5..2.0, e.g. a value of 15 is stored as 1.5.
        sliderRatio.setValue(landscapeGeneratorSettings.ratio * 10);
        sliderRatio.setSize(bs() * 4f, bs());
        sliderRatio.setPosition(bs() * 4, h - bs() * 5.1f);
        sliderRatio.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.ratio = sliderRatio.getValue() / 10;
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });
        addActor(sliderRatio);

        l = new Label(i8n("cities"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 6.3999996f);
        addActor(l);
        // There are always at least 4 cities. The upper bound comes from the current settings and
        // is reset when the map size changes.
        final Slider sliderCities = new Slider(4, landscapeGeneratorSettings.getCitiesMax(), 1, false, sliderStyle);
        sliderCities.setSize(bs() * 4.5f, bs());
        sliderCities.setPosition(bs() * 2, h - bs() * 6.3999996f);
        sliderCities.setValue(landscapeGeneratorSettings.cities);
        addActor(sliderCities);
        // The count label shows the rounded slider value and is kept in step by the listener
        // below.
        final Label labCities = new Label(Integer.toString(Math.round(sliderCities.getValue())), labelStyleDark);
        labCities.setSize(w, bs());
        labCities.setAlignment(Align.left);
        labCities.setPosition(bs() * 7, h - bs() * 6.3999996f);
        addActor(labCities);
        sliderCities.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.cities = Math.round(sliderCities.getValue());
                    labCities.setText(Integer.toString(Math.round(sliderCities.getValue())));
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });

        l = new Label(i8n("industry"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 7.7f);
        addActor(l);
        // Industries range from 0 to 10, so a landscape with no industry can be made.
        final Slider sliderIndustries = new Slider(0, 10, 1, false, sliderStyle);
        sliderIndustries.setSize(bs() * 4.5f, bs());
        sliderIndustries.setPosition(bs() * 2, h - bs() * 7.7f);
        sliderIndustries.setValue(landscapeGeneratorSettings.industries);
        addActor(sliderIndustries);
        final Label labIndustries = new Label(Integer.toString(Math.round(sliderIndustries.getValue())), labelStyleDark);
        labIndustries.setSize(w, bs());
        labIndustries.setAlignment(Align.left);
        labIndustries.setPosition(bs() * 7, h - bs() * 7.7f);
        addActor(labIndustries);
        sliderIndustries.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.industries = Math.round(sliderIndustries.getValue());
                    labIndustries.setText(Integer.toString(Math.round(sliderIndustries.getValue())));
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });
        addActor(sliderSize);
        sliderSize.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.size = Math.round(sliderSize.getValue());
                    updateCreateLandscapePreview(imgPreview);
                    // the maximum number of cities depends on the map size
                    sliderCities.setRange(4, landscapeGeneratorSettings.getCitiesMax());
                }
                return false;
            }
        });

        l = new Label(i8n("cold"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 9f);
        addActor(l);
        l = new Label(i8n("warm"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() * 7, h - bs() * 9f);
        addActor(l);
        // Climate runs from 0 (cold) to 15 (warm), matching the labels on either side.
        final Slider sliderClimate = new Slider(0, 15, 1, false, sliderStyle);
        sliderClimate.setSize(bs() * 4.5f, bs());
        sliderClimate.setPosition(bs() * 2, h - bs() * 9f);
        sliderClimate.setValue(landscapeGeneratorSettings.climate);
        addActor(sliderClimate);
        sliderClimate.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.climate = Math.round(sliderClimate.getValue());
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });

        l = new Label(i8n("drive_on_right"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 10.3f);
        addActor(l);
        final ImageButton ibDriveOnRight = newImageButton("ui/empty.png", "ui/icon_okay.png");
        ibDriveOnRight.setSize(bs(), bs());
        ibDriveOnRight.setPosition(bs() * 3, h - bs() * 10.3f);
        addActor(ibDriveOnRight);

        Button btn = new TextButton(i8n("Seed"), buttonStyle);
        btn.setWidth(bs() * 4);
        btn.setHeight(bs());
        btn.setPosition(bs() * 5, h - bs() * 10.3f);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only the seed changes; all other settings stay as they are.
                landscapeGeneratorSettings.newSeed();
                updateCreateLandscapePreview(imgPreview);
            }
        });
        addActor(btn);

        // Draws the preview once from the initial settings, before any control has changed.
        updateCreateLandscapePreview(imgPreview);

        btn = new TextButton(i8n("buy_for") + " 5 Æ", buttonStyle);
        btn.setHeight(bs());
        btn.setWidth(bs() * 4);
        btn.setPosition(w - bs() * 4.5f, bs() / 2);
        // The price of 5 here must match the label above. The listener is attached only if enough
        // diamonds were counted when this screen was built; otherwise the button stays disabled
        // until the screen is rebuilt.
        if (availableDiamonds >= 5)
            btn.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    landscapeGeneratorSettings.name = tfName.getText();
                    // An empty name cancels the purchase without any message. The name is not
                    // trimmed, so a name of only spaces passes.
                    if (landscapeGeneratorSettings.name.length() == 0) return;
                    // All sliders are read again at purchase so the settings match what is shown.
                    // The ratio is kept current by its own listener, and drive-on-right is read
                    // only here.
                    landscapeGeneratorSettings.size = Math.round(sliderSize.getValue());
                    landscapeGeneratorSettings.cities = Math.round(sliderCities.getValue());
                    landscapeGeneratorSettings.industries = Math.round(sliderIndustries.getValue());
                    landscapeGeneratorSettings.climate = Math.round(sliderClimate.getValue());
                    landscapeGeneratorSettings.driveOnRight = ibDriveOnRight.isChecked();
                    doCreateLandscape();
                }
            });
        else
            btn.setDisabled(true);
        addActor(btn);

        this.closeButton = newCloseImageButton();
        closeButton.setPosition(0, h - bs());
        closeButton.addListener(this);
        addActor(closeButton);
    }

}
