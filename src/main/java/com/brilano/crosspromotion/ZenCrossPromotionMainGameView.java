/*
 * Builds and shows a full-screen popup that promotes one main game. It fills the inflated
 * cross_promotion_main_game layout with the game's name, description, portrait and landscape
 * images and button labels. The constructor does all the work: it picks one of two button rows
 * depending on whether more games exist, asks native code whether this game was already promoted
 * to choose the button art, and then opens a focusable PopupWindow sized to the activity's decor
 * view. Button listeners report closes and downloads through the native methods and dismiss the
 * stored window, so they depend on m_window being assigned at the end of construction.
 */
package com.brilano.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilano.thirdparty.R;
import com.brilano.tortanix.ZenUtils;

public class ZenCrossPromotionMainGameView {
	private final boolean m_areThereAnyMoreGames;
	private final ZenCrossPromotionGameInfo m_mainGame;
	private Activity m_activity = null;
	/**
	 * Assigned only as the last step of the constructor, and every listener dismisses through it,
	 * so no click handler can close the popup if construction stopped before that point.
	 */
	private PopupWindow m_window = null;
	
	/**
	 * Declared native, so these bodies run in native code through JNI. The first chooses the
	 * button art, the next two report actions for a game id, and the last opens the more-games
	 * dialog.
	 */
	native private static boolean hasAMainGameBeenCrossPromoted(int id);
	native private static void informCrossPromotionMainGameDownloaded(int id);
	native private static void informCrossPromotionMainGameClosed(int id);
	native private static void showCrossPromotionMoreGamesDialog(boolean returnTo);
	
	public ZenCrossPromotionMainGameView(Activity activity, boolean areThereAnyMoreGames, ZenCrossPromotionGameInfo mainGame,
			final String rewardButtonImageUrl, final String buttonImageUrl, final String downloadButtonText, final String moreGamesButtonText) {
		m_activity = activity;
		m_areThereAnyMoreGames = areThereAnyMoreGames;
		m_mainGame = mainGame;
		
		// Any exception during inflation, view lookup or display is only printed, so a missing
		// view or resource leaves the popup unshown instead of propagating to the caller.
		try {
			LayoutInflater inflater = (LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.cross_promotion_main_game,
					m_activity.findViewById(R.id.cross_promotion_main_game));
			ZenUtils.setViewSystemUiVisibility(view);
			
			/////////////////////////////////////////////////////////////////////////////////////////
			// Name
			/////////////////////////////////////////////////////////////////////////////////////////
			{
				TextView name_text = view.findViewById(R.id.cp_main_game_name_text);
				name_text.setText(mainGame.getName());
				// The size is read from a dimension resource already converted to pixels, so
				// COMPLEX_UNIT_PX keeps it from being scaled a second time.
				name_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_name_text_font_size));
			}
			
			/////////////////////////////////////////////////////////////////////////////////////////
			// X
			/////////////////////////////////////////////////////////////////////////////////////////
			{
				ImageButton close_button = view.findViewById(R.id.cp_main_game_close_button);
				close_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						informCrossPromotionMainGameClosed(m_mainGame.getId());
						
						m_window.dismiss();
					}
				});
			}
			
			/////////////////////////////////////////////////////////////////////////////////////////
			// Description
			/////////////////////////////////////////////////////////////////////////////////////////
			{
				TextView description_text = view.findViewById(R.id.cp_main_game_description_text);
				description_text.setText(mainGame.getDescription());
				description_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						m_activity.getResources().getDimensionPixelSize(R.dimen.main_game_description_text_font_size));
			}
			
			/////////////////////////////////////////////////////////////////////////////////////////
			// main_image
			/////////////////////////////////////////////////////////////////////////////////////////
			{
				ImageView main_image = view.findViewById(R.id.cp_main_game_main_image);
				// Images are read from local files named by the MD5 of the image URL.
				// BitmapFactory.decodeFile returns null when the file is absent or undecodable,
				// which leaves the view blank.
				String filePath = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(mainGame.getImage()));
				// Either image view may be absent from the inflated layout, so each one is set
				// only when it is found.
				if( main_image != null ) {
					main_image.setImageBitmap(BitmapFactory.decodeFile(filePath));
				}
				/////////////////////////////////////////////////////////////////////////////////////////
				// main_image_land
				/////////////////////////////////////////////////////////////////////////////////////////
				ImageView main_image_land = view.findViewById(R.id.cp_main_game_main_image_land);
				String filePathLand = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(mainGame.getImageLandscape()));
				if(main_image_land != null){
					main_image_land.setImageBitmap(BitmapFactory.decodeFile(filePathLand));
				}
			}
			
			LinearLayout cp_main_game_has_more_games_button_layout = 
					view.findViewById(R.id.cp_main_game_has_more_games_button_layout);
			
			LinearLayout cp_main_game_hasnt_more_games_button_layout = 
					view.findViewById(R.id.cp_main_game_hasnt_more_games_button_layout);
			
			// Closes this popup first, then asks native code to open the more-games dialog with
			// true.
			OnClickListener moreGames_listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_window.dismiss();
					showCrossPromotionMoreGamesDialog(true);
				}
			};
			
			OnClickListener download_listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// If starting the browser throws, for example ActivityNotFoundException when
					// no app handles the link, the download is not reported and the popup stays
					// open.
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_mainGame.getLink()));
						m_activity.startActivity(browserIntent);
						informCrossPromotionMainGameDownloaded(m_mainGame.getId());
						m_window.dismiss();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// Both button bitmaps stay null when their URL is null or empty, or when the cached
			// file cannot be decoded.
			Bitmap rewardButtonBitmap = null;
			
			if( rewardButtonImageUrl != null && !rewardButtonImageUrl.isEmpty() ) {
				rewardButtonBitmap = 
						BitmapFactory.decodeFile(ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(rewardButtonImageUrl)));
			}
			
			Bitmap buttonBitmap = null;
			
			if( buttonImageUrl != null && !buttonImageUrl.isEmpty() ) {
				buttonBitmap = 
						BitmapFactory.decodeFile(ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(buttonImageUrl)));
			}
			
			// Queried once and used for whichever download button ends up shown.
			boolean hasAMainGameBeenCrossPromoted = ZenCrossPromotionMainGameView.hasAMainGameBeenCrossPromoted(mainGame.getId());
			
			// Only one of the two button rows is used. With more games, the row has both a
			// more-games and a download button; without, it has only a download button. The unused
			// row is made INVISIBLE, which still reserves its space in the layout.
			if( areThereAnyMoreGames ) {
				{
					ImageButton moreGames_button = view.findViewById(R.id.cp_main_game_hasmg_moregames_button);
					if( buttonBitmap != null ) {
						moreGames_button.setImageBitmap(buttonBitmap);
					}
					moreGames_button.setOnClickListener(moreGames_listener);
				}
				
				{
					TextView moreGames_text = view.findViewById(R.id.cp_main_game_hasmg_moregames_button_text);
					moreGames_text.setText(moreGamesButtonText);
					moreGames_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							m_activity.getResources().getDimensionPixelSize(
									R.dimen.main_game_hasmg_more_games_button_text_font_size));
				}
				
				{
					ImageButton download_button = view.findViewById(R.id.cp_main_game_hasmg_download_button);
					// The image is replaced only when both bitmaps loaded. An already promoted
					// game gets the plain button, otherwise the reward button; for example, false
					// shows rewardButtonBitmap. If either bitmap is missing, the layout's default
					// image remains.
					if( rewardButtonBitmap != null && buttonBitmap != null ) {
						download_button.setImageBitmap(hasAMainGameBeenCrossPromoted ? buttonBitmap : rewardButtonBitmap);
					}
					download_button.setOnClickListener(download_listener);
				}
				
				{
					TextView download_text = view.findViewById(R.id.cp_main_game_hasmg_download_button_text);
					download_text.setText(downloadButtonText);
					download_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							m_activity.getResources().getDimensionPixelSize(
									R.dimen.main_game_hasmg_download_button_text_font_size));
				}
				
				cp_main_game_hasnt_more_games_button_layout.setVisibility(LinearLayout.INVISIBLE);
			}
			else {
				{
					ImageButton download_button = view.findViewById(R.id.cp_main_game_hasntmg_download_button);
					if( rewardButtonBitmap != null && buttonBitmap != null ) {
						download_button.setImageBitmap(hasAMainGameBeenCrossPromoted ? buttonBitmap : rewardButtonBitmap);
					}
					download_button.setOnClickListener(download_listener);
				}
				
				{
					TextView download_text = view.findViewById(R.id.cp_main_game_hasntmg_download_button_text);
					download_text.setText(downloadButtonText);
					download_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							m_activity.getResources().getDimensionPixelSize(
									R.dimen.main_game_hasntmg_download_button_text_font_size));
				}
				
				cp_main_game_has_more_games_button_layout.setVisibility(LinearLayout.INVISIBLE);
			}
			
			int activityWidth = m_activity.getWindow().getDecorView().getWidth();
			int activityHeight = m_activity.getWindow().getDecorView().getHeight();
			
			// The popup matches the decor view's current size and is focusable, so it takes key
			// input. It is anchored at the top-left with no gravity.
			m_window = new PopupWindow(view, activityWidth, activityHeight, true);
			m_window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			ZenUtils.setViewBackPressedSupport(m_window);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
