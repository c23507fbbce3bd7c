// Stand-in for Distant Horizons' render-thread task queue: tasks queued from any thread, run on the render thread.
package com.seibel.distanthorizons.core.render;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RenderThreadTaskHandler {
    public static final RenderThreadTaskHandler INSTANCE = new RenderThreadTaskHandler();
    public static final Queue<Runnable> RENDER_THREAD_RUNNABLE_QUEUE = new ConcurrentLinkedQueue<>();

    /** Runs the tasks queued so far; tasks they queue wait for the next call. */
    public void runRenderThreadTasks() {
        for (int n = RENDER_THREAD_RUNNABLE_QUEUE.size(); n > 0; n--) {
            Runnable task = RENDER_THREAD_RUNNABLE_QUEUE.poll();
            if (task == null) break;
            task.run();
        }
    }
}
