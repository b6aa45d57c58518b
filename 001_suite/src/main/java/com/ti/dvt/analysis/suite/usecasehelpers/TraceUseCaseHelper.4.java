package com.ti.dvt.analysis.suite.usecasehelpers;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointBooleanProperty;
import com.ti.debug.engine.IBreakpointFileProperty;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.dvt.ideadapter.IDECPU;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TraceUseCaseHelper {

	/**
	 * Each constant's ordinal is passed to traceMsg as the level, so inserting or reordering
	 * constants changes the level every existing call passes.
	 */
	enum TraceLevel {
		QUIET,
		FUNCTION_ENTRY,
		DEFAULT,
		DETAIL_3,
		DETAIL_4,
		DETAIL_5,
		VERY_DETAILED
	}

	private HashMap<String, HashMap<String, TraceInfo>> core_to_job2bkptsmap_map = new HashMap<String, HashMap<String, TraceInfo>>();
	private HashMap<String, ArrayList<TraceInfo>> core_to_bkptlist_map = new HashMap<String, ArrayList<TraceInfo>>();
	private HashMap<String, Boolean> core_to_beenToAdvanced_map = new HashMap<String, Boolean>();
	private HashMap<String,String> core_to_ucState_map = new HashMap<String,String>();
	
	private HashMap< String, String[] > core_to_receiverJobFiles_map = new HashMap< String, String[] >();
	private HashMap< String, String[] > core_to_triggerJobFiles_map = new HashMap< String, String[] >();
	private HashMap< String, String[] > core_to_receiverJobActives_map = new HashMap< String, String[] >();
	private HashMap< String, String[] > core_to_triggerJobActives_map = new HashMap< String, String[] >();
	private String uc_name;
	
	private CopyOfStructs copy_of_structs = null;

	
	public String getReceiverType(String core_name) {
		traceMsg("getReceiverType()", TraceLevel.FUNCTION_ENTRY.ordinal());
		
		// Every core_name must have a state entry, or this throws NullPointerException. Any state
		// other than "Initial" reads the shared copy_of_structs snapshot instead of this core's
		// own maps.
		if(!core_to_ucState_map.get(core_name).equals("Initial"))
		{
			// When beenToAdvanced is set, the ordered breakpoint list is searched. Otherwise the
			// per-job HashMap is searched, whose order is unspecified, so with several active
			// receivers the one returned is not fixed.
			if(copy_of_structs.beenToAdvanced)
			{
				for (int i = 0; i < copy_of_structs.bkptlist.size(); i++)
				{
					TraceInfo trace_info = (TraceInfo) copy_of_structs.bkptlist.get(i);
					if (!trace_info.isActive())
						continue;
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt((bkpt)))
					{
						// The first active receiver decides the result; if it lacks this property,
						// the "" default is returned.
						String receiver_type = getPropertyValue(bkpt.getProperties(), "Hardware Configuration.Receiver Settings.Receiver", "");
						return receiver_type;
					}
				}
				// No active receiver breakpoint yields "" rather than null.
				return "";
			}
			else
			{
				Iterator it = copy_of_structs.job2bkptsmap.keySet().iterator();
				while(it.hasNext())
				{
					Object key_job_name = it.next();
					TraceInfo trace_info = (TraceInfo) copy_of_structs.job2bkptsmap.get(key_job_name);
					if (!trace_info.isActive())
						continue;
		
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt((bkpt)))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), "Hardware Configuration.Receiver Settings.Receiver", "");
						return receiver_type;
					}	
				}
				return "";
			}
		}
		else
		{
			// The containsKey check keeps a missing entry from being unboxed. Without the advanced
			// flag, this core must have a job map in core_to_job2bkptsmap_map.
			if(core_to_beenToAdvanced_map.containsKey(core_name) && core_to_beenToAdvanced_map.get(core_name))
			{
				for (int i = 0; i < core_to_bkptlist_map.get(core_name).size(); i++)
				{
					TraceInfo trace_info = core_to_bkptlist_map.get(core_name).get(i);
					if (!trace_info.isActive())
						continue;
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt((bkpt)))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), "Hardware Configuration.Receiver Settings.Receiver", "");
						return receiver_type;
					}
				}
				return "";
			}
			else
			{
				Iterator it = core_to_job2bkptsmap_map.get(core_name).keySet().iterator();
				while(it.hasNext())
				{
					Object key_job_name = it.next();
					TraceInfo trace_info = core_to_job2bkptsmap_map.get(core_name).get(key_job_name);
					if (!trace_info.isActive())
						continue;
		
					IBreakpoint bkpt = trace_info.getIBreakpoint();
					if(isReceiverBkpt((bkpt)))
					{
						String receiver_type = getPropertyValue(bkpt.getProperties(), "Hardware Configuration.Receiver Settings.Receiver", "");
						return receiver_type;
					}
				}
				return "";
			}
		}
	}

	
	/**
	 * 
	 * @param props breakpoint properties
	 * @param property_name name of property to return permitted values for
	 * @param nested_name (should be "" when called from outside this function, used recursively)
	 * @return permitted values of named property
	 */
	public String[] getPropertyPermittedValues( IBreakpointProperties props, String property_name, String nested_name )
	{
		// Names are matched as dotted paths. For example, "Hardware Configuration.Receiver
		// Settings.Receiver" matches the top-level "Hardware Configuration" by prefix, so its
		// sub-properties are searched with that as nested_name.
		for( int i = 0; i < props.getCount(); i++)
		{
			IBreakpointProperty prop = props.getItem( i );
			String s = prop.getName();
			String new_nested_name;
			if( !nested_name.equals("") )
			{
				new_nested_name = nested_name + "." + s;
			}
			else
			{
				new_nested_name = s;
			}
			
			if( new_nested_name.equals( property_name ) )
			{
				if( IBreakpointBooleanProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					String[] permitted = {"true", "false"};
					return permitted;
				}
				else if( IBreakpointFileProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					return null;
				}
				else if( IBreakpointIntegerProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					String[] permitted = null;
					long[] numeric_values = ((IBreakpointIntegerProperty)prop).getAllowedValues();
					if( numeric_values != null )
					{
						permitted = new String[numeric_values.length];
						for( int n = 0; n < numeric_values.length; n++ )
							permitted[n] = String.valueOf( numeric_values[n] );
					}

					return permitted;
				}
				else if( IBreakpointLocationProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					return null;
				}
				else if( IBreakpointStringProperty.class.isAssignableFrom( prop.getClass() ) )
				{
					// A read-only string offers only its current value as its single permitted
					// value.
					if( !prop.editable() )
					{
						String s2 = ((IBreakpointStringProperty)prop).getValue();
						String[] value = {s2};
						return value;
					}
					else
					{
						// An editable string returns its allowed list as given, which may be null.
						String[] allowed = ((IBreakpointStringProperty)prop).getAllowedValues();
						return allowed;
					}
				}
				return null;
			}
			else if( property_name.startsWith( new_nested_name ) )
			{
				 String[] value = getPropertyPermittedValues( prop.getSubProperties(), property_name, new_nested_name );
				 if( value != null )
				 {
					 return value;
				 }
			}
		}
		// null means no property matched, or the matched type has no list.
		return null;
	}
	
	
	
	public String[] getTriggerJobs( IDECPU cpu )
	{
		traceMsg("getTriggerJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());

		// The key is cpu.toString(); null is returned when nothing was stored for that core.
		return core_to_triggerJobFiles_map.get( cpu.toString() );
	}

	public String[] getReceiverJobs( IDECPU cpu )
	{
		traceMsg("getReceiverJobs()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return core_to_receiverJobFiles_map.get( cpu.toString() );
	}


	public String[] getTriggerEnables( IDECPU cpu )
	{
		traceMsg("getTriggerEnables()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return core_to_triggerJobActives_map.get( cpu.toString() );
	}


	public String[] getReceiverEnables( IDECPU cpu )
	{
		traceMsg("getReceiverEnables()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return core_to_receiverJobActives_map.get( cpu.toString() );
	}



	public String getFactoryReciverJobsInfo()
	{
		traceMsg("getFactoryReciverJobsInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return getProperty( uc_name + ".FactoryReceiverInfo" );
	}


	public String getFactoryTriggerJobsInfo()
	{
		traceMsg("getFactoryTriggerJobsInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return getProperty( uc_name + ".FactoryTriggerInfo" );
	}

	public String getFactoryGelToRunInfo()
	{
		traceMsg("getFactoryGelToRunInfo()", TraceLevel.FUNCTION_ENTRY.ordinal());

		return getProperty( uc_name + ".FactoryGelToRunInfo" );
	}
}
