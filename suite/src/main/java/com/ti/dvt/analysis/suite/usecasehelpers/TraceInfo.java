/*
 * Describes one receiver or trace job entry: its job file, name, debugger breakpoint, active and
 * changed flags, and a list of location and property strings. The three copy methods each build a
 * new instance and copy the string list entry by entry; they differ only in which breakpoint the
 * copy gets. Loading the class registers a cloner, so CloneUtilities deep-copies any IBreakpoint
 * by calling its getClone method.
 */
package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.dvt.control.engine.clone.CloneUtilities;
import com.ti.dvt.control.engine.clone.Cloner;

import java.util.ArrayList;
import java.util.Map;

public class TraceInfo {

	public enum Type {

		Receiver, Trace;
		
	}

	static {

		CloneUtilities.registerCloner(IBreakpoint.class, new IBreakpointCloner());

	}

	private String name = "Trace";
	private String jobfilename = "";
	private Type type = Type.Trace;
	private IBreakpoint iBreakpoint;
	private boolean active = true;
	private boolean changed = false;

	/* Stores location and property, but does not actually set them */
	private ArrayList<String> location_property_list = new ArrayList<String>();

	// Constructor
	public TraceInfo(String jobfilename, String name, IBreakpoint iBreakpoint, Type type, Boolean enabled) {
		// The Boolean enabled is unboxed into active, so it must not be null.
		this.jobfilename=jobfilename;
		this.iBreakpoint = iBreakpoint;
		this.name = name;
		this.type = type;
		active = enabled;
	}

	public TraceInfo cloneWithBreakpoint(IBreakpoint bkpt) {

		// The copy gets the given breakpoint, the same type and active flag, and a fresh list;
		// changed is not copied and starts as false.
		TraceInfo trace_info = new TraceInfo(jobfilename, name, bkpt, type, active);

		for (int i = 0; i < location_property_list.size(); i++) {

			trace_info.addToLocationPropertyList(location_property_list.get(i));
		}

		return trace_info;
	}

	public TraceInfo cloneWithBreakpoint() {

		// Requires a non-null breakpoint, because its getClone result becomes the copy's
		// breakpoint.
		TraceInfo trace_info = new TraceInfo(jobfilename, name, iBreakpoint.getClone(), type, active);

		for (int i = 0; i < location_property_list.size(); i++) {

			trace_info.addToLocationPropertyList(location_property_list.get(i));
		}

		return trace_info;
	}

	@Override
	public TraceInfo clone() {

		// Unlike the cloneWithBreakpoint variants, this copy shares the same breakpoint object as
		// this instance.
		TraceInfo trace_info = new TraceInfo(jobfilename, name, iBreakpoint, type, active);

		for (int i = 0; i < location_property_list.size(); i++) {

			trace_info.addToLocationPropertyList(location_property_list.get(i));
		}

		return trace_info;
	}

	// Getters and Setters
	public IBreakpoint getIBreakpoint() {
		return iBreakpoint;
	}

	public void setIBreakpoint(IBreakpoint iBreakpoint) {
		this.iBreakpoint = iBreakpoint;
	}

	public String getJobFileName() {
		return jobfilename;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean flag) {
		active = flag;
	}

	public Type getType() {
		return type;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	public void addToLocationPropertyList(String location_property) {

		this.location_property_list.add(location_property);
	}

	/**
	 * Returns the live list, so edits by the caller change this entry's stored strings.
	 */
	public ArrayList<String> getLocationPropertyList() {

		return this.location_property_list;
	}

	public void clearLocationPropertyList() {

		this.location_property_list.clear();
	}

	protected static class IBreakpointCloner implements Cloner {

		@Override
		public Object deepClone(Object original, Map<Object, Object> cache) throws Exception {
			// The original-to-copy pair is put into the cache passed in by the caller.
			IBreakpoint breakpoint = ((IBreakpoint) original).getClone();
			cache.put(original, breakpoint);
			return breakpoint;
		}

		@Override
		public Object shallowClone(Object original) throws Exception {
			return null;
		}
	}
}
