/*
 * Lets the user pick one or more age groups for a profile being created or edited, then hands them
 * to the icon-selection screen. onCreate loads the available groups from the app object, reads the
 * action and profile name from the launching intent, builds one checkbox per group laid out two
 * per row with ConstraintSet, and then wires the buttons. A single shared checked-change listener
 * keeps selectedAgeGroups matched to the ticked boxes. Next sorts that list by group ID and
 * forwards it together with the name and action. ageGroups must be loaded before initViews runs,
 * because the checkbox layout reads it.
 */
package com.zallafen.insurance.android.agentapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.amazeforkids.R;
import com.zallafen.insurance.common.data.AgeGroupInfo;
import com.zallafen.insurance.common.data.UserProfileInfo;

import app.constants.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreateProfileForAgeActivity extends AgentBaseActivity {

    private TextView cancelText;
    private ImageView backArrow;

    private AgeGroupCheckListener checkListener;
    private ConstraintLayout contentLayout;
    private Button nextButton;

    private String action, profileName;

    /**
     * Groups in the order their boxes were ticked. Ticking adds a group and unticking removes the
     * first entry with a matching label. In edit mode, pre-ticking a box adds its group here
     * through the listener.
     */
    private List<AgeGroupInfo> selectedAgeGroups = new ArrayList<>();
    List<AgeGroupInfo> ageGroups;

    /**
     * Orders groups by the natural ordering of their group ID. onNextClicked uses it to sort the
     * selection in place.
     */
    private static Comparator<AgeGroupInfo> ageGroupComparator = (p1, p2) -> {
        return p1.getGroupID().compareTo(p2.getGroupID());
    };

    private void bindListeners(){
        try{
            nextButton.setOnClickListener(v -> onNextClicked(v));

            backArrow.setOnClickListener(v -> onBackClicked(v));

            cancelText.setOnClickListener(v -> onCancelClicked(v));
        }catch (Exception e){
            Log.e("CreateProfileForAgeAct", e.getMessage()!= null ? e.getMessage() : "");
        }

    }

    /**
     * Returns the first loaded group whose label matches the title, ignoring case. Returns null
     * when the list is not loaded or nothing matches, so callers must check for null.
     */
    private AgeGroupInfo findAgeGroup(String title){
        if(ageGroups!=null){
            for(AgeGroupInfo ageGroupInfo : ageGroups){
                if(ageGroupInfo.getAgeGroup() != null && ageGroupInfo.getAgeGroup().equalsIgnoreCase(title))
                    return ageGroupInfo;
            }
        }

        return null;
    }

    private void readIntentExtras(){
        try{
            if(getIntent().getExtras() != null){
                action = getIntent().getExtras().getString(AppConstants.FLAG_KEY);
                profileName = getIntent().getExtras().getString(AppConstants.PROFILE_NAME_KEY);
            }
        }catch (Exception e){
            Log.e("CreateProfileForAgeAct", e.getMessage()!= null ? e.getMessage() : "");
        }

    }

    private void initViews(){
        try{
            checkListener = new AgeGroupCheckListener();
            contentLayout = findViewById(R.id.contraint_layout);
            TextView headerText = findViewById(R.id.header_text);
            nextButton = findViewById(R.id.next_button);
            backArrow = findViewById(R.id.back_arrow);
            cancelText = findViewById(R.id.cancel_textview);
            cancelText.setPaintFlags(cancelText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The edit action changes the header and pre-ticks the groups the edited profile
            // already has. Any other action, including none, leaves every box unticked.
            if(action != null && action.equalsIgnoreCase(AppConstants.PROFILE_EDIT_KEY)){
                headerText.setText("Edit Profile");
                populateAgeGroups(true);
            }else{
                populateAgeGroups(false);
            }
        }catch (Exception e){
            Log.e("CreateProfileForAgeAct", e.getMessage()!= null ? e.getMessage() : "");
        }

    }

    /**
     * Reports whether the profile being edited, held by the app object, already contains a group
     * with this label, compared case-insensitively. Returns false when there is no edit profile or
     * it has no group list.
     */
    private boolean hasAgeGroup(String type){
        boolean flag = false;
        UserProfileInfo userProfileInfo = getAgentApp().getEditProfile();
        if(userProfileInfo != null && userProfileInfo.getAgeGroups() != null){
            List<AgeGroupInfo> list = userProfileInfo.getAgeGroups();
            for(int i=0;i< list.size(); i++){
                if(list.get(i).getAgeGroup().equalsIgnoreCase(type))
                    flag = true;
            }
        }
        return flag;
    }

    private void onNextClicked(View view){
        // At least one group must be ticked to continue; otherwise the user only sees a toast.
        if(selectedAgeGroups!=null && selectedAgeGroups.size()>0){
                // Sorting makes the next screen receive groups by ID, whatever order they were
                // ticked in. For example, ticking ID 3 and then ID 1 forwards [1, 3].
                Collections.sort(selectedAgeGroups, ageGroupComparator);
                Intent intent = new Intent(CreateProfileForAgeActivity.this, CreateProfileForIconActivity.class);
                intent.putExtra(AppConstants.PROFILE_NAME_KEY, profileName);
                // The whole list travels as one serializable extra under the age key.
                intent.putExtra(AppConstants.AGE_KEY, (Serializable) selectedAgeGroups);
                intent.putExtra(AppConstants.FLAG_KEY, action);
                startActivity(intent);

        }else{
            showLongToast(getString(R.string.please_select_age));
        }

    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    private void onCancelClicked(View view){
        onBackPressed();
    }

    private void populateAgeGroups(boolean isEditMode){
        try{
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            // topID is the view the current row hangs under, starting below textview2.
            // leftToViewID is the left-hand box of the current row.
            int topID = R.id.textview2;
            int leftToViewID = -1;
            if(ageGroups!=null && ageGroups.size()>0){
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for(int i = 0; i< ageGroups.size(); i++){
                    AgeGroupInfo ageGroupInfo = ageGroups.get(i);
                    View rowView = inflater.inflate(R.layout.age_group_check_box, contentLayout, false);
                    CheckBox checkBox = (CheckBox) rowView;
                    // Each box needs its own ID so ConstraintSet can attach constraints to it.
                    checkBox.setId(View.generateViewId() + i);
                    if(ageGroupInfo.getAgeGroup() != null)
                        checkBox.setText(ageGroupInfo.getAgeGroup());
                    checkBox.setOnCheckedChangeListener(checkListener);
                    contentLayout.addView(rowView);
                    ConstraintSet constraintSet = new ConstraintSet();
                    // Cloning after addView means the set already contains the new box. Applying
                    // it on every pass lets the next box refer to this one.
                    constraintSet.clone(contentLayout);
                    // Even entries start a new row; odd entries sit to the right of the previous one.
                    if(i%2==0){
                        // Tablets get 50dp of vertical gap between rows; other devices get 30dp.
                        if(isTablet)
                            constraintSet.connect(checkBox.getId(), ConstraintSet.TOP, topID, ConstraintSet.BOTTOM, dpToPx(50));
                        else
                            constraintSet.connect(checkBox.getId(), ConstraintSet.TOP, topID, ConstraintSet.BOTTOM, dpToPx(30));
                        // With both sides tied to the parent, a bias of 0.3 places the left box
                        // 30% of the way across the free width.
                        constraintSet.setHorizontalBias(checkBox.getId(), 0.3f);
                        constraintSet.connect(checkBox.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                        constraintSet.connect(checkBox.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                        leftToViewID = checkBox.getId();
                    }else{
                        if(isTablet) {
                            constraintSet.connect(checkBox.getId(), ConstraintSet.TOP, topID, ConstraintSet.BOTTOM, dpToPx(50));
                            // The right-hand box sits beside the left one, 60dp apart on tablets
                            // and 30dp on other devices.
                            constraintSet.connect(checkBox.getId(), ConstraintSet.LEFT, leftToViewID, ConstraintSet.RIGHT, dpToPx(60));
                        }
                        else {
                            constraintSet.connect(checkBox.getId(), ConstraintSet.TOP, topID, ConstraintSet.BOTTOM, dpToPx(30));
                            constraintSet.connect(checkBox.getId(), ConstraintSet.LEFT, leftToViewID, ConstraintSet.RIGHT, dpToPx(30));
                        }
                        // Once a row is complete, the next row hangs below its left box. Trace:
                        // i=0 and i=1 sit under textview2, then topID becomes box 0, so i=2 starts
                        // under box 0.
                        topID = leftToViewID;
                    }
                    constraintSet.applyTo(contentLayout);

                    // The listener is already attached, so ticking a box here runs
                    // onCheckedChanged. That adds the group to the selection and sets its text
                    // colour, exactly as a user tap would.
                    checkBox.setChecked(false);
                    if(isEditMode && hasAgeGroup(ageGroupInfo.getAgeGroup()))
                        checkBox.setChecked(true);
                }

                // The Next button is anchored below the left box of the last row. With an odd
                // count, that box is also the last box on screen.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(contentLayout);
                if(isTablet)
                    constraintSet.connect(R.id.next_button, ConstraintSet.TOP, leftToViewID, ConstraintSet.BOTTOM, dpToPx(60));
                else
                    constraintSet.connect(R.id.next_button, ConstraintSet.TOP, leftToViewID, ConstraintSet.BOTTOM, dpToPx(40));
                constraintSet.applyTo(contentLayout);
            }else{
                // With no groups there is nothing to choose, so the screen reports an error and
                // closes.
                showLongToast(getString(R.string.some_error_occured));
                onBackPressed();
            }
        }catch (Exception e){
            Log.e("CreateProfileForAgeAct", e.getMessage()!= null ? e.getMessage() : "");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(this, R.color.statusbar_color_bule);
        setContentView(R.layout.activity_create_profile_for_age);
        try{
            // ageGroups must be set before initViews, which builds one checkbox per group.
            // readIntentExtras must also run first, because initViews checks the action.
            ageGroups = getAgentApp().getAgeGroups();
            readIntentExtras();
            initViews();
            bindListeners();
        }catch (Exception e){
            Log.e("CreateProfileForAgeAct", e.getMessage()!= null ? e.getMessage() : "");
        }

    }

    /**
     * Shared by every checkbox. It maps a box back to its group by the visible label, so labels
     * must match the group names.
     */
    private class AgeGroupCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try{
                CheckBox checkBox = (CheckBox) buttonView;
                if(isChecked){
                    // Groups are looked up by the box label, case-insensitively; if no label
                    // matches, nothing is added.
                    AgeGroupInfo ageGroup = findAgeGroup(checkBox.getText().toString());
                    if(ageGroup != null)
                        selectedAgeGroups.add(ageGroup);
                    // Ticked and unticked boxes use two different text colours, which gives a
                    // visual cue for the selection.
                    buttonView.setTextColor(Color.parseColor("#FFFFFF"));
                }
                else{
                    buttonView.setTextColor(Color.parseColor("#4D5982EA"));
                    if(selectedAgeGroups!=null && selectedAgeGroups.size()>0){
                        for(AgeGroupInfo info: selectedAgeGroups){
                            // Only the first matching entry is removed, and the method returns at
                            // once. Stopping straight after the removal avoids continuing the
                            // for-each loop over a list that has just changed.
                            if(info.getAgeGroup().equalsIgnoreCase(checkBox.getText().toString())){
                                selectedAgeGroups.remove(info);
                                return;
                            }
                        }
                    }

                }
            }catch (Exception e){
                Log.e("CreateProfileForAgeAct", e.getMessage()!= null ? e.getMessage() : "");
            }

        }
    }
}
