package eventloop

import java.util.concurrent.LinkedBlockingQueue

/** One daemon event thread that runs queued runnables in order. */
object EventLoop {
    private val queue = LinkedBlockingQueue<Runnable>()
    private val thread = Thread { while (true) queue.take().run() }.apply {
        name = "EventLoop"
        isDaemon = true
        start()
    }

    /** Runs [r] at once on the event thread, else queues it. */
    fun dispatch(r: Runnable) = if (Thread.currentThread() === thread) r.run() else enqueue(r)

    fun enqueue(r: Runnable) = queue.put(r)
}
