/*
 * First step of creating or editing a profile: collects a profile name and passes it, along with
 * the mode flag from the intent, to the age-selection screen. In first-profile mode, the back
 * arrow and cancel link are hidden and back presses are ignored. In edit mode, the header changes
 * and the field is prefilled from the app's edit profile.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.constants.AppConstants;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.UserProfileInfo;

public class CreateProfileForNameActivity extends AgentBaseActivity{
	
	private Button nextButton;
	private EditText nameEdit;
	private ImageView backArrow;
	private String profileMode;
	private TextView cancelText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStatusBarColorRes(this,
				R.color.statusbar_color_bule);
		
		setContentView(R.layout.activity_create_profile_for_name);
		
		try{
			
			// readIntentExtras must run before bindViews, which reads profileMode to decide
			// visibility and prefill.
			readIntentExtras();
			
			bindViews();
			
			bindClickListeners();
			
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForName",e.getMessage()!=null?e.getMessage():"");
		}
		
	}

	private  void bindClickListeners(){
		
		try{
			
			nextButton.setOnClickListener((view)->{
				
				onNextClick(view);
			});
			
			
			backArrow.setOnClickListener((view)->{
				
				onBackClick(view);
			});
			
			cancelText.setOnClickListener((view)->{
				
				onCancelClick(view);
			});
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForName",e.getMessage()!=null?e.getMessage():"");
		}

	}
	
	private void readIntentExtras()
	{
		try{
			
			if(getIntent().getExtras()!=null)
			{
			   profileMode=getIntent().getExtras().getString(AppConstants.FLAG_KEY);
			}
			   
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForName",e.getMessage()!=null?e.getMessage():"");
		}
		
		
		
	}

	private void bindViews(){
		
		try{
			
			nameEdit=findViewById(R.id.name_edit_text);

			nextButton=findViewById(R.id.next_button);
			backArrow=findViewById(R.id.back_arrow);
			
			cancelText=findViewById(R.id.cancel_textview);
			cancelText.setPaintFlags(cancelText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);

		    TextView headerText=findViewById(R.id.header_text);

			// the first profile can't be skipped, so there is no way back
			if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.FIRST_PROFILE_CREATION_KEY)){
				  backArrow.setVisibility(View.GONE);
				  cancelText.setVisibility(View.GONE);
			}
			
			if(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.PROFILE_EDIT_KEY)){
				
				headerText.setText("Edit Profile");
				
				UserProfileInfo currentProfile=getAgentApp().getEditProfile();
				
				if(currentProfile!=null&&currentProfile.getProfileName()!=null)
				   nameEdit.setText(currentProfile.getProfileName());
			}
			
		}catch(Exception e){
			
			 Log.e("CreateProfileForName",e.getMessage()!=null?e.getMessage():"");
		}
		
	}
	
	private void onNextClick(View view){
		
		// Trimming is used only for the emptiness check; the untrimmed text is forwarded, so "
		// Sam " passes and is sent with its spaces.
		if(nameEdit.getText().toString().trim().length()>0)
		{
		  Intent intent=new Intent(this,CreateProfileForAgeActivity.class);
		  intent.putExtra(AppConstants.PROFILE_NAME_KEY,nameEdit.getText().toString());
		  // The mode is passed along so later steps keep the edit or first-creation behaviour.
		  intent.putExtra(AppConstants.FLAG_KEY,profileMode);
		  startActivity(intent);
		}
		else
			Toast.makeText(this, getString(R.string.name_should_not_empty),Toast.LENGTH_SHORT).show();
	}
	
	
	private void onBackClick(View view){
		
		onBackPressed();
	}
	
	
	private void onCancelClick(View view){
		
		
		onBackPressed();
	}
	
	
	/**
	 * The back arrow and cancel link also go through this override. In first-profile mode, every
	 * back request is swallowed, and the user can only move forward.
	 */
	@Override
	public void onBackPressed()
	{
		
		if(!(profileMode!=null&&profileMode.equalsIgnoreCase(AppConstants.FIRST_PROFILE_CREATION_KEY)))
		   super.onBackPressed();
	}
	

}
