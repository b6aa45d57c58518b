package com.ti.dvt.uia.activities;

import com.ti.dvt.control.engine.activities.DataProviderActivity;

import java.util.Locale;

/**
 * Stand-in for the host's UIA data provider activity. It counts the records that the transport
 * received and lost (addRecords stands in for the data arriving); its session summary report
 * shows the counts as of its last update().
 */
public class UIAActivity extends DataProviderActivity {
    private long m_received;
    private long m_lost;
    private final SessionSummaryReport m_report = new SessionSummaryReport();

    public void addRecords(long received, long lost) {
        m_received += received;
        m_lost += lost;
    }

    public SessionSummaryReport getSessionSummaryReport() {
        return m_report;
    }

    public class SessionSummaryReport {
        private long m_shownReceived;
        private long m_shownLost;

        public void update() {
            m_shownReceived = m_received;
            m_shownLost = m_lost;
        }

        public String getInfoString() {
            return "Records received: " + m_shownReceived + ", lost: " + m_shownLost + " (" + getLossPercentString() + ")";
        }

        /** Lost records as a share of all records sent. */
        public String getLossPercentString() {
            long sent = m_shownReceived + m_shownLost;
            return String.format(Locale.ROOT, "%.2f%%", sent == 0 ? 0.0 : 100.0 * m_shownLost / sent);
        }
    }
}
