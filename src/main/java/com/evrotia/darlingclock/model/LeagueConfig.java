/*
 * Keeps a list of league entries (virtual id, league name, sort value) and an A/B test id.
 * readFromJson fills them from a server JSON object and calls save, which writes them to one
 * SharedPreferences file. isValid reads them back, but only when that file holds an update
 * timestamp. The three lists stay index-aligned because each parsed entry appends exactly once to
 * each list, and each list is stored as a single string joined with "##".
 */
package com.evrotia.darlingclock.model;

import android.content.SharedPreferences;

import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueConfig extends BaseModel
{
	public static String sportsNamePrefix = "preference_sports_name_";
	public static String sportsUpdateTimeKey = "preference_sports_update_time";
	private static int defaultLimit = 999;
	private static int defaultFlag = 1;

	private static String abTypeA = "65";
	private static String abTypeB = "44";

	private String abTestId = "-1";
	private boolean enabled3 = false;
	private boolean defaultsApplied = false;
	private int pendingCount = 0;
	private List<String> virtualIds = new ArrayList<String>();
	private List<String> leagueNames = new ArrayList<String>();
	private List<String> sorts = new ArrayList<String>();

	private static String abTestIdKey = "ad_ab_test_id";
	private static String leagueNameKey = "league_name";
	private static String virtualIdKey = "virtual_id";
	private static String sortKey = "sort";

	@Override
	public String getSelectedKey()
	{
		return abTestId;
	}

	@Override
	public void setSelectedKey(String selectedKey)
	{
		this.abTestId = selectedKey;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled3;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled3 = enabled;
	}

	/**
	 * Returns the list instance itself under the inherited lock. The lock is released on return,
	 * and isValid may later assign a new list to the field.
	 */
	public List<String> getVirtualIds()
	{
		synchronized (lock)
		{
			return virtualIds;
		}
	}

	public void save()
	{
		SharedPreferences sp = PrefsUtil.getPreferences(getSportsNamePrefix());
		sp.edit().putString(virtualIdKey, joinList(virtualIds)).apply();
		sp.edit().putString(leagueNameKey, joinList(leagueNames)).apply();
		sp.edit().putString(sortKey, joinList(sorts)).apply();

		sp.edit().putString(abTestIdKey, abTestId).apply();
		// isValid treats the presence of this timestamp as the sign that the lists and test id
		// were stored.
		sp.edit().putLong(getSportsUpdateTimeKey(), Calendar.getInstance().getTimeInMillis()).apply();
	}

	@Override
	public boolean isValid()
	{
		SharedPreferences sp = PrefsUtil.getPreferences(getSportsNamePrefix());
		if (sp.getLong(getSportsUpdateTimeKey(), -1) != -1)
		{
			virtualIds = splitList(sp.getString(virtualIdKey, ""));
			leagueNames = splitList(sp.getString(leagueNameKey, ""));
			sorts = splitList(sp.getString(sortKey, ""));

			abTestId = sp.getString(abTestIdKey, "-1");
			// A stored config always loads as disabled; only refresh sets the enabled flag to
			// true.
			enabled3 = false;
			return true;
		}
		return false;
	}

	@Override
	public void refresh()
	{
		LogUtils2.debug("ABConfig", "设置为默认的配置");
		defaultsApplied = true;
		enabled3 = true;
	}

	/**
	 * Reverses joinList: "" gives an empty list and "a##b" gives [a, b]. String.split drops
	 * trailing empty pieces, so empty entries at the end of a list do not come back.
	 */
	private List<String> splitList(String string)
	{
		List<String> result = new ArrayList<String>();
		if (!string.equals(""))
		{
			String[] strings = string.split("##");
			for (String s : strings)
			{
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Puts no separator after the last entry, so [7, 12] becomes "7##12" and an empty list becomes
	 * "".
	 */
	private String joinList(List<String> list)
	{
		String result = "";
		for (int j = 0; j < list.size(); j++)
		{
			if (j == list.size() - 1)
			{
				result += list.get(j);
			}
			else
			{
				result += list.get(j) + "##";
			}
		}
		return result;
	}

	public String getSportsNamePrefix()
	{
		return sportsNamePrefix;
	}

	public String getSportsUpdateTimeKey()
	{
		return sportsUpdateTimeKey;
	}

	@Override
	public void reset()
	{
		super.reset();

	}

	@Override
	public void start()
	{
		super.start();
	}

	@Override
	public void stop()
	{
		super.stop();
	}

	@Override
	public void release()
	{
		super.release();
	}

	@Override
	public void readFromJson(JSONObject jsonObject) throws JSONException
	{
		// The lists are cleared before parsing. If "cfgs" or "abtest_id" is missing, the method
		// throws after the clear and nothing is saved.
		leagueNames.clear();
		virtualIds.clear();
		sorts.clear();
		JSONArray cfgsArray = jsonObject.getJSONArray("cfgs");
		String abTestId = jsonObject.get("abtest_id").toString();
		for (int i = 0; i < cfgsArray.length(); i++)
		{
			JSONObject cfg = (JSONObject) cfgsArray.get(i);
			// optInt returns 0 for a missing or non-numeric id, so such an entry is stored as "0".
			int virtualId = cfg.optInt("virtual_id");
			virtualIds.add(String.valueOf(virtualId));

			String leagueName = cfg.optString("league_name");
			leagueNames.add(leagueName);
			String sort = cfg.optString("sort");
			sorts.add(sort);
			// These run inside the loop, so an empty cfgs array leaves the old test id and flag in
			// place while the emptied lists are still saved.
			setSelectedKey(abTestId);
			setEnabled(false);
			LogUtils2.debug("ABConfig", "更新服务器配置=" + cfg.toString());
		}
		save();
	}
}
