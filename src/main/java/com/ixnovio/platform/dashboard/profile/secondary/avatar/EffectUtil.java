/*
 * Builds the five EffectInfoModel entries for the effect picker, in this order: an entry named
 * "0", natural, bluelight, fireball and electric. The entries named "0", natural and bluelight are
 * created unlocked. Fireball unlocks once the stored "platform_time" preference reaches 16800, and
 * electric once it reaches 34800. Until then each carries a localized countdown caption built from
 * the remaining amount. Every call resolves resource ids by name again through KNPlatformResource.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.content.Context;

import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EffectUtil {  
	/**
	 * Replaced on each getEffectList call.
	 */
	private List<EffectInfoModel> list;   
	private Context context;  
	public EffectUtil(Context context)
	{
		this.context = context; 
	}
	
	public List<EffectInfoModel> getEffectList()
	{
		list = new ArrayList<EffectInfoModel>();
		// The language only decides the order of the caption parts, not which strings are used.
		boolean isEnglish = isEN();
		EffectInfoModel model2 = new EffectInfoModel();
		model2.setLocked(false);
		model2.setName("natural");
		model2.setTitle("natural");
		model2.setCircle("new_k9_effect_natural");
		// The animated effect is a raw resource, while the ring is a drawable; EffectAdapter plays
		// the first and shows the second.
		model2.setEffect_id(KNPlatformResource.getInstance().getRawResourceId(context, "natural"));
		model2.setEffect_circle_id(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_effect_natural"));
		model2.setText(null);
		EffectInfoModel model = new EffectInfoModel();
		model.setName("bluelight");
		model.setTitle("bluelight");
		model.setCircle("new_k9_effect_bluelight");
		model.setEffect_id(KNPlatformResource.getInstance().getRawResourceId(context, "bluelight"));
		model.setEffect_circle_id(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_effect_bluelight"));
		model.setText(null);
		EffectInfoModel model3 = new EffectInfoModel(); 
		// The default is 0 when the key is unset, which leaves both timed effects locked.
		long play_time = PreferenceUtils.loadLong(context, "platform_time", 0);
		if(play_time>=16800)
		{
			model3.setLocked(false);
			model3.setText(null);
		}
		else
		{
			model3.setLocked(true);
			long sub = 16800 - play_time;
			// The remaining amount is treated as minutes and turned into milliseconds. With
			// play_time 12000, 4800 remain, and 4800 * 60000 = 288,000,000 ms.
			sub = sub * 60 * 1000;
			long day = sub/(24*60*60*1000);
			// Continuing the example: day = 288,000,000 / 86,400,000 = 3 and hour = 28,800,000 /
			// 3,600,000 = 8, so 3 days 8 hours. Leftover minutes are dropped, so 30 minutes left
			// shows as 0 hours.
			long hour = (sub%(24*60*60*1000))/(60*60*1000);
			if(isEnglish)
			{
				// English puts day count, day unit, hour count, hour unit and then the locked
				// text. With zero whole days the day part is left out.
				if(day>0)
				{
					model3.setText(String.valueOf(day)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_day")+(hour) + KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour")+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked"));
				}
				else
				{
					model3.setText(String.valueOf(hour)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour")+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked"));
				}
			}
			else
			{
				// Other languages put the locked text first, then the same count and unit parts.
				if(day>0)
				{
					model3.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked")+String.valueOf(day)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_day")+(hour) + KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour"));
				}
				else
				{
					model3.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked")+String.valueOf(hour)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour"));
				}
			}
		}
		model3.setName("fireball");
		model3.setTitle("fireball");
		model3.setCircle("new_k9_effect_fire");
		model3.setEffect_id(KNPlatformResource.getInstance().getRawResourceId(context, "fireball"));
		model3.setEffect_circle_id(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_effect_fire"));
		
		EffectInfoModel model4 = new EffectInfoModel();
		// Same countdown as fireball, measured against 34800, so for example play_time 30000
		// leaves 4800 minutes, or 3 days 8 hours.
		if(play_time>=34800)
		{
			model4.setLocked(false);
			model4.setText(null);
		}
		else
		{
			model4.setLocked(true);
			long sub = 34800 - play_time;
			sub = sub * 60 * 1000;
			long day = sub/(24*60*60*1000);
			long hour = (sub%(24*60*60*1000))/(60*60*1000);
			if(isEnglish)
			{
				if(day>0)
				{
					model4.setText(String.valueOf(day)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_day")+(hour) + KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour")+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked"));
				}
				else
				{
					model4.setText(String.valueOf(hour)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour")+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked"));
				}
			}
			else
			{
				if(day>0)
				{
					model4.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked")+String.valueOf(day)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_day")+(hour) + KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour"));
				}
				else
				{
					model4.setText(KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_effect_locked")+String.valueOf(hour)+KNPlatformResource.getInstance().getString(context, "k9_dashboard_profile_kick9_hour"));
				}
			}
		}
		model4.setName("electric");
		model4.setTitle("electric");
		model4.setCircle("new_k9_effect_electric");
		model4.setEffect_id(KNPlatformResource.getInstance().getRawResourceId(context, "electric"));
		model4.setEffect_circle_id(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_effect_electric"));
		
		EffectInfoModel model5 = new EffectInfoModel();
		model5.setLocked(false);
		// This entry uses the fireball resources but a name outside EffectAdapter's four effect
		// names, so its cell shows no GIF and no ring.
		model5.setName("0");
		model5.setTitle("");
		model5.setCircle("");
		model5.setEffect_id(KNPlatformResource.getInstance().getRawResourceId(context, "fireball"));
		model5.setEffect_circle_id(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_effect_fire"));
		model5.setText(null);
		
		// The order here is the display order, so position 0 is the entry named "0".
		list.add(model5); 
		list.add(model2);
		list.add(model); 
		list.add(model3);
		list.add(model4);
		return list;
	}
	
	private boolean isEN()
	{
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// The check is endsWith on the locale's language code, so for example "en" counts as
		// English.
		if (language.endsWith("en"))
		return true;
		else
		return false;
	}
}
