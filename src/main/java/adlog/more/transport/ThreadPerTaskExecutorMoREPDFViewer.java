package adlog.more.transport;

import java.util.concurrent.Executor;

// Runs every task on its own new thread.
class ThreadPerTaskExecutorMoREPDFViewer implements Executor {
    @Override
    public void execute(Runnable r) {
        // Threads are never reused or limited, and execute returns before r has run.
        new Thread(r).start();
    }
}
