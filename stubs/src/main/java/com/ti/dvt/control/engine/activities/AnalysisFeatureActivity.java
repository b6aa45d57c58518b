package com.ti.dvt.control.engine.activities;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.control.engine.core.ControlEngine;

/**
 * Stand-in for the host's analysis feature activity: when it joins a session it configures the
 * feature and, if it is still in the session then, completes the adding.
 */
public class AnalysisFeatureActivity extends Activity {
    protected String analysisFeatureName;
    private AnalysisFeature m_analysisFeature;

    public AnalysisFeature getAnalysisFeature() {
        if (m_analysisFeature == null) {
            m_analysisFeature = new AnalysisFeature(analysisFeatureName);
        }
        return m_analysisFeature;
    }

    protected void configureAnalysisFeature() {
    }

    protected void postAddAnalysisFeature() throws Exception {
    }

    public boolean enable() {
        configureAnalysisFeature();
        if (m_session == null) {
            return false;
        }
        try {
            postAddAnalysisFeature();
            return true;
        } catch (Exception e) {
            ControlEngine.handleException("Error adding " + getName(), e);
            return false;
        }
    }
}
