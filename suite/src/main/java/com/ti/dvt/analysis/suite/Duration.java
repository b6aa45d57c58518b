/*
 * Defines a duration analysis activity that asks for a core or master and then filters the data or
 * sets the data context to match. The constructor fills in the activity metadata and properties
 * and then calls create(). configureAnalysisFeature runs fixed steps. findcores decides whether to
 * skip the wizard. wizard records the chosen master. remove drops the activity from the session
 * when nothing was chosen or configured. cond_signle filters Tap.5 to one master, cond_multi sets
 * the context to ALL otherwise, and autoconfig applies an auto-detected core.
 * postAddAnalysisFeature starts the feature and shows the configured view.
 */
package com.ti.dvt.analysis.suite;

import com.ti.dvt.analysis.framework.AnalysisPlugin;
import com.ti.dvt.control.engine.activities.AnalysisFeatureActivity;
import com.ti.dvt.control.engine.types.ConfigCombo;
import com.ti.dvt.control.engine.types.ConfigLabel;
import com.ti.dvt.control.engine.types.ConfigWizard;
import com.ti.dvt.control.engine.types.ConfigWizardPage;
import com.ti.dvt.control.engine.types.ViewShow;
import com.ti.dvt.datamodel.core.DVTProperties;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.ui.Logger;

public class Duration extends AnalysisFeatureActivity {

    /**
     * Used in the activity name, giving "Profiling/Java Duration".
     */
    private String m_name = "Java Duration";
    private boolean m_bPromptForCore = true;
    private String m_sWizardPage1MasterlistText = null;
    private boolean m_bNoWizard = false;
    private String m_sAutoCore = null;
    private boolean m_bCondSingleTrue = false;
    private boolean m_bConfigWizard = false;
    private boolean m_bCheckWizard = false;
    
    public Duration()
    {
        super();
        dvt_activity_name = "Profiling/" + m_name;
        dvt_activity_description = "Calculates the duration between two events.";
        dvt_activity_icon = "platform:/plugin/com.ti.dvt.ui/icons/views/table.gif";
        analysisFeatureName = "Duration";
        setProperty("dvt.data.type", "CSV,UIA");
        setProperty("dvt.views", "Summary,Detail,Graph");
        setProperty("dvt.views.show", "Summary");
        create();
    }
    
    /**
     * The order matters. findcores sets m_bNoWizard, which wizard reads, and wizard sets the
     * master text that remove, cond_signle and cond_multi all read.
     */
    protected void configureAnalysisFeature() {
    	findcores();
    	wizard();
    	remove();
    	cond_signle();
    	cond_multi();
    	autoconfig();
    }
   
    protected void findcores() {
    	m_sAutoCore = null;
    	// The wizard is skipped only when prompting is off and a master is already known. With
    	// m_bPromptForCore at its initial true, the wizard always runs.
    	if (!m_bPromptForCore && (m_sWizardPage1MasterlistText != null)) {
    		m_bNoWizard = true;
    	}
    }
    
    protected void autoconfig() {
    	// if a core is found, then we don't need to prompt
    	if (m_sAutoCore != null) {
    		// adding filter information
    		IDataProcessor dp = getAnalysisFeature().getDataProcessor("Tap.5");
    		DVTProperties dpProperties = new DVTProperties(dp);
    		// For a core "CPU1" the filter becomes (Master == "CPU1"), and the data context is set
    		// to the same name.
    		dpProperties.setPropertyValueByDisplay("Filter", "(Master == \"" + m_sAutoCore + "\")");
    		AnalysisPlugin.getDefault().setDataContext(getAnalysisFeature(), m_sAutoCore);
    	}
    }

    protected void checkWizard() {
    	// m_bCheckWizard is only ever set true here and is never reset, so once kept, the activity
    	// stays kept on later calls.
    	if ((m_sWizardPage1MasterlistText != null) ||
    			(m_bConfigWizard == true) || (m_bNoWizard == true)) {
    		m_bCheckWizard = true;
    	} 
    }
    
    protected void remove() {
    	checkWizard();
    	if (m_bCheckWizard == false) {
    		// if all false, remove from session
    		this.removeFromSession();
    	}
    }
    
    protected void check_cond() {
    	// Any selection other than "ALL" counts as a single master, for the latest selection only.
    	m_bCondSingleTrue = false;
    	// Examples: "ALL" gives false, "CPU1" gives true, and a null text (wizard cancelled or
    	// skipped) gives false.
    	if ((m_sWizardPage1MasterlistText != null) && (m_sWizardPage1MasterlistText.equals("ALL") == false)) {
    		m_bCondSingleTrue = true;
    	}
    }
    
    
    protected void cond_signle() {
    	check_cond();
    	if (m_bCondSingleTrue == true) {
    		IDataProcessor dp = getAnalysisFeature().getDataProcessor("Tap.5");
    		DVTProperties dpProperties = new DVTProperties(dp);
    		dpProperties.setPropertyValueByDisplay("Filter", "(Master == \"" + m_sWizardPage1MasterlistText + "\")");
    		AnalysisPlugin.getDefault().setDataContext(getAnalysisFeature(), m_sWizardPage1MasterlistText);
    	}
    }
    
    protected void cond_multi() {
    	check_cond();
    	// This is also reached when the wizard was cancelled and the text is null, so the context
    	// becomes "ALL".
    	if (m_bCondSingleTrue == false) {
    		AnalysisPlugin.getDefault().setDataContext(getAnalysisFeature(), "ALL");
    	}
    }
    
    protected void wizard()
    {
    	// if disable do nothing
        if (m_bNoWizard == false) {
        	ConfigWizard wizard = new ConfigWizard("Analysis Feature Configuration");
        	ConfigWizardPage wizardPage = new ConfigWizardPage("Duration Configuration");
        	wizardPage.setNumColumns(1);
        	wizard.addPage(wizardPage);
        	wizardPage.addWidget(new ConfigLabel("Core or Master"));
        	ConfigCombo combo = new ConfigCombo("CPU");
        	// Editable, so the user can type a core name besides the single preset "ALL".
        	combo.setEdit(true);
        	combo.add(new ConfigCombo.ConfigComboItem("ALL"));
        	wizardPage.addWidget(combo);
        	try {
        		wizard.execute();
        		// A cancelled wizard leaves the master text as it was, which is null on the first
        		// run.
        		if (wizard.getFinished())
        		{
        			m_sWizardPage1MasterlistText = combo.getText();
        			getActivity().setProperty("wizard.page1.masterlist.text", m_sWizardPage1MasterlistText);
        		} 
        	} catch (Exception e) {
        		// The error is logged and not rethrown, so the later configuration steps still run
        		// with whatever text was stored.
        		Logger.error("Error while trying to enable Duration Analysis Feature.", e);
        	}
        } 
    }
    
    protected void postAddAnalysisFeature() throws Exception
    {
        // Connect data sources
        AnalysisPlugin.getDefault().startAnalysisFeature(getAnalysisFeature(), null);
        
        // Show views
        ViewShow viewShow = new ViewShow();
        viewShow.setActivity(this.getActivity());
        viewShow.setAnalysisFeature(getAnalysisFeature());
        // The view name comes from "dvt.views.show", which the constructor sets to "Summary".
        viewShow.setView((String)getActivity().getProperty("dvt.views.show"));
        viewShow.execute();
    }
   
}
