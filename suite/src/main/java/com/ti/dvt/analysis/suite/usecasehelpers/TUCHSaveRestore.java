/*
 * Holds the saved state of one trace use case. This covers identity strings, the job list, device
 * id and mask strings for core trace and for running GEL functions, a nested map keyed by
 * receiver, the receiver and trigger job file lists with their active flags, and factory defaults
 * with checksums. Every member is a bare getter or setter, and the setters keep the passed arrays
 * and maps by reference. The triggerer-named setters are aliases that write the same fields as the
 * trigger-named ones.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import java.util.ArrayList;
import java.util.HashMap;

public class TUCHSaveRestore {
	
	/**
	 * These four fields, along with beenToAdvanced and save_dir, have package access, so other
	 * classes in this package can read or change them without the accessors.
	 */
	String uc_type;
	String uc_name;
	ArrayList<TraceUseCaseHelper.JobsInfo> jobsInfos;
	String coreName;
	/**
	 * The two core-trace strings start as empty strings, while the run-GEL id and mask start as
	 * null, so readers must handle both the empty and the null case.
	 */
	private String core_trace_for_deviceId="";
	private String core_trace_for_deviceIdMask="";
	/**
	 * Defaults to false, like beenToAdvanced, until its setter is called.
	 */
	private boolean run_gel_functions;
	private String run_gel_for_deviceId;
	private String run_gel_for_deviceIdMask;
	/**
	 * The outer key picks a receiver and the inner map holds that receiver's string pairs; the
	 * getter returns the live nested maps.
	 */
	private HashMap<String,HashMap<String,String>> receiver_to_pin2gelfuncs_map;
	boolean beenToAdvanced;
	
	private String[] receiverJobFiles;
	private String[] triggerJobFiles;
	
	/**
	 * The active states are kept as strings, one array per job list, separate from the file-name
	 * arrays; nothing here ties their lengths together.
	 */
	private String[] receiverJobActives;
	private String[] triggerJobActives;
	
	/**
	 * This class has no accessor for save_dir, so only same-package code reaches it directly.
	 */
	String save_dir;
	
	private String receiver_type;

	private String ucmapping_file;
	
	//for factory settings restore
	private String factory_receiverJobFiles;
	/**
	 * The factory job file lists are single strings, unlike the current String[] lists, while
	 * their checksums are long arrays.
	 */
	private String factory_triggerJobFiles;
	private String factory_gelToRunInfo;
	private long[] factory_receiverJobFilesChecksum;
	private long[] factory_triggerJobFilesChecksum;

	
	public String getUCType() {
		return this.uc_type;
	}
	public void setUCType(String uc_type) {
		this.uc_type= uc_type;
	}

	public String getUCName() {
		return this.uc_name;
	}
	public void setUCName(String uc_name) {
		this.uc_name= uc_name;
	}
	
	
	public ArrayList<TraceUseCaseHelper.JobsInfo> getJobsInfos() {
		return this.jobsInfos;
	}
	public void setJobsInfos(ArrayList<TraceUseCaseHelper.JobsInfo> jobsInfos){
		this.jobsInfos=jobsInfos;
	}

	public String getCoreName() {
		return this.coreName;
	}
	public void setCoreName(String coreName){
		this.coreName=coreName;
	}
	
	public String getCoreTraceForDeviceId() {
		return this.core_trace_for_deviceId;
	}
	public void setCoreTraceForDeviceId(String deviceId){
		this.core_trace_for_deviceId=deviceId;
	}
	
	public String getCoreTraceForDeviceIdMask() {
		return this.core_trace_for_deviceIdMask;
	}
	public void setCoreTraceForDeviceIdMask(String mask){
		this.core_trace_for_deviceIdMask=mask;
	}
	
	public boolean getRunGelFunctionsFlag() {
		return this.run_gel_functions;
	}
	public void setRunGelFunctionsFlag(boolean flag){
		this.run_gel_functions=flag;
	}
	
	public String getRunGelForDeviceId() {
		return this.run_gel_for_deviceId;
	}
	public void setRunGelForDeviceId(String deviceId){
		this.run_gel_for_deviceId=deviceId;
	}
	
	public String getRunGelForDeviceIdMask() {
		return this.run_gel_for_deviceIdMask;
	}
	public void setRunGelForDeviceIdMask(String mask){
		this.run_gel_for_deviceIdMask=mask;
	}
	
	public HashMap<String,HashMap<String,String>> getReceiverToPin2GelfuncsMap() {
		return this.receiver_to_pin2gelfuncs_map;
	}
	public void setReceiverToPin2GelfuncsMap(HashMap<String,HashMap<String,String>> receiver_to_pin2gelfuncs_map) {
		this.receiver_to_pin2gelfuncs_map=receiver_to_pin2gelfuncs_map;
	}
	
	public boolean getBeenToAdvancedFlag() {
		return this.beenToAdvanced;
	}
	public void setBeenToAdvancedFlag(boolean flag){
		this.beenToAdvanced=flag;
	}
	
	public String[] getReceiverJobFiles() {
		return this.receiverJobFiles;
	}

	public void setReceiverJobFiles(String[] receiverJobFiles){
		this.receiverJobFiles =receiverJobFiles ;
	}
	public String[] getReceiverJobActives() {
		return this.receiverJobActives;
	}

	public void setReceiverJobActives(String[] receiverJobActives){
		this.receiverJobActives =receiverJobActives ;
	}
	
	public String[] getTriggerJobFiles() {
		return this.triggerJobFiles;
	}

	/**
	 * The parameter spelled triggererJobFiles still fills triggerJobFiles.
	 */
	public void setTriggerJobFiles(String[] triggererJobFiles){
		this.triggerJobFiles = triggererJobFiles;
	}
	
	public String[] getTriggerJobActives() {
		return this.triggerJobActives;
	}

	public void setTriggerJobActives(String[] triggerJobActives){
		this.triggerJobActives = triggerJobActives;
	}
	
	
	public String getReceiverType() {
		return this.receiver_type;
	}

	public void setReceiverType(String receiver_type){
		this.receiver_type = receiver_type;
	}
	
	
	public String getUCMappingFile() {
		return this.ucmapping_file;
	}

	public void setUCMappingFile(String ucmapping_file){
		this.ucmapping_file = ucmapping_file;
	}
	
	/**
	 * Delegates to setTriggerJobFiles, so either name leaves the same array in triggerJobFiles;
	 * setTriggererJobActives below does the same for the active flags.
	 */
	public void setTriggererJobFiles(String[] triggerJobFiles){
		this.setTriggerJobFiles(triggerJobFiles);
	}
	public void setTriggererJobActives(String[] triggerJobActives){
		this.setTriggerJobActives(triggerJobActives);
	}
	
	public String getFactoryReceiverJobFiles() {
		return this.factory_receiverJobFiles;
	}
	public void setFactoryReceiverJobFiles(String factory_receiverJobFiles){
		this.factory_receiverJobFiles = factory_receiverJobFiles;	
	}
	public String getFactoryTriggerJobFiles() {
		return this.factory_triggerJobFiles;
	}
	public void setFactoryTriggerJobFiles(String factory_triggerJobFiles){
		this.factory_triggerJobFiles = factory_triggerJobFiles;	
	}
	public String getFactoryGelToRunInfo() {
		return this.factory_gelToRunInfo;
	}
	public void setFactoryGelToRunInfo(String factory_gelToRunInfo){
		this.factory_gelToRunInfo = factory_gelToRunInfo;	
	}

	public long[] getFactoryReceiverJobFilesChecksum() {
		return this.factory_receiverJobFilesChecksum;
	}
	public void setFactoryReceiverJobFilesChecksum(long[] factory_receiverJobFilesChecksum){
		this.factory_receiverJobFilesChecksum = factory_receiverJobFilesChecksum;	
	}
	public long[] getFactoryTriggerJobFilesChecksum() {
		return this.factory_triggerJobFilesChecksum;
	}
	public void setFactoryTriggerJobFilesChecksum(long[] factory_triggerJobFilesChecksum){
		this.factory_triggerJobFilesChecksum = factory_triggerJobFilesChecksum;	
	}
}
