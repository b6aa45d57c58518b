package com.ti.dvt.control.engine.types;

/**
 * Stand-in for the host control engine's unit of work: Run.run starts it on a thread of its own,
 * Run.syncRun runs it on the caller's thread.
 */
public interface IRun {
    void run();

    class Run {
        public static Thread run(IRun run) {
            Thread thread = new Thread(run::run, run.getClass().getSimpleName());
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        public static void syncRun(IRun run) {
            run.run();
        }
    }
}
