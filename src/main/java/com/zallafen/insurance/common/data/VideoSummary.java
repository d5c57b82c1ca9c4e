/*
 * Serializable entry that can stand for a playable video or, through the isCategory flag, for a
 * category node with description, icon, gradient colours, parent and sub-category. Category nodes
 * nest further entries in the videos list, so the type forms a tree. Equality and hashing use only
 * videosId, so two entries with the same videosId count as one in sets and maps whatever their
 * other fields hold.
 */
package com.zallafen.insurance.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class VideoSummary  implements Serializable{
	

	/**
	 * The only field equals and hashCode look at.
	 */
	private String videosId;
	private String videoId;
	private String videoTitle;
    private String videoURI;
	/**
	 * Child entries of the same type, letting a category hold videos or sub-categories; null until
	 * set.
	 */
	private ArrayList<VideoSummary> videos;
	private String categoryDescription;
	private boolean isCategory;
	private boolean isFavoriteVideo;
	private String categoryIcon;
	private int videoOrder;
	private AgeGroupInfo ageGroup;
	private String linkedVideoId;
	private String timeStamp;
	private String parentCategory;
	/**
	 * Category name, set through setCategory(String); setCategory(boolean) writes isCategory
	 * instead.
	 */
	private String Category;
	private String subCategory;
	private boolean isSubCategory;
	private ArrayList<String> categoryGradientColors;
	
	public VideoSummary() {
	}
	
	/**
	 * Sets only the three identifiers; every other field keeps its default of null, false or 0.
	 */
	public VideoSummary(String videosId, String videoId, String videoURI) {
		this.videoURI = videoURI;
		this.videoId = videoId;
		this.videosId = videosId;
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(o instanceof VideoSummary)){
			return false;
		}
		
		final VideoSummary vid = (VideoSummary)o;
		// Objects.equals treats two nulls as equal, so entries with no videosId are equal; entries
		// with videosId "A" and different titles are also equal.
		if (!Objects.equals(vid.getVideosId(), this.getVideosId())) {
			return false;
		}
	    return true;
	}	

	@Override
	public int hashCode() {
		// Hashes the same single field equals compares, keeping the two consistent; a null
		// videosId hashes to 0.
		return Objects.hashCode(videosId);
	}
	
	public AgeGroupInfo getAgeGroup() {
		return ageGroup;
	}

	public String getCategory() {
		return Category;
	}

	public String getCategoryDescription() {
		return categoryDescription;
	}

	public ArrayList<String> getCategoryGradientColors() {
		return categoryGradientColors;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public boolean getIsCategory() {
		return isCategory;
	}

	public String getLinkedVideoId() {
		return linkedVideoId;
	}

	public String getParentCategory() {
		return parentCategory;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getVideoId() {
		return videoId;
	}

	public int getVideoOrder() {
		return videoOrder;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideoURI() {
		return videoURI;
	}

	public ArrayList<VideoSummary> getVideos() {
		return videos;
	}

	public String getVideosId() {
		return videosId;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public boolean isFavoriteVideo() {
		return isFavoriteVideo;
	}

	public boolean isSubCategory() {
		return isSubCategory;
	}

	public void setAgeGroup(AgeGroupInfo ageGroup) {
		this.ageGroup = ageGroup;
	}

	/**
	 * This boolean overload writes the isCategory flag, same as setIsCategory; the String overload
	 * further down sets the category name.
	 */
	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}

	public void setCategoryGradientColors(ArrayList<String> categoryGradientColors) {
		this.categoryGradientColors = categoryGradientColors;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	public void setFavoriteVideo(boolean isFavoriteVideo) {
		this.isFavoriteVideo = isFavoriteVideo;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public void setLinkedVideoId(String linkedVideoId) {
		this.linkedVideoId = linkedVideoId;
	}

	public void setParentCategory(String parentCategory) {
		this.parentCategory = parentCategory;
	}

	/**
	 * This boolean overload writes isSubCategory; the String overload below sets the subCategory
	 * name.
	 */
	public void setSubCategory(boolean isSubCategory) {
		this.isSubCategory = isSubCategory;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoOrder(int videoOrder) {
		this.videoOrder = videoOrder;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public void setVideoURI(String videoURI) {
		this.videoURI = videoURI;
	}

	public void setVideos(ArrayList<VideoSummary> videos) {
		this.videos = videos;
	}

	public void setVideosId(String videosId) {
		this.videosId = videosId;
	}

	public void setCategory(String category) {
		Category = category;
	}
	
	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}
}
