package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import de.elvevio.libgdx.tools.SimpleClickListener;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LeaderboardService;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.LeaderboardEntry;
import de.elvevio.railroad.model.Mission;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;
import de.elvevio.tools.Util;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

	/*SETTINGS*/
	private Slider sliderMusicVolume;
	private String currentLanguage;
	private int currentResolutionIndex = 0;
	private int previousResolutionIndex;
	
	private TextButton bSaveSettings;

	private final LRMInventory inventory;
	private final LeaderboardService leaderboardService;
	
	
	/**
	 * Builds a settings panel centred at half the popup's width and height, with rows for
	 * language, resolution and music volume.
	 */
	private void updateSettings() {	
		
		float windowWidth = getWidth()/2;
		float windowHeight = getHeight()/2;
		
		// wood background
		Image wood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
		wood.setSize(windowWidth,windowHeight);
		wood.setPosition( (getWidth()-windowWidth)/2 , (getHeight()-windowHeight)/2 );
		addActor(wood);

		// border
		Image imgBorder = new Image(newWindowBorder());
		imgBorder.setSize(windowWidth,windowHeight);
		imgBorder.setPosition( wood.getX(),wood.getY() );
		addActor(imgBorder);
		
		// sign background
		Image signBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
		signBackground.setWidth(bs()*8);
		signBackground.setHeight(bs());
		signBackground.setPosition( getWidth()/2 - signBackground.getWidth()/2 ,
                wood.getTop()-bs() );
		addActor(signBackground);
		
		// sign text
		String sSettings = i8n("settings");
		Label lSign = new Label(sSettings, labelStyleDark);
		scaleLabelFont(lSign, 1.2f);
		lSign.setSize(windowWidth,bs());
		lSign.setAlignment(Align.center);		
		lSign.setPosition( wood.getX() ,wood.getTop()-bs() );
		addActor(lSign);		
		
		// close button
		closeButton = newCloseImageButton();
		closeButton.setPosition(wood.getX(),wood.getTop()-bs());
		closeButton.addListener(this);
		addActor(closeButton);	

		float yOffset = bs()*0.5f;
		
		Label labelLanguageLabel = new Label(i8n("language"),labelStyle);
		labelLanguageLabel.setPosition(wood.getX()+bs() , wood.getTop() - bs()*2 - yOffset);
		labelLanguageLabel.setHeight(bs());
		labelLanguageLabel.setAlignment(Align.center);
		addActor(labelLanguageLabel);

		final Label labelLanguageValue = new Label(i8n("lang_"+currentLanguage),labelStyle);
		labelLanguageValue.setAlignment(Align.center);
		
		ImageButton ibuttonLang = newImageButton("ui/icon_previous.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(getWidth()/2, wood.getTop() - bs() * 2 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			// ArrayUtils.indexOf gives -1 when currentLanguage is not in the list, so -1 - 1 = -2
			// falls below zero and wraps to the last language.
			int idx=ArrayUtils.indexOf(game.getPlatformSpecifics().getSupportedLanguages(),currentLanguage) - 1;
			if (idx<0) { idx = game.getPlatformSpecifics().getSupportedLanguages().length-1; }
			currentLanguage = game.getPlatformSpecifics().getSupportedLanguages()[idx];
			labelLanguageValue.setText(i8n("lang_" + currentLanguage));
        }));

		addActor(ibuttonLang);
		
		ibuttonLang = newImageButton("ui/icon_next.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(wood.getRight() - bs() * 2 , wood.getTop() - bs() * 2 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			// An unknown currentLanguage gives -1 + 1 = 0, so it lands on the first language. Past
			// the end it wraps to 0.
			int idx=ArrayUtils.indexOf(game.getPlatformSpecifics().getSupportedLanguages(),currentLanguage) + 1;
			if (idx>=game.getPlatformSpecifics().getSupportedLanguages().length) { idx = 0; }
			currentLanguage = game.getPlatformSpecifics().getSupportedLanguages()[idx];
			labelLanguageValue.setText(i8n("lang_" + currentLanguage));
        }));

		
		addActor(ibuttonLang);
		
		// The value label spans from just right of the previous-button cell to the next button's
		// x. This line relies on ibuttonLang already holding the positioned next button.
		labelLanguageValue.setSize(ibuttonLang.getX() - (getWidth()/2 + bs()), bs());
		labelLanguageValue.setPosition(getWidth()/2 + bs(), wood.getTop() - bs() * 2 - yOffset);
		addActor(labelLanguageValue);
		
		
		/* RESOLUTION */
		
		Label labelResolutionLabel = new Label(i8n("resolution"),labelStyle);
		labelResolutionLabel.setPosition(wood.getX()+bs() , wood.getTop() - bs()*3 - yOffset);
		labelResolutionLabel.setHeight(bs());
		labelResolutionLabel.setAlignment(Align.center);
		addActor(labelResolutionLabel);		

		String sCurrentResolution = "" + Gdx.graphics.getWidth()   + "x" + Gdx.graphics.getHeight();
		if (Gdx.graphics.isFullscreen()) {
			sCurrentResolution+=" Fullscreen";
		}
		// The key is built as width "x" height, plus " Fullscreen" when fullscreen, e.g. "1280x720
		// Fullscreen". If no supported entry matches exactly, the last entry is shown instead.
		currentResolutionIndex = ArrayUtils.indexOf(game.getPlatformSpecifics().getSupportedResolutions(), sCurrentResolution);
		if (currentResolutionIndex<0) currentResolutionIndex = game.getPlatformSpecifics().getSupportedResolutions().length-1;
		// Records the index shown on opening. The arrow buttons change only
		// currentResolutionIndex.
		previousResolutionIndex = currentResolutionIndex;
		
		final Label labelResolutionValue = new Label(game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex],labelStyle);
		
		ibuttonLang = newImageButton("ui/icon_previous.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(getWidth()/2, wood.getTop() - bs() * 3 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			// The index is decremented before the check, so stepping back from 0 wraps to the last
			// resolution.
			if (--currentResolutionIndex<0) {
				currentResolutionIndex = game.getPlatformSpecifics().getSupportedResolutions().length-1;
			}
			labelResolutionValue.setText(game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex]);
        }));
		addActor(ibuttonLang);
		
		ibuttonLang = newImageButton("ui/icon_next.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(wood.getRight() - bs() * 2 , wood.getTop() - bs() * 3 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			if (++currentResolutionIndex>=game.getPlatformSpecifics().getSupportedResolutions().length) {
				currentResolutionIndex = 0;
			}
			labelResolutionValue.setText(game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex]);
        }));
		addActor(ibuttonLang);	
		
		// As with the language row, the width depends on ibuttonLang holding the resolution next
		// button at this point.
		labelResolutionValue.setSize(ibuttonLang.getX() - (getWidth()/2 + bs()), bs());
		labelResolutionValue.setAlignment(Align.center);
		labelResolutionValue.setPosition(getWidth()/2 + bs(), wood.getTop() - bs() * 3 - yOffset);
		addActor(labelResolutionValue);		
		
		
		/* MUSIC VOLUME */
		
		Label labelVolumeLabel = new Label(i8n("music_volume"),labelStyle);
		labelVolumeLabel.setPosition(wood.getX()+bs() , wood.getTop() - bs()*4 - yOffset);
		labelVolumeLabel.setHeight(bs());
		labelVolumeLabel.setAlignment(Align.center);
		addActor(labelVolumeLabel);		  
		
		// Volume runs from 1 to 100 in steps of 1, so the slider cannot reach zero.
		sliderMusicVolume = new Slider(1f, 100, 1f, false, sliderStyle);
		sliderMusicVolume.setSize(wood.getWidth()/2-bs(), bs());
		sliderMusicVolume.setPosition(getWidth()/2 , labelVolumeLabel.getY());
		// A missing setting counts as 100. A stored value that is not an integer makes
		// Integer.parseInt throw NumberFormatException.
		sliderMusicVolume.setValue(Integer.parseInt(game.getPlatformSpecifics().loadSetting("music_volume")==null?"100":game.getPlatformSpecifics().loadSetting("music_volume")));
		
		addActor(sliderMusicVolume);	
		
		/* SAVE BUTTON */
		bSaveSettings = new TextButton(i8n("save"), buttonStyle);
		bSaveSettings.setSize(bs()*4, bs());
		bSaveSettings.setPosition(wood.getRight()-bSaveSettings.getWidth()-bs(), wood.getY()+yOffset);
		bSaveSettings.addListener(listener);
		addActor(bSaveSettings);

		
	}	
	
	
	/**
	 * Builds a nearly full-screen panel. Weekly global scores are on the left half, and the
	 * company's own scores are on the right half.
	 */
	private void updateLeaderboards() {
		
		// wood background
		float windowWidth = getWidth()-bs();
		float windowHeight = getHeight();
		Image wood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
		wood.setSize(windowWidth,windowHeight);
		wood.setPosition( 0 , getHeight()-windowHeight );
		addActor(wood);

		// border
		Image imgBorder = new Image(newWindowBorder());
		imgBorder.setSize(windowWidth,windowHeight);
		imgBorder.setPosition( 0,wood.getY() );
		addActor(imgBorder);
		
		// sign background
		Image signBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
		signBackground.setWidth(bs()*8);
		signBackground.setHeight(bs());
		signBackground.setPosition( windowWidth/2 - bs()*4 ,
                wood.getTop()-bs() );
		addActor(signBackground);
		
		// sign text
		String sSign = i8n("leaderboards");
		Label lSign = new Label(sSign, labelStyleDark);
		scaleLabelFont(lSign, 1.2f);
		lSign.setSize(windowWidth,bs());
		lSign.setAlignment(Align.center);		
		lSign.setPosition( 0 ,wood.getTop()-bs() );
		addActor(lSign);
		
		// close button
		closeButton = newCloseImageButton();
		closeButton.setPosition(0,wood.getTop()-bs());
		closeButton.addListener(this);
		addActor(closeButton);			
		

		// weekly subtitle background
		Image signBgImg = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_medium.png")));
		signBgImg.setSize(bs()*6, bs());
		signBgImg.setPosition((windowWidth/2)/2 - signBgImg.getWidth()/2, getHeight()-bs()*2.25f);
		signBgImg.addListener(this);
		addActor(signBgImg);		
		
		// weekly subtitle text
		Label labelBg = new Label(i8n("weekly_top_companies"), labelStyleRed);
		labelBg.setSize(bs()*6, bs());
		labelBg.setAlignment(Align.center);		
		labelBg.setPosition(signBgImg.getX(), signBgImg.getY());
		addActor(labelBg);	
		
		// weekly mission hint
		String sLocal = i8n("weekly_top_hint");
		// The "§m" placeholder in the hint is replaced by the name of this week's mission.
		sLocal = sLocal.replace("\u00a7m", i8n("mission_"+leaderboardService.getCurrentWeekMissionId()));
		sLocal = i8n("weekly_top_companies") + ": " + sLocal;
		
		Label lMission = new Label(sLocal, labelStyle);
		lMission.setSize(bs()*8, bs());
		lMission.setAlignment(Align.left);		
		lMission.setPosition(bs(), bs()*0.2f);
		addActor(lMission);
		
		// table inside scroll pane for weekly global scores
		Table scoresTable = new Table();
		scoresTable.setBackground(drawableAlphaBorderBackground);
		ScrollPane scoroll = new ScrollPane(scoresTable);
		scoroll.setSize(windowWidth/2-(bs()/2),getHeight()-bs()*3.5f);
		scoroll.setPosition(bs()/16,bs());
		// Only vertical scrolling is allowed, since horizontal scrolling is disabled.
		scoroll.setScrollingDisabled(true, false);
		scoroll.setSmoothScrolling(false);
		// The table is kept bs()/2 narrower than the pane.
		scoresTable.setWidth(scoroll.getWidth()-bs()/2);
		addActor(scoroll);
		scoroll.layout();

		// fetch weekly scores, pad the table to 10 rows
		leaderboardService.getMyAndTopScores(inventory.getCompanyName(),"weekly_top_companies", (scores) -> {
			int scoresCount = addLeaderboardEntries(scoresTable, scores,
					false, true,true);
			// Blank rows are added up to 10, so the table keeps the same height when there are few
			// scores. With 10 or more entries none are added.
			for ( ; scoresCount<10 ; scoresCount++) {
				scoresTable.add(new Label(" ", labelStyle)).colspan(3).row();
			}
			
		} , (error) -> {
		});
		
		
		
		// logo + company name subtitle background
		
		if (inventory.getLogoId()>0) {
			// The company sign and private scores appear only for a logo id above zero. Otherwise
			// a hint label takes their place.
			Image signBgImg3 = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign.png")));
			signBgImg3.setSize(bs()*4, bs());
			signBgImg3.setPosition(windowWidth*3f/4 - signBgImg3.getWidth()/2, getHeight()-bs()*2.25f);
			signBgImg3.addListener(this);
			addActor(signBgImg3);
				
			Label subLabel = new Label(inventory.getCompanyName(), labelStyleRed);
			subLabel.setSize(bs()*4, bs());
			subLabel.setAlignment(Align.center);		
			subLabel.setPosition(signBgImg3.getX(), signBgImg3.getY());
			subLabel.addListener(this);
			addActor(subLabel);
			
			
			// table inside scroll pane for private scores
			Table privateScoresTable = new Table();
			privateScoresTable.setBackground(drawableAlphaBorderBackground);
			ScrollPane privateScroll = new ScrollPane(privateScoresTable);
			privateScroll.setSize(windowWidth/2-(bs()/2),getHeight()-bs()*3.5f);
			privateScroll.setPosition((windowWidth/2)+bs()/16,bs());
			privateScroll.setScrollingDisabled(true, false);
			privateScroll.setSmoothScrolling(false);
			privateScoresTable.setWidth(privateScroll.getWidth()-bs()/2);
			addActor(privateScroll);	
			
			leaderboardService.getMyScores(inventory.getCompanyName(), (scores) -> {
				int scoresCount = addLeaderboardEntries(privateScoresTable, scores,
						true, false,true);
				for ( ; scoresCount<10 ; scoresCount++) {
					privateScoresTable.add(new Label(" ", labelStyle)).colspan(3).row();
				}
			}, (error) -> {
			});
			
			
		} else {
			// label for company scores
			Label labelScores = new Label(i8n("scores_company_info"), labelStyle);
			labelScores.setPosition(windowWidth/2, wood.getTop() - bs() * 3.25f);
			addActor(labelScores);	
		}
		
	}

	
	/**
	 * Fills the table with one row per entry after clearing it, so a second call replaces the
	 * first. Returns the number of entry rows, not counting the header.
	 */
	private int addLeaderboardEntries(Table scoresTable, List<LeaderboardEntry> scores,
			boolean showLeaderboard, boolean showAuthor, boolean showRank) {
		scoresTable.clear();
		// An empty list leaves the table cleared with no header and returns 0.
		if (scores.isEmpty()) return 0;
		if (showRank) {
			scoresTable.add(new Label("Pos", labelStyle)).colspan(2).center();
		}
		// The header span depends on the flags. With rank and author, "Pos" spans 2 and the score
		// header spans 0+2+1 = 3. Without rank or author it spans 1+2+0 = 3.
		scoresTable.add(new Label(i8n("score"), labelStyle)).colspan((showRank?0:1)+2+(showAuthor?1:0)).right().row();
		int row = 0;
		for (LeaderboardEntry l : scores) {
			// The avatar must be a decimal string or parseInt throws. It is zero-padded to two
			// digits, e.g. "7" becomes "ui/company_logo_07.png".
			String sUri = String.format("ui/company_logo_%02d.png", Integer.parseInt(l.getAvatar()));
			if (showAuthor) {
				// User logo
				ScaledImage logo = new ScaledImage(new TextureRegionDrawable(getTextureRegion(sUri)));
				logo.setSize(bs()/2,bs()/2);
				scoresTable.add(logo).top().padRight(bs()/4).left();
			}
			if (showRank) {
				// Rank
				Label lRank = new Label(l.getPos() + ".",labelStyle);
				lRank.setAlignment(Align.right);
				lRank.setWidth(bs());
				scoresTable.add(lRank).padRight(bs()/4).left();
			}
			if (showLeaderboard) {
				String leaderboard = l.getLeaderboard();
				// The first part is used as landscape id and the second as mission id.
				String[] split = Util.splitByFirst_(leaderboard);
				String landscapeId = split[0];
				String missionId = split[1];
				Landscape landscape = game.getCatalog().findLandscape(landscapeId);
				
				String lRankText = "";

				// The weekly board is matched by its full name. Any other board whose landscape is
				// unknown gets an empty label.
				if ("weekly_top_companies".equals(leaderboard)) {
					lRankText = i8n("weekly_top_companies");
				} else if (landscape!=null) {
					Mission mission = game.getCatalog().findMission(missionId);
					lRankText = landscape.getName() + " " + game.i8n("mission_"+mission.getName(),mission.getName());
					// The text is cut to 25 characters before the nickname is added, so the
					// nickname does not count toward the limit. Newlines are removed after
					// cutting.
					lRankText = StringUtils.abbreviate(lRankText, 25).replace("\n", "");
					if (showAuthor) {
						lRankText = l.getNickname() + "\n" +lRankText;
					}
				} 
				Label lRank = new Label(lRankText,labelStyleSmall);
				
				/* horizontal scale only */
				lRank.setFontScale(lRank.getStyle().font.getScaleX()*0.8f,lRank.getStyle().font.getScaleY());
				// Wrapping is only needed when the nickname adds a second line.
				lRank.setWrap(showAuthor);
				scoresTable.add(lRank).left().minWidth(bs()*4).maxWidth(bs()*5).padRight(bs()/4);
			} else if (showAuthor) {
				Label lAuthor = new Label(l.getNickname(),labelStyle);
				scoresTable.add(lAuthor).left().minWidth(bs()*3).maxWidth(bs()*4).padRight(bs()/4);
			}
			Label lScore = new Label("" +l.getScore(),labelStyle);
			scoresTable.add(lScore).right().bottom().padRight(bs()/4).row();
			row++;
		}	
		return row;
	}


}
