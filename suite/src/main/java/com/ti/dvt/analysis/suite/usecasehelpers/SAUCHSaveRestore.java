/*
 * Holds the saved settings for one use case as plain fields, each with a getter and setter pair
 * and no logic between them; every field stays null until its setter is called.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import java.util.ArrayList;
import java.util.HashMap;

public class SAUCHSaveRestore {
	
	private String uc_name;
	private String save_dir;
	private String uc_features;
	private String data_loss_details; 
	private String absolute_data_loss;

	/**
	 * Setters keep the caller's map itself and getters hand back that same object, so changes made
	 * through either side show up in this holder too.
	 */
	private HashMap<String,String> program_to_image_map;
	private HashMap<String,Boolean> program_to_isproject_map;
	/**
	 * Each key maps to its own ArrayList, which is also shared by reference rather than copied.
	 */
	private HashMap<String,ArrayList<String>> program_to_cores_map;
	
	public String getUCName() {
		return this.uc_name;
	}
	public void setUCName(String uc_name) {
		this.uc_name = uc_name;
	}

	
	public String getSaveDir() {
		return this.save_dir;
	}
	public void setSaveDir(String save_dir) {
		this.save_dir = save_dir;
	}
	
	public String getUCFeatures() {
		return this.uc_features;
	}
	public void setUCFeatures(String uc_features) {
		this.uc_features = uc_features;
	}
	
	public String getDataLossDetails() {
		return this.data_loss_details;
	}
	/**
	 * The parameter name differs, but it still fills data_loss_details, the value that
	 * getDataLossDetails returns.
	 */
	public void setDataLossDetails(String feedback) {
		this.data_loss_details = feedback;
	}
	
	public String getAbsoluteDataLoss() {
		return this.absolute_data_loss;
	}
	public void setAbsoluteDataLoss(String absolute_data_loss) {
		this.absolute_data_loss = absolute_data_loss;
	}
	
	public HashMap<String,String> getProgramToimageMap() {
		return this.program_to_image_map;
	}
	public void setProgramToimageMap(HashMap<String,String> program_to_image_map) {
		this.program_to_image_map = program_to_image_map;
	}
	
	public HashMap<String,Boolean> getProgramToIsprojectMap() {
		return this.program_to_isproject_map;
	}
	public void setProgramToIsprojectMap(HashMap<String,Boolean> program_to_isproject_map) {
		this.program_to_isproject_map = program_to_isproject_map;
	}
	
	public HashMap<String,ArrayList<String>> getProgramToCoresMap() {
		return this.program_to_cores_map;
	}
	public void setProgramToCoresMap(HashMap<String,ArrayList<String>> program_to_cores_map) {
		this.program_to_cores_map = program_to_cores_map;
	}
}
