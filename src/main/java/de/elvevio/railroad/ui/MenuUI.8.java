package de.elvevio.railroad.ui;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LandscapeGenerator;
import de.elvevio.railroad.LevelManager;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.CampaignStarter;
import de.elvevio.railroad.model.ChosenMission;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.PreparedMission;
import de.elvevio.railroad.payment.PaymentOption;
import de.elvevio.tools.Logger;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds the horizontal tile rows of the menu for campaign starters, landscapes, payment options
 * and the missions of one landscape.
 */
public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

	private final LRMInventory inventory;

	/**
	 * The landscape whose missions addMissionsToGroup lists.
	 */
	private String landscapeId;

	private MapTileManager mapTileManager;

	private MapFeatureManager mapFeatureManager;

	/**
	 * Compared against landscape prices to colour the price green or red.
	 */
	private int availableDiamonds;

	private void addCampaignStartersToGroup(HorizontalGroup group) {
		List<CampaignStarter> starters = game.getInventory().getCampaign();

		// The border texture is stretched with 31-pixel fixed edges on every side.
		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));
		boolean firstUnplayedShown=false;
		for (CampaignStarter starter : starters) {
			String landscape = starter.getLandscape();
			// Starters whose landscape is not installed are skipped entirely, without even a
			// placeholder.
			if (game.getInventory().getInstalledLandscapeIds().contains(landscape)) {
				Landscape landscapeObj = game.findLandscape(landscape);

				Mission mission = game.getInventory().findSelectedMission(starter.getMission());
				if(mission == null) {
					Logger.log("LRM/BaseGameUI", "Mission not found for landscape: "+starter.getMission()+", landscape "+starter.getLandscape());
					continue;
				}
				// Any nonzero score counts as played, not only a positive one.
				boolean played = game.getInventory().getMissionScore(mission.getId(), landscape) != 0;

				// played missions are always shown, the first unplayed one too, every later one as a placeholder
				if(!played){
					// Starters are handled in list order, so the first unplayed starter in that
					// order is the one shown in full. Every unplayed one after it becomes a
					// placeholder.
					if(firstUnplayedShown) {
						// placeholder x mission
						Mission placeHolder = new Mission("campaignx");
						// An empty name sends addMissionToGroup into its border-only branch, so
						// the placeholder gets no title, no lock and no button and cannot be
						// started.
						placeHolder.setName("");
						addMissionToGroup(group, npDrawable, placeHolder, "", false, "");
					}
					else {
						addMissionToGroup(group, npDrawable, mission, landscape, true,
								landscapeObj == null
										? "random".equalsIgnoreCase(landscape) ? game.i8n("generated_map", "Random") : ""
										: landscapeObj.getName());
						firstUnplayedShown = true;
					}
				}
				else {
					addMissionToGroup(group, npDrawable, mission, landscape, true,
							landscapeObj == null
									? "random".equalsIgnoreCase(landscape) ? game.i8n("generated_map", "Random") : ""
									: landscapeObj.getName());
				}

			}
		}
	}
	
	/**
	 * Adds visible landscapes sorted by priority, followed by a final "create landscape" tile.
	 */
	private void addLandscapesToGroup(HorizontalGroup group) {
		List<String> installedLandscapeIds = game.getInventory().getInstalledLandscapeIds();

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));
		
		List<Landscape>landscapes = new ArrayList<Landscape>();
		for (Landscape landscape : game.findAvailableLandscapes()) {
			if(isLandscapeVisible(landscape)) {
				landscapes.add(landscape);
			}
		}
		
		// calculate priority only ONCE per landscape:
		final Map<Landscape,Integer> priorities= new HashMap<>();
		for (Landscape landscape : landscapes) {
			priorities.put(landscape, calcLandscapePriority(landscape));
		}
		// Sorting is ascending, so lower values from calcLandscapePriority come first. Every
		// element has a map entry, so get never returns null here.
		Collections.sort(landscapes, (o1, o2) -> priorities.get(o1)-priorities.get(o2));
		
		for (Landscape landscape : landscapes) {
			addLandscapeToGroup(group, installedLandscapeIds, npDrawable, landscape);
		}

		// add "create landscape"
		Stack v = new Stack();
		v.setSize(bs() * 4f, bs() * 3f);
		ScaledImage img = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/create_map.png")));
		img.setSize(v.getWidth(), v.getHeight());
		v.addActor(img);
		group.addActor(v);
		group.addActor(new Label("  ",labelStyle));

		VerticalGroup textGroup = new VerticalGroup();
		textGroup.setSize(v.getWidth(), v.getHeight());
		Stack titleBarStack = new Stack();
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		ScaledImage backgroundBlack= new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
		backgroundBlack.setSize(titleBarStack.getWidth(), titleBarStack.getHeight());
		titleBarStack.addActor(backgroundBlack);

		Label labelName = new Label(i8n("create_landscape"), labelStyle);
		labelName.setSize(v.getWidth(), titleBarStack.getHeight());
		labelName.setWrap(true);
		labelName.setAlignment(Align.center, Align.left);
		titleBarStack.addActor(labelName);
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		textGroup.addActor(titleBarStack);
		textGroup.space(bs() * 1.5f);
		v.addActor(textGroup);
		
		Image border = new Image(npDrawable);
		border.setSize(v.getWidth(), v.getHeight());
		v.addActor(border);

		// add button to generate a landscape, locked below level 5
		Container<Actor> buttonOverlay = new Container<>();
		// Generating a landscape needs level 5 from the lifetime score. The button carries the
		// default generator settings as its user object.
		if(LevelManager.calcLevel(inventory.getLifetimeScore()) >= 5) {
			ImageButton buttonPick = newImageButton("ui/icon_next.png");
			buttonPick.setUserObject(LandscapeGenerator.getDefSettings());
			buttonPick.addListener(listener);
			buttonPick.addListener(newTooltip("tooltip_generate_landscape", listener, buttonPick));
			buttonPick.setSize(bs(), bs());
			buttonOverlay.setActor(buttonPick);
			buttonOverlay.align(Align.bottomRight);
			buttonOverlay.pad(bs() / 16f);
		}
		else {
			// locked
			Label lockReq = new Label(i8n("level")+": 5", labelStyleRed);
			lockReq.setSize(v.getWidth(), bs()*3f);
			scaleLabelFont(lockReq, 0.8f);
			textGroup.addActor(lockReq);
			buttonOverlay.setActor(new Image(getTextureRegion("ui/icon_lock.png")));
			buttonOverlay.align(Align.center | Align.bottom);
			buttonOverlay.pad(bs() * 0.3f);
		}
		v.addActor(buttonOverlay);
		v.setSize(bs() * 4f, bs() * 3f);
	}

	private void addLandscapeToGroup(HorizontalGroup group, List<String> installedLandscapeIds, NinePatchDrawable npDrawable, Landscape landscape) {
		Stack v = new Stack();
		v.setSize(bs() * 4f, bs() * 3f);
		// background
		ScaledImage img = new ScaledImage(new TextureRegionDrawable());
		img.setSize(v.getWidth(), v.getHeight());
		v.addActor(img);
		img.setDrawable(new TextureRegionDrawable(getTextureRegionDelayed(getLandscapeTextureName(landscape.getId()), img)));

		VerticalGroup textGroup = new VerticalGroup();
		textGroup.setSize(v.getWidth(), v.getHeight());
		Stack titleBarStack = new Stack();
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		ScaledImage backgroundBlack= new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
		backgroundBlack.setSize(titleBarStack.getWidth(), titleBarStack.getHeight());
		titleBarStack.addActor(backgroundBlack);

		Label labelName = new Label(" " + landscape.getName(), labelStyle);
		labelName.setSize(v.getWidth(), titleBarStack.getHeight());
		labelName.setWrap(true);
		labelName.setAlignment(Align.center, Align.left);
		titleBarStack.addActor(labelName);
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		textGroup.addActor(titleBarStack);
		textGroup.space(bs() * 1.5f);
		v.addActor(textGroup);

		Image border = new Image(npDrawable);
		border.setSize(v.getWidth(), v.getHeight());
		v.addActor(border);

		// price
		ImageTextButton price = null;
		Container<Button> buttonOverlay = new Container<>();
		// Both branches put the Landscape itself as the user object, so the shared listener gets
		// the landscape from either the pick button or the price button.
		if(installedLandscapeIds.contains(landscape.getId())) {
			ImageButton buttonPick = newImageButton("ui/icon_next.png");
			buttonPick.setSize(bs(), bs());
			buttonPick.setUserObject(landscape);
			buttonPick.addListener(listener);
			buttonPick.addListener(newTooltip("tooltip_choose_landscape", listener, buttonPick));
			buttonOverlay.setActor(buttonPick);
			buttonOverlay.align(Align.bottomRight);
		}
		else {
			int effectivePrice = game.getCatalog().getEffectivePrice(landscape.getId());
			int discount = game.getCatalog().getDiscount(landscape.getId());
			if(discount > 0) {
				// Shown only for a positive discount, e.g. 20 renders as "-20%".
				Label discountLabel = new Label("-" + discount + "%", labelStyleRed);
				scaleLabelFont(discountLabel, 3.0f);
				Container<Label> discountContainer = new Container<>();
				discountContainer.setActor(discountLabel);
				discountContainer.align(Align.bottomLeft);
				discountContainer.pad(bs() / 16f);
				v.addActor(discountContainer);
			}
			price = newScaledImageTextButton(Integer.toString(effectivePrice), "ui/icon_diamond.png");
			price.setUserObject(landscape);
			price.addListener(listener);
			// The price turns green when the diamonds cover it exactly. For example, 50 available
			// against a price of 50 is green, while 49 is red.
			if(availableDiamonds >= effectivePrice) {
				price.getStyle().font = gameScreen.getFontManager().getFontGreen();
			}
			else {
				price.getStyle().font = gameScreen.getFontManager().getFontRed();
			}
			price.getImage().setSize(bs() / 2f, bs() / 2f);
			price.setWidth(bs() * 1.5f);
			// The image and width changed after construction, so the layout is recalculated.
			price.invalidate();
			buttonOverlay.setActor(price);
			buttonOverlay.align(Align.bottomRight);
			buttonOverlay.pad(bs() / 16f);
			fadeInActor(price);
			if(game.getCatalog().isNew(landscape.getId())) {
				Table table = new Table();
				// Reassigning img does not affect the background, which was already added to the
				// Stack above.
				img = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_new2.png")));
				img.setSize(bs() * 1.2f, bs() * 1.2f);
				table.add(img).left().padLeft(bs() * 0.15f).padTop(bs() * 0.3f).row();
				table.left().top();
				v.addActor(table);
			}
		}
		v.addActor(buttonOverlay);
		v.setSize(bs() * 4f, bs() * 3f);

		group.addActor(v);
		// A two-space label serves as a gap between neighbouring tiles.
		group.addActor(new Label("  ",labelStyle));
	}

	/**
	 * Every landscape first gets its texture. Custom landscapes then replace it with a generated
	 * preview, after their landmark features are set.
	 */
	private void setLandscapeDrawable(Landscape landscape, Image image) {
		image.setDrawable(new TextureRegionDrawable(getTextureRegion(getLandscapeTextureName(landscape.getId()))));
		if(game.isCustomLandscape(landscape.getId())) {
			landscape.setLandmarkFeatures();
			image.setDrawable(new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, landscape));
		}
	}

	private void addPaymentOptionsToGroup(HorizontalGroup group) {

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));
		
		for (PaymentOption paymentOption : game.getPaymentManager().getAvailablePaymentOptions()) {
			Stack v = new Stack();
			// With layout disabled the Stack does not resize its children, so each child keeps the
			// size set explicitly below.
			v.setLayoutEnabled(false);
			v.setSize(bs() * 3.5f, bs() * 3f);
			ScaledImage woodFrame = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/wood2.png")));
			woodFrame.setSize(v.getWidth(), v.getHeight());
			v.addActor(woodFrame);
			
			Label labelName = new Label("", labelStyleSmall);
			labelName.setWrap(true);
			labelName.setSize(v.getWidth(), v.getHeight());
			labelName.setAlignment(Align.topLeft);
			v.addActor(labelName);
			
			Container<ScaledImage> diamondsOverlay = new Container<>();
			diamondsOverlay.setSize(v.getWidth(), v.getHeight());
			ScaledImage imgAddDiamonds = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_add_diamonds.png")));
			imgAddDiamonds.setSize(bs()*1.5f,bs()*1.5f);
			imgAddDiamonds.setScaling(Scaling.stretch);
			diamondsOverlay.align(Align.center);
			diamondsOverlay.setActor(imgAddDiamonds);
			v.addActor(diamondsOverlay);
			
			Image border = new Image(npDrawable);
			border.setSize(v.getWidth(), v.getHeight());
			v.addActor(border);

			// price
			Label labelValue = new Label("", labelStyle);
			scaleLabelFont(labelValue, 2f);
			labelValue.setWrap(true);
			labelValue.setAlignment(Align.bottomLeft);
			v.addActor(labelValue);
			
			Container<Button> buttonOverlay = new Container<>();
			buttonOverlay.setSize(v.getWidth(), v.getHeight());
			Button button = newImageButton("ui/icon_next.png");
			button.setUserObject(paymentOption);
			button.addListener(listener);
			// The button stays hidden until provideData delivers the option's data. It is then
			// shown, but disabled while the option is not available.
			button.setVisible(false);
			buttonOverlay.setActor(button);
			buttonOverlay.align(Align.bottomRight);
			buttonOverlay.pad(bs()/16f);
			v.addActor(buttonOverlay);
			fadeInActor(button);
			
			if(paymentOption.isNew()) {
				Container<ScaledImage> newOverlay = new Container<>();
				ScaledImage img2 = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_new2.png")));
				img2.setSize(bs() * 1.2f, bs() * 1.2f);
				newOverlay.setActor(img2);
				newOverlay.align(Align.center | Align.left);
				v.addActor(newOverlay);
			}

			paymentOption.provideData((title, info, icon, value) -> {
				// An empty info string drops the parentheses. The title doubles as its own
				// fallback text when no translation exists.
				labelName.setText(" " + game.i8n(title, title) + " " + (info.length()==0 ? "" : "("+info+")"));
				imgAddDiamonds.setDrawable(new TextureRegionDrawable(getTextureRegion("ui/"+icon+".png")));
				labelValue.setText(" "+value);
				labelValue.setWidth(v.getWidth());
				button.setVisible(true);
				button.setDisabled(!paymentOption.isAvailable());
			});
			
			// The outer size is set to the 4x3 used by the other tiles only after the content is
			// built at 3.5 wide.
			v.setSize(bs() * 4f, bs() * 3f);
			
			group.addActor(v);
			group.addActor(new Label("  ",labelStyle));
		}
	}
	
	private void addMissionsToGroup(HorizontalGroup group) {
		List<Mission> missions = game.getCatalog().getMissions(landscapeId);
		
		// higher priority first, finished tutorials last, then by id
		Collections.sort(missions, (m1, m2) -> {
			int prio1 = m1.getPriority();
            int prio2 = m2.getPriority();
            // Only tutorials with a positive score drop to priority 0. For example, a finished
            // tutorial with priority 10 sorts after an unfinished mission with priority 1. Every
            // comparison looks the score up again.
            if(m1.getId().startsWith("tutorial") && game.getInventory().getMissionScore(m1.getId(), landscapeId)>0) {
                prio1 = 0;
            }
            if(m2.getId().startsWith("tutorial") && game.getInventory().getMissionScore(m2.getId(), landscapeId)>0) {
                prio2 = 0;
            }
            if(prio1==prio2) {
                return m1.getId().compareTo(m2.getId());
            }
            return prio2-prio1;
        });
		
		Landscape landscape = game.findLandscape(landscapeId);

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));

		for (Mission mission : missions) {
			if(isMissionVisible(mission)) {
				// This dereferences the landscape from findLandscape, so landscapeId must resolve
				// whenever a visible mission exists. A mission with no landscape ids is shown
				// unless the landscape turns off default missions, and an explicit listing of this
				// landscape always shows it.
				if((mission.getLandscapeIds().isEmpty() && !landscape.isNoDefaultMissions()) || mission.getLandscapeIds().contains(landscape.getId())) {
					addMissionToGroup(group, npDrawable, mission, landscapeId, false, "");
				}
			}
		}
	}

    /**
     * Builds one 4x3 tile. A named mission gets a title, description, highscore and either a lock
     * or a start button, while a mission with an empty name gets only its picture and border.
     */
    private void addMissionToGroup(HorizontalGroup group, NinePatchDrawable npDrawable, Mission mission, String landscapeId, boolean campaignTile, String landscapeName) {
        Stack missionTile = new Stack();
        missionTile.setSize(bs() * 4f, bs() * 3f);
        String texture = "missions/mission_"+mission.getId()+".png";
		if(campaignTile) {
			// campaign tiles use the scenario picture if there is one
			String scenarioTexture = "ui/scenario_" + landscapeId + "_" + mission.getId() + ".jpg";
			if(getTextureRegion(scenarioTexture)!=null) {
				texture = scenarioTexture;
			}
		}
        ScaledImage img = new ScaledImage(new TextureRegionDrawable());
        img.setSize(missionTile.getWidth(), missionTile.getHeight());
        missionTile.addActor(img);
		img.setDrawable(new TextureRegionDrawable(getTextureRegionDelayed(texture, img)));
		fadeInActor(img);

		if(!StringUtils.isEmpty(mission.getName())) {
			VerticalGroup textGroup = new VerticalGroup();
			textGroup.setSize(missionTile.getWidth(), missionTile.getHeight());
			Stack titleBarStack = new Stack();
			titleBarStack.setSize(missionTile.getWidth(), bs() / 2f);
			ScaledImage backgroundBlack= new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
			backgroundBlack.setSize(titleBarStack.getWidth(), titleBarStack.getHeight());
			titleBarStack.addActor(backgroundBlack);
			String missionName = game.i8n("mission_"+mission.getName(), mission.getName());
			String title = StringUtils.isEmpty(landscapeName) ? missionName :  landscapeName+": "+missionName;
			Label labelName = new Label(" " + title + " ", labelStyle);
			labelName.setWidth(missionTile.getWidth());
			labelName.setAlignment(Align.center);
			titleBarStack.addActor(labelName);
			titleBarStack.setSize(missionTile.getWidth(), bs() / 2f);
			textGroup.addActor(titleBarStack);
			// The two leading newlines push the description below the title bar.
			String descrText = "\n\n" + getMissionDescr(mission);
			Label labelDesc = new Label(descrText, labelStyle);
			labelDesc.setSize(missionTile.getWidth(), missionTile.getHeight());
			labelDesc.setAlignment(Align.center | Align.top);
			labelDesc.setWrap(true);
			missionTile.addActor(labelDesc);

			int missionScore = game.getInventory().getMissionScore(mission.getId(), landscapeId);
			if(missionScore > 0) {
				Label labelScore = new Label(i8n("highscore") + ": " + missionScore, labelStyleGreen);
				labelScore.setSize(missionTile.getWidth(), bs() * 0.5f);
				scaleLabelFont(labelScore, 0.75f);
				labelScore.setAlignment(Align.center | Align.bottom);
				missionTile.addActor(labelScore);
			}
			missionTile.addActor(textGroup);

			Image border = new Image(npDrawable);
			border.setSize(missionTile.getWidth(), missionTile.getHeight());
			missionTile.addActor(border);
			missionTile.setSize(bs() * 4f, bs() * 3f);

			Container<Actor> imageOverlay = new Container<>();
			int minLevel = mission.getMinLevel();
			// check: previous mission played
			// check if player has track for year of mission
			boolean prevPlayed = !StringUtils.isEmpty(mission.getPreviousMission()) ?
					(game.getInventory().getMissionScore(mission.getPreviousMission(), landscapeId) > 0 || game.getInventory().getMissionScorePreV4(mission.getPreviousMission(), landscapeId) > 0)
							: true;
			// an unplayed previous mission only locks this one if it exists for this landscape
			boolean nextMissionAvailable = StringUtils.isEmpty(mission.getPreviousMission()) || isMissionAvailable(mission.getPreviousMission(), landscapeId);
			// The && binds tighter than the ||, so a tile locks when its previous mission is
			// unplayed and exists on this landscape, or the lifetime level is below minLevel, or
			// there is no rolling stock for the start year. Scores from before V4 also count as
			// the previous mission being played.
			if (!prevPlayed && nextMissionAvailable || minLevel > LevelManager.calcLevel(inventory.getLifetimeScore()) || !game.getInventory().hasRollingStockForYear(mission.getStartYear())) {
                imageOverlay.setActor(new Image(getTextureRegion("ui/icon_lock.png")));
                missionTile.addActor(imageOverlay);
                if(minLevel > LevelManager.calcLevel(inventory.getLifetimeScore())) {
                	Label labelLevel = new Label("\n" + i8n("level") + ": " + minLevel, labelStyleRed);
					labelLevel.setWidth(missionTile.getWidth());
                	scaleLabelFont(labelLevel, 1.5f);
					textGroup.addActor(labelLevel);

                	// remove description if level too low
					missionTile.removeActor(labelDesc);
                }
            }
			else {
				ImageButton button;
				// Already played missions get the okay icon and always go through ChosenMission,
				// even without a year range.
				if(missionScore > 0) {
					button = newImageButton("ui/icon_okay.png");
                    button.setUserObject(new ChosenMission(mission.getId(), landscapeId));

				}
                else {
					button = newImageButton("ui/icon_next.png");
                    // Both bounds must be nonzero. If either one is 0, the mission starts directly
                    // as a PreparedMission with zero values.
                    if(mission.getStartYearMax() != 0 && mission.getStartYearMin() != 0) {
                    	// if year range, first let the user choose the year
                        button.setUserObject(new ChosenMission(mission.getId(), landscapeId));
                    }
                    else {
						button.setUserObject(new PreparedMission(mission.getId(), landscapeId, 0, 0, 0));
                    }
                }
				button.addListener(listener);
                button.addListener(newTooltip("tooltip_start_mission", listener, button));
                // The container spans the whole tile, so bottomRight puts the button in the tile's
                // corner.
                imageOverlay.setFillParent(true);
                imageOverlay.setActor(button);
				imageOverlay.align(Align.bottomRight);
				missionTile.addActor(imageOverlay);
			}
            group.addActor(missionTile);
        }
        else {
			Image border = new Image(npDrawable);
			border.setSize(missionTile.getWidth(), missionTile.getHeight());
			missionTile.addActor(border);
			group.addActor(missionTile);
        }
		
		group.addActor(new Label("  ",labelStyle));
	}
	
	

	private String getMissionDescr(Mission mission) {
		String descr = i8n("mission_" + mission.getDescription());
		// "§r" becomes the numeric requirement value and "§R" the requirement text. For example, a
		// value of 20 turns "§r" into "20".
		descr = descr.replace("§r", Integer.toString(mission.getRequirementValue()));
		descr = descr.replace("§R", mission.getRequirement());
		
		// A range needs both bounds nonzero, e.g. "1850-1900". Otherwise the single start year is
		// shown.
		if(mission.getStartYearMin()!=0 && mission.getStartYearMax()!=0){
			descr += "\n"+i8n("start_year") + " "+ mission.getStartYearMin()+"-" + mission.getStartYearMax();
		}else{
			descr += "\n"+i8n("start_year") + " " + mission.getStartYear();
		}
		return descr;
	}

	/**
	 * Linear search by id through the catalog missions of the given landscape.
	 */
	private boolean isMissionAvailable(String id,String landscapeId) {
		List<Mission> missions = game.getCatalog().getMissions(landscapeId);
		for (Mission mission : missions) {
			if(id.equals(mission.getId())) {
				return true;
			}
		}
		return false;
	}

}
