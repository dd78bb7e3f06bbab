/*
 * Main drawer screen: it inflates its layout, takes the session's ad setting from the launching
 * intent and starts playback on first creation only. The options menu treats home as back and
 * opens the add-alarm screen for the add item.
 */
package ro.bravatra.radio.unique.activities.radio;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.common.core.model.ads.custom.items.CustomAd;
import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;

public class MainActivity extends DrawerActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			setupViews();

			Intent intent = getIntent();
			// A start without ads (the watch's) keeps them off for its session.
			enableAds = intent.getBooleanExtra("enableAds", true);
			PlaybackState.sessionAds = enableAds;
			// No startup ad shows here: the start goes on where a startup ad's end does.
			if (savedInstanceState == null)
			{
				// Skipped when recreated from saved state, so recreation does not start playback
				// again.
				CustomAd.startPlayback(getApplicationContext());
			}
			if (Intent.ACTION_SEARCH.equals(intent.getAction()))
			{
				String query = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		catch (Throwable e)
		{
			Logger.error("MainActivity", "onCreate",e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int id = item.getItemId();

			if (id == android.R.id.home)
			{
				onBackPressed();
				return true;
			}

			if (id == R.id.menu_add)
			{
				Analytics.sendEvent(getString(R.string.analytics_category_app), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_add_alarms));
				// Writes -1 as the current alarm edit value before opening the add screen,
				// replacing any value a previous edit left.
				PreferenceUtils.putInt(getApplicationContext(), "_currentAlarmEdit", -1);
				openScreen(SCREEN_ADD_ALARM, true);
				return true;
			}

		}
		catch (Throwable e)
		{
			Logger.error("MainActivity", "onOptionsItemSelected",e);
		}

		// Unhandled ids, and items whose handling threw, fall through to the superclass.
		return super.onOptionsItemSelected(item);

	}
}
