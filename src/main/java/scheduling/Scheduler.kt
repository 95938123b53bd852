package scheduling

import app.tasks.TaskRunner
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Logger

/** Runs scheduled tasks on drainers that [backend]'s executor runs. */
class Scheduler(val backend: Backend) {
    class Backend(val executor: ThreadPoolExecutor)

    class Queue(val name: String)

    class Task(val name: String, val block: () -> Unit) {
        var queue: Queue? = null
    }

    private val ready = ArrayDeque<Task>()

    fun schedule(queue: Queue, task: Task) {
        synchronized(this) {
            task.queue = queue
            ready.addLast(task)
        }
        backend.executor.execute(TaskRunner(this, 22))
    }

    /** The next ready task, or null when none is left; the caller holds this monitor. */
    fun awaitNext(): Task? = ready.removeFirstOrNull()

    companion object {
        val logger: Logger = Logger.getLogger(Scheduler::class.java.name)

        fun runTask(scheduler: Scheduler, task: Task) = task.block()
    }
}
