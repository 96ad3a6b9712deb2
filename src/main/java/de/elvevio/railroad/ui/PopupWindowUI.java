/*
 * Builds the shared frame for in-game popups: update clears all actors and lays out a wood
 * background, a border, a header sign, a title label and a close button, either over the whole
 * screen below a top strip of bs() or as a clamped half-size box. Subclasses call update and then
 * add their own actors, because each call rebuilds everything. The background reports its events
 * to handle, which marks them handled. The platform back key closes the popup through closeSelf.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.tools.ScaledImage;

public abstract class PopupWindowUI extends BaseGameUI {

    private Image  borderImage;
    private Drawable drawableWindowBorder;
    private Drawable drawableWindowBackground;
    private Label labelHeader;
    protected Image bg;
    protected Drawable drawableHeader;
    protected Image he;
    protected ImageButton closeButton;
    private float width=getWidth(),height=getHeight();
    /**
     * This is the left inset for subclass content. adjustSize adds the gap beside the panel, so
     * the inset is measured from the screen edge.
     */
    protected float margin=bs()/10f;
    private boolean isCurrentlyClosing;
    /**
     * This stays true until the first update has faded the frame in, so later rebuilds appear at
     * once.
     */
    private boolean firstUpdate;


    public PopupWindowUI(BaseGameScreen gameScreen) {
        super(gameScreen);

        // Catching the back key routes it to keyDown instead of to the platform's default
        // handling.
        Gdx.input.setCatchBackKey(true);

        firstUpdate=true;
    }

    /**
     * Call this only after update, since it resizes actors created there. Take a 1000 by 800
     * screen, bs() of 50 and a 600 by 400 request: the box starts at (200, 200), the title and
     * close button sit at y 800-(200+50)=550, and margin becomes 5+200=205.
     */
    protected void adjustSize(float width, float height){
        this.width=width;
        this.height=height;

        bg.setWidth(width);
        bg.setHeight(height);
        bg.setPosition((getWidth()-width)/2f, (getHeight()-height)/2f);

        borderImage.setWidth(width);
        borderImage.setHeight(height);
        borderImage.setPosition((getWidth()-width)/2f, (getHeight()-height)/2f);

        labelHeader.setWidth(width);
        labelHeader.setPosition((getWidth()-width)/2f, getHeight()-((getHeight()-height)/2f+bs()));

        closeButton.setPosition((getWidth()-width)/2f, getHeight()-((getHeight()-height)/2f+bs()));

        margin=bs()/10f +(getWidth()-width)/2f;
    }

    /**
     * This is the full height less the top strip, the same panel height that update uses for a
     * full window.
     */
    protected float getEffHeight() {
        return getHeight()-bs();
    }

    /**
     * Only the wood and the border are hidden; the header sign, title and close button stay
     * visible.
     */
    protected void hideBg() {
        bg.setVisible(false);
        borderImage.setVisible(false);

    }

    protected void update(String title){
        update(title,true,true);
    };

    /**
     * clear() also drops any actors a subclass added. When the window is not full, each side is
     * halved and then raised to at least 14 bs() wide and 7 bs() high. For example, 1920 by 1080
     * with bs() of 100 gives 960, raised to 1400, and (1080-100)/2=490, raised to 700.
     */
    protected void update(String title, boolean closeWithWindow, boolean fullWindow) {
        clear();

        drawableWindowBackground = new TextureRegionDrawable(getTextureRegion("ui/wood.png"));
        drawableWindowBorder = newWindowBorder();
        drawableHeader = new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png"));

        bg = new Image(drawableWindowBackground);

        float w = getWidth(), h = getHeight()-bs();
        if(!fullWindow) {
            w /= 2;
            if(w<bs()*14){
                w=bs()*14;
            }

            h /= 2;
            if(h<bs()*7){
                h=bs()*7;
            }
        }
        bg.setWidth(w);
        bg.setHeight(h);
        // A full window sits at y 0. A smaller one is centred below the top strip, for example
        // (1080-100-700)/2=140.
        bg.setPosition((getWidth()-w)/2f, fullWindow?0:(getHeight()-bs()-h)/2f);
        bg.addListener(this);

        addActor(bg);

        borderImage = new Image(drawableWindowBorder);
        borderImage.setWidth(w);
        borderImage.setHeight(h);
        borderImage.setPosition(bg.getX(),bg.getY());
        addActor(borderImage);

        he = new Image(drawableHeader);
        he.setWidth(bs()*8);
        he.setHeight(bs());
        // The sign is 8 bs() wide and centred on the panel's top edge.
        he.setPosition(bg.getX() + w / 2 - he.getWidth() / 2, bg.getTop() - he.getHeight());
        addActor(he);

        labelHeader = new Label(title, labelStyleDark);
        scaleLabelFont(labelHeader,1.2f);
        labelHeader.setSize(w, bs());
        labelHeader.setAlignment(Align.center);
        labelHeader.setPosition(bg.getX(), bg.getTop() - bs());
        addActor(labelHeader);

        closeButton = newCloseImageButton();
        closeButton.setPosition(bg.getX(), bg.getTop() - bs());
        // closeWithWindow chooses closePopupWindow2, or closePopupWindow1 through closeSelf.
        closeButton.addListener(new SimpleClickListener(this,closeWithWindow?this::closePopupWindow2:this::closeSelf));
        addActor(closeButton);


        // Only the first build fades in, and the close button is never faded.
        if(firstUpdate){
            fadeInActor(bg);
            fadeInActor(borderImage);
            fadeInActor(he);
            fadeInActor(labelHeader);
            firstUpdate=false;
        }

    }

    protected void fadeIn() {
        for(Actor a:getActors()){
            startFadeIn(a);
        }
    }


    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean handle(Event event) {
        // An event counts as handled only when its listener actor is the background.
        if(event.getListenerActor()==bg){
            return true;
        }
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key always uses closeSelf, however the close button was wired in update.
        if(keycode==game.getPlatformSpecifics().getBackInputKey()){
            closeSelf();
            return true;
        }
        return super.keyDown(keycode);
    }

    protected void closeSelf() {
        if(gameScreen!=null) {
            gameScreen.closePopupWindow1();
        }
    }

    protected void closePopupWindow2(){
        if(gameScreen!=null){
            gameScreen.closePopupWindow2();
        }
    }



    @Override
    public void dispose() {
        super.dispose();

    }

    public void onTap(float x, float y, int multiTapCount, int button) {
        notifyTap();
    }

    /**
     * Fills stack with layers for one vehicle: a transparent filler of the group's height, a
     * column of spacer, vehicle image and spacer, an amount label such as 3x at the top, and
     * caption s at the bottom. The spacers lift the image bs()/4 above the bottom. With a group
     * height of 200, an image height of 75 and bs() of 100, the column is 100+75+25=200. The stack
     * ends image-wide and group-high, and the image is returned.
     */
    protected Image createVehicleStack(HorizontalGroup vehicleGroup, Vehicle v, int amount, Stack stack, String s) {
        Image back=new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/empty.png")));
        Image img=getVehicleImage(v,bs()*0.75f);
        back.setHeight(vehicleGroup.getHeight());
        img.setAlign(Align.bottom);
        stack.addActor(back);
        VerticalGroup vv=new VerticalGroup();
        Image topEmpty = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/empty.png")));
        topEmpty.setSize(img.getWidth(),vehicleGroup.getHeight()-img.getHeight()-bs()/4f);
        vv.addActor(topEmpty);
        vv.addActor(img);
        Image bottomEmpty = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/empty.png")));
        bottomEmpty.setSize(img.getWidth(),bs()/4f);
        stack.addActor(vv);
        vv.addActor(bottomEmpty);



        Label amountLabel=new Label(Integer.toString(amount)+"x", labelStyle);
        scaleLabelFont(amountLabel, 1.5f);
        amountLabel.setSize(stack.getWidth(), bs()/2f);
        amountLabel.setAlignment(Align.top);
        stack.addActor(amountLabel);

        Label l1=new Label(s, labelStyleSmall);
        l1.setSize(stack.getWidth(), bs()/2f);
        l1.setAlignment(Align.center | Align.bottom);
        stack.addActor(l1);

        stack.setSize(img.getWidth(),vehicleGroup.getHeight());
        return img;
    }
}
