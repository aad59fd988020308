package work

/** Builds workers by class name. */
interface WorkerCreator

/** Builds input mergers by class name. */
interface MergerCreator

/** The work manager's configuration. */
class WorkConfiguration(val workerFactory: WorkerCreator, val inputMergerFactory: MergerCreator)
