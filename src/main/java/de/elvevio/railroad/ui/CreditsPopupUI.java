/*
 * Builds the credits popup and lays out all of its actors in update(title), which the constructor
 * calls once. The credits text has the user id filled in, and extra lines are added in debug mode
 * or when game services are signed in. A row of link buttons each open a fixed address through
 * GotoUrlListener. The feedback button sends a platform "feedback" command that carries the user
 * id. A tiled track strip runs along the bottom, and a randomly chosen train loops across it.
 * handle() closes the popup through the close button, and closeSelf hands the close to the owning
 * screen.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.GotoUrlListener;
import de.elvevio.railroad.model.Train;

import java.util.Random;

public class CreditsPopupUI extends PopupWindowUI {

	private TextButton bFacebook;
	private TextButton bCrossMarketing;
	private TextButton bLRMHomepage;
	private TextButton bElvevioHomepage;
	private TextButton bYoutubeChannel;
	private ImageTextButton ibFeedback;

	/**
	 * Built on the first update and reused afterwards, so a later rebuild shows the same train
	 * instead of drawing a new one.
	 */
	private Train train;

	private Random random=new Random();
	
	/**
	 * Only the feedback button is wired to this listener; the link buttons use their own
	 * GotoUrlListener.
	 */
	private ChangeListener changeListener = new ChangeListener() {

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			if (actor == ibFeedback) {
				CreditsPopupUI.this.game.getPlatformSpecifics().executeCommand("feedback", "User ID: " + CreditsPopupUI.this.game.getInventory().getUniqueUserId());
			}
	
		}
	};

	public CreditsPopupUI(BaseGameScreen gameScreen) {
		super(gameScreen);
		
		update(i8n("credits"));
	}
	


	@Override
	protected void update(String title) {
		super.update(title);
		
		// The localized text carries a $userid placeholder, which is replaced with the inventory's
		// unique user id.
		String text = i8n("credits_text").replace("$userid", game.getInventory().getUniqueUserId());
		
		if (game.getPlatformSpecifics().isDebugMode()) {
			text += "\nDEBUG MODE - deviceId: " + game.getPlatformSpecifics().getDeviceIdString() + " userID "+game.getInventory().getUniqueUserId();
		}
		
		// The null check comes first, so platforms without game services skip the sign-in line
		// instead of failing on isSignedIn.
		if (game.getPlatformSpecifics().getGameServices()!=null&&game.getPlatformSpecifics().getGameServices().isSignedIn()) {
			text+="\nGame Services: signed in to "+game.getPlatformSpecifics().getGameServices().name()+" as "+game.getPlatformSpecifics().getGameServices().getUserId_2();
		}
		
		Label l=new Label(text,labelStyle);
		l.setSize(getWidth(), bs());
		l.setAlignment(Align.center);
		// The label sits 4.5 blocks below the top: with bs()=100 and a height of 800, y = 800 -
		// 450 = 350.
		l.setPosition(0,getHeight()-bs()*4.5f);
		addActor(l);
		
		bCrossMarketing=new TextButton("Steam PC version", buttonStyle);
		bCrossMarketing.setSize(bs()*4, bs());
		// The button is right-aligned with a quarter-block gap: with width 1000 and bs()=100, x =
		// 1000 - 400 - 25 = 575.
		bCrossMarketing.setPosition(getWidth()-bCrossMarketing.getWidth()-bs()/4, bs()*4);
		addActor(bCrossMarketing);
		// The caption set in the constructor is always overwritten here. The desktop build links
		// to the mobile version, and every other platform name links to the Windows version.
		if ("desktop".equals(game.getPlatformSpecifics().getPlatformName())) {
			bCrossMarketing.setText("Android version");
			bCrossMarketing.addListener(
					new GotoUrlListener("https://railgame.example/android", game.getPlatformSpecifics()));
		}
		else {
			bCrossMarketing.setText("Windows version");
			bCrossMarketing.addListener(
					new GotoUrlListener("https://railgame.example/windows", game.getPlatformSpecifics()));
		}
		
	
		bFacebook=new TextButton("Facebook", buttonStyle);
		bFacebook.setSize(bs()*3, bs());
		bFacebook.setPosition(bs()/4, bs()*1.6f);
		bFacebook.addListener(new GotoUrlListener("https://railgame.example/facebook", game.getPlatformSpecifics()));
		addActor(bFacebook);
		
		bLRMHomepage=new TextButton("railgame.example", buttonStyle);
		bLRMHomepage.setSize(bs()*4, bs());
		bLRMHomepage.addListener(new GotoUrlListener("https://railgame.example",game.getPlatformSpecifics()));
		// The buttons in this row share y = 1.6 blocks, and each one starts a quarter block after
		// the right edge of the one before. With bs()=100 the x ranges are 25..325, 350..750,
		// 775..1075 and 1100..1400.
		bLRMHomepage.setPosition(bFacebook.getRight()+bs()/4, bs()*1.6f);
		addActor(bLRMHomepage);
		
		bElvevioHomepage=new TextButton("Discord", buttonStyle);
		bElvevioHomepage.setSize(bs()*3, bs());
		bElvevioHomepage.setPosition(bLRMHomepage.getRight()+bs()/4, bs()*1.6f);
		bElvevioHomepage.addListener(new GotoUrlListener("https://railgame.example/discord", game.getPlatformSpecifics()));
		addActor(bElvevioHomepage);
		
		bYoutubeChannel=new TextButton("Youtube", buttonStyle);
		bYoutubeChannel.setSize(bs()*3, bs());
		bYoutubeChannel.setPosition(bElvevioHomepage.getRight()+bs()/4, bs()*1.6f);
		bYoutubeChannel.addListener(
				new GotoUrlListener("https://railgame.example/videos", game.getPlatformSpecifics()));
		addActor(bYoutubeChannel);
		
		
		// The feedback button shares y = 4 blocks with the cross-version button but sits at the
		// left edge.
		ibFeedback = newWideImageTextButton(i8n("contact_us"), "ui/mail.png");
		ibFeedback.setPosition(bs() / 4, bs()*4);
		addActor(ibFeedback);
		ibFeedback.addListener(changeListener);	
		
		
		// Railway Track
		TiledDrawable tracksDrawable = new TiledDrawable(getTextureRegion("ui/tracks_side.png"));
		Image trackMiddle = new Image(tracksDrawable);
		// The strip is one sixteenth of a block tall and is placed so that its top edge lies at
		// half a block. Its width leaves the margin free on both sides.
		float trackHeight = bs()/16;
		trackMiddle.setSize(getWidth()-margin*2, trackHeight);
		trackMiddle.setPosition(margin, bs()/2-trackHeight);
		addActor(trackMiddle);
		
		
		// The guard keeps a rebuilt popup from drawing a second random train.
		if (train==null) {
			train=new Train("42");
			// nextInt(14) yields 0..13, and each of those values has a case, so every build gets a
			// non-empty consist.
			switch (random.nextInt(14)) {
			case 0:
				train.addVehicle(game.getCatalog().findVehicle("gwr5701"));
				train.addVehicle(game.getCatalog().findVehicle("gwr_toplight"));
				train.addVehicle(game.getCatalog().findVehicle("gwr_toplight"));
				train.addVehicle(game.getCatalog().findVehicle("gwr_toplight"));
				break;
			case 1:
				train.addVehicle(game.getCatalog().findVehicle("BayCV"));
				train.addVehicle(game.getCatalog().findVehicle("KPEV_C3"));
				train.addVehicle(game.getCatalog().findVehicle("KPEV_C3"));
				train.addVehicle(game.getCatalog().findVehicle("KPEV_C3"));
				break;
			case 2:
				train.addVehicle(game.getCatalog().findVehicle("pr_g7"));
				train.addVehicle(game.getCatalog().findVehicle("coal1"));
				train.addVehicle(game.getCatalog().findVehicle("coal1"));
				train.addVehicle(game.getCatalog().findVehicle("coal1"));
				train.addVehicle(game.getCatalog().findVehicle("coal1"));
				train.addVehicle(game.getCatalog().findVehicle("coal1"));
				train.addVehicle(game.getCatalog().findVehicle("coal1"));
				break;
			case 3:
				train.addVehicle(game.getCatalog().findVehicle("Rocket"));
				train.addVehicle(game.getCatalog().findVehicle("blb1"));
				train.addVehicle(game.getCatalog().findVehicle("blb1"));
				break;
			case 4:
				train.addVehicle(game.getCatalog().findVehicle("lswr_bwt"));
				train.addVehicle(game.getCatalog().findVehicle("beercar_hca"));
				train.addVehicle(game.getCatalog().findVehicle("refrigeratorcar"));
				train.addVehicle(game.getCatalog().findVehicle("bulkcar4"));
				train.addVehicle(game.getCatalog().findVehicle("refrigeratorcar"));
				train.addVehicle(game.getCatalog().findVehicle("beercar_hca"));
				break;
			case 5:
				train.addVehicle(game.getCatalog().findVehicle("KPEV_ES15"));
				train.addVehicle(game.getCatalog().findVehicle("CDi_pr"));
				train.addVehicle(game.getCatalog().findVehicle("CDi_pr"));
				train.addVehicle(game.getCatalog().findVehicle("CDi_pr"));
				train.addVehicle(game.getCatalog().findVehicle("CDi_pr"));
				train.addVehicle(game.getCatalog().findVehicle("CDi_pr"));
				break;
			case 6:
				train.addVehicle(game.getCatalog().findVehicle("elT1589a"));
				train.addVehicle(game.getCatalog().findVehicle("elT1589b"));
				train.addVehicle(game.getCatalog().findVehicle("elT1589a"));
				train.addVehicle(game.getCatalog().findVehicle("elT1589b"));
				break;
			case 7:
				train.addVehicle(game.getCatalog().findVehicle("DB_VT98"));
				train.addVehicle(game.getCatalog().findVehicle("DB_VS98"));
				break;
			case 8:
				train.addVehicle(game.getCatalog().findVehicle("SBB_CE68II"));
				train.addVehicle(game.getCatalog().findVehicle("ciwl_151"));
				train.addVehicle(game.getCatalog().findVehicle("ciwl_151"));
				train.addVehicle(game.getCatalog().findVehicle("ciwl_151"));
				train.addVehicle(game.getCatalog().findVehicle("ciwl_151"));
				break;
			case 9:
				train.addVehicle(game.getCatalog().findVehicle("ET30"));
				train.addVehicle(game.getCatalog().findVehicle("ET30m"));
				train.addVehicle(game.getCatalog().findVehicle("ET30b"));
				break;
			case 10:
				train.addVehicle(game.getCatalog().findVehicle("RR1Royal"));
				train.addVehicle(game.getCatalog().findVehicle("B4Riv"));
				train.addVehicle(game.getCatalog().findVehicle("B4Riv"));
				break;
			case 11:
				train.addVehicle(game.getCatalog().findVehicle("SBB_RAm"));
				train.addVehicle(game.getCatalog().findVehicle("SBB_RAm2"));
				train.addVehicle(game.getCatalog().findVehicle("SBB_RAm3"));
				train.addVehicle(game.getCatalog().findVehicle("SBB_RAm4"));
				break;
			case 12:
				train.addVehicle(game.getCatalog().findVehicle("DB_E40"));
				train.addVehicle(game.getCatalog().findVehicle("bulkcar4"));
				train.addVehicle(game.getCatalog().findVehicle("bulkcar4"));
				train.addVehicle(game.getCatalog().findVehicle("boxcar4"));
				train.addVehicle(game.getCatalog().findVehicle("boxcar4"));
				break;
			case 13:
				train.addVehicle(game.getCatalog().findVehicle("DB_E10"));
				train.addVehicle(game.getCatalog().findVehicle("DRG_A4ue"));
				train.addVehicle(game.getCatalog().findVehicle("DRG_WR4ue"));
				train.addVehicle(game.getCatalog().findVehicle("DRG_A4ue"));
				break;
			
			}
		}
		// A fresh TrainPos is passed in; the loop below finds the train's actors by checking for a
		// TrainPos user object.
		addTrainToScreen(bs()/2, bs(), bs()*1.2f, train, null, new TrainPos(), 0, false);
		
		for (Actor a:getActors()) {
			if (a.getUserObject() instanceof TrainPos) {
				// Each cycle jumps left by 1.5 train lengths, glides right by 3 lengths over 22
				// seconds, then jumps left by 1.5 lengths again. The net move is zero, so the loop
				// repeats around the same spot. With a length of 4 and bs()=100 the steps are
				// -600, +1200 and -600.
				a.addAction(Actions.forever(Actions.sequence(
						Actions.moveBy(-train.getLength()*bs()*1.5f, 0),
						Actions.moveBy(train.getLength()*bs()*3.f,0,22.f),
						Actions.moveBy(-train.getLength()*bs()*1.5f, 0)
				)));
			}
		}
		
		
		// Input is routed to this popup so that handle() receives the taps.
		Gdx.input.setInputProcessor(this);
	}
	

	
    @Override
    public boolean handle(Event e) {
        // Only events from the close button are consumed here; anything else returns false and is
        // left to other listeners.
        if(e.getListenerActor()==closeButton) {
        	// If tapPossible() refuses the tap, the event is reported as unhandled and the popup
        	// stays open.
        	if(!tapPossible()) return false;
	    	notifyTap();
	    	startButtonPressAction(closeButton);
	    	closeSelf();
            return true;
	    }
        return false;
    }

    @Override
    protected void closeSelf() {
    	// With no owning screen there is nothing to close, so the call does nothing.
    	if(gameScreen!=null)
    		gameScreen.closePopupWindow2();
    }


    /**
     * An empty marker type, used only as a user-object tag that lets update() pick out the train's
     * actors.
     */
    static class TrainPos {
    	
    }

}
