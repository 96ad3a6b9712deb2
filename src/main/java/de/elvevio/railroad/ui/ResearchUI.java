/*
 * Builds a research popup where the player sets how many engineers work on research and buys
 * sciences with science points. update rebuilds every widget from the current game state: engineer
 * icons, the monthly cost, the plus and minus buttons and a horizontally scrolling row with one
 * card per available science. It runs again after every change and carries the scroll offset
 * across rebuilds. Taps on plus and minus arrive through handle, while each buy button gets its
 * own listener that researches the science and rebuilds. The popup installs itself as input
 * processor and restores the previous one on dispose.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.elvevio.railroad.model.MissionEvent;
import de.elvevio.railroad.model.Science;

/**
 * Research Popup UI.
 *
 */
public class ResearchUI extends PopupWindowUI {

	/**
	 * The input processor that was active before this popup; captured in the constructor before
	 * update replaces it, and handed back in dispose.
	 */
	private final InputProcessor inputProcessor;
	private ScrollPane scroller;
	/**
	 * Horizontal scroll offset kept across rebuilds so the science row does not jump back to the
	 * start after a purchase or an engineer change.
	 */
	private float scrollX;
	/**
	 * Engineer count read at the last update; handle compares against this snapshot rather than a
	 * fresh player value.
	 */
	private int engineers;
	private ImageButton ibMinus;
	private ImageButton ibPlus;
	private int maxEngineers;

	public ResearchUI(GameScreen game) {
		super(game);
		// Must run before update, which sets this popup as the processor; otherwise the saved
		// value would be the popup itself.
		inputProcessor = Gdx.input.getInputProcessor();
		
		update();
	}

	protected void update() {
		super.update(i8n("research"),false,true);
		// On the first call no scroller exists yet, so scrollX keeps its default of zero.
		if(scroller!=null) {
			scrollX=scroller.getScrollX();
		}
		engineers = game.getPlayer().getEngineers();
		maxEngineers = game.calcMaxEngineers();
		// One icon per possible engineer, the first engineers of them enabled; e.g. 2 engineers of
		// 4 gives two enabled then two disabled icons, each a third of bs() further right.
		for(int i=0; i<maxEngineers; i++) {
			Image icon = new Image(getTextureRegion(i<engineers?"ui/icon_engineer.png":"ui/icon_engineer_disabled.png"));
			icon.setSize(bs()/3, bs()/1.5f);
			icon.setPosition(margin+i*bs()/3, getHeight()-bs()*2.8f);
			addActor(icon);
		}
		
		String engineersUsed = i8n("engineers_used");
		engineersUsed = engineersUsed.replace("§e", Integer.toString(engineers));
		engineersUsed = engineersUsed.replace("§m", Integer.toString(maxEngineers));
		Label lblEngineers = new Label(engineersUsed,labelStyle);
		lblEngineers.setSize(bs()*4, bs());
		lblEngineers.setPosition(margin, getHeight()-bs()*3.8f);
		addActor(lblEngineers);
		
		
		ibMinus = newImageButton("ui/icon_minus.png");
		ibMinus.setPosition(getWidth()/2, getHeight()-bs()*3f);
		ibMinus.addListener(this);
		ibMinus.addListener(newTooltip("tooltip_change_research", this, ibMinus));
		addActor(ibMinus);
		ibPlus = newImageButton("ui/icon_plus.png");
		ibPlus.setPosition(getWidth()/2+bs(), getHeight()-bs()*3f);
		ibPlus.addListener(this);
		ibPlus.addListener(newTooltip("tooltip_change_research", this, ibPlus));
		addActor(ibPlus);
		
		String monthlyCost = i8n("monthly_cost");
		// Each engineer costs 100 per month, so 3 engineers show 300.
		monthlyCost = monthlyCost.replace("§c", Integer.toString(engineers*100));
		Label lblCost = new Label(monthlyCost,labelStyle);
		scaleLabelFont(lblCost, 1.5f);
		lblCost.setSize(bs()*3, bs());
		lblCost.setAlignment(8); // left
		lblCost.setPosition(getWidth()/2+bs()*2+bs()/4, getHeight()-bs()*3f);
		addActor(lblCost);
		
		
		Table tblResearch = new Table();
		tblResearch.align(2); // top
		// Every science becomes one column of a single row, which the scroller pans only
		// horizontally.
		for(Science science : game.getAvailableSciences().getScience()) {
			tblResearch.add(createResearchTable(science));
		}
		tblResearch.row();
		
		
		scroller = new ScrollPane(tblResearch);
		scroller.setSize(getWidth()-margin*2, getHeight()-bs()*4);
		scroller.setPosition(margin, bs()*0.25f);
		scroller.setScrollingDisabled(false, true);
		scroller.setSmoothScrolling(false);
		addActor(scroller);
		
		// Laying out first computes the scroll range of the new table, so the saved offset can be
		// applied to it.
		scroller.layout();
		scroller.setScrollX(scrollX);
		
		Gdx.input.setInputProcessor(this);
	}


	/**
	 * Builds one science card: a background tile with name and image, the description, the
	 * prerequisite line, and either a done icon or a buy button showing the cost.
	 */
	private Table createResearchTable(final Science science) {
		
		int points = game.getPlayer().getSciencePoints();
		int cost = game.calcScienceCost(science);
		// Buyable only if science points reach the cost and any named dependency is already
		// researched; e.g. 500 points against a cost of 400 still gives false while the dependency
		// is missing.
		boolean buyable = points>=cost;
		if(science.getDependency().length()>0 && !game.getSimulation().hasScience(science.getDependency())) buyable=false;
		
		
		Table tbl2 = new Table();
		TextureRegionDrawable bgDrawable = new TextureRegionDrawable(getTextureRegion("ui/bg_science.png"));
		bgDrawable.setMinWidth(bs()*5);
		bgDrawable.setMinHeight(bs()*2.5f);
		tbl2.setBackground(bgDrawable);
		
		
		
		// Researched sciences use the normal label style, others the dark one.
		Label lbl = new Label(i8n("research_"+science.getId()), game.getSimulation().hasScience(science.getId())?labelStyle:labelStyleDark);
		scaleLabelFont(lbl,1.5f);
		tbl2.add(lbl).center().row();
		
		

		Image img = new Image(
				getTextureRegion(science.getImg().length()==0?"ui/icon_research.png":"ui/"+science.getImg()+".png"));
		img.setSize(bs(), bs());
		tbl2.add(img).center().row();

		
		Table tbl = new Table();
		tbl.align(2); // top
		tbl.add(tbl2).row();
		Label lblDescription = new Label(i8n("research_descr_"+science.getId()),labelStyle);
		lblDescription.setWrap(true);
		lblDescription.setAlignment(8); // left
		tbl.add(lblDescription).width(bs()*4).height(bs()*1.5f).align(2).fill().row();
		String dep;
		// An empty dependency yields a single space so the requirement row still holds a line of
		// text.
		if(science.getDependency().isEmpty()) {
			dep=" ";
		} else {
			dep=i8n("needs")+" "+i8n("research_"+science.getDependency());
		}
		// Red while the dependency is not researched yet.
		Label lblRequirement = new Label(dep, game.getSimulation().hasScience(science.getDependency())?labelStyle:labelStyleRed);
		lblRequirement.setWrap(true);
		lblRequirement.setAlignment(1); // center
		tbl.add(lblRequirement).fill().row();
		if(game.getSimulation().hasScience(science.getId())) {
			Image okay = new Image(getTextureRegion("ui/icon_okay.png"));
			tbl.add(okay).center().size(bs(),bs());
		} else {
			TextButton btnResearch = new TextButton(i8n("research")+": "+Integer.toString(game.calcScienceCost(science))+"¥", buttonStyle);
			
			// Unaffordable or locked sciences get a disabled button with no listeners.
			if(buyable) {
				ChangeListener buyScienceListener = new BuyScienceListener(science);
				btnResearch.addListener(buyScienceListener);
				btnResearch.addListener(newTooltip("tooltip_buy_science", buyScienceListener, btnResearch));
			} else {
				btnResearch.setDisabled(true);
			}
			tbl.add(btnResearch).center().width(bs()*4).height(bs());
		}
		
		return tbl;
	}
	
	
	/**
	 * Handles a tap on one science's buy button: tries to research it, plays a gears particle
	 * effect at the popup's lower middle when that succeeds, then rebuilds the popup so points,
	 * costs and card states refresh.
	 */
	private class BuyScienceListener extends ChangeListener {

		private final Science science;

		public BuyScienceListener(Science science) {
			super();
			this.science=science;
		}

		@Override
		public void changed(ChangeEvent event, Actor actor) {
			boolean result = game.researchScience(science);
			if(result) {
				gameScreen.startParticleEffect("gears", getWidth()/2, getHeight()/4);
			}
			scrollX = scroller.getScrollX();
			update();
		}

	}

	@Override
	public boolean handle(Event event) {
		// Events consumed by the base popup stop here.
		if(super.handle(event)) return true;
		
		// Input events other than touch-up pass on unhandled, so only a released tap acts;
		// non-input events fall through.
		if(event instanceof InputEvent && !((InputEvent)event).getType().equals(InputEvent.Type.touchUp)) {
			return false;
		}
		// A tap that is not allowed right now is swallowed.
		if(!tapPossible()) {
			return true;								
		}
		
		notifyTap();
		if(event.getListenerActor()==ibMinus) {
			// The count cannot go below zero engineers.
			if(engineers>0) {
				game.getPlayer().setEngineers(engineers-1);
				update();
			}
		}
		if(event.getListenerActor()==ibPlus) {
			if(engineers<maxEngineers) {
				game.getPlayer().setEngineers(engineers+1);
				// Fires the mission trigger only on the step that lands on exactly two, e.g. from
				// 1 to 2, not on later raises.
				if(engineers+1 == 2) {
					game.getMissionEventManager().notifyMissionEventTrigger(MissionEvent.Trigger.INCREASED_RESEARCH_TO_TWO);
				}
				update();
			}
		}
			
		return false;
	}
	
	@Override
	public void dispose() {
		// Restores the processor saved in the constructor before releasing the popup.
		Gdx.input.setInputProcessor(inputProcessor);
		super.dispose();
	}
}
