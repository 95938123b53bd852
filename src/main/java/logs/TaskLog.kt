package logs

import scheduling.Scheduler

object TaskLog {
    fun log(task: Scheduler.Task, queue: Scheduler.Queue, message: String) {
        Scheduler.logger.fine("${queue.name} $message: ${task.name}")
    }

    /** A short readable form of [nanos]: µs, ms or s, rounded. */
    fun formatDuration(nanos: Long) = when {
        nanos < 999_500 -> "${(nanos + 500) / 1_000} µs"
        nanos < 999_500_000 -> "${(nanos + 500_000) / 1_000_000} ms"
        else -> "${(nanos + 500_000_000) / 1_000_000_000} s"
    }
}
