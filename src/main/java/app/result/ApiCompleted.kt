package app.result

/** A load that has finished (its result is posted beside it). */
class ApiCompleted

/** Nothing asked for: a one-time code that is hidden again. */
class IdleResult
