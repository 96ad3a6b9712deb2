/*
 * Builds the railyard popup, where the player browses vehicles for sale, inspects one and buys it
 * with premium currency. update() clears every actor and rebuilds the whole window each time it
 * runs: header and currency counter, the catalog column on the left (updateCatalog), the grid of
 * owned vehicles on the right (updateOwnedVehicles) and, while vehicleDetail holds an id, a detail
 * popup drawn above them. Taps on catalog entries and owned vehicles, the close-detail button and
 * a successful purchase change vehicleDetail or the inventory and then call update() again. Each
 * rebuild creates a new ScrollPane, so lastScrollYCatalog carries the catalog's scroll offset from
 * one rebuild to the next.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.model.Cargo;
import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Wagon;
import de.elvevio.tools.ScaledImage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Buy locomotives and wagons
 */
public class RailyardUI extends PopupWindowUI {
    /**
     * Vertical step between rows of detail labels, in multiples of bs(); with bs() = 100 each row
     * sits 40 units below the one before.
     */
    private static final float LINE_HEIGHT = 0.4f;

    /**
     * Field initializers run after super(screen) returns, so this relies on game already being set
     * by the superclass constructor.
     */
    private final LRMInventory inventory = game.getInventory();

    private Image detailPopupBorder;
    private ImageButton closeDetailButton;
    private Image vehicleImage;
    private Label labelInfo;
    private VerticalGroup vgTrains;

    private Label labelDiamonds;
    private Image iDiamond;
    private Image detailBackground;
    private TextureRegionDrawable drawableWindowBackground;
    private NinePatchDrawable drawableWindowBorder;
    private ScrollPane scroller;
    private ImageButton getDiamondsButton;
    /**
     * Id of the vehicle whose detail popup is shown, or null for none; update() draws the popup
     * only when this is non-null.
     */
    private String vehicleDetail;
    /**
     * Catalog scroll offset, saved before a rebuild and reapplied at the end of updateCatalog.
     */
    private float lastScrollYCatalog;

    private final InputProcessor inputProcessor;


    public RailyardUI(BaseGameScreen screen) {
        super(screen);
        // Captured before update(), because updateOwnedVehicles replaces the global input
        // processor with this window.
        inputProcessor = Gdx.input.getInputProcessor();
        update();

    }


    @Override
    public void act(float delta) {
        // The pause flag is set only while super.act runs and is cleared again afterwards, so it
        // is false between frames.
        game.setPaused(true);
        super.act(delta);
        game.setPaused(false);
    }


    private void update() {
        // Removes every actor from the previous build together with its listeners; each actor
        // field below is reassigned to a new actor.
        clear();

        drawableWindowBackground = new TextureRegionDrawable(getTextureRegion("ui/wood_light.png"));
        Image imgWindow = new Image(drawableWindowBackground);
        imgWindow.setWidth(getWidth());
        // Leaves a band of height bs() at the top free for the header strip.
        imgWindow.setHeight(getHeight() - bs());
        imgWindow.setPosition(0, 0);
        // Routes events on the background to handle(), which returns false for them unless the
        // superclass consumes them.
        imgWindow.addListener(this);
        addActor(imgWindow);


        float gap = bs() / 12;
        float marginWide = bs() / 2;

        Image imgHead = new Image(getTextureRegion("ui/bg_top.png"));
        imgHead.setSize(getWidth(), bs());
        imgHead.setPosition(0, getHeight() - imgHead.getHeight());
        addActor(imgHead);

        drawableHeader = new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png"));
        Image imgSign = new Image(drawableHeader);
        imgSign.setWidth(bs() * 8);
        imgSign.setHeight(bs());
        imgSign.setPosition(getWidth() / 2 - imgSign.getWidth() / 2, getHeight() - bs());
        addActor(imgSign);

        Label title = new Label(i8n("railyard"), labelStyleDark);
        scaleLabelFont(title, 1.2f);
        title.setSize(getWidth(), bs());
        title.setAlignment(Align.center);
        title.setPosition(0, getHeight() - bs());
        addActor(title);


        //******** diamonds field

        float fontScale = .7f;
        // Uses the game screen's height rather than the window's. With bs() = 100 and gap = 100 /
        // 12 ≈ 8.33, the icon sits at screenHeight - 78.33.
        float diamondsY = gameScreen.getHeight() - gap - bs() * fontScale;
        float intY = gameScreen.getHeight() - gap - bs() * 0.9f;
        // Example: with a window width of 1000 and bs() = 100 this gives 50 + 600 = 650.
        float diamondsX = marginWide + (getWidth() - bs() * 4);
        iDiamond = new Image(getTextureRegion("ui/icon_diamond.png"));
        iDiamond.setSize(bs() / 2, bs() / 2);
        iDiamond.setPosition(diamondsX, diamondsY);
        addActor(iDiamond);

        float diamX = diamondsX + bs() / 2;
        // Read once per rebuild and passed to updateDetailPopup, so the buy button's enabled state
        // reflects the balance at rebuild time; a purchase triggers update(), which reads it
        // again.
        int ruby = inventory.getPremiumCurrency();
        labelDiamonds = new Label(Integer.toString(ruby), labelStyle);
        scaleLabelFont(labelDiamonds, 1.5f);
        labelDiamonds.setSize(bsw() * 3 - gap * 2, bs() - gap * 2);
        labelDiamonds.setPosition(diamX + gap, intY);
        addActor(labelDiamonds);


        closeButton = newCloseImageButton();
        closeButton.setPosition(0, getHeight() - bs());
        closeButton.addListener(new SimpleClickListener(this, () -> RailyardUI.this.closeSelf()));
        addActor(closeButton);

        // The button is created only when this payment channel is supported; handle() recognises
        // it by comparing against this field.
        if (game.getPlatformSpecifics().supportsPayment("android market")) {
            getDiamondsButton = newImageButton("ui/icon_add_diamonds.png");
            getDiamondsButton.setSize(bs(), bs());
            getDiamondsButton.setPosition(getWidth() - bs() - margin, getHeight() - bs());
            getDiamondsButton.addListener(this);
            addActor(getDiamondsButton);
        }


        // The catalog is built before the detail popup, and scene2d draws later actors on top, so
        // the popup covers the catalog and the owned list.
        updateCatalog();

        updateOwnedVehicles();

        if (vehicleDetail != null)
            updateDetailPopup(ruby);

        // Added last so the counts are drawn above everything else.
        labelInfo = new Label(" ", labelStyle);
        scaleLabelFont(labelInfo, .8f);
        labelInfo.setPosition(bs() * 2, getHeight() - bs() * 0.7f);
        // "§c" in the first line becomes the total vehicle count; in the second line "§c" becomes
        // the distinct count and "§t" the number of purchasable vehicles.
        String info = i8n("xVehicles").replace("§c",
                Integer.toString(inventory.countTotalVehicles()));
        labelInfo.setText(info + "\n" + (i8n("collected")
                .replace("§c", Integer.toString(inventory.countDistinctVehicles()))
                .replace("§t", Integer.toString(game.countPurchaseableRollingStock()))));
        addActor(labelInfo);

    }

    /**
     * Lists the owned locomotives, then coaches, then wagons, each ordered by start year; the
     * lists returned by the inventory are sorted in place.
     */
    private void updateOwnedVehicles() {
        vgTrains = new VerticalGroup();
        vgTrains.setHeight(bs() / 2);
        vgTrains.align(Align.bottom);
        vgTrains.setWidth(getWidth() - calcCatalogWidth() - margin * 2);

        List<Locomotive> locomotives = game.getInventory().getLocomotives();

        // Ascending start year: comparing 1950 with 1900 gives 50, so the 1950 vehicle comes
        // later.
        Comparator<Vehicle> sortByYear = (l1, l2) -> l1.getStartYear() - l2.getStartYear();
        Collections.sort(locomotives, sortByYear);
        addOwnedVehicles(locomotives);

        List<Coach> coaches = game.getInventory().getCoaches();
        Collections.sort(coaches, sortByYear);
        addOwnedVehicles(coaches);

        List<Wagon> wagons = game.getInventory().getWagons();
        Collections.sort(wagons, sortByYear);
        addOwnedVehicles(wagons);


        // This local variable shadows the field, so the field keeps pointing at the catalog pane
        // and lastScrollYCatalog only ever reads the catalog's offset.
        ScrollPane scroller = new ScrollPane(vgTrains);
        scroller.setSize(getWidth() - calcCatalogWidth() - margin * 2, getHeight() - bs());
        scroller.setPosition(calcCatalogWidth(), 0);
        scroller.setScrollingDisabled(true,false);
        addActor(scroller);

        // Runs on every rebuild and installs this window as the libGDX input processor.
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Flows one stack per owned vehicle (count > 0) into horizontal rows and starts a new row when
     * the next stack would overflow maxWidth. Example: maxWidth 500 with stacks 200 wide gives
     * 0+200 and 200+200=400, which fit; the third gives 400+200=600 > 500, so the row is pushed
     * and the third stack opens the next row.
     */
    private void addOwnedVehicles(List<? extends Vehicle> vs) {
        HorizontalGroup currentGroup = new HorizontalGroup();
        currentGroup.align(Align.topLeft);
        currentGroup.setHeight(bs() * 1.5f);
        currentGroup.setWidth(getWidth() - bs());
        int maxWidth = Math.round(getWidth() - calcCatalogWidth() - bs() * 2);
        int groupWidth = 0;
        for (Vehicle v : vs) {
            int count = v.getCount();
            if (count > 0) {
                Stack st = new Stack();
                createVehicleStack(currentGroup, v, count, st, v.getStartYear() + "");

                st.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Opens the detail popup for this owned vehicle by storing its id and
                        // rebuilding the window.
                        vehicleDetail = v.getId();
                        update();
                        super.clicked(event, x, y);
                    }


                });


                // new row
                if (groupWidth + st.getWidth() > maxWidth) {
                    // The full row is added to the vertical group before the new row takes the
                    // current stack.
                    vgTrains.addActor(currentGroup);
                    currentGroup = new HorizontalGroup();
                    currentGroup.align(Align.topLeft);
                    currentGroup.setHeight(bs() * 1.5f);
                    currentGroup.addActor(st);
                    currentGroup.setWidth(groupWidth);

                    // Reset before the += below, so the new row's running width starts at the
                    // width of the stack it already holds.
                    groupWidth = 0;
                } else currentGroup.addActor(st);

                groupWidth += st.getWidth();


            }

        }
        // Adds the last, partly filled row, whose stacks would otherwise not appear.
        if (currentGroup.getWidth() > 0) vgTrains.addActor(currentGroup);
    }


    /**
     * Looks the vehicle up in the inventory first and falls back to the catalog, so vehicles that
     * are not owned can also be shown. The panel covers the right 70% of the window and its lower
     * half: with a width of 1000 it starts at x = 300, is 700 wide and reaches up to height/2.
     */
    private void updateDetailPopup(int ruby) {
        float x = getWidth() * .3f;
        float width = getWidth() * 0.7f;

        Vehicle v = inventory.findVehicle(vehicleDetail);
        if (v == null) {
            v = game.getCatalog().findVehicle(vehicleDetail);
        }

        // background
        drawableWindowBackground = new TextureRegionDrawable(getTextureRegion("ui/wood.png"));
        detailBackground = new Image(drawableWindowBackground);
        detailBackground.setWidth(width);
        float baseY = getHeight() / 2;
        detailBackground.setHeight(baseY);
        detailBackground.setPosition(x, 0);
        addActor(detailBackground);


        Image head = new Image(drawableHeader);
        head.setWidth(bs() * 8);
        head.setHeight(bs());
        head.setPosition(width / 2 + x - head.getWidth() / 2, baseY - bs());
        addActor(head);

        // The image path is vehicles/<prefix>_<id>_s.jpg, the same small image the catalog uses.
        vehicleImage = new Image(new TextureRegionDrawable(getTextureRegion(
                "vehicles/" + v.getPrefix() + "_" + v.getId() + "_s.jpg")));
        // 3 : 1.6875 is a 16:9 ratio.
        vehicleImage.setSize(bs() * 3, bs() * 1.6875f);
        vehicleImage.setPosition(margin + x, margin + bs() / 2);
        addActor(vehicleImage);

        // Draws ten stars, and the first rating stars are gold: a rating of 3 gives gold for i =
        // 0, 1, 2 and grey for the other seven. A rating of 0 or less shows no row at all.
        if (v.getRating() > 0) {
            // rating
            for (int i = 0; i < 10; i++) {
                Image star = new Image(getTextureRegion(v.getRating() > i ?
                        "ui/star_gold.png" : "ui/star_grey.png"));
                star.setSize(bs() / 3.3f, bs() / 3.3f);
                star.setPosition(margin + x + i * bs() / 3.3f, margin + bs() * 2.4f);
                addActor(star);
            }
        }


        // The title stays empty if the vehicle is none of the three types; the locomotive key is
        // built from its type enum name in lower case.
        String s = "";
        if (v instanceof Locomotive) {
            updateLocomotiveDetails(x, (Locomotive) v, baseY - bs() / 2);
            s = i8n("vehicle_type_locomotive_" + ((Locomotive) v).getType().name().toLowerCase());
        }

        if (v instanceof Coach) {
            updateCoachDetails(x, (Coach) v, baseY - bs() / 2);
            s = i8n("vehicle_type_coach");
        }
        if (v instanceof Wagon) {
            updateWagonDetails(x, (Wagon) v, baseY - bs() / 2);
            s = i8n("vehicle_type_wagon");
        }


        Label title = new Label(s, labelStyleDark);
        scaleLabelFont(title, 1.2f);
        title.setSize(width, bs());
        title.setAlignment(Align.center);
        title.setPosition(x, baseY - bs());
        addActor(title);

        // In debug mode the count line also shows the vehicle's computed length.
        String debugInfo = "";
        if (game.isDebugMode())
            debugInfo = ", DBG: calc.len=" + v.getLength();

        Label labelCount = new Label(i8n("inventory_count").replace("%d", Integer.toString(v.getCount()))
                + debugInfo, labelStyle);
        scaleLabelFont(labelCount, .8f);
        labelCount.setSize(bs() * 2, bs() / 2);
        labelCount.setPosition(bs() + x, margin);
        addActor(labelCount);


        // Added after the popup contents so the frame is drawn over their edges.
        detailPopupBorder = new Image(newWindowBorder());
        detailPopupBorder.setWidth(width);
        detailPopupBorder.setHeight(baseY);
        detailPopupBorder.setPosition(x, 0);
        addActor(detailPopupBorder);

        int discountPerc = game.getCatalog().getDiscount(v.getId());

        if (discountPerc > 0) {
            Label labelDiscount = new Label("-" + discountPerc + "%", labelStyleGreen);
            scaleLabelFont(labelDiscount, 1.2f);
            labelDiscount.setSize(bs() * 2, bs() / 2);
            labelDiscount.setPosition(bs() * 3 + x + margin * 2, margin);
            addActor(labelDiscount);
            fadeInActor(labelDiscount);
        }
        // The buy button appears only for a nonzero effective price on a vehicle that is not
        // pack-exclusive, and it is enabled only when the balance covers the price. For example, a
        // balance of 120 and a price of 150 gives a disabled button.
        int price = game.getCatalog().getEffectivePrice(v.getId());
        if (price != 0 && !game.getCatalog().isPackExclusive(v.getId())) {
            RightImageTextButton btnBuy = newWideRightImageTextButton(i8n("buy_for") + " " + price + "Æ", "ui/icon_diamond.png", Align.right);
            btnBuy.setPosition(getWidth() - bs() * 4.5f - margin, margin);
            if (ruby >= price) {
                // Copied into a final local because v is reassigned above, and a lambda may only
                // capture effectively final variables.
                Vehicle finalV = v;
                SimpleClickListener btnListener = new SimpleClickListener(this, () -> {
                    // On success the catalog offset is saved and the window rebuilt; vehicleDetail
                    // stays set, so the popup reappears with the new count and balance.
                    if (RailyardUI.this.buyVehicle(finalV.getId())) {
                        gameScreen.playSound("coins");
                        gameScreen.startParticleEffect("coins");
                        if (scroller != null)
                            lastScrollYCatalog = scroller.getScrollY();
                        update();
                    }
                });
                btnBuy.addListener(btnListener);
                btnBuy.addListener(newTooltip("tooltip_buy", btnListener, btnBuy));
            } else btnBuy.setDisabled(true);

            addActor(btnBuy);
        }


        // The "new" badge sits in the popup's top-right corner, one bs() in from its right edge.
        if (game.getCatalog().isNew(v.getId())) {
            Image imgNew = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_new.png")));
            imgNew.setSize(bs() * .6f, bs() * .6f);
            imgNew.setPosition(width + x - bs(), baseY - bs());
            addActor(imgNew);
        }


        closeDetailButton = newCloseImageButton();
        closeDetailButton.setSize(bs(), bs());

        closeDetailButton.setPosition(x, baseY - bs());
        // Clears the selection and saves the catalog offset before rebuilding, so the catalog
        // keeps its position once the popup is gone.
        closeDetailButton.addListener(new SimpleClickListener(this, () -> {
            vehicleDetail = null;
            if( scroller != null )
                lastScrollYCatalog = scroller.getScrollY();
            RailyardUI.this.update();
        }));
        addActor(closeDetailButton);


    }

    /**
     * Fills the left column with the catalog's rolling stock for the current payment support. It
     * makes three passes, for locomotives, then coaches, then wagons, keeping the catalog's order
     * within each group, and lists only vehicles priced above zero. Each entry is followed by a
     * border strip.
     */
    private void updateCatalog() {
        ScaledImage leftBG = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/paper_bordered.png")));
        leftBG.setSize(calcCatalogWidth(), getHeight() - bs());
        leftBG.setPosition(0, 0);
        addActor(leftBG);

        VerticalGroup vgForSale = new VerticalGroup();
        vgForSale.align(Align.top);
        // Slightly narrower than the catalog background: with a width of 1000 this gives 294
        // against 300.
        vgForSale.setWidth(getWidth() * .294f);

        ScaledImage brd2 = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/border_horizontal.png")));
        brd2.setSize(vgForSale.getWidth(), vgForSale.getWidth() / 32);
        vgForSale.addActor(brd2);

        List<Vehicle> vehicles =
                game.getCatalog().getRollingStock(game.getPlatformSpecifics().supportsPayment("android market"));


        // add locomotives before coaches
        for (Vehicle v : vehicles)
            if (v instanceof Locomotive && v.getPrice() > 0) {
                addVehicleToTable(vgForSale, v, new BaseGameUI.TouchUpEventListener() {


                    @Override
                    protected boolean handleTap() {
                        // Saves the scroll offset before the rebuild replaces this pane, so the
                        // catalog reopens where the user tapped.
                        vehicleDetail = v.getId();
                        if( scroller != null )
                            lastScrollYCatalog = scroller.getScrollY();
                        update();
                        return true;
                    }
                });

            }
        // then add coaches before wagons
        for (Vehicle v : vehicles)
            if (v instanceof Coach && v.getPrice() > 0) {
                addVehicleToTable(vgForSale, v, new BaseGameUI.TouchUpEventListener() {

                    @Override
                    protected boolean handleTap() {
                        vehicleDetail = v.getId();
                        if( scroller != null )
                            lastScrollYCatalog = scroller.getScrollY();
                        update();
                        return true;
                    }
                });
            }
        for (Vehicle v : vehicles)
            if (v instanceof Wagon && v.getPrice() > 0) {
                addVehicleToTable(vgForSale, v, new BaseGameUI.TouchUpEventListener() {
                    @Override
                    protected boolean handleTap() {
                        vehicleDetail = v.getId();
                        if( scroller != null )
                            lastScrollYCatalog = scroller.getScrollY();
                        update();
                        return true;
                    }
                });
            }

        scroller = new ScrollPane(vgForSale);
        scroller.setSize(vgForSale.getWidth(), getHeight() - bs());
        scroller.setPosition(0, 0f);
        scroller.setScrollingDisabled(true,false);
        // With smooth scrolling off, the offset set below takes effect at once instead of
        // animating from the top.
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        // The pane computes its maximum scroll only during layout, and setScrollY clamps to that
        // maximum; without this call the saved offset would be clamped to zero.
        scroller.layout();
        scroller.setScrollY(lastScrollYCatalog);
    }

    /**
     * The catalog takes 30% of the window width, and the owned list and its pane are placed to its
     * right.
     */
    private float calcCatalogWidth() {
        return getWidth() * .3f;
    }

    /**
     * Stacks the vehicle image, its wrapped description, an optional "new" badge and discount, and
     * an eye button in one cell. The listener tl is attached to both the image and the eye button,
     * so either opens the details. With a group width of 294 the cell is 167 high and the image
     * about 165.
     */
    private void addVehicleToTable(VerticalGroup vg, Vehicle v, BaseGameUI.TouchUpEventListener tl) {
        Stack st = new Stack();
        st.setSize(vg.getWidth(), vg.getWidth() / 1.76f);
        ScaledImage img = new ScaledImage(new TextureRegionDrawable(getTextureRegion(
                "vehicles/" + v.getPrefix() + "_" + v.getId() + "_s.jpg"
        )));
        img.setSize(vg.getWidth(), vg.getWidth() / 1.78f);

        st.addActor(img);

        img.addListener(tl);
        // The image's tooltip shows the raw vehicle id.
        img.addListener(newTooltip("" + v.getId(), null, img));

        Label l = new Label(v.getDescription(), labelStyle);
        scaleLabelFont(l, 1.2f);
        l.setWidth(vg.getWidth());
        l.setWrap(true);
        l.setAlignment(Align.topLeft, Align.left);

        st.addActor(l);

        if (game.getCatalog().isNew(v.getId())) {
            Table tbl = new Table();
            Image imgNew = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_new.png")));
            imgNew.setSize(bs() * .6f, bs() * .6f);

            tbl.add(imgNew).left().padRight(bs() * 0.15f).row();
            tbl.right().top();
            st.addActor(tbl);
        }
        int discountPerc = game.getCatalog().getDiscount(v.getId());

        if (discountPerc > 0) {
            Label labelDiscount = new Label("-" + discountPerc + "%", labelStyleGreen);
            scaleLabelFont(labelDiscount, 1.2f);
            labelDiscount.setSize(bs() * 2, bs() / 2);
            labelDiscount.setPosition(0, margin);
            Table tDisc = new Table();
            // The table fills the cell, so expand().center().right() puts the discount on the
            // right edge halfway up.
            tDisc.add(labelDiscount).expand().center().right().row();
            st.addActor(tDisc);
        }

        Table bt = new Table();
        ImageButton btnDetail = newImageButton("ui/icon_eye.png");
        btnDetail.setSize(bs(), bs());
        btnDetail.addListener(tl);
        btnDetail.addListener(newTooltip(i8n("tooltip_vehicle_details"), null, btnDetail));
        // expand().bottom().right() puts the eye button in the cell's bottom-right corner.
        bt.add(btnDetail).expand().bottom().right().row();
        st.addActor(bt);

        vg.addActor(st);
        ScaledImage brd = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/border_horizontal.png")));
        brd.setSize(vg.getWidth(), vg.getWidth() / 32);
        vg.addActor(brd);
    }


    /**
     * Rows from the top: description with functions, construction year (red when not yet
     * available), top speed and capacity, then cargo icons.
     */
    private void updateWagonDetails(float x, Wagon w, float baseY) {

        float y = baseY - bs() * 0.9f;
        float l1 = x + bs() * 3 + margin * 2;
        addDetailLabel(l1, y, w.getDescription() + createFunctionString(w));

        y -= bs() * LINE_HEIGHT;
        String info = i8n("year_of_construction") + ": " + Integer.toString(w.getStartYear()) +
                (notYetAvailable(w) ? " " + i8n("vehicle_not_available_currently") : "");
        Label lblYear = addDetailLabel(l1, y, info);
        if (notYetAvailable(w))
            lblYear.setStyle(labelStyleRed);
        y -= bs() * LINE_HEIGHT;


        addDetailLabel(l1, y, i8n("vmax") + ": " + (int) w.getVmax() + " " + i8n("kph"));
        addDetailLabel(l1 + bs() * 3, y, i8n("capacity") + ": " + w.getMaxLoad());


        y -= bs() * LINE_HEIGHT;
        int count = 0;
        if (!w.getAllowedCargoTypes().isEmpty()) {
            addDetailLabel(l1, y, i8n("cargo") + ": ");
            for (Cargo.Type type : w.getAllowedCargoTypes()) {
                ScaledImage iCargo = new ScaledImage(new TextureRegionDrawable(
                        getTextureRegion("goods/goods_" + type.name() + ".png")));
                iCargo.setSize(bs() / 3, bs() / 3);
                // Each icon is shifted bs()/3 right of the one before; the third icon starts at l1
                // + 1.3·bs() + 2·bs()/3.
                iCargo.setPosition(l1 + bs() * 1.3f + bs() / 3 * count, y + bs() / 6);
                addActor(iCargo);
                count++;
            }
        }

        // Written on the same y as the cargo row.
        if (game.getCatalog().isPackExclusive(w.getId())) {
            addDetailLabel(l1, y, i8n("in_packs_only"));
        }
    }

    /**
     * Turns a comma-separated function list such as "a,b" into " (A,B)", using the translation of
     * each entry joined by commas without spaces; an empty or null list gives "".
     */
    private String createFunctionString(Vehicle l) {
        String functionString;
        if (!StringUtils.isEmpty(l.getFunction())) {
            String[] functions = StringUtils.split(l.getFunction(), ",");
            functionString = " (";
            int functionCount = 0;
            for (String function : functions) {
                functionString += i8n("vehicle_function_" + function);
                if (functionCount != functions.length - 1) functionString += ",";
                functionCount++;
            }
            functionString += ")";

        } else functionString = "";
        return functionString;
    }

    private void updateCoachDetails(float x, Coach coach, float baseY) {

        float y = baseY - bs() * 0.9f;
        float l1 = x + bs() * 3 + margin * 2;
        addDetailLabel(l1, y, coach.getDescription() + createFunctionString(coach));

        y -= bs() * LINE_HEIGHT;
        String info = i8n("year_of_construction") + ": " + Integer.toString(coach.getStartYear()) +
                (notYetAvailable(coach) ? " " + i8n("vehicle_not_available_currently") : "");
        Label lblYear = addDetailLabel(l1, y, info);
        if (notYetAvailable(coach))
            lblYear.setStyle(labelStyleRed);
        y -= bs() * LINE_HEIGHT;

        addDetailLabel(l1, y, i8n("vmax") + ": " + (int) coach.getVmax() + " " + i8n("kph"));


        y -= bs() * LINE_HEIGHT;
        addDetailLabel(l1, y, i8n("capacity") + ": " + coach.getMaxLoad() + " " + i8n("passengers"));
        y -= bs() * LINE_HEIGHT;

        // happiness
        int happinessFactor = Coach.happinessFactor(coach.getRating());
        // Shown only when the factor derived from the rating is above 1.
        if (happinessFactor > 1) {

            addDetailLabel(l1, y, i8n("happiness") + ": x" + happinessFactor);
        }

        if (game.getCatalog().isPackExclusive(coach.getId())) {
            addDetailLabel(l1, y, i8n("in_packs_only"));
        }
    }

    private void updateLocomotiveDetails(float x, Locomotive l, float baseY) {

        float y = baseY - bs() * 0.9f;
        float l1 = x + bs() * 3 + margin * 2;
        addDetailLabel(l1, y, l.getDescription());

        y -= bs() * LINE_HEIGHT;

        String info = i8n("year_of_construction") + ": " + Integer.toString(l.getStartYear()) +
                (notYetAvailable(l) ? " " + i8n("vehicle_not_available_currently") : "");

        Label lblYear = addDetailLabel(l1, y, info);
        if (notYetAvailable(l))
            lblYear.setStyle(labelStyleRed);

        y -= bs() * LINE_HEIGHT;
        addDetailLabel(l1, y, i8n("vmax") + ": " + (int) l.getVmax() + " " + i8n("kph"));
        addDetailLabel(l1 + bs() * 3, y, i8n("maintenance_cost") + ": "
                + Integer.toString(l.getMaintenancePerDistance()));


        y -= bs() * LINE_HEIGHT;
        addDetailLabel(l1, y, i8n("power") + ": " + (int) l.getPower());
        // For a locomotive with railcars the passenger capacity comes from the game's calculation;
        // otherwise its maximum pull load is shown.
        if (l.getRailcars() > 0) {
            addDetailLabel(l1 + bs() * 3, y, i8n("capacity") + ": "
                    + game.calcRailcarsTotalLoad(l) + " " + i8n("passengers"));
        } else {
            addDetailLabel(l1 + bs() * 3, y, i8n("maxpullload") + ": " + l.getMaxPullLoad());
        }

        y -= bs() * LINE_HEIGHT;
        // express - only locomotives
        if (StringUtils.equals("express", l.getFunction())) {

            addDetailLabel(l1, y, i8n("express_only"));
        }

        if (game.getCatalog().isPackExclusive(l.getId())) {

            addDetailLabel(l1, y, i8n("in_packs_only"));
        }
    }

    /**
     * A current year of 0 disables the check; with current year 1900 a vehicle starting in 1920
     * counts as not yet available.
     */
    private boolean notYetAvailable(Vehicle v) {
        return game.getCurrentYear() != 0 && v.getStartYear() > game.getCurrentYear();
    }

    /**
     * Returns the label so callers can restyle it, as the year rows do when a vehicle is not yet
     * available.
     */
    private Label addDetailLabel(float x, float y, String txt) {
        Label lbl = new Label(txt, labelStyle);
        scaleLabelFont(lbl, .8f);
        lbl.setSize(bs() * 2, bs() / 2);
        lbl.setPosition(x, y);
        addActor(lbl);
        return lbl;
    }

    /**
     * The superclass gets the event first. While tapPossible() is false the event is consumed with
     * no action taken; otherwise the tap is recorded and the source actor is checked.
     */
    @Override
    public boolean handle(Event event) {
        if (super.handle(event)) return true;

        if (!tapPossible()) return true;

        notifyTap();

        if (event.getListenerActor() == getDiamondsButton) {
            // quit game
            if (game != null && game.getSimulation() != null &&
                    game.getSimulation().getLandscape() != null) {
                game.saveGameState(game.getSavegameSlot(), null);
                game.stop();
            }
            gameScreen.getController().switchToMenu(BaseGameUI.UIIntent.GET_DIAMONDS, null);
            return true;

        } else if (event.getListenerActor() == closeDetailButton) {
            // Same steps as the close button's own listener: clear the selection, save the catalog
            // offset, rebuild.
            vehicleDetail = null;
            if( scroller != null )
                lastScrollYCatalog = scroller.getScrollY();
            update();
            return true;
        }

        // Returning false lets events from other actors go on to their other listeners.
        return false;
    }

    /**
     * Buys exactly one unit; true means the purchase went through.
     */
    private boolean buyVehicle(String id) {
        return game.buyVehicle(id, 1);

    }

    /**
     * Returns to the previous screen rather than only hiding the window.
     */
    @Override
    protected void closeSelf() {
        gameScreen.getController().switchToPreviousScreen();
    }


}
