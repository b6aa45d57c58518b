/*
 * Shows a busy-progress dialog for this widget, or runs the widget synchronously through
 * IRun.Run.syncRun when no dialog is registered. Completion is tracked in a volatile done flag
 * that other threads set through done() or setDone(true). execute looks the dialog up once and
 * caches it. Without a dialog, run keeps polling the flag until some other thread marks it done.
 */
package com.ti.dvt.analysis.suite;

import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.types.ConfigWidgetRun;
import com.ti.dvt.control.engine.types.IExecute;
import com.ti.dvt.control.engine.types.IRun;

public class ConfigBusyProgress
    extends ConfigWidgetRun
    implements IExecute
{
    private Object m_configBusyProgressDialog;
    /**
     * Volatile so the polling loop in run sees a value written by a different thread.
     */
    private volatile boolean m_done = false;
    
    public ConfigBusyProgress()
    {
        super();
    }
    
    public ConfigBusyProgress(String text)
    {
        super(text);
    }
    
    public void done()
    {
        setDone(true);
    }
    
    public void setDone(boolean done)
    {
        m_done = done;
    }
    
    public boolean getDone()
    {
        return m_done;
    }
    
    public void execute()
        throws Exception
    {
        if (m_configBusyProgressDialog == null)
        {
            // Looked up by this class's name and cached. A null result is not cached, so the
            // lookup is tried again on the next execute.
            m_configBusyProgressDialog = ControlEngine.get().getConfigDialog(ConfigBusyProgress.class.getName());
        }
        if (m_configBusyProgressDialog != null)
        {
            ControlEngine.execute(m_configBusyProgressDialog, this);
        }
        else
        {
            IRun.Run.syncRun(this);
        }
        // Set on both paths, so a later run with no dialog returns at once unless setDone(false)
        // is called first.
        m_done = true;
    }
    
    public void run()
    {
        super.run();
        // Only the no-dialog path blocks. With a dialog, run returns right after super.run().
        if (m_configBusyProgressDialog == null)
        {
            // Wait until marked as done
            while (m_done == false)
            {
                try
                {
                    Thread.sleep(2500);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is printed and the wait goes on, so only the done flag can end
                    // the loop.
                    e.printStackTrace();
                }
            }
        }
    }
}
