/*
 * Last step of creating or editing a profile: the user picks an icon from a horizontal gallery of
 * two pages, and the activity saves it together with the name and age groups from the intent.
 * onCreate reads the extras before binding views and building the gallery, because both of those
 * depend on profileMode. On a successful save, SaveProfileTask stores the returned profiles and
 * the active profile, then starts ProfileVideosTask, which loads that profile's videos and opens
 * the dashboard. The progress indicator shown at the start of the save stays up until
 * ProfileVideosTask finishes, unless the save itself fails.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.AppConstants;
import app.security.AppUtils;
import app.service.ApiService;

import com.amazeforkids.R;
import com.zallafen.insurance.android.agentapp.components.ChooseIconGalleryAdapter;
import com.zallafen.insurance.android.agentapp.components.GalleryIcon;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;
import com.zallafen.insurance.common.request.CreateEditProfileRequest;
import com.zallafen.insurance.common.request.ServiceRequest;
import com.zallafen.insurance.common.response.ProfileBasedVideoResponse;
import com.zallafen.insurance.common.response.SaveProfileResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class CreateProfileForIconActivity extends AgentBaseActivity{
	
	private LinearLayoutManager galleryLayoutManager;
	private RecyclerView iconGallery;
	private ChooseIconGalleryAdapter iconAdapter;
	private String profileName;
	/**
	 * Read from the intent as a serializable ArrayList and sent unchanged in the save request.
	 */
	private List<AgeGroupInfo> ageGroups;
	private Button saveButton;
	private ImageView backArrow,leftArrow,rightArrow;
	/**
	 * Mode flag from the intent; it is compared case-insensitively against the edit and
	 * first-creation keys.
	 */
	private String profileMode;
	private TextView cancelText;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarColorRes(this,
				R.color.statusbar_color_bule);
		
		setContentView(R.layout.activity_create_profile_for_icon);
		
		// Order matters here: bindViews needs profileMode, the listeners need the bound views, and
		// setupIconGallery needs the layout manager created in bindViews. An exception stops the
		// remaining steps and is only logged.
		try{
			
			readIntentExtras();
			
			
			bindViews();
			
			bindClickListeners();
			
			setupIconGallery();
			

			
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
	}



	private void bindClickListeners() {
		try{
			
			saveButton.setOnClickListener((view)->{
				
				  onSaveClick(view);
				
			 });
			
			backArrow.setOnClickListener((view)->{
				
				  onBackClick(view);
				
			 });
			
			leftArrow.setOnClickListener((view)->{
				
				  onLeftArrowClick(view);
				
			 });
			
			rightArrow.setOnClickListener((view)->{
				
				  onRightArrowClick(view);
				
			 });
			
			cancelText.setOnClickListener((view)->{
				
				  onCancelClick(view);
				
			 });
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
	}
	
	
	private void setupIconGallery()
	{
		try{
			
			// Each adapter item is a whole page of icons, not a single icon, so the gallery holds
			// two items.
			iconAdapter=new ChooseIconGalleryAdapter(buildIconItems());
			 iconGallery.setLayoutManager(galleryLayoutManager);
			 iconGallery.setAdapter(iconAdapter);
			 // the gallery is only moved with the arrow buttons
			 iconGallery.setLayoutFrozen(true);
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
	}
	
	
	private void readIntentExtras()
	{
		try{
			
			
			if(getIntent().getExtras()!=null)
			{
			   profileMode=getIntent().getExtras().getString(AppConstants.FLAG_KEY);
			   profileName=getIntent().getExtras().getString(AppConstants.PROFILE_NAME_KEY);
			}
			
			
			// This read is outside the extras check, so ageGroups is null when the extra is
			// absent.
			ageGroups=(ArrayList<AgeGroupInfo>) getIntent().getSerializableExtra(AppConstants.AGE_KEY);
		
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
	}
	
	
	/**
	 * Builds two pages of GalleryIcon: icons 1 to 6, then icons 7 to 10. Each icon's name is the
	 * file constant later sent as the profile picture name, and each carries a normal and a
	 * selected drawable. All icons start unselected. If an exception occurs before the pages are
	 * added, an empty list is returned.
	 */
	private ArrayList<ArrayList> buildIconItems()
	{
		
		ArrayList<ArrayList> items=new ArrayList<>();
		
		try{
			
			   GalleryIcon icon1=new GalleryIcon();
			   icon1.setName(AppConstants.PROFILE_ICON1_FILE);
			   icon1.setNormalBackground(getDrawable(R.drawable.profile_icon1));
			   icon1.setSelectedBackground(getDrawable(R.drawable.profile_icon1_enable));
			   icon1.setSelected(false);
			   
			   
			   
			   GalleryIcon icon2=new GalleryIcon();
			   icon2.setName(AppConstants.PROFILE_ICON2_FILE);
			   icon2.setNormalBackground(getDrawable(R.drawable.profile_icon2));
			   icon2.setSelectedBackground(getDrawable(R.drawable.profile_icon2_enable));
			   icon2.setSelected(false);
			   
			   
			   GalleryIcon icon3=new GalleryIcon();
			   icon3.setName(AppConstants.PROFILE_ICON3_FILE);
			   icon3.setNormalBackground(getDrawable(R.drawable.profile_icon3));
			   icon3.setSelectedBackground(getDrawable(R.drawable.profile_icon3_enable));
			   icon3.setSelected(false);
			   
			   
			   GalleryIcon icon4=new GalleryIcon();
			   icon4.setName(AppConstants.PROFILE_ICON4_FILE);
			   icon4.setNormalBackground(getDrawable(R.drawable.profile_icon4));
			   icon4.setSelectedBackground(getDrawable(R.drawable.profile_icon4_enable));
			   icon4.setSelected(false);
			   
			   
			   GalleryIcon icon5=new GalleryIcon();
			   icon5.setName(AppConstants.PROFILE_ICON5_FILE);
			   icon5.setNormalBackground(getDrawable(R.drawable.profile_icon5));
			   icon5.setSelectedBackground(getDrawable(R.drawable.profile_icon5_enable));
			   icon5.setSelected(false);
			   
			   
			   GalleryIcon icon6=new GalleryIcon();
			   icon6.setName(AppConstants.PROFILE_ICON6_FILE);
			   icon6.setNormalBackground(getDrawable(R.drawable.profile_icon6));
			   icon6.setSelectedBackground(getDrawable(R.drawable.profile_icon6_enable));
			   icon6.setSelected(false);
			   
			   ArrayList<GalleryIcon> items1=new ArrayList<GalleryIcon>();
			   items1.add(icon1);
			   items1.add(icon2);
			   items1.add(icon3);
			   items1.add(icon4);
			   items1.add(icon5);
			   items1.add(icon6);
			   
			   
			   
			   
			   GalleryIcon icon7=new GalleryIcon();
			   icon7.setName(AppConstants.PROFILE_ICON7_FILE);
			   icon7.setNormalBackground(getDrawable(R.drawable.profile_icon7));
			   icon7.setSelectedBackground(getDrawable(R.drawable.profile_icon7_enable));
			   icon7.setSelected(false);
			   
			   
			   GalleryIcon icon8=new GalleryIcon();
			   icon8.setName(AppConstants.PROFILE_ICON8_FILE);
			   icon8.setNormalBackground(getDrawable(R.drawable.profile_icon8));
			   icon8.setSelectedBackground(getDrawable(R.drawable.profile_icon8_enable));
			   icon8.setSelected(false);
			   
			   
			   GalleryIcon icon9=new GalleryIcon();
			   icon9.setName(AppConstants.PROFILE_ICON9_FILE);
			   icon9.setNormalBackground(getDrawable(R.drawable.profile_icon9));
			   icon9.setSelectedBackground(getDrawable(R.drawable.profile_icon9_enable));
			   icon9.setSelected(false);
			   
			   
			   GalleryIcon icon10=new GalleryIcon();
			   icon10.setName(AppConstants.PROFILE_ICON10_FILE);
			   icon10.setNormalBackground(getDrawable(R.drawable.profile_icon10));
			   icon10.setSelectedBackground(getDrawable(R.drawable.profile_icon10_enable));
			   icon10.setSelected(false);
			  
			   
			   ArrayList<GalleryIcon> items2=new ArrayList<GalleryIcon>();
               items2.add(icon7);
               items2.add(icon8);
			   items2.add(icon9);
			   items2.add(icon10);
               
			   
               
               
               
               items.add(items1);
               items.add(items2);
               
               // Only in edit mode is the icon of the profile being edited preselected.
               if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.PROFILE_EDIT_KEY))
              	   markSelectedIcon(items);
               
               
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
		return items;
	}
	
	
	/**
	 * Scans the pages in order and returns the name of the first selected icon. For example, if
	 * icon8 is selected, page 0 has no match and page 1 matches at index 1, so PROFILE_ICON8_FILE
	 * is returned. Returns null when nothing is selected or when the scan throws.
	 */
	private String getSelectedIconName()
	{
		
		try{
			
			for(int i=0;i<iconAdapter.getIcons().size();i++){
				
				 ArrayList<GalleryIcon> items= (ArrayList<GalleryIcon>) iconAdapter.getIcons().get(i);
				   
				   for(int j=0;j<items.size();j++)
				   {
					    GalleryIcon currentIcon=items.get(j);
					    
					    if(currentIcon.isSelected())
					    {
					    	
					    	return currentIcon.getName();
					    }
					    
					   
				   }
			}

		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
		return null;
		
		
	}
	

	
	
	private void bindViews()
	{
		try{
			
			TextView headerText=findViewById(R.id.header_text);

			// In any mode other than edit, the header keeps the text set in the layout.
			if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.PROFILE_EDIT_KEY))
			   headerText.setText("Edit Profile");
			
			iconGallery=findViewById(R.id.icon_gallery_rv);
			// Kept in a field because the arrow handlers ask it for the visible page positions.
			galleryLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
			
			saveButton=findViewById(R.id.save_button);
			backArrow=findViewById(R.id.back_arrow);
			leftArrow=findViewById(R.id.left_arrow);
			rightArrow=findViewById(R.id.right_arrow);
			
			cancelText=findViewById(R.id.cancel_textview);
			cancelText.setPaintFlags(cancelText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
			
		}catch(Exception e){
			
			
			Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
		
		
	}
	
	
	private void onSaveClick(View view)
	{
		submitProfile();
	}
	
	private void onBackClick(View view)
	{
		onBackPressed();
	}
	
	/**
	 * Unfreezes the gallery so the scroll request is applied, since a frozen RecyclerView ignores
	 * scrolls. It then moves one page back, clamped at 0: a first visible position of 1 gives 0,
	 * and 0 or -1 (nothing laid out) also gives 0. It refreezes the gallery and rebinds the pages.
	 */
	private void onLeftArrowClick(View view)
	{
		iconGallery.setLayoutFrozen(false);
		
		if(galleryLayoutManager.findFirstVisibleItemPosition() >0)
		{
			iconGallery.scrollToPosition(galleryLayoutManager.findFirstVisibleItemPosition()-1);
		}else
		{
		   iconGallery.scrollToPosition(0);
		}
		
		
		iconGallery.setLayoutFrozen(true);
		
		iconAdapter.notifyDataSetChanged();
	}
	
	
	private void onRightArrowClick(View view)
	{
		iconGallery.setLayoutFrozen(false);
		// Targets the page after the last visible one, with no upper bound check here. For
		// example, last visible 0 targets page 1.
		iconGallery.scrollToPosition(galleryLayoutManager.findLastVisibleItemPosition()+1);
		iconGallery.setLayoutFrozen(true);
		iconAdapter.notifyDataSetChanged();
	}
	
	
	private void onCancelClick(View view)
	{
		
		onBackPressed();
	}
	
	
	/**
	 * Runs inside SaveProfileTask.doInBackground. In edit mode it copies the profile id from the
	 * app's edit profile; when creating, the id is left unset. If a step throws, the request is
	 * returned without profile info.
	 */
	private CreateEditProfileRequest buildRequest()
	{
		CreateEditProfileRequest requestObj=new CreateEditProfileRequest();
		
		try{
			
			UserProfileInfo profile=new UserProfileInfo();
			
			if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.PROFILE_EDIT_KEY))
			{
				profile.setProfileId(getAgentApp().getEditProfile().getProfileId());

			}
			
			profile.setProfileName(profileName);
			profile.setAgeGroups(ageGroups);
			profile.setProfilePicName(getSelectedIconName());
			
			requestObj.setProfileInfo(profile);
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
		return requestObj;
		
	}
	
	
	private void submitProfile()
	{
		try{
			
			String iconName=getSelectedIconName();
			
			// An icon must be chosen before the network is checked. A missing or blank name starts
			// no task and only shows a toast.
			if(iconName!=null&&iconName.trim().length()!=0)
			{
				 if(isNetworkAvailable()){
					 
					 SaveProfileTask saveProfileTask=new SaveProfileTask();
					 saveProfileTask.execute();
					 
		         }else{
			
			            showLongToast(getString(R.string.network_not_available));
			       }
				
			}else
				showLongToast(getString(R.string.please_select_profile_icon));
		
		}catch(Exception e){
			
			
			Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
		
	}
	

	/**
	 * Compares the edited profile's picture name with each icon name, ignoring case, and marks
	 * every match selected. With no edit profile, nothing is marked. A null picture name throws on
	 * the first icon; the exception is caught and logged, and all icons stay unselected.
	 */
	private void markSelectedIcon(ArrayList<ArrayList> items)
	{
		try{
			
			for(int i=0;i<items.size();i++)
			{
				 ArrayList<GalleryIcon> iconset= (ArrayList<GalleryIcon>) items.get(i);
				 
				 for(int j=0;j<iconset.size();j++)
				 {
					   GalleryIcon icon=iconset.get(j);
					   
					   UserProfileInfo currentProfile=getAgentApp().getEditProfile();
					   
					   if(currentProfile!=null&&currentProfile.getProfilePicName().equalsIgnoreCase(icon.getName()))
					   {
						    icon.setSelected(true);
					   }
				 }
			 
			}
		
		}catch(Exception e){
			
			 Log.e("CreateProfileForIcon",e.getMessage()!=null?e.getMessage():"");
		}
		
		
	}
	
	
	/**
	 * The result is a SaveProfileResponse, an Exception thrown during the call, or any other value
	 * returned by the service; onPostExecute branches on which one it gets.
	 */
	private class SaveProfileTask extends AsyncTask<String, Void, Object>{
		
		
		@Override
	    protected void onPreExecute()
	    {
		    super.onPreExecute();
		    
		    showProgress(Gravity.CENTER);
		    
	    }

		@Override
		protected Object doInBackground(String... params) {
			
			Object result=null;
			
			try{
				
				ApiService apiService=new ApiService();
				
				// Each task uses a new ApiService, given the stored session's username, password
				// and token before the call.
				apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
				
				CreateEditProfileRequest requestObj=buildRequest();
				
				AppUtils.populateRequest(getApplicationContext(), requestObj);
				
				result= apiService.saveProfile(requestObj,CreateProfileForIconActivity.this);
				
				
			}catch(Exception e){
				
				
				// The exception is returned instead of rethrown so that onPostExecute, on the UI
				// thread, can choose a message from its type.
				result=e;
			}
			

			return result;
		}
		
		
	    @Override
	    protected void onPostExecute(Object result) {
	       
	    	if(result!=null)
	    	{
	    		 if(result instanceof SaveProfileResponse){
	    			 
	    			 SaveProfileResponse saveProfileResp=(SaveProfileResponse) result;
	    			 
	    			 if(saveProfileResp.isSuccess()){
	    				 
	    				 // Replaces the app's profile list and makes active the entry whose id
	    				 // equals lastInsertedProfileId. If no id matches, the previous active
	    				 // profile stays.
	    				 if(saveProfileResp.getUserProfiles()!=null&&saveProfileResp.getUserProfiles().size()>0){
	    					 
	    					 getAgentApp().setAllProfiles(saveProfileResp.getUserProfiles());
	    					 
	    					 for(int j=0;j<saveProfileResp.getUserProfiles().size();j++)
	    					 {
	    						 if(saveProfileResp.getLastInsertedProfileId()==saveProfileResp.getUserProfiles().get(j).getProfileId())
	    						 {
	    							  getAgentApp().setActiveProfile(saveProfileResp.getUserProfiles().get(j));
	    						 }
	    					 }
	    					 
	    					 
	    				 }
	    				 
	    				 if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.PROFILE_EDIT_KEY))
	    					 showLongToast(getString(R.string.profile_updated_successfully));
	    				 else
	    					 showLongToast(getString(R.string.profile_created_successfully));
	    				 
	    				 
	    				 
	    				 // The progress indicator is not dismissed on this path; ProfileVideosTask
	    				 // dismisses it when it finishes.
	    				 ProfileVideosTask videoTask=new ProfileVideosTask();
	    				 videoTask.execute(getAgentApp().getActiveProfile().getProfileId());
	    				 
	    				 
	    			 }else{
	    				 
	    				 if(saveProfileResp.getErrorMessage()!=null&&saveProfileResp.getErrorMessage().trim().length()>0)
	    				 {
	    					 dismissProgress();
	    		    		 showAlert("", saveProfileResp.getErrorMessage());
	    		    		 
	    				 }else{
	    					 
	    					 dismissProgress();
	    		    		 showLongToast(getString(R.string.failed_to_create_user));
	    					 
	    				 }
	    			 }
	    		 }
	    		 else if(result instanceof Exception){
	    			 
	    			 // Error mapping: a socket timeout gives the bad-network toast, a message of
	    			 // exactly "401" shows the session-expired prompt, and anything else gives the
	    			 // generic error.
	    			 if(result instanceof SocketTimeoutException)
	    			 {
	    				  dismissProgress();
	    				  showLongToast(getString(R.string.bad_network));
	    				  
	    			 }else if(((Exception)result).getMessage()!=null&&((Exception)result).getMessage().equals("401"))
	    			 {
	    				 
	    				 dismissProgress();
	    				 showSessionExpired();
	    			 }
	    			 else
	    			 {
	    				 dismissProgress();
	    				 showLongToast(getString(R.string.an_error_occur));
	    			 }
	    		 }else{
	    			 
	    			 dismissProgress();
	    			 showLongToast(getString(R.string.an_error_occur));
	    		 }
	    	}
	    	else{
	    		
	    		showLongToast(getString(R.string.an_error_occur));
	    		dismissProgress();
	    	}
	      
	    }

	}
	
	
	/**
	 * Takes the profile id as its first Integer parameter and fetches that profile's videos.
	 */
	private class ProfileVideosTask extends AsyncTask<Integer, Object, Object>{
		
		
		@Override
	    protected void onPreExecute()
	    {
		    super.onPreExecute();
		    
		  
	    }

		@Override
		protected Object doInBackground(Integer... params) {
			
			Object result=null;
			
			try{
				
				ApiService apiService=new ApiService();
				
				apiService.createUserSession(session.getUserName(), session.getPassword(), session.getToken());
				
				ServiceRequest request=new ServiceRequest();
				
				AppUtils.populateRequest(getApplicationContext(), request);

				result=apiService.getVideosForProfile(request,params[0],CreateProfileForIconActivity.this);
				
			}catch(Exception e){
				
				
				result=e;
				
			}

			return result;
		}


	    @Override
	    protected void onPostExecute(Object result) {
	      
	    	
	    	 // Dismissed first, so the indicator from the save task is closed on every outcome.
	    	 dismissProgress();
	    		
	    		
	    	 if(result==null)
	    	    showLongToast(getString(R.string.an_error_occur));
	    	 else if(result instanceof ProfileBasedVideoResponse)
	    	 {
	    		     ProfileBasedVideoResponse videoResp=(ProfileBasedVideoResponse) result;
	    		     
	    		     if(videoResp.isSuccess())
	    		     {
	    		    	 // Videos are stored only when present, but the dashboard still opens on
	    		    	 // any successful response.
	    		    	 if(videoResp.getVideos()!=null)
	    		    	    getAgentApp().setVideoSummaries(videoResp.getVideos());
		    		  
	    		    	 Intent intent=new Intent(CreateProfileForIconActivity.this,DashBoardActivity.class);
		    		  
	    		    	 // In first-profile mode, the task is cleared so the dashboard becomes its
	    		    	 // root and back cannot return to the creation screens. Otherwise
	    		    	 // CLEAR_TOP closes activities above an existing dashboard in the stack.
	    		    	 if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.FIRST_PROFILE_CREATION_KEY))
	    		    	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
	    		    	 else
	    		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    		    	 
	    		    	 startActivity(intent);
	    		     }else
	    		     {
	    		    	 if(videoResp.getErrorMessage()!=null&&videoResp.getErrorMessage().trim().length()>0)
	    		    	    showLongToast(videoResp.getErrorMessage());
	    		    	 else
	    		    		showLongToast(getString(R.string.failed_to_get_videos));
	    		     }
	    	 }else if(result instanceof Exception)
	    	 {
	    		 if(result instanceof SocketTimeoutException)
	    			 showLongToast(CreateProfileForIconActivity.this.getString(R.string.bad_network));
	    		 else if(((Exception)result).getMessage()!=null&&((Exception)result).getMessage().equals("401"))
	    			 showSessionExpired();
	    		 else
	    			showLongToast(getString(R.string.an_error_occur));
	    	 }else
	    	    showLongToast(getString(R.string.an_error_occur));
	    	
	    }
	}


}
