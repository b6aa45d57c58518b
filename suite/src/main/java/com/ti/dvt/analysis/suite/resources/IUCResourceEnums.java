/*
 * Shared constants for the resource model: bit flags that ResourceFeature ORs into per-key
 * feedback values and that ResourceRequestType decodes, a status enum, and display strings for use
 * cases, features, instrumentation kinds, compiler hook options and instrumentation status.
 * Classes in this package implement the interface so they can use these names unqualified. Every
 * field here is implicitly public, static and final, so each initializer is a fixed value.
 */
package com.ti.dvt.analysis.suite.resources;

public interface IUCResourceEnums
{
    /**
     * Zero means no flag is set. ResourceFeature.getFeedbackInfo returns it for a key that has
     * never received feedback, and a ResourceRequestType built from it has required and accuracy
     * both false.
     */
    public static int           NO_INFO_FLAG              = 0x0;
    public static int           OPTIONAL_FLAG             = 0x1;                   // 0x1
                                                                                    
    /**
     * Each flag holds its own bit, so several can be ORed into one int and tested with a mask.
     * REQUIRED_FLAG is 2 and ACCURACY_FLAG is 4, and ResourceRequestType reads only these two.
     */
    public static int           REQUIRED_FLAG             = 0x1 << 1;              // 0x1<<1;
                                                                                    
    public static int          ACCURACY_FLAG                = 0x1 << 2;              // 0x1<<2;
                                                                                    
                                                                                    
    /**
     * The BUT_UNKNOWN flags take bits 3 to 5 (8, 16 and 32), each shifted three places above the
     * optional, required and accuracy flags.
     */
    public static int           OPTIONAL_BUT_UNKNOWN_FLAG = 0x1 << 3;
                                                                                    
    public static int          REQUIRED_BUT_UNKNOWN_FLAG    = 0x1 << 4;              // 0x1<<4;
                                                                                    
    public static int          ACCURACY_BUT_UNKNOWN_FLAG    = 0x1 << 5;              // 0x1<<5;
                                                                                    
    /**
     * FILTERED_FLAG (0x8000) and NOTENABLED_FLAG (0x4000) sit well above the request bits, so
     * ORing them into a feedback value never changes bits 0 to 5.
     */
    public static int          FILTERED_FLAG                = 0x1 << 15;
    public static int          NOTENABLED_FLAG              = 0x1 << 14;
                                                                                    
    public enum StatusType
    {
        ENABLED,//Available
        DISABLED,//Not Available
        UNKNOWN
    };
    
    /**
     * The labels line up by position with StatusType's declaration order, so
     * status_name[StatusType.UNKNOWN.ordinal()] is "Unknown".
     */
    public static String [] status_name = { "Enabled", "Disabled", "Unknown" };
    
    // ------ PREDEFINED USE CASE NAMES ------
    public static String        UC_EXECUTION                = "Execution";
    public static String          UC_LOAD                     = "Load";

    public static String          UC_CONTEXT_AWARE_PROFILING = "Context Aware Profiling";
    public static String          UC_BENCHMARKING             = "Benchmarking";
    /**
     * Use-case names and feature names are plain strings and some of them are equal:
     * UC_COUNT_ANALYSIS and FEATURE_COUNTANALYSIS are both "Count Analysis", so as map keys they
     * are the same key.
     */
    public static String          UC_COUNT_ANALYSIS           = "Count Analysis";
    public static String          UC_DEBUG_LOGS               = "Debug Logs";
    public static String          UC_TASK_ANALYSIS            = "Task Analysis";

    public static String          UC_CUSTOM                   = "Custom";
    
    public static String        FEATURE_EXECUTION_GRAPH     = "Execution Graph";
    public static String        FEATURE_CONCURRENCY         = "Concurrency";

    /**
     * This is "Context Aware Profile", while UC_CONTEXT_AWARE_PROFILING is "Context Aware
     * Profiling", so the two do not compare equal.
     */
    public static String        FEATURE_CONTEXT_AWARE_PROFILING        = "Context Aware Profile";
    public static String        FEATURE_DURATION             = "Duration";
    public static String        FEATURE_CPULOAD           = "CPU Load";
    public static String        FEATURE_TASKLOAD            = "Task Load";
    public static String        FEATURE_TASKPROFILER        = "Task Profiler";
    public static String        FEATURE_COUNTANALYSIS        = "Count Analysis";
    public static String        FEATURE_PRINTFLOGS            = "Printf Logs";  

    /**
     * Like status_name, these labels line up by position with InstrumentationKind, so
     * instrumentationkind_name[InstrumentationKind.COMPILER.ordinal()] is "Compiler".
     */
    public static String [] instrumentationkind_name = { "Built-in Software", "User-written Software", "Compiler" };
    public enum InstrumentationKind
    {
        BIS, 
        UWS, 
        COMPILER
    };

    /**
     * The BIS_, UWS_ and COMPILER_ prefixes match the InstrumentationKind constant names. Some
     * values repeat other constants: BIS_INSTRUMENTATION_TASK_PROFILER equals
     * FEATURE_TASKPROFILER, and UWS_INSTRUMENTATION_BENCHMARK equals UC_BENCHMARKING.
     */
    public static String        BIS_INSTRUMENTATION_RTOS_EXECUTION_ANALYSIS      = "RTOS Execution Analysis";
    public static String        BIS_INSTRUMENTATION_RTOS_LOAD_ANALYSIS           = "RTOS Load Analysis";
    public static String        BIS_INSTRUMENTATION_TASK_LOAD_ANALYSIS           = "Task Load";
    public static String        BIS_INSTRUMENTATION_HWI_LOAD_ANALYSIS            = "HWI Load";
    public static String        BIS_INSTRUMENTATION_SWI_LOAD_ANALYSIS            = "SWI Load";
    public static String          BIS_INSTRUMENTATION_TASK_PROFILER               = "Task Profiler";
    public static String         BIS_INSTRUMENTATION_CONTEXT_AWARE_PROFILER      = "Context Aware Function Profiler";
    public static String         UWS_INSTRUMENTATION_EWIP_EVENTS                 = "Error, Warning, Info and Print Events";
    public static String         UWS_INSTRUMENTATION_BENCHMARK                   = "Benchmarking";
    public static String         UWS_INSTRUMENTATION_COUNTING_GRAPHING           = "Counting and Graphing";
    public static String         UWS_INSTRUMENTATION_SNAPSHOT_EVENTS              = "Snapshot Events";
    public static String         UWS_INSTRUMENTATION_MULTICORE                      = "Multicore Event Correlation";
    public static String         COMPILER_INSTRUMENTATION_HOOKFNS           = "Hook Functions";

    //Compiler settings
    public static String         COMPILER_ENTRY_PARAM_PROPERTY_NAME          = "--entry_parm";
    /**
     * Each *_PROPERTY_NAME compiler option pairs with the *_PROPERTY_VALUE constant of the same
     * stem; for example, "--entry_hook" pairs with "functionEntryHookWithAddr".
     */
    public static String         COMPILER_ENTRY_HOOK_PROPERTY_NAME           = "--entry_hook";
    public static String         COMPILER_EXIT_PARAM_PROPERTY_NAME          = "--exit_parm";
    public static String         COMPILER_EXIT_HOOK_PROPERTY_NAME          = "--exit_hook";
    
    public static String          COMPILER_ENTRY_PARAM_PROPERTY_VALUE      = "address";
    public static String          COMPILER_ENTRY_HOOK_PROPERTY_VALUE          = "functionEntryHookWithAddr";
    public static String          COMPILER_EXIT_PARAM_PROPERTY_VALUE      = "address";
    public static String          COMPILER_EXIT_HOOK_PROPERTY_VALUE      = "functionExitHookWithAddr";
    
    public static String         INSTRUMENTATION_UNKNOWN_CAPTION               = "Can only determine instrumentation status if using UIA 2.0 or newer.";
    public static String          COMPILER_HOOK_FUNCTIONS_UNKNOWN_CAPTION        = "No project to determine if compiler entry and exit hook functions are present or not."; 
    public static String COMPILER_HOOK_FUNCTIONS_CAPTION = "Enable compiler entry and exit hook functions.";
    
    //--- Instrumentation Status ---
    public static String         INSTRUMENATION_STATUS_GOOD                    = "Good";
    /**
     * These are display labels. The unknown label reads "Cannot Determine", so it is not equal to
     * status_name's "Unknown".
     */
    public static String         INSTRUMENATION_STATUS_PARTIAL                 = "Partial";
    public static String         INSTRUMENATION_STATUS_INADEQUATE               = "Inadequate";
    public static String         INSTRUMENATION_STATUS_UNKNOWN                 = "Cannot Determine";
    public static String         INSTRUMENATION_STATUS_PROGRAMS_FILTERED       = "Filtered";   
}
