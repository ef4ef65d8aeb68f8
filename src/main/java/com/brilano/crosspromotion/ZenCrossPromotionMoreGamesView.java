/*
 * Shows a full-screen popup that lists other games to promote, each row with an icon and a
 * download button, under a title and a close button. The constructor inflates
 * cross_promotion_more_games and optionally applies a background drawable. It then attaches a list
 * adapter that reads the shared m_moreGames array and m_inflater, and opens a focusable
 * PopupWindow sized to the activity's decor view. Row buttons and the close button dismiss that
 * same window and report the action to native code, by game id for downloads.
 */
package com.brilano.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilano.thirdparty.R;
import com.brilano.tortanix.ZenUtils;

public class ZenCrossPromotionMoreGamesView {
	private PopupWindow m_window = null;
	private final ZenCrossPromotionGameInfo[] m_moreGames;
	private Activity m_activity = null;
	/**
	 * Kept as a field because the inner adapter reuses it to inflate each row.
	 */
	LayoutInflater m_inflater = null;
	
	/**
	 * Native methods: the first decides per game which button image to show; the other two report
	 * a download of one game and the closing of the dialog.
	 */
	native private static boolean hasAMoreGameBeenCrossPromoted(int id);
	native private static void informCrossPromotionOneOfMoreGamesDownloaded(int id);
	native private static void informCrossPromotionMoreGamesClosed();
	
	public ZenCrossPromotionMoreGamesView(Activity activity, final ZenCrossPromotionGameInfo[] moreGames,
			final String rewardButtonImageUrl, final String buttonImageUrl, final String buttonText,
			final String title, boolean bShowBackground) {
		m_activity = activity;
		m_moreGames = moreGames;
		
		try {
			m_inflater = (LayoutInflater)m_activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View view = m_inflater.inflate(R.layout.cross_promotion_more_games,
					m_activity.findViewById(R.id.cross_promotion_more_games));
            // When false, the inflated layout keeps whatever background it declares.
            if(bShowBackground) {
                view.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.cpmg_background));
            }
			ZenUtils.setViewSystemUiVisibility(view);

			/////////////////////////////////////////////////////////////////////////////////////////
			// Title
			/////////////////////////////////////////////////////////////////////////////////////////
			{
				TextView text = view.findViewById(R.id.cp_more_games_title_text);
				text.setText(title);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						m_activity.getResources().getDimensionPixelSize(R.dimen.more_game_title_text_font_size));
			}
			
			/////////////////////////////////////////////////////////////////////////////////////////
			// X
			/////////////////////////////////////////////////////////////////////////////////////////
			{
				ImageButton button = view.findViewById(R.id.cp_more_games_close_button);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Here the window is dismissed before the close is reported.
						m_window.dismiss();
						informCrossPromotionMoreGamesClosed();
					}
				});
			}
			
			ListView items = view.findViewById(R.id.cp_more_games_list);
			ZenCrossPromotionMoreGamesListAdapter listAdapter = 
					new ZenCrossPromotionMoreGamesListAdapter(rewardButtonImageUrl, buttonImageUrl, buttonText);
			items.setAdapter(listAdapter);
			
			int activityWidth = m_activity.getWindow().getDecorView().getWidth();
			int activityHeight = m_activity.getWindow().getDecorView().getHeight();
			
			m_window = new PopupWindow(view, activityWidth, activityHeight, true);
			m_window.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			m_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			ZenUtils.setViewBackPressedSupport(m_window);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adapter over the outer m_moreGames array. It holds only the two button image URLs and the
	 * label, which every row shares.
	 */
	private class ZenCrossPromotionMoreGamesListAdapter extends BaseAdapter {
		private final String m_rewardButtonImageUrl;
		private final String m_buttonImageUrl;
		private final String m_downloadButtonText;
		
		public ZenCrossPromotionMoreGamesListAdapter(final String rewardButtonImageUrl, 
				final String buttonImageUrl, final String downloadButtonText) {
			m_rewardButtonImageUrl = rewardButtonImageUrl;
			m_buttonImageUrl = buttonImageUrl;
			m_downloadButtonText = downloadButtonText;
		}
		
		@Override
		public int getCount() {
			return m_moreGames.length;
		}

		@Override
		public Object getItem(int position) {
			return m_moreGames[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions in the array.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row without using convertView. With attachToRoot false, the
			// parent supplies only layout parameters.
			View moreGameView = m_inflater.inflate(R.layout.cross_promotion_more_games_item, parent, false);
			
			final ZenCrossPromotionGameInfo gameInfo = m_moreGames[position];
			
			{
				ImageView background = moreGameView.findViewById(R.id.cp_more_games_item_background);
				String path = ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(gameInfo.getIcon()));
				// Drawable.createFromPath returns null if the cached icon file is missing, which
				// clears the image.
				Drawable drawable = Drawable.createFromPath(path);
				background.setImageDrawable(drawable);
			}
			
			OnClickListener download_listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The popup is dismissed first, so it closes even when opening the link
						// throws. The download is reported only if startActivity succeeded.
						m_window.dismiss();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameInfo.getLink()));
						m_activity.startActivity(browserIntent);
						informCrossPromotionOneOfMoreGamesDownloaded(gameInfo.getId());
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			{
				ImageButton button = moreGameView.findViewById(R.id.cp_more_games_item_download_button);
				// An already promoted game uses buttonImageUrl, otherwise rewardButtonImageUrl.
				// Unlike the main view, only the chosen URL must be non-empty; a null or empty
				// choice keeps the layout's default button image.
				String imageUrl = hasAMoreGameBeenCrossPromoted(gameInfo.getId()) ? 
						m_buttonImageUrl : m_rewardButtonImageUrl;
				if( imageUrl != null && !imageUrl.isEmpty() ) {
					button.setImageBitmap(BitmapFactory.decodeFile(ZenUtils.getFilePath(m_activity, ZenUtils.getMd5(imageUrl))));
				}
				button.setOnClickListener(download_listener);
			}
			
			{
				TextView text = moreGameView.findViewById(R.id.cp_more_games_item_download_button_text);
				text.setText(m_downloadButtonText);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						m_activity.getResources().getDimensionPixelSize(R.dimen.download_button_text_font_size));
			}
			
			return moreGameView;
		}
	}
}
