package com.ti.dvt.control.engine.types;

import com.ti.dvt.analysis.framework.AnalysisFeature;
import com.ti.dvt.control.engine.activities.IActivity;

/** Stand-in for the host's view opener; no views here, so it prints which view it would show. */
public class ViewShow implements IExecute {
    private IActivity m_activity;
    private AnalysisFeature m_feature;
    private String m_view;

    public void setActivity(IActivity activity) {
        m_activity = activity;
    }

    public void setAnalysisFeature(AnalysisFeature feature) {
        m_feature = feature;
    }

    public void setView(String view) {
        m_view = view;
    }

    public void execute() throws Exception {
        System.out.println("show view " + m_view + " for " + (m_activity == null ? null : m_activity.getName())
                + (m_feature == null ? "" : " (feature " + m_feature.getName() + ")"));
    }
}
