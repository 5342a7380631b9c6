/*
 * Builds AvatarInfoModel lists for ten avatars, naming each by appending 1 through 10 to
 * avatar_Prefix and resolving that name to a drawable id. getAvatarList returns one list and keeps
 * it in the public field list. getAvatarLists returns two lists holding the same ten model objects
 * and keeps them in models.
 */
package com.ixnovio.platform.dashboard.profile.secondary.avatar;

import android.content.Context;

import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class AvatarUtil {  
	public List<AvatarInfoModel> list;  
	public List<List<AvatarInfoModel>> models;  
	private Context context;  
	public String avatar_Prefix = "new_k9_inter_avatar_";  
	public AvatarUtil(Context context)
	{
		this.context = context;
	}
	
	public List<List<AvatarInfoModel>> getAvatarLists()
	{
		models = new ArrayList<List<AvatarInfoModel>>(); 
		List<AvatarInfoModel> list = new ArrayList<AvatarInfoModel>();
		List<AvatarInfoModel> list2 = new ArrayList<AvatarInfoModel>();
		for(int i=0;i<10;i++)
		{ 
			AvatarInfoModel model = new AvatarInfoModel(); 
			// Using i+1 makes the names run from the prefix plus "1" to the prefix plus "10".
			model.setName(avatar_Prefix + (i+1));
			model.setId(KNPlatformResource.getInstance().getDrawableResourceId(context, model.getName()));
			model.setDesc("");
			list.add(model);
			// The same instance goes into both lists, so a change made to a model through one list
			// shows through the other.
			list2.add(model);
		}
		models.add(list);
		models.add(list2);
		return models;
	}
	
	public List<AvatarInfoModel> getAvatarList()
	{
		// Each call replaces the field with a new list instead of adding to the old one.
		list = new ArrayList<AvatarInfoModel>();
		for(int i=0;i<10;i++)
		{
			AvatarInfoModel model = new AvatarInfoModel();
			model.setName(avatar_Prefix + (i+1));
			model.setId(KNPlatformResource.getInstance().getDrawableResourceId(context, model.getName()));
			model.setDesc("");
			list.add(model);
		}
		return list;
	}
}
