/*
 * Shows the mission state and game statistics as a two-column label/value table inside a
 * vertically scrolling pane. An endless mission gets only a description. Other missions get
 * progress, a filled-in description, the unconnected villages for the network mission, any bonus
 * and the score. Some cargo rows appear only for particular mission or landscape ids. The input
 * processor active at construction is saved, replaced with this popup in update, and restored in
 * dispose.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import de.elvevio.railroad.model.Cargo;
import de.elvevio.railroad.model.Village;

import java.util.List;

public class InfoUI extends PopupWindowUI {

	private ScrollPane scroller;
	/**
	 * The field initializer runs before the constructor body, so this holds the processor that was
	 * active before update installs this popup.
	 */
	private final InputProcessor inputProcessor = Gdx.input.getInputProcessor();

	public InfoUI(GameScreen _gameScreen) {
		super(_gameScreen);
		
		update();
		
	}

	private void update() {
		super.update(i8n("info_data"), false, false);
		
		Table t=new Table();
		
		if (game.getMission().getType().equals("endless")) {
			addDataRow(t,i8n("mission"),i8n("mission_endless"),labelStyle,labelStyle);
			addDataRow(t,i8n("mission_endless_descr"),"",labelStyleRed,labelStyleRed);
		}
		else {
			addDataRow(t,i8n("mission"),Integer.toString(game.calcMissionProgress())+"%",labelStyle,labelStyleRed);
			// The description key is built from the mission description. §r is replaced with the
			// numeric requirement and §R with the requirement text; for example, a requirement
			// value of 5 turns §r into "5".
			String currentMissionDescription = i8n("mission_" + game.getMission().getDescription())
					.replace("§r", Integer.toString(game.getMission().getRequirementValue()))
					.replace("§R", game.getMission().getRequirement());
			// A null value is shown by addDataRow as a blank cell in the first style.
			addDataRow(t,currentMissionDescription,null,labelStyleRed,null);
			
			// optional : list unconnected villages if 3 or fewer remaining
			if (game.getMission().getId().equals("network")) {
				List<Village> lvs=game.getUnconnectedVillages();
				// The list appears only with three or fewer villages left. Ids are joined by
				// newlines, for example "A\nB". With none left, the value cell is empty.
				if (lvs.size()<=3) {
					StringBuilder sb=new StringBuilder();
					for (Village v:lvs) {
						if (sb.length()!=0) {
							sb.append("\n");
						}
						sb.append(v.getId());
					}
					addDataRow(t,i8n("unconnected"),sb.toString(),labelStyle,labelStyleRed);
				}
			}

			// bonus points
			if (game.getPlayer().getBonus()>0) {
				addDataRow(t,i8n("bonus_points_for_events"),Integer.toString(game.getPlayer().getBonus()),labelStyle,labelStyle);
			}
			
			addDataRow(t,i8n("score_now")+"  ",Integer.toString(game.calcMissionScore()),labelStyle,labelStyle);
		}
		
		// separator
		t.add(new Label(" ",labelStyle)).colspan(2).row();
		
		// map info
		addDataRow(t,i8n("connected_stations"),
				Integer.toString(game.getRailNetwork().getConnectedVillageStations())+"/"+Integer.toString(game.getLandscape().getVillageLandmarks().size()),labelStyle,labelStyle);
		addDataRow(t,i8n("network_length"),Integer.toString(game.getRailNetwork().calcTotalNetworkLength()),labelStyle,labelStyle);
		addDataRow(t,i8n("transported_passengers"),Long.toString(game.getPlayer().getPassengers()),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_cargo"),Long.toString(game.getPlayer().getDeliveredCargoAmount(null)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_mail"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.mail)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_molybdenum"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.molybdenum)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_toys"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.toy)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_gifts"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.gift)),labelStyle,labelStyle);
		// Putting the constant first makes a null mission id compare as false instead of throwing.
		if ("xmas".equals(game.getMission().getId()))
			addDataRow(t,i8n("delivered_xmastrees"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.xmastree)),labelStyle,labelStyle);
		if ("easter".equals(game.getMission().getId()))
			addDataRow(t,i8n("delivered_eastereggs"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.eastereggs)),labelStyle,labelStyle);

		if ("nederland".equals(game.getLandscape().getId()))
			addDataRow(t,i8n("delivered_cheese"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.cheese)),labelStyle,labelStyle);
		if ("vatoya".equals(game.getLandscape().getId()))
			addDataRow(t,i8n("delivered_rum"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.rum)),labelStyle,labelStyle);
		
		addDataRow(t,i8n("delivered_garlic"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.garlic)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_chemics"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.chemics)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_wine"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.wine)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_coffee"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.coffee)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_coal"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.coal)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_steel"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.steel)),labelStyle,labelStyle);
		addDataRow(t,i8n("delivered_beer"),Long.toString(game.getPlayer().getDeliveredCargoAmount(Cargo.Type.beer)),labelStyle,labelStyle);
		// Shown on a ten-point scale, for example "6/10".
		addDataRow(t,i8n("average_happiness"),Integer.toString(game.getLandscape().calcAverageHappiness())+"/10",labelStyle,labelStyle);		
		addDataRow(t,i8n("built_bridges"),Integer.toString(game.getPlayer().getBridges()),labelStyle,labelStyle);		
		addDataRow(t,i8n("produced_goods"),Integer.toString(game.getPlayer().getProduction()),labelStyle,labelStyle);
		
		// separator
		t.add(new Label(" ",labelStyle)).colspan(2).row();
			
		// share button
		Button b=new TextButton(i8n("share"), buttonStyle);
		b.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Ignores the tap when tapPossible() refuses it.
				if (!tapPossible())
					return;
				notifyTap();
				
				// The state is saved under the name "export" before exportSavedGame is called with
				// that same name.
				game.saveGameState("export",null);
				InfoUI.this.game.exportSavedGame("export");
			}
		});
		t.add(b).colspan(2).row();
		
		
		
		// === add things to the overall layout
		scroller = new ScrollPane(t);
		// The pane fills the background minus the margin on the sides and one block plus the
		// margin in height. With a 800x600 background, margin 20 and bs()=100, it is 760x480 at
		// the background position plus 20.
		scroller.setSize(bg.getWidth()-margin*2, bg.getHeight()-bs()-margin);
		scroller.setPosition(bg.getX()+margin, bg.getY()+margin);
		// Horizontal scrolling is switched off, so the table scrolls only vertically.
		scroller.setScrollingDisabled(true, false);
		setScrollFocus(scroller);
		addActor(scroller);
		
		Gdx.input.setInputProcessor(this);
	}

	/**
	 * Adds one row with a left-aligned label and a right-aligned value. A null value becomes a
	 * single space, and a null second style falls back to the first.
	 */
	private void addDataRow(Table t, String localize, String value, Label.LabelStyle ls1, Label.LabelStyle ls2) {
		t.add(new Label(localize,ls1)).left();
		value=(value==null?" ":value);
		t.add(new Label(value,(ls2!=null?ls2:ls1))).right().row();
	}

	@Override
	public void dispose() {
		// The saved processor is restored before super.dispose(), so input returns to the screen
		// that was active before this popup opened.
		Gdx.input.setInputProcessor(inputProcessor);
		super.dispose();
	}

}
